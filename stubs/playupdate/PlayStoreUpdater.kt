// Stand-in for the app store's in-app update service, which is not part of this program: it
// never finds an update.
package playupdate

class PlayStoreUpdater {
    fun checkUpdate(force: Boolean, silent: Boolean, fromUser: Boolean): Boolean = false

    fun release() {}
}
