/*
 * A response code with its body; NetworkManager's successes carry 200 and the upload id.
 */
package com.instabug.library.networkv2

class RequestResponse(val responseCode: Int, val responseBody: String?)
