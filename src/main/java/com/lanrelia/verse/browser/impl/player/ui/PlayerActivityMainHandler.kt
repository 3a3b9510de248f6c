/*
 * Each call of this lambda returns a new Handler bound to the main looper.
 */
package com.lanrelia.verse.browser.impl.player.ui

import android.os.Handler
import android.os.Looper

internal val PlayerActivityMainHandler: () -> Handler = {
    Handler(Looper.getMainLooper())
}
