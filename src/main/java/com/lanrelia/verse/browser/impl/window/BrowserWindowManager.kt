package com.lanrelia.verse.browser.impl.window

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanrelia.verse.browser.impl.db.entity.WebWindowItem

/**
 * The browser's windows; the first window is made when none is current yet.
 */
object BrowserWindowManager {
    private val current = MutableLiveData<WebWindowItem>()

    /**
     * The value is never null after this call.
     */
    fun currentWindow(): LiveData<WebWindowItem> {
        // Created lazily on the first read; setting value requires the main thread.
        if (current.value == null) current.value = WebWindowItem(id = 1)
        return current
    }

    fun setCurrentWindow(window: WebWindowItem) {
        current.value = window
    }

    /** The current window's mode: 1 is private, where no history is written. */
    fun getWindowMode(): Int = currentWindow().value!!.browserMode
}
