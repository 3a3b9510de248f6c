package app

import android.app.Application
import android.content.Context

/**
 * Holds the running Application; set once when the app starts.
 */
object AppContext {
    /**
     * lateinit: get() before set() throws UninitializedPropertyAccessException.
     */
    private lateinit var application: Application

    @JvmStatic
    fun set(app: Application) {
        application = app
    }

    @JvmStatic
    fun get(): Context = application

    @JvmStatic
    fun getApplication(): Application = application
}
