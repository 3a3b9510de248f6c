package keyboard

import android.app.Activity
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Calls back with the soft keyboard's visibility each time it changes on the activity's window.
 */
class KeyboardVisibilityWatcher(activity: Activity, private val onChanged: (Boolean) -> Unit) {
    private var visible = false

    init {
        val content = activity.window.decorView
        // Runs on every layout pass of the window; onChanged is called only when visibility flips.
        content.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            // Before insets are available the keyboard counts as hidden.
            val now = ViewCompat.getRootWindowInsets(content)?.isVisible(WindowInsetsCompat.Type.ime()) == true
            if (now != visible) {
                visible = now
                onChanged(now)
            }
        })
    }
}
