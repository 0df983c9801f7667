/*
 * Exposes a MiniAppActivity to a J2V8 script runtime as a global object named "activity", whose
 * methods scripts call to drive the action bar, views, dialogs, pickers and the QR scanner.
 * register builds that object, stamps it with the activity's tracked id, and hands it together
 * with a new bridge to registerFunctions. Most bound methods turn the receiver's id back into the
 * activity through localObjRefManager and do nothing when that lookup gives null. Script callbacks
 * that must run later are twinned and closed when their dialog is dismissed or a scan result
 * arrives.
 */
package net.selravex.t3.mapp.bridges

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import java.text.ParseException
import java.util.ArrayList
import java.util.TimeZone
import net.selravex.t3.R
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.mapp.MiniAppActivity
import net.selravex.t3.mapp.ScrollSynchronizer
import net.selravex.t3.mapp.V8Interface
import net.selravex.t3.mapp.executeScriptOnV8
import net.selravex.t3.mapp.objectId
import net.selravex.t3.mapp.registerFunctions
import net.selravex.t3.mapp.v8FnToScannerInputCallback
import net.selravex.t3.mapp.v8FnToViewClickListener
import net.selravex.t3.ui.QrScanActivity
import net.selravex.toasts.showWarning
import org.apache.commons.lang3.time.DateFormatUtils

class ActivityBridge(private val miniAppActivity: MiniAppActivity) :
    IActivityBridge {
    /**
     * Set only by registerQrScanCallback, which register calls at once; calling scan before that
     * throws because the property is uninitialized.
     */
    private lateinit var qrScanResult: ActivityResultLauncher<Intent>
    /**
     * Holds the twin of the most recent scan callback, so a new scan replaces the callback of an
     * earlier one that has not returned yet.
     */
    private var qrJsCallback: V8Function? = null
    private val localObjRefManager = miniAppActivity.localObjRefManager
    /**
     * Public so that code holding the bridge can reach the groups linked by syncRecyclerViews.
     */
    val scrollSynchronizer = ScrollSynchronizer()

    @V8Interface(includeReceiver = true, jsFn = "setTitle")
    override fun setTitle(receiver: V8Object, title: String) {
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as AppCompatActivity?
        localActivity?.supportActionBar?.setTitle(title)
    }


    /**
     * Gives the script a handle to a view looked up by its string id, wrapped in a fresh V8Object
     * that carries the view's tracked id and has the view-action methods attached.
     */
    @V8Interface(includeReceiver = true, jsFn = "findViewById")
    override fun findViewById(receiver: V8Object, viewId: String): V8Value {
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        val view = localActivity
            ?.inflatedContentView?.viewManager?.findViewById<View>(viewId)
        // Reached when the receiver lookup fails, when there is no inflated content view or
        // manager, or when no view has that id; the script then gets undefined, not null.
        if (view == null) {
            return V8.getUndefined()
        }
        // The first component of the tracking result is used as the id that later view calls
        // resolve back to this view.
        val viewObjectId = localObjRefManager.track(view).component1()
        val v8View = V8Object(receiver.runtime).apply {
            objectId(viewObjectId)
        }
        // The double-bang cannot fail here, because a non-null view could only be found through a
        // non-null localActivity.
        ViewActionBridge.register(localActivity!!.localObjRefManager, v8View)
        return v8View
    }

    @V8Interface(includeReceiver = true, jsFn = "finish")
    override fun finish(receiver: V8Object) {
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        localActivity?.finish()
    }


    @V8Interface(includeReceiver = true, jsFn = "getTitle")
    override fun getTitle(receiver: V8Object): String {
        // Falls back to an empty string when the activity, its action bar or its title is missing,
        // so the script never receives null.
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        return localActivity?.supportActionBar?.title?.toString() ?: ""
    }

    @V8Interface(includeReceiver = true, jsFn = "isTaskRoot")
    override fun isTaskRoot(receiver: V8Object): Boolean? {
        // Nullable, so the script receives null rather than false when the receiver cannot be
        // resolved.
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        return localActivity?.isTaskRoot
    }

    @V8Interface(includeReceiver = true, jsFn = "setResult")
    override fun setResult(receiver: V8Object, resultCode: Int, value: String) {
        // Prepare data intent
        val data = Intent().apply {
            // The value travels under the extra key "result"; resultCode comes straight from the
            // script, for example the ACTIVITY_RESULT_OK constant that register publishes.
            putExtra("result", value)
        }
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        localActivity?.setResult(resultCode, data)
    }

    @V8Interface(includeReceiver = true, jsFn = "getPackageName")
    override fun getPackageName(receiver: V8Object): String? {
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        return localActivity?.packageName
    }


    @V8Interface(includeReceiver = true, jsFn = "showAlert")
    override fun showAlert(receiver: V8Object, dialogConfig: V8Object) {
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        if (localActivity != null) {
            // The config keys title and content are always read; okText and cancelText fall back
            // to fixed labels when absent.
            val okText =
                if (dialogConfig.contains("okText")) dialogConfig.getString("okText") else "确定"
            val cancelText =
                if (dialogConfig.contains("cancelText")) dialogConfig.getString("cancelText") else "取消"
            // Twins keep the callbacks alive past this call, because the script's handles may be
            // released once the bridge method returns; they are closed only when the dialog is
            // dismissed, and the looked-up handles at once.
            val onCancelFn = (dialogConfig.getObject("onCancel") as V8Function).use { it.twin() }
            val onConfirmFn = (dialogConfig.getObject("onConfirm") as V8Function).use { it.twin() }
            // Both buttons call their callback with a null receiver and no arguments before
            // dismissing, and the dialog is not cancelable, so back presses and outside taps
            // cannot close it without a button.
            AlertDialog
                .Builder(localActivity)
                .setTitle(dialogConfig.getString("title"))
                .setMessage(dialogConfig.getString("content"))
                .setNegativeButton(cancelText) { dialogInterface, _ ->
                    onCancelFn.call(null, null)
                    dialogInterface.dismiss()
                }
                .setPositiveButton(okText) { dialogInterface, _ ->
                    onConfirmFn.call(null, null)
                    dialogInterface.dismiss()
                }
                .setCancelable(false)
                .setOnDismissListener {
                    // The dismiss listener runs after either button, so both twins are released
                    // exactly once whichever choice the user makes.
                    onCancelFn.close()
                    onConfirmFn.close()
                }
                .show()
        }
    }

    /**
     * Must run while the activity is being created, because AndroidX allows
     * registerForActivityResult only before the activity is started.
     */
    override fun registerQrScanCallback(miniAppActivity: MiniAppActivity) {
        qrScanResult = miniAppActivity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // RESULT_OK without a "result" extra yields "failed", and any other result code yields
            // "result:failed"; the script receives one string argument in each case.
            val qrCode = if (it.resultCode == Activity.RESULT_OK) {
                it.data?.getStringExtra("result") ?: "failed"
            } else {
                "result:failed"
            }
            if (qrJsCallback != null) {
                V8Array(miniAppActivity.runtime)
                    .also { params ->
                        qrJsCallback?.call(null, params.push(qrCode))
                        params.close()
                    }
                // The twin is closed after its single call, and the next scan stores a fresh twin.
                qrJsCallback?.close()
            }
        }
    }

    @V8Interface(includeReceiver = true, jsFn = "scan")
    override fun scan(receiver: V8Object, jsCallback: V8Function) {
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        if (localActivity != null) {
            // Twinned because the launcher answers asynchronously, after the script's own handle
            // may have been released.
            qrJsCallback = jsCallback.twin()
            qrScanResult.launch(Intent(localActivity, QrScanActivity::class.java))
        }
    }

    @V8Interface(includeReceiver = true, jsFn = "scan2")
    override fun scan(receiver: V8Object, jsCallback: V8Function, scanConfig: V8Object) {
        val localActivity = localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        if (localActivity != null) {
            qrJsCallback = jsCallback.twin()
            val intent = Intent(localActivity, QrScanActivity::class.java)
            // Every config entry becomes a string extra through toString; for example, {title:
            // "x", mode: 2} puts "x" under title and "2" under mode.
            val map = V8ObjectUtils.toMap(scanConfig)
            for ((key, value) in map) {
                intent.putExtra(key, value.toString())
            }
            qrScanResult.launch(intent)
        }
    }

    @V8Interface(includeReceiver = true, jsFn = "showDataPicker")
    override fun showDataPicker(receiver: V8Object, dataPickerConfig: V8Object) {
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        if (localActivity != null) {
            // The items array and the onSelected handle are not twinned; they stay open until the
            // dismiss listener closes them.
            val v8items = dataPickerConfig.getArray("items")
            val items = V8ObjectUtils.getTypedArray(v8items, V8Value.STRING) as Array<String>
            val onSelectedFn = dataPickerConfig.getObject("onSelected") as V8Function
            AlertDialog.Builder(localActivity)
                .setItems(items) { dialogInterface, idx ->
                    dialogInterface.dismiss()
                    // The callback receives the zero-based position of the tapped item, so tapping
                    // the second entry passes 1.
                    V8Array(receiver.runtime)
                        .also {
                            it.push(idx)
                            onSelectedFn.call(null, it)
                            it.close()
                        }
                }
                .setPositiveButton("取消") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .setTitle(dataPickerConfig.getString("title"))
                .setOnDismissListener {
                    onSelectedFn.close()
                    v8items.close()
                }
                .show()
        }
    }

    @V8Interface(includeReceiver = true, jsFn = "setScannerCallback")
    override fun setScannerCallback(receiver: V8Object, jsCallback: V8Function) {
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        if (localActivity != null) {
            // The twin lets the scanner callback outlive this call; each call installs a new one
            // over any earlier callback.
            val twin = jsCallback.twin()
            localActivity.scannerInputCallback = twin.v8FnToScannerInputCallback()
        }
    }

    @V8Interface(includeReceiver = true, jsFn = "showPrompt")
    override fun showPrompt(receiver: V8Object, promptConfig: V8Object) {
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        if (localActivity != null) {
            val onCancelFn = (promptConfig.getObject("onCancel") as V8Function).use { it.twin() }
            val onConfirmFn = (promptConfig.getObject("onConfirm") as V8Function).use { it.twin() }
            // The layout is inflated without a parent, and its TextInputLayout supplies both the
            // hint and the text that is read back.
            val view =
                localActivity.layoutInflater.inflate(R.layout.dialog_prompt, null);
            val txtPrompt = view.findViewById<TextInputLayout>(R.id.txtPrompt)
            AlertDialog.Builder(localActivity)
                .setTitle(promptConfig.getString("title"))
                .apply {
                    // content and placeholder are optional; title is read unconditionally.
                    if (promptConfig.contains("content")) setMessage(promptConfig.getString("content"))
                    if (promptConfig.contains("placeholder")) txtPrompt.hint =
                        promptConfig.getString("placeholder")
                }
                .setView(view)
                .setNegativeButton("取消") { it, _ ->
                    onCancelFn.call(null, null)
                    it.dismiss()
                }
                .setPositiveButton("确定") { it, _ ->
                    val txt: String = txtPrompt.editText?.text?.toString() ?: ""
                    val v8Array = V8Array(localActivity.runtime)
                    v8Array.push(txt)
                    onConfirmFn.call(null, v8Array)
                    v8Array.close()
                    it.dismiss()
                }.setCancelable(false)
                .setOnDismissListener {
                    onCancelFn.close()
                    onConfirmFn.close()
                }
                .show()
        }
    }

    /**
     * A date string that does not match the extended date pattern makes parse throw
     * ParseException, which propagates to the calling script.
     */
    @Throws(ParseException::class)
    @V8Interface(includeReceiver = true, jsFn = "showDatePicker")
    override fun showDatePicker(receiver: V8Object, datePickerConfig: V8Object) {
        val localActivity =
            localObjRefManager.retrieve(receiver.objectId()) as MiniAppActivity?
        if (localActivity != null) {
            val onCancelFn = (datePickerConfig.getObject("onCancel") as V8Function).use { it.twin() }
            val onConfirmFn = (datePickerConfig.getObject("onConfirm") as V8Function).use { it.twin() }
            MaterialDatePicker.Builder.datePicker()
                .setTitleText(datePickerConfig.getString("title"))
                .apply {
                    if (datePickerConfig.contains("date")) {
                        val dateString = datePickerConfig.getString("date")
                        // An empty date string is skipped, so the picker opens with no preselected
                        // day.
                        if (!TextUtils.isEmpty(dateString)) {
                            val timeInMillis =
                                DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.parse(dateString).getTime() // 假设解析得到的时间是UTC时间戳
                            val timeZone = TimeZone.getDefault()
                            // The offset is taken for that instant, so daylight-saving shifts are
                            // honoured; for example, a parsed value T in a zone at plus 28,800,000
                            // ms preselects T + 28,800,000.
                            val offset = timeZone.getOffset(timeInMillis)
                            val localTime = timeInMillis + offset
                            val timeString =
                                "timeString: " + DateFormatUtils.ISO_8601_EXTENDED_DATETIME_FORMAT.format(localTime)
                            println(timeString)
                            this.setSelection(localTime)
                        }
                    }
                }
                .build()
                .apply {
                    addOnPositiveButtonClickListener { selection ->
                        val tz = TimeZone.getDefault()
                        // The reverse of the preselection step: with the same offset of 28,800,000
                        // ms, a selection S is formatted from S - 28,800,000 in the extended date
                        // pattern.
                        val offset = tz.getOffset(selection)
                        val utc = selection - offset
                        val selectedTime = DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.format(utc)
                        V8Array(localActivity.runtime).push(selectedTime).use {
                            onConfirmFn.call(null, it)
                        }
                    }
                    // Both the negative button and a cancel call onCancel, so the script gets the
                    // same signal for either way of backing out.
                    addOnNegativeButtonClickListener { onCancelFn.call(null, null) }
                    addOnCancelListener { onCancelFn.call(null, null) }
                    // Dismissal follows every outcome, so both twins are closed once after
                    // whichever callback ran.
                    addOnDismissListener {
                        onCancelFn.close()
                        onConfirmFn.close()
                    }
                }
                .show(localActivity.supportFragmentManager, "datePicker")
        }
    }

    @V8Interface(includeReceiver = true, jsFn = "setMenuAction")
    override fun setMenuAction(receiver: V8Object, function: V8Function) {
        // The listener is set on the activity given to the constructor, not one resolved from the
        // receiver, and it replaces any earlier menu action.
        val menuClickedListener = function.twin().v8FnToViewClickListener()
        miniAppActivity.onMenuClickedListener = menuClickedListener
    }

    @V8Interface(includeReceiver = false, jsFn = "loadLib")
    override fun loadLib(lib: String) {
        // lib is passed to the script runner together with the current page id, so it runs in this
        // activity's runtime.
        try {
            lib.executeScriptOnV8(miniAppActivity.runtime, miniAppActivity.pageId)
        } catch (e: Exception) {
            // Failures are logged and shown to the user as a warning, and are not rethrown into
            // the calling script.
            LogUtil.w("MiniAppActivity", "loadLib ${lib} failed on ${miniAppActivity.pageId} $e")
            miniAppActivity.showWarning("Load lib $lib failed: $e")
        }
    }

    @V8Interface(includeReceiver = false, jsFn = "syncRecyclerViews")
    override fun syncRecyclerViews(recyclerViews: V8Array) {
        val rvs = ArrayList<RecyclerView>()
        for (i in 0 until recyclerViews.length()) {
            val rvId = recyclerViews.getString(i)
            // Ids with no matching RecyclerView are skipped; for example, ["a", "b", "c"] with no
            // "c" links only a and b.
            miniAppActivity.inflatedContentView.viewManager.findViewById<RecyclerView>(rvId)?.apply {
                rvs.add(this)
            }
        }
        // Fewer than two found views leave the synchronizer untouched, since a single list has
        // nothing to follow.
        if (rvs.size > 1) {
            scrollSynchronizer.addAll(rvs)
        }
    }

    companion object {
        fun register(miniAppActivity: MiniAppActivity) {
            val activityBridge = ActivityBridge(miniAppActivity)
            // The activity itself is tracked, so the receiver id stamped on the global object
            // resolves back to it in each bridge method.
            val track = miniAppActivity.localObjRefManager.track(miniAppActivity)
            val id = track.component1()
            V8Object(miniAppActivity.runtime)
                .also {
                    it.objectId(id)
                    registerFunctions(it, activityBridge)
                    activityBridge.registerQrScanCallback(miniAppActivity)
                    // The global keeps the object reachable from scripts, so closing the local
                    // handle afterwards does not remove it.
                    miniAppActivity.runtime.add("activity", it)
                    miniAppActivity.runtime.add("ACTIVITY_RESULT_OK", Activity.RESULT_OK)
                    it.close()
                }
        }
    }

}
