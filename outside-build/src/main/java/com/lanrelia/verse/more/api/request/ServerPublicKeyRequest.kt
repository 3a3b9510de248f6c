/*
 * Fetches a server key from the "/passport/getpubkey" path under the configured base API and turns
 * it into a derived string. getSync sends the request on the calling thread, takes pp3 from the
 * response data, and passes it through Crypt.encrypt twice.
 */
package com.lanrelia.verse.more.api.request

import androidx.annotation.Keep

import com.lanrelia.verse.network.net.NetConfig
import com.lanrelia.verse.network.net.request.base.AdRequest
import com.lanrelia.verse.network.net.request.base.RequestParams

import crypto.Crypt

import config.UserConfig

/**
 * Desc : 获取服务端公钥
 */
@Keep
class ServerPublicKeyRequest : AdRequest<ServerPublicKeyResponse>() {
    override fun url(): String {
        return NetConfig.getAbstractConfigProvider().getBaseAPI() + "/passport/getpubkey"
    }

    override fun needVerify(): Boolean {
        return true
    }

    override fun params() = RequestParams().apply {
        put("client", "android")
        put("pass_version", "2.0")
    }

    override fun method() = 2

    /**
     * 同步获取服务端公钥
     */
    fun getSync(): String {
        val respon =
            kotlin.runCatching { sendSync() as ServerPublicKeyResponse }.getOrNull()
        // An exception, a failed cast or an unsuccessful response all return an empty string, so
        // callers must treat "" as failure.
        if (respon?.isSuccess() != true) return ""
        // A missing data object or pp3 becomes empty, and encryption still runs.
        val publicKey = respon.data?.pp3 ?: ""
        // Encrypted twice, the public key appended each time
        val encryptString = Crypt.encrypt(UserConfig.md5Holder.md51 + "android" + publicKey)
        return Crypt.encrypt(encryptString + publicKey)
    }


}
