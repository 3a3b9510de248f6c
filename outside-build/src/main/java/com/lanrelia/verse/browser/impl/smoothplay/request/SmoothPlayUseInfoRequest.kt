/*
 * Fetches the smooth-play usage info from the server and keeps the last good response as JSON in
 * one preference-backed cache that every instance and listener shares. Successful async and sync
 * fetches overwrite that cache, and failed ones are answered from it, so callers get cached data
 * as if it were fresh. The companion lets the report flow raise the cached use count locally and
 * optionally refetch the info.
 */
package com.lanrelia.verse.browser.impl.smoothplay.request

import androidx.annotation.Keep
import browserservice.BrowserService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lanrelia.verse.browser.browser.entity.SmoothInfoItemResponse
import com.lanrelia.verse.browser.browser.entity.SmoothInfoUseInfoResponse
import com.lanrelia.verse.browser.browser.entity.SmoothPlayInfoResponse
import com.lanrelia.verse.network.net.NetConfig
import com.lanrelia.verse.network.net.request.base.AdRequest
import com.lanrelia.verse.network.net.request.base.RequestParams
import com.therouter.router.i
import logger.Logger
import preference.PreferenceDelegate
import servicelocator.ServiceLocator

@Keep
@Suppress("USELESS_CAST")
open class SmoothPlayUseInfoRequest : AdRequest<SmoothPlayInfoResponse>() {

    companion object {
        /**
         * This is a serialized response with an empty use-info object, and it is the cache's value
         * until a real response is stored.
         */
        private val defaultCacheJson = GsonBuilder().create().toJson(
            SmoothPlayInfoResponse(data = SmoothInfoItemResponse(useInfo = SmoothInfoUseInfoResponse()))
        )

        /**
         * It lives in the companion, so every instance and listener reads and writes the same
         * preference key.
         */
        private var cacheRequestData: String by PreferenceDelegate("smooth_request_info_cache", defaultCacheJson)

        /**
         * Mirrors one reported use in the cache: curUse rises by one only while below useLimit,
         * and remainUse is recomputed. For example, with limit 5, curUse 2 becomes 3 with
         * remainUse 2, while curUse 5 stays 5 with remainUse 0.
         */
        fun reportSuccessSyncCache(syncRequestPlayInfo: Boolean = true) {
            // 这里的逻辑为了保持与服务端数据同步、以外上报成功后，本地对于缓存次数也对应增加
            runCatching {
                val readString = cacheRequestData
                val typeToken = object : com.google.gson.reflect.TypeToken<SmoothPlayInfoResponse>() {}.type
                val response = Gson().fromJson<SmoothPlayInfoResponse>(readString, typeToken)
                // When data or useInfo is missing, nothing is written back, and any parse or write
                // error is swallowed by runCatching. In both cases the refetch below still runs.
                response.data?.useInfo?.apply {
                    if (curUse < useLimit) {
                        curUse += 1
                    }
                    remainUse = useLimit - curUse
                    cacheRequestData = i().toJson(response)
                }
            }
            // The report request passes false, and its async path fetches the info itself after a
            // successful upload.
            if (!syncRequestPlayInfo) return
            Logger.log("[流畅播] 上报成功之后请求配置信息", "v1.7")
            // 如果开启流畅播服务，则要访问下自己的服务，看看能否拿到可以使用的配置
            val service = ServiceLocator.getService("browser-service") as BrowserService?
            val request = service?.getSmoothPlayInfoRequest()
            request?.sendAsync(IgnoreResultListener())
        }
    }

    /**
     * Reads only the cache, with no network call, and returns null if parsing throws.
     */
    fun getCacheSmoothPlayUse(): SmoothPlayInfoResponse? {
        try {
            val readString = cacheRequestData
            if (readString != null) {
                Logger.log("缓存数据=$readString", "v1.7")
                return gson.fromJson(readString, SmoothPlayInfoResponse::class.java)
            }
            return null
        } catch (e: Throwable) {
            return null
        }
    }

    override fun method(): Int {
        return 1
    }

    override fun url(): String {
        return NetConfig.getAbstractConfigProvider().baseAPI + "/api/browser/utils/smoothplayinfo"
    }

    override fun params(): RequestParams {
        return RequestParams()
    }

    /**
     * Wraps the caller's listener so that success writes the cache and failure is answered from
     * the cache.
     */
    override fun sendAsync(listener: AdRequest.Callback<SmoothPlayInfoResponse>) {
        super.sendAsync(CacheFallbackListener(dataConvertListener = listener, request = this))
    }

    /**
     * Follows the same policy as the async path: a non-null network result replaces the cache, a
     * null result is swapped for the cached response, and any thrown error yields null.
     */
    override fun sendSync(): SmoothPlayInfoResponse? {
        try {
            var response = super.sendSync()
            if (response != null) {
                Logger.log("[流畅播]请求流畅播数据成功", "v1.7")
                cacheRequestData = gson.toJson(response)
                Logger.log("[流畅播]请求流畅播数据成功-并且处理成功了:$cacheRequestData", "v1.7")
            } else {
                val readString = cacheRequestData
                Logger.log("[流畅播]数据请求失败。存在缓存数据。直接使用缓存数据:$readString", "v1.7")
                response = gson.fromJson(readString, SmoothPlayInfoResponse::class.java)
                if (response == null) {
                    Logger.log("[流畅播]数据请求失败。且无缓存", "v1.7")
                }
            }
            return response
        } catch (e: Throwable) {
            return null
        }
    }

    override fun needVerify(): Boolean {
        return true
    }

    class CacheFallbackListener(
        private val dataConvertListener: AdRequest.Callback<SmoothPlayInfoResponse>,
        private val request: SmoothPlayUseInfoRequest
    ) : AdRequest.Callback<SmoothPlayInfoResponse> {

        /**
         * A failure becomes onSuccess with the cached response when that parses, so the caller
         * cannot tell cached data from fresh. onFailure is forwarded only when parsing gives null.
         */
        override fun onFailure(e: Exception?) {
            // 当请求失败。读取历史缓存
            var response: SmoothPlayInfoResponse? = null
            val readString = cacheRequestData
            if (readString != null) {
                Logger.log("[流畅播]数据请求失败。存在缓存数据。直接使用缓存数据:$readString", "v1.7")
                response = request.gson.fromJson(readString, SmoothPlayInfoResponse::class.java)
                if (response == null) {
                    Logger.log("[流畅播]数据请求失败。且无缓存", "v1.7")
                }
            } else {
                Logger.log("[流畅播]数据请求失败。且无缓存", "v1.7")
            }
            if (response != null) {
                dataConvertListener.onSuccess(response)
                return
            }
            Logger.log("[流畅播]请求流畅播数据失败,e=$e", "v1.7")
            dataConvertListener.onFailure(e)
        }

        /**
         * A null response is passed on without touching the cache, so the last good data survives.
         */
        override fun onSuccess(response: SmoothPlayInfoResponse?) {
            Logger.log("[流畅播]请求流畅播数据成功", "v1.7")
            if (response != null) {
                cacheRequestData = request.gson.toJson(response)
                Logger.log("[流畅播]请求流畅播数据成功-并且处理成功了:$cacheRequestData", "v1.7")
            }
            dataConvertListener.onSuccess(response)
        }
    }

    /**
     * A no-op callback for sends whose result nobody reads.
     */
    class IgnoreResultListener : AdRequest.Callback<SmoothPlayInfoResponse> {

        override fun onFailure(e: Exception?) {}

        override fun onSuccess(response: SmoothPlayInfoResponse?) {}
    }
}
