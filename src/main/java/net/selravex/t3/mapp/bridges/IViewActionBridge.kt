/*
 * Declares the view operations that scripts in a V8 runtime can call, each exposed under the
 * JavaScript name given in its @V8Interface annotation. Every method has includeReceiver = true
 * and takes as its first parameter the V8Object the script called the function on, which tells the
 * implementation which object the call is for. Data crosses as J2V8 values (V8Object, V8Array,
 * V8Function) or as plain strings, numbers and booleans.
 */
package net.selravex.t3.mapp.bridges

import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value

import net.selravex.t3.mapp.V8Interface

interface IViewActionBridge {

    @V8Interface(includeReceiver = true, jsFn = "addTextChangedListener")
    fun addTextChangedListener(receiver: V8Object, params: V8Object)

    /**
     * Takes column headers, row headers and cell items in one call, whereas setColumnHeaderItems
     * and setRowHeaderItems below set the two header lists separately.
     */
    @V8Interface(includeReceiver = true, jsFn = "setAllItems")
    fun setAllItems(receiver: V8Object, columnHeaders: V8Array, rowHeaders: V8Array, cellItems: V8Array)

    @V8Interface(includeReceiver = true, jsFn = "setAutoCompleteData")
    fun setAutoCompleteData(receiver: V8Object, params: V8Array)

    /**
     * The V8Function is meant for calls after this one returns. An implementation that stores it
     * needs a handle it owns, as RouteBridge gets with twin(), and the same holds for every other
     * listener setter here.
     */
    @V8Interface(includeReceiver = true, jsFn = "setAutoCompleteDataSelectedCallback")
    fun setAutoCompleteDataSelectedCallback(receiver: V8Object, params: V8Function)

    /**
     * hint may be null, but getHint returns a non-null String, so a null hint cannot come back
     * through the getter as null.
     */
    @V8Interface(includeReceiver = true, jsFn = "setHint")
    fun setHint(receiver: V8Object, hint: String?)

    @V8Interface(includeReceiver = true, jsFn = "setText")
    fun setText(receiver: V8Object, text: String)

    @V8Interface(includeReceiver = true, jsFn = "getText")
    fun getText(receiver: V8Object): String

    @V8Interface(includeReceiver = true, jsFn = "getHint")
    fun getHint(receiver: V8Object): String

    @V8Interface(includeReceiver = true, jsFn = "appendItem")
    fun appendItem(receiver: V8Object, item: V8Object)

    /**
     * position is a plain Int index, shared with removeItem and updateItem; this interface
     * declares no range for it.
     */
    @V8Interface(includeReceiver = true, jsFn = "insertItem")
    fun insertItem(receiver: V8Object, item: V8Object, position: Int)

    @V8Interface(includeReceiver = true, jsFn = "removeItem")
    fun removeItem(receiver: V8Object, position: Int)

    @V8Interface(includeReceiver = true, jsFn = "updateItem")
    fun updateItem(receiver: V8Object, item: V8Object, position: Int)

    /**
     * Declared nullable, so a script may get null here instead of a boolean, while setChecked only
     * accepts a non-null value.
     */
    @V8Interface(includeReceiver = true, jsFn = "isChecked")
    fun isChecked(receiver: V8Object): Boolean?

    @V8Interface(includeReceiver = true, jsFn = "setChecked")
    fun setChecked(receiver: V8Object, checked: Boolean)

    @V8Interface(includeReceiver = true, jsFn = "performClick")
    fun performClick(receiver: V8Object)

    @V8Interface(includeReceiver = true, jsFn = "setEnabled")
    fun setEnabled(receiver: V8Object, enabled: Boolean)

    /**
     * Nullable like isChecked; setTextSize below requires a non-null Float.
     */
    @V8Interface(includeReceiver = true, jsFn = "getTextSize")
    fun getTextSize(receiver: V8Object): Float?

    @V8Interface(includeReceiver = true, jsFn = "setTextSize")
    fun setTextSize(receiver: V8Object, fontSize: Float)

    /**
     * The colour travels as a String, not a packed int, the same as setBackgroundColor.
     */
    @V8Interface(includeReceiver = true, jsFn = "setTextColor")
    fun setTextColor(receiver: V8Object, textColor: String)

    /**
     * The value is a background colour string.
     */
    @V8Interface(includeReceiver = true, jsFn = "setBackgroundColor")
    fun setBackgroundColor(receiver: V8Object, color: String)

    @V8Interface(includeReceiver = true, jsFn = "setColumnHeaderItems")
    fun setColumnHeaderItems(receiver: V8Object, items: V8Array)

    @V8Interface(includeReceiver = true, jsFn = "setRowHeaderItems")
    fun setRowHeaderItems(receiver: V8Object, items: V8Array)

    @V8Interface(includeReceiver = true, jsFn = "setSuperTableItemData")
    fun setSuperTableItemData(receiver: V8Object, items: V8Array)

    @V8Interface(includeReceiver = true, jsFn = "setSimpleItemData")
    fun setSimpleItemData(receiver: V8Object, items: V8Array)

    @V8Interface(includeReceiver = true, jsFn = "setOnItemBindListener")
    fun setOnItemBindListener(receiver: V8Object, callback: V8Function)

    @V8Interface(includeReceiver = true, jsFn = "setVisibility")
    fun setVisibility(receiver: V8Object, visibility: Int)

    @V8Interface(includeReceiver = true, jsFn = "getAdapterPosition")
    fun getAdapterPosition(receiver: V8Object): Int

    @V8Interface(includeReceiver = true, jsFn = "setRecyclerOnScrollListener")
    fun setRecyclerOnScrollListener(receiver: V8Object, callback: V8Function)

    @V8Interface(includeReceiver = true, jsFn = "setRecyclerOnHeaderBindListener")
    fun setRecyclerOnHeaderBindListener(receiver: V8Object, callback: V8Function)

    @V8Interface(includeReceiver = true, jsFn = "setOnEditorActionListener")
    fun setOnEditorActionListener(receiver: V8Object, params: V8Function)

    @V8Interface(includeReceiver = true, jsFn = "setImageResource")
    fun setImageResource(receiver: V8Object, resUrl: String)

    @V8Interface(includeReceiver = true, jsFn = "setOnClickListener")
    fun setOnClickListener(receiver: V8Object, params: V8Function)

    @V8Interface(includeReceiver = true, jsFn = "setSelected")
    fun setSelected(receiver: V8Object, selected: Boolean)

    /**
     * Declared as V8Value rather than V8Object, so the result is not limited to an object.
     */
    @V8Interface(includeReceiver = true, jsFn = "findViewById")
    fun findViewById(receiver: V8Object, id: String): V8Value

    @V8Interface(includeReceiver = true, jsFn = "setCheckboxOnCheckChangedListener")
    fun setCheckboxOnCheckChangedListener(receiver: V8Object, function: V8Function)

    @V8Interface(includeReceiver = true, jsFn = "setRadioGroupCheckedChangedListener")
    fun setRadioGroupCheckedChangedListener(receiver: V8Object, callback: V8Function)
}
