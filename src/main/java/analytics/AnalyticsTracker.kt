package analytics

import analyticscollector.AnalyticsCollector
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.google.gson.JsonObject
import com.lanrelia.verse.analytics.sugar.job.SugarTimeJob
import java.util.concurrent.TimeUnit

/**
 * Keeps tracked events until they are flushed to the collector: at once for an immediate event,
 * when a batch is full, or when SugarTimeJob runs.
 */
object AnalyticsTracker {
    const val BATCH_SIZE = 20
    private const val JOB_ID = 1001
    private val pending = ArrayList<Pair<String, JsonObject>>()

    /** Schedules SugarTimeJob, which flushes the pending events periodically. */
    fun start(context: Context) {
        // Scheduling again with JOB_ID 1001 replaces the earlier job instead of adding another.
        // The period is 15 minutes.
        val job = JobInfo.Builder(JOB_ID, ComponentName(context, SugarTimeJob::class.java))
            .setPeriodic(TimeUnit.MINUTES.toMillis(15))
            .build()
        context.getSystemService(JobScheduler::class.java).schedule(job)
    }

    fun track(name: String, immediately: Boolean, params: JsonObject) {
        // The size is read under the lock, so it includes this event.
        val size = synchronized(pending) {
            pending.add(name to params)
            pending.size
        }
        if (immediately || size >= BATCH_SIZE) flush(true) {}
    }

    /** Hands the pending events to the collector (all of them when forced, else full batches). */
    fun flush(force: Boolean, onDone: () -> Unit) {
        val events = synchronized(pending) {
            // For example, 45 pending events and no force take 40, and the other 5 wait.
            val count = if (force) pending.size else pending.size - pending.size % BATCH_SIZE
            val taken = pending.take(count)
            pending.subList(0, count).clear()
            taken
        }
        // The send runs outside the lock, so track is not blocked during it.
        if (events.isNotEmpty()) AnalyticsCollector.send(events)
        onDone()
    }
}
