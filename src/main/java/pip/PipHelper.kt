package pip

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.util.Rational
import app.AppContext

/**
 * Picture-in-picture support: the permission (asked for at most once per player launch) and the
 * window's aspect ratio.
 */
object PipHelper {
    /**
     * 2.39:1 and its inverse are the widest and tallest ratios the platform accepts for
     * picture-in-picture.
     */
    private val MAX_RATIO = Rational(239, 100)
    private val MIN_RATIO = Rational(100, 239)
    /**
     * Cleared by reset at each player launch; until then the settings screen opens at most once.
     */
    private var permissionRequested = false

    fun reset() {
        permissionRequested = false
    }

    /** The ratio moved into the range the platform accepts, 1:2.39 to 2.39:1. */
    fun adjustAspectRatio(ratio: Rational): Rational = when {
        // A 0-by-0 video size gives NaN and a zero height gives infinity; both fall back to 16:9.
        ratio.isNaN || ratio.isInfinite || ratio.isZero -> Rational(16, 9)
        ratio > MAX_RATIO -> MAX_RATIO
        ratio < MIN_RATIO -> MIN_RATIO
        else -> ratio
    }

    fun isPipSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    fun hasPipPermission(): Boolean {
        val context = AppContext.get()
        val appOps = context.getSystemService(AppOpsManager::class.java)
        // unsafeCheckOpNoThrow needs API 29; it reports the user's per-app setting without
        // throwing.
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    /** Opens the app's settings, where the user can allow picture-in-picture. */
    fun requestPipPermission(activity: Activity) {
        if (permissionRequested) return
        permissionRequested = true
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
