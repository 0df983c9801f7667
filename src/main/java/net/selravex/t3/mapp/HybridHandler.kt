/*
 * Base class for handlers called with a V8 receiver and argument array, returning any result.
 */
package net.selravex.t3.mapp

import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object

abstract class HybridHandler(miniApp: MiniAppActivity) {
    protected val SUCCESS = "success"

    abstract fun invoke(receiver: V8Object?, parameters: V8Array?): Any?
}
