/*
 * Reports one smooth-play use to the server with up to three retries one second apart, in a
 * blocking form and a callback form. Both forms refuse to start while the same instance has a
 * report in flight. Before sending, each resets the retry counter and raises the cached use count
 * through SmoothPlayUseInfoRequest. The async form wraps the caller in RetryListener, which
 * resends after a delay and, on success, asks the browser service to refetch usage info.
 */
package com.lanrelia.verse.browser.impl.smoothplay.request

import androidx.annotation.Keep
import browserservice.BrowserService
import com.lanrelia.verse.browser.browser.entity.SmoothPlayUseReportResponse
import com.lanrelia.verse.network.net.NetConfig
import com.lanrelia.verse.network.net.request.base.AdRequest
import com.lanrelia.verse.network.net.request.base.RequestParams
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logger.Logger
import servicelocator.ServiceLocator

@Keep
@Suppress("USELESS_CAST")
open class SmoothPlayUseReportRequest : AdRequest<SmoothPlayUseReportResponse>() {

    override fun method(): Int {
        return 2
    }

    override fun url(): String {
        return NetConfig.getAbstractConfigProvider().baseAPI + "/api/browser/utils/report"
    }

    override fun params(): RequestParams {
        return RequestParams().apply {
            this.put("scene", "smooth_play_use")
            this.put("value", 1)
        }
    }

    /**
     * This wrapper clears the loading flag and the retry count once the retry chain ends either
     * way, so a later report can start.
     */
    override fun sendAsync(listener: AdRequest.Callback<SmoothPlayUseReportResponse>) {
        if (requestIsLoading) {
            Logger.log("[流畅播]请求正在执行中。放弃处理", "v1.7")
            return
        }
        requestCurrentRetryCount = 0
        requestIsLoading = true
        // The local count is raised before the upload, whether or not the upload then succeeds.
        SmoothPlayUseInfoRequest.reportSuccessSyncCache(syncRequestPlayInfo = false)
        sendAsyncRetry(object : AdRequest.Callback<SmoothPlayUseReportResponse> {
            override fun onFailure(e: Exception?) {
                requestCurrentRetryCount = 0
                requestIsLoading = false
                listener.onFailure(e)
            }

            override fun onSuccess(response: SmoothPlayUseReportResponse?) {
                requestCurrentRetryCount = 0
                requestIsLoading = false
                listener.onSuccess(response)
            }
        })
    }

    /**
     * Both fields belong to the instance, so the busy guard blocks only repeated sends on the same
     * object.
     */
    @Volatile
    private var requestCurrentRetryCount = 0

    @Volatile
    private var requestIsLoading = false

    /**
     * Hands the caller the failure that triggered the retry, not the coroutine's own exception.
     */
    private class RetryErrorHandler(
        private val listener: AdRequest.Callback<SmoothPlayUseReportResponse>,
        private val e: Exception?
    ) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.log("[流畅播]协程处理出错=$exception", "v1.7")
            listener.onFailure(e)
        }
    }

    /**
     * Retries recursively: a null result retries while the counter is below 3, so at most four
     * calls run, with a one-second sleep on the calling thread between them. For example, four
     * nulls leave the counter at 3 and return null.
     */
    private fun sendSyncRetry(): SmoothPlayUseReportResponse? {
        try {
            Logger.log("[流畅播]上报数据-异步", "v1.7")
            val response = super.sendSync()
            if (response == null && requestCurrentRetryCount < 3) {
                requestCurrentRetryCount += 1
                Thread.sleep(1000)
                Logger.log(
                    "[流畅播]上报数据-异步,重试中,当前重试次数=$requestCurrentRetryCount，允许重试次数=3",
                    "v1.7"
                )
                return sendSyncRetry()
            }
            requestCurrentRetryCount = 0
            requestIsLoading = false
            Logger.log("[流畅播]上报数据完成。结果=$response", "v1.7")
            return response
        } catch (e: Exception) {
        }
        // This is reached only when sendSync throws, so retrying stops at the first exception.
        requestCurrentRetryCount = 0
        requestIsLoading = false
        Logger.log("[流畅播]上报数据执行出错了", "v1.7")
        return null
    }

    override fun sendSync(): SmoothPlayUseReportResponse? {
        if (requestIsLoading) {
            Logger.log("[流畅播]请求正在执行中。放弃处理", "v1.7")
            return null
        }
        requestCurrentRetryCount = 0
        requestIsLoading = true
        SmoothPlayUseInfoRequest.reportSuccessSyncCache(syncRequestPlayInfo = false)
        return sendSyncRetry()
    }

    /**
     * Only the first call, with the counter at 0, wraps the listener in RetryListener. Later calls
     * come from RetryListener passing itself, so the retry layer never nests.
     */
    internal fun sendAsyncRetry(listener: AdRequest.Callback<SmoothPlayUseReportResponse>) {
        if (requestCurrentRetryCount > 0) {
            super.sendAsync(listener)
            return
        }
        val retryListener = RetryListener(listener = listener, request = this)
        super.sendAsync(retryListener)
    }

    class RetryListener(
        private val listener: AdRequest.Callback<SmoothPlayUseReportResponse>,
        private val request: SmoothPlayUseReportRequest
    ) : AdRequest.Callback<SmoothPlayUseReportResponse> {
        override fun onFailure(e: Exception?) {
            // For example, the fourth failure finds the counter at 3, and the error then goes to
            // the sendAsync wrapper, which clears the state.
            if (request.requestCurrentRetryCount < 3) {
                request.requestCurrentRetryCount += 1
                Logger.log(
                    "[流畅播]上报出错，正在重试，当前重试次数=${request.requestCurrentRetryCount}，允许重试次数=3",
                    "v1.7"
                )
                // The delay runs on the main dispatcher, and the resend follows it. An exception
                // thrown in this coroutine reaches the same failure path through
                // RetryErrorHandler.
                GlobalScope.launch(RetryErrorHandler(listener = listener, e = e)) {
                    withContext(Dispatchers.Main) {
                        delay(1000)
                    }
                    request.sendAsyncRetry(this@RetryListener)
                }
                return
            }
            Logger.log("[流畅播]上报达到重试阈值。回调业务层错误处理", "v1.7")
            listener.onFailure(e)
        }

        override fun onSuccess(response: SmoothPlayUseReportResponse?) {
            Logger.log("[流畅播]上报次数成功", "v1.7")
            listener.onSuccess(response)
            // 请求我们自己的服务端。获取流畅播数据。
            // The count was bumped before the send, so only the info is fetched again.
            val service = ServiceLocator.getService("browser-service") as BrowserService?
            service?.getSmoothPlayInfoRequest()?.sendAsync(SmoothPlayUseInfoRequest.IgnoreResultListener())
        }
    }
}
