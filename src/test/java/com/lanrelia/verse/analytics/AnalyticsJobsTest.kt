/*
 * Robolectric tests of the analytics pipeline, observed through AnalyticsCollector.received as
 * pairs of event name and parameters. They cover batching in AnalyticsTracker, the scheduled
 * SugarTimeJob that flushes pending events, and JsReportBridge, which turns page JSON into
 * string-valued parameters. Each test starts with an empty tracker and collector.
 */
package com.lanrelia.verse.analytics

import analytics.AnalyticsTracker
import analyticscollector.AnalyticsCollector
import android.app.job.JobParameters
import android.app.job.JobScheduler
import com.google.gson.JsonObject
import com.lanrelia.verse.analytics.sugar.job.SugarTimeJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsJobsTest {

    @Before
    fun clear() {
        // A forced flush first sends leftovers from earlier tests. The collector is then emptied,
        // so the counts below start at zero.
        AnalyticsTracker.flush(true) {}
        AnalyticsCollector.received.clear()
    }

    private fun received() = AnalyticsCollector.received.map { it.first }

    @Test
    fun appStartSchedulesSugarTimeJobWhichFlushesAndFinishes() {
        val scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)
        // App start must already have scheduled exactly one job, and its service must be
        // SugarTimeJob.
        assertEquals(SugarTimeJob::class.java.name, scheduler.allPendingJobs.single().service.className)

        AnalyticsTracker.track("page_open", false, JsonObject())
        assertTrue(received().isEmpty())
        val job = Robolectric.buildService(SugarTimeJob::class.java).create().get()
        // JobParameters offers no usable public constructor, so the one with the most parameters
        // is called by reflection. Ints get 7, booleans get false and everything else gets null.
        val constructor = JobParameters::class.java.declaredConstructors.maxBy { it.parameterCount }
        val params = constructor.newInstance(*constructor.parameterTypes.map { type ->
            when (type) {
                Int::class.javaPrimitiveType -> 7
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }.toTypedArray()) as JobParameters

        // onStartJob must return true, with the job then finished and not rescheduled. Together
        // with the event arriving, this shows the flush completes inside the call.
        assertTrue(job.onStartJob(params))
        assertEquals(listOf("page_open"), received())
        assertTrue(shadowOf(job).isJobFinished)
        assertTrue(!shadowOf(job).isRescheduleNeeded)
    }

    @Test
    fun trackerKeepsEventsUntilImmediateOrFullBatch() {
        // One event short of a full batch sends nothing. The immediate event then pushes out all
        // BATCH_SIZE events, with itself last.
        repeat(AnalyticsTracker.BATCH_SIZE - 1) { AnalyticsTracker.track("e$it", false, JsonObject()) }
        assertTrue(received().isEmpty())
        AnalyticsTracker.track("now", true, JsonObject())
        assertEquals(AnalyticsTracker.BATCH_SIZE, received().size)
        assertEquals("now", received().last())

        AnalyticsCollector.received.clear()
        // BATCH_SIZE + 1 events send one full batch and hold one back. A non-forced flush leaves
        // that single event pending.
        repeat(AnalyticsTracker.BATCH_SIZE + 1) { AnalyticsTracker.track("b$it", false, JsonObject()) }
        assertEquals(AnalyticsTracker.BATCH_SIZE, received().size)
        AnalyticsTracker.flush(false) {}
        assertEquals(AnalyticsTracker.BATCH_SIZE, received().size)
    }

    @Test
    fun jsReportTracksPageParametersAsStrings() {
        JsReportBridge().report("js_event", """{"a":1,"b":"x","o":{"k":2},"l":[1],"n":null}""")
        val (name, params) = AnalyticsCollector.received.single()
        assertEquals("js_event", name)
        // Every value becomes a string: numbers, objects and arrays as their JSON text, and null
        // as the text null.
        assertEquals("""{"a":"1","b":"x","o":"{\"k\":2}","l":"[1]","n":"null"}""", params.toString())
    }

    @Test
    fun jsReportMalformedJsonBlankNameAndCommonScope() {
        JsReportBridge().report("bad_json", "{not json")
        // Unparseable JSON still tracks the event, with empty parameters. A blank name tracks
        // nothing.
        assertEquals("{}", AnalyticsCollector.received.single().second.toString())

        JsReportBridge().report("  ", """{"a":1}""")
        assertEquals(1, AnalyticsCollector.received.size)

        // The lambda runs on the parameters after the page's values, so its a replaces the page's
        // a and event is added.
        JsReportBridge { name, _ -> put("a", "common"); put("event", name) }.report("scoped", """{"a":1}""")
        assertEquals("""{"a":"common","event":"scoped"}""", AnalyticsCollector.received.last().second.toString())
    }
}
