package com.lanrelia.verse.widget.input

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * The search box: the search engine's icon and the input. The Enter key searches the text.
 */
class MainSearchBoxLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface TextChangeListener {
        fun onTextChanged(text: String)
    }

    val searchIconIv = ImageView(context)
    val searchInputEt = EditText(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val iconSize = (24 * resources.displayMetrics.density).toInt()
        addView(searchIconIv, LayoutParams(iconSize, iconSize))
        searchInputEt.isSingleLine = true
        // Shows a search key; single line keeps Enter from inserting a newline.
        searchInputEt.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Zero width with weight 1 gives the input all space the icon leaves.
        addView(searchInputEt, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setOnSearchListener(listener: (String) -> Unit) {
        searchInputEt.setOnKeyListener { _, keyCode, event ->
            val enter = keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
            if (enter) listener(searchInputEt.text.toString())
            // Consumes only the Enter key-up, so one press searches once; other keys reach the
            // EditText.
            enter
        }
    }

    fun setTextChangeListener(listener: TextChangeListener) {
        // Each call adds another watcher; earlier listeners keep receiving.
        searchInputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Reports the full text after every edit, empty rather than null.
                listener.onTextChanged(s?.toString().orEmpty())
            }
        })
    }
}
