package net.selravex.t3.net

/**
 * The reply {code, msg, data} of the T3 API; respException holds a local failure and is never
 * read from the JSON.
 */
class ProtocolResponse<T> {
    var code: Int = respCodeOk
    var msg: String? = null
    var data: T? = null

    @Transient
    var respException: Exception? = null
}
