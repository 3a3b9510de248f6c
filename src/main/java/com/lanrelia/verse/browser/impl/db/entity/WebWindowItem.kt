package com.lanrelia.verse.browser.impl.db.entity

import androidx.annotation.Keep

/** A browser window; browserMode 1 is a private window. */
@Keep
data class WebWindowItem(val id: Int, val browserMode: Int = 0)
