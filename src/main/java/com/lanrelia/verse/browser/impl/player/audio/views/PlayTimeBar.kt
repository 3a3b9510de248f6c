package com.lanrelia.verse.browser.impl.player.audio.views

import android.content.Context
import android.util.AttributeSet
import androidx.media3.ui.DefaultTimeBar

/** The players' progress bar (exo_progress of the controller layout). */
class PlayTimeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DefaultTimeBar(context, attrs)
