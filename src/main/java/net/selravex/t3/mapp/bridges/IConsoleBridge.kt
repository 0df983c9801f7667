/*
 * Declares console log and warn, each taking the JS receiver followed by any number of arguments
 * of any type.
 */
package net.selravex.t3.mapp.bridges

import com.eclipsesource.v8.V8Object
import net.selravex.t3.mapp.V8Interface

interface IConsoleBridge {

    @V8Interface(includeReceiver = true, jsFn = "log")
    fun log(receiver: V8Object, vararg params: Any?)

    @V8Interface(includeReceiver = true, jsFn = "warn")
    fun warn(receiver: V8Object, vararg params: Any?)

}
