/*
 * Lets scripts running in a V8 runtime read and change native Android views. A script handle is a
 * V8Object carrying an object id, and each method turns that id into the tracked Android object
 * through the LocalObjRefManager. It then casts or checks the object against the widget type it
 * needs and applies the change or returns a value. findViewById searches a Proteus view, tracks
 * the child it finds and returns a new handle carrying the same functions, so handles can be
 * chained. Script callbacks are twinned before being wrapped as Android listeners. A missing
 * target ends the call with no effect, but most methods cast with as, so a target of the wrong
 * class throws instead of being skipped.
 */
package net.selravex.t3.mapp.bridges

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils
import com.flipkart.android.proteus.ProteusView

import net.selravex.t3.R
import net.selravex.t3.mapp.AutoCompleteTextViewAdapter
import net.selravex.t3.mapp.LocalObjRefManager
import net.selravex.t3.mapp.V8Interface
import net.selravex.t3.mapp.objectId
import net.selravex.t3.mapp.registerFunctions
import net.selravex.t3.mapp.v8ArrayToListJSON
import net.selravex.t3.mapp.v8FnToAutoCompleteOnItemClickListener
import net.selravex.t3.mapp.v8FnToCheckboxChangedListener
import net.selravex.t3.mapp.v8FnToRadioGroupCheckedChangedListener
import net.selravex.t3.mapp.v8FnToSimpleRecyclerViewOnHeaderBindListener
import net.selravex.t3.mapp.v8FnToSimpleRecyclerViewOnItemBindListener
import net.selravex.t3.mapp.v8FnToSimpleRecyclerViewOnScrollerListener
import net.selravex.t3.mapp.v8ObjToJSONObject
import net.selravex.t3.mapp.v8ObjToTextWatcher
import net.selravex.t3.mapp.v8fnToOnEditorActionListener
import net.selravex.t3.mapp.v8fnToViewOnClickListener
import net.selravex.t3.utils.loadUrl
import net.selravex.t3.widgets.SimpleRecyclerView
import net.selravex.t3.widgets.SuperTableView

/**
 * Holds no state except the shared reference manager, so every bridge built over the same manager
 * resolves handles identically.
 */
class ViewActionBridge(private val localObjRefManager: LocalObjRefManager) : IViewActionBridge {
    companion object {
        /**
         * Builds a bridge over the given manager and hands it with the target object to
         * registerFunctions. findViewById calls this on every handle it creates, so child handles
         * get the same function set as their parent.
         */
        fun register(localObjRefManager: LocalObjRefManager, v8Object: V8Object) {
            registerFunctions(v8Object, ViewActionBridge(localObjRefManager))
        }
    }

    @V8Interface(includeReceiver = true, jsFn = "findViewById")
    override fun findViewById(receiver: V8Object, id: String): V8Value {
        // The receiver's stored id is looked up in the manager, and a handle whose object is no
        // longer there yields undefined to the script.
        val obj = localObjRefManager.retrieve<Any?>(receiver.objectId()) ?: return V8.getUndefined()
        // Only a ProteusView is searched, because the lookup goes through its viewManager. Any
        // other tracked object yields undefined.
        val proteusView = if (obj is ProteusView) obj else return V8.getUndefined()
        // The id is the string id known to the viewManager. A null manager or no matching view
        // both yield undefined.
        val view = (proteusView.viewManager ?: return V8.getUndefined()).findViewById(id)
            ?: return V8.getUndefined()
        // The handle is created in the receiver's runtime so it can be returned to the same
        // calling script.
        val viewObject = V8Object(receiver.runtime)
        // The found view is tracked again on every call, and the first component of track's result
        // becomes the new handle's id.
        viewObject.objectId(localObjRefManager.track(view).component1())
        register(localObjRefManager, viewObject)
        return viewObject
    }

    @V8Interface(includeReceiver = true, jsFn = "setBackgroundColor")
    override fun setBackgroundColor(receiver: V8Object, color: String) {
        val view = localObjRefManager.retrieve(receiver.objectId()) as View? ?: return
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot parse. For example, "#FF0000" gives opaque
        // red.
        view.setBackgroundColor(Color.parseColor(color))
    }

    /**
     * The integer is passed straight to View.visibility, so scripts must send Android's values: 0
     * for visible, 4 for invisible, 8 for gone.
     */
    @V8Interface(includeReceiver = true, jsFn = "setVisibility")
    override fun setVisibility(receiver: V8Object, visibility: Int) {
        (localObjRefManager.retrieve(receiver.objectId()) as View? ?: return).visibility =
            visibility
    }

    @V8Interface(includeReceiver = true, jsFn = "setSelected")
    override fun setSelected(receiver: V8Object, selected: Boolean) {
        (localObjRefManager.retrieve(receiver.objectId()) as View?
            ?: return).isSelected = selected
    }

    /**
     * Fires whatever click listener the view has, including one installed through
     * setOnClickListener.
     */
    @V8Interface(includeReceiver = true, jsFn = "performClick")
    override fun performClick(receiver: V8Object) {
        (localObjRefManager.retrieve(receiver.objectId()) as View? ?: return).performClick()
    }

    @V8Interface(includeReceiver = true, jsFn = "setEnabled")
    override fun setEnabled(receiver: V8Object, enabled: Boolean) {
        (localObjRefManager.retrieve(receiver.objectId()) as View? ?: return).isEnabled = enabled
    }

    @V8Interface(includeReceiver = true, jsFn = "setChecked")
    override fun setChecked(receiver: V8Object, checked: Boolean) {
        (localObjRefManager.retrieve(receiver.objectId()) as CheckBox?
            ?: return).isChecked = checked
    }

    /**
     * Returns null to the script when no checkbox is tracked under the id.
     */
    @V8Interface(includeReceiver = true, jsFn = "isChecked")
    override fun isChecked(receiver: V8Object): Boolean? =
        (localObjRefManager.retrieve(receiver.objectId()) as CheckBox?)?.isChecked


    @V8Interface(includeReceiver = true, jsFn = "setCheckboxOnCheckChangedListener")
    override fun setCheckboxOnCheckChangedListener(receiver: V8Object, function: V8Function) {
        val checkbox = localObjRefManager.retrieve(receiver.objectId()) as CheckBox? ?: return
        // twin gives the listener its own handle to the function, so it stays usable after this
        // call's arguments are released. A later call replaces the listener.
        checkbox.setOnCheckedChangeListener(function.twin().v8FnToCheckboxChangedListener())
    }

    @V8Interface(includeReceiver = true, jsFn = "setText")
    override fun setText(receiver: V8Object, text: String) {
        val view = localObjRefManager.retrieve(receiver.objectId()) as View? ?: return
        // Unlike most setters here, a target that is not a TextView is skipped with an is check
        // instead of a failing cast.
        if (view !is TextView) return
        view.text = text
    }

    /**
     * When nothing is tracked, the safe call yields null and toString turns it into the
     * four-letter text "null", not an empty string. getHint behaves the same way, including when
     * the view has no hint set.
     */
    @V8Interface(includeReceiver = true, jsFn = "getText")
    override fun getText(receiver: V8Object): String =
        (localObjRefManager.retrieve(receiver.objectId()) as TextView?)?.text.toString()

    @V8Interface(includeReceiver = true, jsFn = "setHint")
    override fun setHint(receiver: V8Object, hint: String?) {
        (localObjRefManager.retrieve(receiver.objectId()) as TextView? ?: return).hint = hint
    }

    @V8Interface(includeReceiver = true, jsFn = "getHint")
    override fun getHint(receiver: V8Object): String =
        (localObjRefManager.retrieve(receiver.objectId()) as TextView?)?.hint.toString()

    /**
     * The size is taken in raw pixels, matching what getTextSize reports. So setTextSize(32)
     * followed by getTextSize returns 32.0.
     */
    @V8Interface(includeReceiver = true, jsFn = "setTextSize")
    override fun setTextSize(receiver: V8Object, fontSize: Float) {
        (localObjRefManager.retrieve(receiver.objectId()) as TextView?
            ?: return).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
    }

    @V8Interface(includeReceiver = true, jsFn = "getTextSize")
    override fun getTextSize(receiver: V8Object): Float? {
        return (localObjRefManager.retrieve(receiver.objectId()) as TextView?
            ?: return null).textSize
    }

    @V8Interface(includeReceiver = true, jsFn = "setTextColor")
    override fun setTextColor(receiver: V8Object, textColor: String) {
        (localObjRefManager.retrieve(receiver.objectId()) as TextView?
            ?: return).setTextColor(Color.parseColor(textColor))
    }

    @V8Interface(includeReceiver = true, jsFn = "addTextChangedListener")
    override fun addTextChangedListener(receiver: V8Object, params: V8Object) {
        val view = localObjRefManager.retrieve(receiver.objectId()) as View? ?: return
        // EditText is a subclass of TextView, so this check passes for any TextView. Each call
        // adds another watcher rather than replacing the previous one.
        if (view !is TextView && view !is EditText) return
        (view as TextView).addTextChangedListener(params.twin().v8ObjToTextWatcher())
    }

    @V8Interface(includeReceiver = true, jsFn = "setOnEditorActionListener")
    override fun setOnEditorActionListener(receiver: V8Object, params: V8Function) {
        val view = localObjRefManager.retrieve(receiver.objectId()) as View? ?: return
        if (view !is TextView && view !is EditText) return
        (view as TextView).apply {
            // Unlike text watchers, this replaces any editor action listener already on the view.
            setOnEditorActionListener(
                (params.twin()).v8fnToOnEditorActionListener()
            )
        }
    }

    @V8Interface(includeReceiver = true, jsFn = "setAutoCompleteData")
    override fun setAutoCompleteData(receiver: V8Object, params: V8Array) {
        val autoCompleteTextView =
            localObjRefManager.retrieve(receiver.objectId()) as View? ?: return
        // A target that is not an AutoCompleteTextView is ignored. Each call installs a fresh
        // adapter, dropping earlier suggestions.
        if (autoCompleteTextView is AutoCompleteTextView) {
            autoCompleteTextView.setAdapter(
                AutoCompleteTextViewAdapter(
                    autoCompleteTextView.context,
                    V8ObjectUtils.toList(params)!!.map { it.toString() })
            )
        }
    }

    /**
     * This cast is unguarded, so a tracked view that is not an AutoCompleteTextView throws.
     */
    @V8Interface(includeReceiver = true, jsFn = "setAutoCompleteDataSelectedCallback")
    override fun setAutoCompleteDataSelectedCallback(receiver: V8Object, function: V8Function) {
        (localObjRefManager.retrieve(receiver.objectId()) as AutoCompleteTextView? ?: return)
            .setOnItemClickListener(function.twin().v8FnToAutoCompleteOnItemClickListener())
    }

    @V8Interface(includeReceiver = true, jsFn = "setOnClickListener")
    override fun setOnClickListener(receiver: V8Object, params: V8Function) {
        val view = localObjRefManager.retrieve(receiver.objectId()) as View? ?: return
        view.setOnClickListener(params.twin().v8fnToViewOnClickListener())
    }

    /**
     * The converted list is copied into a mutable list, so the widget can later change it through
     * insertItem, removeItem, updateItem and appendItem.
     */
    @V8Interface(includeReceiver = true, jsFn = "setSimpleItemData")
    override fun setSimpleItemData(receiver: V8Object, items: V8Array) {
        (localObjRefManager.retrieve(receiver.objectId()) as SimpleRecyclerView? ?: return)
            .simpleItemData = items.v8ArrayToListJSON().toMutableList()
    }

    @V8Interface(includeReceiver = true, jsFn = "setOnItemBindListener")
    override fun setOnItemBindListener(receiver: V8Object, callback: V8Function) {
        val view = localObjRefManager.retrieve(receiver.objectId()) as View? ?: return
        // Bind and scroll listeners are set only on a SimpleRecyclerView. Any other view is
        // skipped silently, and each call replaces the previous listener.
        if (view !is SimpleRecyclerView) return
        view.onItemBindListener = callback.twin().v8FnToSimpleRecyclerViewOnItemBindListener()
    }

    @V8Interface(includeReceiver = true, jsFn = "setRecyclerOnHeaderBindListener")
    override fun setRecyclerOnHeaderBindListener(receiver: V8Object, callback: V8Function) {
        val view = localObjRefManager.retrieve(receiver.objectId()) as View? ?: return
        if (view !is SimpleRecyclerView) return
        view.onHeaderBindListener = callback.twin().v8FnToSimpleRecyclerViewOnHeaderBindListener()
    }

    @V8Interface(includeReceiver = true, jsFn = "setRecyclerOnScrollListener")
    override fun setRecyclerOnScrollListener(receiver: V8Object, callback: V8Function) {
        val view = localObjRefManager.retrieve(receiver.objectId()) as View? ?: return
        if (view !is SimpleRecyclerView) return
        view.onScrollListener = callback.twin().v8FnToSimpleRecyclerViewOnScrollerListener()
    }

    /**
     * The item is converted to a JSON object before insertion, and the position is passed
     * unchanged to the widget, which decides how out-of-range values are handled.
     */
    @V8Interface(includeReceiver = true, jsFn = "insertItem")
    override fun insertItem(receiver: V8Object, item: V8Object, position: Int) {
        (localObjRefManager.retrieve(receiver.objectId()) as SimpleRecyclerView? ?: return)
            .insertItem(item.v8ObjToJSONObject(), position)
    }

    /**
     * The position goes straight to the widget, with no range check in this bridge.
     */
    @V8Interface(includeReceiver = true, jsFn = "removeItem")
    override fun removeItem(receiver: V8Object, position: Int) {
        (localObjRefManager.retrieve(receiver.objectId()) as SimpleRecyclerView? ?: return)
            .removeItem(position)
    }

    /**
     * The item is converted to a JSON object like in insertItem, replacing the content at the
     * given position inside the widget.
     */
    @V8Interface(includeReceiver = true, jsFn = "updateItem")
    override fun updateItem(receiver: V8Object, item: V8Object, position: Int) {
        (localObjRefManager.retrieve(receiver.objectId()) as SimpleRecyclerView? ?: return)
            .updateItem(item.v8ObjToJSONObject(), position)
    }

    /**
     * Adds at the end, so the script need not know the current item count.
     */
    @V8Interface(includeReceiver = true, jsFn = "appendItem")
    override fun appendItem(receiver: V8Object, item: V8Object) {
        (localObjRefManager.retrieve(receiver.objectId()) as SimpleRecyclerView? ?: return)
            .appendItem(item.v8ObjToJSONObject())
    }

    @V8Interface(includeReceiver = true, jsFn = "setImageResource")
    override fun setImageResource(receiver: V8Object, resUrl: String) {
        val imageView = localObjRefManager.retrieve(receiver.objectId()) as ImageView? ?: return
        // The string is loaded as a URL through loadUrl rather than looked up as an Android
        // resource id.
        imageView.loadUrl(resUrl)
    }

    /**
     * twin keeps the callback alive for the radio group's lifetime, and a later call replaces the
     * previous listener.
     */
    @V8Interface(includeReceiver = true, jsFn = "setRadioGroupCheckedChangedListener")
    override fun setRadioGroupCheckedChangedListener(receiver: V8Object, callback: V8Function) {
        (localObjRefManager.retrieve(receiver.objectId()) as RadioGroup? ?: return)
            .setOnCheckedChangeListener(callback.twin().v8FnToRadioGroupCheckedChangedListener())
    }

    @V8Interface(includeReceiver = true, jsFn = "setSuperTableItemData")
    override fun setSuperTableItemData(receiver: V8Object, items: V8Array) {
        // Builds the cell grid as rows of converted JSON objects, one list per row. Every outer
        // element must be an array and every inner element an object. The conversion runs before
        // the receiver is resolved, so it happens even when no table is found. Each fetched row
        // and cell handle is released once converted.
        val length: Int = items.length()
        val dataList: MutableList<List<Any>> = ArrayList(length)
        for (i in 0 until length) {
            val localItem = items.getArray(i)
            val localItemLength = localItem.length()
            val localItems: MutableList<Any> = ArrayList(localItemLength)
            for (j in 0 until localItemLength) {
                localItems.add(localItem.getObject(j).use { it.v8ObjToJSONObject() })
            }
            // Each row array is closed after its cells are read, while each cell is released by
            // use as soon as it is converted.
            localItem.close()
            dataList.add(localItems)
        }
        (localObjRefManager.retrieve(receiver.objectId()) as SuperTableView? ?: return).cellItems =
            dataList
    }

    /**
     * Both header setters convert the whole array with v8ArrayToListJSON and replace the table's
     * previous headers.
     */
    @V8Interface(includeReceiver = true, jsFn = "setColumnHeaderItems")
    override fun setColumnHeaderItems(receiver: V8Object, items: V8Array) {
        (localObjRefManager.retrieve(receiver.objectId()) as SuperTableView? ?: return)
            .columnHeaderItems = items.v8ArrayToListJSON()
    }

    @V8Interface(includeReceiver = true, jsFn = "setRowHeaderItems")
    override fun setRowHeaderItems(receiver: V8Object, items: V8Array) {
        (localObjRefManager.retrieve(receiver.objectId()) as SuperTableView? ?: return)
            .rowHeaderItems = items.v8ArrayToListJSON()
    }

    @V8Interface(includeReceiver = true, jsFn = "setAllItems")
    override fun setAllItems(
        receiver: V8Object,
        columnHeaders: V8Array,
        rowHeaders: V8Array,
        cellItems: V8Array
    ) {
        // Builds the same row grid as setSuperTableItemData. For example, [[{a:1},{a:2}],[{a:3}]]
        // becomes two rows holding two cells and one cell.
        val length: Int = cellItems.length()
        val dataList: MutableList<List<Any>> = ArrayList(length)
        for (i in 0 until length) {
            val localItem = cellItems.getArray(i)
            val localItemLength = localItem.length()
            val localItems: MutableList<Any> = ArrayList(localItemLength)
            for (j in 0 until localItemLength) {
                localItems.add(localItem.getObject(j).use { it.v8ObjToJSONObject() })
            }
            // Closing the row handle after reading its cells keeps the number of open V8 handles
            // bounded by one row at a time.
            localItem.close()
            dataList.add(localItems)
        }
        (localObjRefManager.retrieve(receiver.objectId()) as SuperTableView? ?: return).apply {
            // Headers and cells go to the table in one call. Unlike the grid, the headers are
            // converted only after the receiver is found.
            this.setAllItems(columnHeaders.v8ArrayToListJSON(), rowHeaders.v8ArrayToListJSON(), dataList)
        }
    }

    /**
     * Adapter position of the view's holder, not counting the adapter's header items.
     */
    @V8Interface(includeReceiver = true, jsFn = "getAdapterPosition")
    override fun getAdapterPosition(receiver: V8Object): Int {
        val view = localObjRefManager.retrieve(receiver.objectId()) as View?
        if (view == null) {
            // A missing view is logged and reported as 0, which the script cannot tell apart from
            // the first item.
            println("getAdapterPosition: 0")
            return 0
        }
        // The holder is read from a tag on the view. A view without one counts as position 0. A
        // holder whose position is pending can report RecyclerView.NO_POSITION, which is -1.
        val adapterPosition =
            if (view.getTag(R.id.adapterHolderTag) is RecyclerView.ViewHolder) {
                (view.getTag(R.id.adapterHolderTag) as RecyclerView.ViewHolder).adapterPosition
            } else {
                0
            }
        // A view without an integer header-count tag is treated as having no headers.
        val localHeaderCount =
            if (view.getTag(R.id.adapterHeaderCountTag) is Int) {
                view.getTag(R.id.adapterHeaderCountTag) as Int
            } else {
                0
            }
        // Example: holder position 5 with a header count of 2 gives 3. A view with no holder but 2
        // headers gives -2, so results can be negative.
        println("getAdapterPosition: ${adapterPosition - localHeaderCount}")
        return adapterPosition - localHeaderCount
    }
}
