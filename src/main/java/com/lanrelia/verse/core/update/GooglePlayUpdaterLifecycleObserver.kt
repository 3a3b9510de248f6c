/*
 * Ties a Play Store updater to a page: it checks for updates on every resume and releases the
 * updater on destroy. The updater must be assigned before the first resume.
 */
package com.lanrelia.verse.core.update

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import playupdate.PlayStoreUpdater

/**
 * 保证google版本更新和页面绑定
 */
class GooglePlayUpdaterLifecycleObserver : DefaultLifecycleObserver {

    lateinit var updater: PlayStoreUpdater

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        updater.checkUpdate(false, false, false)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        updater.release()
    }
}
