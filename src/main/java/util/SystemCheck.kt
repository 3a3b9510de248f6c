/*
 * Reports whether the active network has internet capability. A missing service, no active network
 * or no capabilities each give false.
 */
package util

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.AppContext

object SystemCheck {
    fun isNetworkAvailable(): Boolean {
        val manager = AppContext.get().getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
