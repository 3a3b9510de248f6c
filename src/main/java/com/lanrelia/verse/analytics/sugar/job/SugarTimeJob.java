package com.lanrelia.verse.analytics.sugar.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import im.c_2;

import kotlin.Unit;

import mm.a_2;

public final class SugarTimeJob extends JobService {

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the system will not reschedule this job if it is stopped early.
        return false;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        a_2.a.a("定时任务开始");
        c_2.J.a().n(true, () -> {
            a_2.a.a("定时任务执行完成");
            // Passing false asks for no retry.
            jobFinished(params, false);
            return Unit.a;
        });
        // Returning true keeps the job running after this method returns; the callback above must
        // call jobFinished or the system holds it.
        return true;
    }

}
