/*
 * Forwards each OkHttp logging interceptor line to LogUtil at verbose level under tag T3Http.I.
 */
package net.selravex.t3.net

import net.selravex.t3.logger.LogUtil
import okhttp3.logging.HttpLoggingInterceptor

class OkHttpXLog : HttpLoggingInterceptor.Logger {


    override fun log(message: String) {
        LogUtil.v("T3Http.I", message)
    }
}
