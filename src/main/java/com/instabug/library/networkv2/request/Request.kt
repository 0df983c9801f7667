package com.instabug.library.networkv2.request

import java.io.File

/**
 * A request to the bug-reporting service: what it is ([endpoint]), its parameters and an optional
 * file to upload.
 */
class Request(
    val endpoint: String,
    val parameters: List<RequestParameter<*>>,
    val file: File? = null
) {
    interface Callbacks<T, E> {
        fun onSucceeded(response: T?)
        fun onFailed(error: E?)
    }
}
