package com.instabug.library.networkv2

import com.instabug.library.network.ServiceStandIn
import com.instabug.library.networkv2.request.Request
import org.json.JSONObject

/**
 * Sends requests to the bug-reporting service (its stand-in) on the calling thread.
 */
class NetworkManager {

    /**
     * The parameters become the JSON body and the file is sent with its bytes; the response body
     * is the id the service gave the upload.
     */
    fun doRequest(request: Request, callbacks: Request.Callbacks<RequestResponse, Throwable>) {
        runCatching {
            val payload = JSONObject()
            request.parameters.forEach { parameter -> parameter.key?.let { payload.put(it, parameter.value) } }
            val files = request.file?.let { mapOf(it.name to it.readBytes()) }.orEmpty()
            ServiceStandIn.upload(request.endpoint, payload, files)
        }.fold({ callbacks.onSucceeded(RequestResponse(200, it)) }, { callbacks.onFailed(it) })
    }
}
