/*
 * Request type values the interceptor compares, and the JSON keys it adds when signing.
 */
package net.selravex.t3.net

private const val baseUrl = "https://api.example"

const val typeWithoutLogin = 0
const val typeLogin = 1
const val typeAuthToken = 2

const val paramAppKey = "appkey"
const val paramTimestamp = "timestamp"
const val paramToken = "token"
const val paramSign = "sign"
