package net.selravex.t3.net

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object HttpUtil {
    val okHttpClient: OkHttpClient
    val mainScope: CoroutineScope = MainScope()

    init {
        val builder = OkHttpClient.Builder()
        builder.writeTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(10, TimeUnit.SECONDS)
        builder.connectTimeout(10, TimeUnit.SECONDS)
        // The protocol interceptor runs before the logger, so the logged body is the one it
        // produced.
        builder.addInterceptor(T3ProtocolInterceptor())
        val logger = HttpLoggingInterceptor(OkHttpXLog())
        // HEADERS level logs request and response lines and headers through OkHttpXLog; bodies,
        // which carry passwords and session tokens, stay out of the log.
        logger.level = HttpLoggingInterceptor.Level.HEADERS
        builder.addInterceptor(logger)
        okHttpClient = builder.build()
    }

    /**
     * Enqueued asynchronously; results reach protocolCallback through the wrapper with the
     * originating request.
     */
    fun <T : Any> sendRequest(httpRequest: BaseRequest, protocolCallback: ProtocolCallback<T>) {
        okHttpClient.newCall(httpRequest.toOkRequest()).enqueue(
            ProtocolCallbackWrapper(
                protocolCallback,
                httpRequest
            )
        )
    }
}
