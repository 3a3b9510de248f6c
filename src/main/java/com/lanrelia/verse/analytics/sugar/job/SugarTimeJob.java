/*
 * Scheduled Android job that flushes analytics and reports completion only from the flush
 * callback.
 */
package com.lanrelia.verse.analytics.sugar.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import analytics.AnalyticsTracker;

import kotlin.Unit;

import log.Logger;

public final class SugarTimeJob extends JobService {

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the scheduler not to reschedule if it stops this job early.
        return false;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.debug("SugarTimeJob", "定时任务开始");
        AnalyticsTracker.INSTANCE.flush(true, () -> {
            Logger.debug("SugarTimeJob", "定时任务执行完成");
            jobFinished(params, false);
            return Unit.INSTANCE;
        });
        // True keeps the job running until jobFinished is called from the callback.
        return true;
    }

}
