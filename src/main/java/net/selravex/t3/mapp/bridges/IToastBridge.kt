package net.selravex.t3.mapp.bridges

import net.selravex.t3.mapp.V8Interface

/**
 * Each message is passed straight from JS as a string.
 */
interface IToastBridge {

    @V8Interface(jsFn = "showWarning")
    fun showWarning(msg: String)

    @V8Interface(jsFn = "showInfo")
    fun showInfo(msg: String)
}
