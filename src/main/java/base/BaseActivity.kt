package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import common.WindowUtil
import router.RouterCore

/**
 * Base of the app's screens: fills the router's autowired fields from the Intent and applies
 * full screen where the screen asks for it.
 */
open class BaseActivity : AppCompatActivity() {

    open fun isFullScreen() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the autowired fields are already set when the
        // rest of onCreate runs.
        RouterCore.inject(this)
        super.onCreate(savedInstanceState)
        if (isFullScreen()) WindowUtil.applyImmersive(window)
    }
}
