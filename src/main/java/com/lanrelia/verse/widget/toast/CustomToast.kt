package com.lanrelia.verse.widget.toast

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

/**
 * A toast with an icon before its message; durations over two seconds show it long.
 */
class CustomToast(
    private val context: Context,
    private val message: String,
    private val icon: Drawable?,
    private val gravity: Int = Gravity.BOTTOM,
    private val duration: Long = 2000L,
) {
    fun show() {
        val text = TextView(context).apply {
            text = message
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            // Eight density-independent pixels between icon and text; at density 2.0 that is 16
            // px.
            compoundDrawablePadding = (8 * resources.displayMetrics.density).toInt()
        }
        @Suppress("DEPRECATION")
        Toast(context).apply {
            view = LinearLayout(context).apply { addView(text) }
            setGravity(gravity, 0, 0)
            // Toast has only two lengths, so 2000 ms or less shows short and anything longer, such
            // as 3000, shows long.
            this.duration = if (this@CustomToast.duration > 2000L) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        }.show()
    }
}
