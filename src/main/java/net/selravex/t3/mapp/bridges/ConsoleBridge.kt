/*
 * Gives scripts a global console object whose log and warn calls become info and warning log lines
 * under one tag. register creates a V8 object on the runtime, lets registerFunctions attach the
 * annotated methods, publishes the object as "console", and then releases the local handle.
 */
package net.selravex.t3.mapp.bridges

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.mapp.V8Interface
import net.selravex.t3.mapp.registerFunctions

private const val LOG_TAG = "Console"

class ConsoleBridge : IConsoleBridge {

    @V8Interface(includeReceiver = true, jsFn = "log")
    override fun log(receiver: V8Object, vararg params: Any?) {
        // Each argument goes through toString and a space joins them, so log("a", 1, null) writes
        // "a 1 null".
        LogUtil.i(LOG_TAG, params.joinToString(" ") { it.toString() })
    }

    @V8Interface(includeReceiver = true, jsFn = "warn")
    override fun warn(receiver: V8Object, vararg params: Any?) {
        LogUtil.w(LOG_TAG, params.joinToString(" ") { it.toString() })
    }

    companion object {
        fun register(v8: V8) {
            val console = ConsoleBridge()
            val v8Console = V8Object(v8)
            registerFunctions(v8Console, console)
            v8.add("console", v8Console)
            // Only the Java-side handle is released; the runtime still reaches the object through
            // the global "console" property.
            v8Console.close()
        }
    }

}
