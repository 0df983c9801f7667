/*
 * Declares string key-value storage for scripts as read, save, remove and clear, none of which
 * takes a receiver; read may return null.
 */
package net.selravex.t3.mapp.bridges

import net.selravex.t3.mapp.V8Interface

interface IStorageBridge {

    @V8Interface(includeReceiver = false, jsFn = "read")
    fun getHybridData(key: String): String?

    @V8Interface(includeReceiver = false, jsFn = "save")
    fun saveHybridData(key: String, value: String)

    @V8Interface(includeReceiver = false, jsFn = "remove")
    fun removeHybridData(key: String)

    @V8Interface(includeReceiver = false, jsFn = "clear")
    fun clearHybridData()

}
