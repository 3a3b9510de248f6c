/*
 * Decides from a remote-config list whether a keyed privilege may be used, and counts free uses.
 * findByKey picks an entry from the lazily parsed list, and isEnable gates access by login, VIP
 * status and remaining free uses. use then takes one free use away.
 */
package com.lanrelia.verse.account.model

import account.AccountService
import account.VipDialogManager
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.lanrelia.verse.network.net.request.base.GsonHelper
import remoteconfig.RemoteConfig
import usage.FreeTimesStore
import kotlin.math.max

@Keep
class PrivilegeConfig(
    @SerializedName("key") val key: String,
    @SerializedName("switch") val switch: Boolean = false,
    @SerializedName("free_times") val _freeTimes: Int = 0
) {

    companion object {
        const val REMOTE_CONFIG_KEY = "privilege_switch"

        /**
         * The list is parsed once, on first access. A parse failure or missing value gives an
         * empty list, and later config changes are not picked up.
         */
        val configs by lazy {
            runCatching {
                GsonHelper.createBuilder().fromJson<List<PrivilegeConfig>>(
                    RemoteConfig.getString(
                        REMOTE_CONFIG_KEY
                    ),
                    object : TypeToken<List<PrivilegeConfig>>() {}.type
                )
            }.getOrNull().orEmpty()
        }

        fun findByKey(key: String): PrivilegeConfig {
            // Unknown keys get switch off, so isEnable returns true for them.
            return configs.firstOrNull { it.key == key } ?: PrivilegeConfig(key, false, 0)
        }
    }

    // Free uses left after subtracting the ones already consumed
    val freeTimes: Int
        get() = max(0, _freeTimes - FreeTimesStore.usedCount)

    fun isEnable(): Boolean {
        if (!switch) {
            return true
        }
        if (!AccountService.current().isLogin()) {
            return false
        }
        return VipDialogManager.current().isVip() || freeTimes > 0
    }

    fun use() {
        if (!switch) {
            return
        }
        // VIP users never consume free uses. For example, _freeTimes 3 with usedCount 1 leaves 2,
        // and one more call drops it to 1.
        if (freeTimes > 0 && !VipDialogManager.current().isVip()) {
            FreeTimesStore.usedCount += 1
        }
    }
}
