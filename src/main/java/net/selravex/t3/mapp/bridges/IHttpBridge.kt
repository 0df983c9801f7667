/*
 * Declares the single script function api, which takes a request config object.
 */
package net.selravex.t3.mapp.bridges

import com.eclipsesource.v8.V8Object
import net.selravex.t3.mapp.V8Interface

interface IHttpBridge {

    @V8Interface(jsFn = "api")
    fun api(requestConfig: V8Object)
}
