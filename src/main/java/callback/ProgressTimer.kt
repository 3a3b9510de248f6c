/*
 * The runnable posts itself again after each tick, and this repeats on the main looper until stop
 * removes it.
 */
package callback

import android.os.Handler
import android.os.Looper

/** Calls onTick every second on the main thread while started. */
class ProgressTimer(private val onTick: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            onTick()
            // The repost comes after onTick, so each interval is counted from the end of the
            // previous tick.
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun start() {
        // Removing first stops repeated start calls from running two chains at once. The first
        // tick comes one interval after start, not at once.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, INTERVAL_MS)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }

    companion object {
        const val INTERVAL_MS = 1000L
    }
}
