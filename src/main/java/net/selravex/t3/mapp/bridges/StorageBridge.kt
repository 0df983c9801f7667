/*
 * Registers a global Storage object whose read, save, remove and clear functions forward to
 * LocalStorage's hybrid-data methods, so scripts address stored values by string key. The
 * JavaScript names differ from the Kotlin ones: for example, a script calls Storage.read(key) to
 * reach getHybridData.
 */
package net.selravex.t3.mapp.bridges

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object

import net.selravex.t3.mapp.registerFunctions
import net.selravex.t3.mapp.V8Interface
import net.selravex.t3.storage.LocalStorage

class StorageBridge : IStorageBridge {

    companion object {
        fun register(v8: V8) {
            val bridge = StorageBridge()
            val storageObject = V8Object(v8).apply {
                registerFunctions(this, bridge)
            }
            v8.add("Storage", storageObject)
            storageObject.close()
        }
    }

    @V8Interface(includeReceiver = false, jsFn = "read")
    override fun getHybridData(key: String): String? = LocalStorage.getHybridData(key)

    @V8Interface(includeReceiver = false, jsFn = "save")
    override fun saveHybridData(key: String, value: String) = LocalStorage.saveHybridData(key, value)

    @V8Interface(includeReceiver = false, jsFn = "remove")
    override fun removeHybridData(key: String) = LocalStorage.removeHybridData(key)

    @V8Interface(includeReceiver = false, jsFn = "clear")
    override fun clearHybridData() = LocalStorage.clearHybridData()

}
