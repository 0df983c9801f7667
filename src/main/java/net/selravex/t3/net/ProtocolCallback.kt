/*
 * Base for response handlers: onSuccess gets possibly null data, and onFailed gets a possibly null
 * request plus the response.
 */
package net.selravex.t3.net

abstract class ProtocolCallback<T : Any> {
    abstract fun onFailed(request: BaseRequest?, response: ProtocolResponse<T>)
    abstract fun onSuccess(data: T?)
}
