package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import router.RouterCore

/**
 * Base of the app's screens: fills the router's autowired fields from the Intent and applies
 * full screen where the screen asks for it.
 */
open class BaseActivity : AppCompatActivity() {

    open fun isFullScreen() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        RouterCore.inject(this)
        super.onCreate(savedInstanceState)
        if (isFullScreen()) {
            WindowCompat.getInsetsController(window, window.decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }
}
