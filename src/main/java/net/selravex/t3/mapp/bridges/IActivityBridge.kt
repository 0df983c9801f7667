/*
 * Declares the activity-level functions a script can call: title, finishing with a result, a menu
 * action, scanning, syncing recycler views, looking up views, getting the package name, pickers,
 * prompts, alerts and loading libraries. Most of them receive the JS receiver as their first
 * argument. syncRecyclerViews and loadLib set includeReceiver to false and take only their data.
 * registerQrScanCallback has no V8Interface annotation, so it has no JS name and receives the
 * activity directly.
 */
package net.selravex.t3.mapp.bridges

import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import net.selravex.t3.mapp.MiniAppActivity
import net.selravex.t3.mapp.V8Interface
import java.text.ParseException

interface IActivityBridge {

    @V8Interface(includeReceiver = true, jsFn = "getTitle")
    fun getTitle(receiver: V8Object): String

    @V8Interface(includeReceiver = true, jsFn = "setTitle")
    fun setTitle(receiver: V8Object, title: String)

    @V8Interface(includeReceiver = true, jsFn = "finish")
    fun finish(receiver: V8Object)

    @V8Interface(includeReceiver = true, jsFn = "setResult")
    fun setResult(receiver: V8Object, resultCode: Int, value: String)

    @V8Interface(includeReceiver = true, jsFn = "setMenuAction")
    fun setMenuAction(receiver: V8Object, function: V8Function)

    @V8Interface(includeReceiver = true, jsFn = "setScannerCallback")
    fun setScannerCallback(receiver: V8Object, jsCallback: V8Function)

    @V8Interface(includeReceiver = true, jsFn = "scan")
    fun scan(receiver: V8Object, jsCallback: V8Function)

    /**
     * This overload shares the Kotlin name scan, so jsFn gives it the separate script name scan2,
     * and it takes an extra config object.
     */
    @V8Interface(includeReceiver = true, jsFn = "scan2")
    fun scan(receiver: V8Object, jsCallback: V8Function, scanConfig: V8Object)

    @V8Interface(includeReceiver = false, jsFn = "syncRecyclerViews")
    fun syncRecyclerViews(recyclerViews: V8Array)

    /**
     * The nullable Boolean allows for the case where no answer is available.
     */
    @V8Interface(includeReceiver = true, jsFn = "isTaskRoot")
    fun isTaskRoot(receiver: V8Object): Boolean?

    @V8Interface(includeReceiver = true, jsFn = "findViewById")
    fun findViewById(receiver: V8Object, viewId: String): V8Value?

    fun registerQrScanCallback(miniAppActivity: MiniAppActivity)

    @V8Interface(includeReceiver = true, jsFn = "getPackageName")
    fun getPackageName(receiver: V8Object): String?

    @Throws(ParseException::class)
    @V8Interface(includeReceiver = true, jsFn = "showDatePicker")
    fun showDatePicker(receiver: V8Object, datePickerConfig: V8Object)

    /**
     * This is its own script function, separate from showDatePicker, and it takes its own config
     * object.
     */
    @V8Interface(includeReceiver = true, jsFn = "showDataPicker")
    fun showDataPicker(receiver: V8Object, dataPickerConfig: V8Object)

    @V8Interface(includeReceiver = true, jsFn = "showPrompt")
    fun showPrompt(receiver: V8Object, promptConfig: V8Object)

    @V8Interface(includeReceiver = true, jsFn = "showAlert")
    fun showAlert(receiver: V8Object, dialogConfig: V8Object)

    /**
     * Scripts pass only a library name string here, with no receiver.
     */
    @V8Interface(includeReceiver = false, jsFn = "loadLib")
    fun loadLib(lib: String)
}
