/*
 * Adapts functions and objects from a J2V8 script runtime into Android listener and callback
 * interfaces, and converts data between org.json types and V8 values. Most adapters build a
 * V8Array from the Android event, call the script function with a null receiver, and release the
 * native handles through a Guava Closer when the call returns. JSON crosses the boundary as plain
 * maps and lists. toMap and toList flatten JSONObject and JSONArray, V8ObjectUtils turns those
 * into V8 values, and V8ObjectUtils.toMap performs the reverse conversion.
 */
package net.selravex.t3.mapp

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.view.children

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.utils.V8ObjectUtils
import com.flipkart.android.proteus.ProteusView
import com.flipkart.android.proteus.json.R
import com.google.common.io.Closer
import java.io.Closeable

import net.selravex.t3.mapp.bridges.ViewActionBridge
import net.selravex.t3.proteus.loadScriptsContent
import net.selravex.t3.utils.getActivity
import net.selravex.t3.widgets.SimpleRecyclerView

import okhttp3.internal.closeQuietly

import org.json.JSONArray
import org.json.JSONObject

/**
 * Property names looked up on the script object; when one is absent, that callback does nothing.
 */
private const val TextWatcher_beforeTextChanged = "beforeTextChanged"
private const val TextWatcher_onTextChanged = "onTextChanged"
private const val TextWatcher_afterTextChanged = "afterTextChanged"

/**
 * Registers this handle with the closer and returns it, so a call chain can end with it.
 */
fun <T : Closeable> T.register(closer: Closer): T = closer.register(this)

/**
 * Each of the three callbacks runs only if the script object has a property of the same name,
 * which is cast to V8Function. Arguments follow Android's parameter order, and the text goes
 * through toString, so a null CharSequence arrives as the string "null".
 */
fun V8Object.v8ObjToTextWatcher() = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (this@v8ObjToTextWatcher.contains(TextWatcher_beforeTextChanged)) {
            // Closing the Closer releases the registered function and argument array after the
            // call, so no native V8 handle is left open per keystroke.
            Closer.create().use {
                val fn = (this@v8ObjToTextWatcher.getObject(TextWatcher_beforeTextChanged) as V8Function).register(it)
                val args = V8Array(this@v8ObjToTextWatcher.runtime)
                    .push(s.toString())
                    .push(start)
                    .push(count)
                    .push(after)
                    .register(it)
                fn.call(null, args)
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (this@v8ObjToTextWatcher.contains(TextWatcher_onTextChanged)) {
            Closer.create().use {
                val fn = (this@v8ObjToTextWatcher.getObject(TextWatcher_onTextChanged) as V8Function).register(it)
                val args = V8Array(this@v8ObjToTextWatcher.runtime)
                    .push(s.toString())
                    .push(start)
                    .push(before)
                    .push(count)
                    .register(it)
                fn.call(null, args)
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        if (this@v8ObjToTextWatcher.contains(TextWatcher_afterTextChanged)) {
            Closer.create().use {
                val fn = (this@v8ObjToTextWatcher.getObject(TextWatcher_afterTextChanged) as V8Function).register(it)
                val args = V8Array(this@v8ObjToTextWatcher.runtime)
                    .push(s.toString())
                    .register(it)

                fn.call(null, args)
            }
        }
    }
}

/**
 * The function receives the view's current text. Returning false leaves the action unconsumed, so
 * the editor's default handling still runs.
 */
fun V8Function.v8fnToOnEditorActionListener(): TextView.OnEditorActionListener = TextView.OnEditorActionListener { v, _, _ ->
    Closer.create().use {
        V8Array(this@v8fnToOnEditorActionListener.runtime)
            .push(v.text.toString())
            .register(it)
            .run {
                this@v8fnToOnEditorActionListener.call(null, this)
            }
    }
    false
}

/**
 * Minimum gap, in milliseconds, between two clicks that are passed to the script by the same
 * listener.
 */
private const val CLICK_THROTTLE = 500L
fun V8Function.v8fnToViewOnClickListener(): View.OnClickListener = object : View.OnClickListener {
    // Each listener keeps its own timer. Starting at -1 makes the first click always pass the
    // throttle check.
    private var lastClickedTime = -1L
    override fun onClick(v: View?) {
        // Ignore repeated clicks within the throttle window
        if (System.currentTimeMillis() - lastClickedTime < CLICK_THROTTLE) {
            return
        }
        // Only accepted clicks move the timer. With clicks at 1000, 1300 and 1600 ms, the second
        // is dropped (300 < 500), and the third passes because it is compared with 1000.
        lastClickedTime = System.currentTimeMillis()
        Closer.create().use {
            // The script receives the view's integer id, or -1 when the view is null.
            V8Array(this@v8fnToViewOnClickListener.runtime)
                .push(v?.id ?: -1)
                .register(it)
                .run {
                    this@v8fnToViewOnClickListener.call(null, this)
                }
        }
    }
}

/**
 * Each element handle is closed right after its conversion; an empty array gives an empty list.
 */
fun V8Array.v8ArrayToListJSON(): List<JSONObject> = 0.until(length()).map { i ->
    getObject(i).use { it.v8ObjToJSONObject() }
}

/**
 * The copy does not depend on this handle, which stays open and remains owned by the caller.
 */
fun V8Object.v8ObjToJSONObject(): JSONObject = JSONObject(V8ObjectUtils.toMap(this))


/**
 * V8ObjectUtils takes plain maps and lists rather than org.json types, so the object is flattened
 * first. The caller owns the returned V8Object and must release it.
 */
fun JSONObject.jsonObjectToV8Object(runtime: V8): V8Object = V8ObjectUtils.toV8Object(runtime, this.toMap())

// Parses the array's JSON text with the runtime's own JSON.parse
fun JSONArray.jsonArrayToV8Array(runtime: V8): V8Array {
    // The JSON object and the argument array are closed below, but the parsed result is returned
    // open, so the caller must close it.
    val jsonObjInV8 = runtime.getObject("JSON")
    // String interpolation calls JSONArray.toString, which gives the array's JSON text for
    // JSON.parse.
    val args = V8Array(runtime).push("$this")
    val result = jsonObjInV8.executeObjectFunction(
        "parse",
        args
    ) as V8Array
    args.closeQuietly()
    jsonObjInV8.closeQuietly()
    return result
}

/**
 * The script always gets resultCode, plus the "result" string extra only for RESULT_OK; any other
 * code gives a one-element array. For RESULT_OK, data must be non-null or the !! throws.
 */
fun V8Function.v8FnToRouteActivityResultCallback(): MiniAppActivity.RouteActivityResultCallback = object : MiniAppActivity.RouteActivityResultCallback {
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        Closer.create().use {
            V8Array(this@v8FnToRouteActivityResultCallback.runtime)
                .push(resultCode)
                .also { v8Array ->
                    when(resultCode) {
                        Activity.RESULT_OK -> {
                            v8Array.push(data!!.getStringExtra("result"))
                        }
                    }
                }
                .register(it)
                .run {
                    this@v8FnToRouteActivityResultCallback.call(null, this)
                }
        }
    }
}

/**
 * The script is called as fn(viewObject, position), where viewObject is the bound item view
 * wrapped with its objectId. Both the view object and the array are closed after the call.
 */
fun V8Function.v8FnToSimpleRecyclerViewOnItemBindListener() = object : SimpleRecyclerView.OnItemBindListener {
    override fun onItemBind(holderItemView: ProteusView, objectId: Int, position: Int) {
        Closer.create().use {
            V8Array(this@v8FnToSimpleRecyclerViewOnItemBindListener.runtime)
                .push((holderItemView as View).vToV8Object(runtime, objectId).register(it))
                .push(position)
                .register(it)
                .run {
                    this@v8FnToSimpleRecyclerViewOnItemBindListener.call(null, this)
                }
        }
    }
}

/**
 * Same as the item adapter but passes only the wrapped header view, with no position.
 */
fun V8Function.v8FnToSimpleRecyclerViewOnHeaderBindListener() = object : SimpleRecyclerView.OnHeaderBindListener {
    override fun onHeaderBind(holderItemView: ProteusView, objectId: Int) {

        Closer.create().use {
            V8Array(this@v8FnToSimpleRecyclerViewOnHeaderBindListener.runtime)
                .push((holderItemView as View).vToV8Object(runtime, objectId).register(it))
                .register(it)
                .run {
                    this@v8FnToSimpleRecyclerViewOnHeaderBindListener.call(null, this)
                }
        }
    }
}

/**
 * The function is called with an empty argument array each time the list reports it reached the
 * bottom.
 */
fun V8Function.v8FnToSimpleRecyclerViewOnScrollerListener() = object : SimpleRecyclerView.SimpleOnScrollListener {
    override fun onReachBottom() {
        Closer.create().use {
            V8Array(this@v8FnToSimpleRecyclerViewOnScrollerListener.runtime)
                .register(it)
                .run {
                    this@v8FnToSimpleRecyclerViewOnScrollerListener.call(null, this)
                }
        }
    }
}

/**
 * Null script text returns null without touching the runtime. Otherwise the text is passed through
 * loadScriptsContent with the page id, and the value of the executed script is returned.
 */
fun String?.executeScriptOnV8(runtime: V8, pageId: String): Any? = this?.let {
    runtime.executeScript(loadScriptsContent(pageId, it))
}

/**
 * The scanned string is the only argument.
 */
fun V8Function.v8FnToScannerInputCallback(): MiniAppActivity.ScannerInputCallback = object : MiniAppActivity.ScannerInputCallback {
    override fun onScannerInput(input: String) {
        Closer.create().use {
            V8Array(this@v8FnToScannerInputCallback.runtime)
                .push(input)
                .register(it)
                .run {
                    this@v8FnToScannerInputCallback.call(null, this)
                }
        }
    }
}

// Passes the original string id of the checked child, or "" if none matches
fun V8Function.v8FnToRadioGroupCheckedChangedListener(): RadioGroup.OnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, id ->
    Closer.create().use {
        // Finds the child whose id equals the checked id and passes its proteus origin id tag.
        // When RadioGroup reports -1 because the selection was cleared, nothing matches and "" is
        // sent.
        V8Array(this@v8FnToRadioGroupCheckedChangedListener.runtime)
            .push(group.children.filter { it.id == id }.map { it.getTag(R.id.proteus_origin_view_id_str) as String }.lastOrNull() ?: "")
            .register(it)
            .run {
                this@v8FnToRadioGroupCheckedChangedListener.call(null, this)
            }
    }
}

/**
 * Only isChecked is passed; buttonView is not used. The array is closed directly after the call
 * instead of through a Closer.
 */
fun V8Function.v8FnToCheckboxChangedListener(): CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
    V8Array(this@v8FnToCheckboxChangedListener.runtime)
        .push(isChecked)
        .run {
            this@v8FnToCheckboxChangedListener.call(null, this)
            this.close()
        }
}

/**
 * Calls the function with no receiver and no arguments. Unlike v8fnToViewOnClickListener, it
 * passes no view id and has no throttle.
 */
fun V8Function.v8FnToViewClickListener(): View.OnClickListener = View.OnClickListener {
    this.call(null, null)
}

/**
 * The new object carries only objectId unless the hosting activity is a MiniAppActivity, in which
 * case ViewActionBridge registers on it with that activity's localObjRefManager. The caller owns
 * the returned handle.
 */
fun View.vToV8Object(runtime: V8, objectId: Int): V8Object {
    val v8Object = V8Object(runtime)
    v8Object.objectId(objectId)
    getActivity(context)?.let {
        if (it is MiniAppActivity) {
            ViewActionBridge.register(it.localObjRefManager, v8Object)
        }
    }
    return v8Object
}

/**
 * Passes the text of the clicked row, so the row view must be a TextView or the cast throws.
 */
fun V8Function.v8FnToAutoCompleteOnItemClickListener(): AdapterView.OnItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
    Closer.create().use {
        V8Array(this@v8FnToAutoCompleteOnItemClickListener.runtime)
            .push((view as TextView).text.toString())
            .register(it)
            .run {
                this@v8FnToAutoCompleteOnItemClickListener.call(null, this)
            }
    }
}

fun JSONObject.toMap(): Map<String, Any?> {
    // A HashMap is used, so the key order of the source object is not kept.
    val map = hashMapOf<String, Any?>()
    for(k in keys()) {
        // Recurses into nested objects and arrays so the result holds only maps, lists and leaf
        // values; JSONObject.NULL becomes null, which the script converter takes.
        when(val v = get(k)) {
            is JSONObject -> map[k] = v.toMap()
            is JSONArray -> map[k] = v.toList()
            JSONObject.NULL -> map[k] = null
            else -> map[k] = v
        }
    }
    return map
}

/**
 * Mirrors toMap for arrays: element order is kept, and JSONObject.NULL entries stay in place as
 * null.
 */
fun JSONArray.toList(): List<Any?> {
    val array = arrayListOf<Any?>()
    for (i in 0 until length()) {
        when(val v = get(i)) {
            is JSONObject -> array.add(v.toMap())
            is JSONArray -> array.add(v.toList())
            JSONObject.NULL -> array.add(null)
            else -> array.add(v)
        }
    }
    return array
}
