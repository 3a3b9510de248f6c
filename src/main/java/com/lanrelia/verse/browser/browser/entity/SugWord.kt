package com.lanrelia.verse.browser.browser.entity

import androidx.annotation.Keep

/** One search suggestion. */
@Keep
data class SugWord(val sugWord: String?)
