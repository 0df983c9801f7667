/*
 * Shared HTTP constants: log tag, success threshold, the four client-side error codes and the JSON
 * media type.
 */
package net.selravex.t3.net

import okhttp3.MediaType.Companion.toMediaType

const val httpLogTag = "T3Http"
const val respCodeOk = 0
const val respErrorIoE = -10001
const val respErrorNot2XX = -10002
const val respErrorEmpty = -10003
const val respErrorInner = -10004

const val paramData = "data"
const val xRequestId = "X-T3-RequestId"

val httpMediaType = "application/json".toMediaType()
