/*
 * Provides a vertical list that Proteus can use and that is driven through properties. Setting a
 * layout file, the data or a bind listener passes the change on to its SimpleRecyclerViewAdapter,
 * which inflates the rows. When a header layout is set, position 0 is the header row, and
 * assigning data then inserts an empty placeholder at that position. For this reason
 * headerLayoutFile must be set before simpleItemData, and the positions given to insertItem,
 * removeItem and updateItem count the header as well.
 */
package net.selravex.t3.widgets

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flipkart.android.proteus.ProteusContext
import com.flipkart.android.proteus.ProteusView
import net.selravex.t3.mapp.LocalObjRefManager
import net.selravex.t3.mapp.MiniAppActivity
import net.selravex.t3.utils.getActivity
import org.json.JSONObject

class SimpleRecyclerView(
    private val proteusContext: ProteusContext
) : RecyclerView(proteusContext), ProteusView {
    var manager: ProteusView.Manager? = null
    /**
     * Stays null when the context does not resolve to a MiniAppActivity. In that case the adapter
     * gives every row an objectId of -1.
     */
    private var localObjRefManager: LocalObjRefManager? = null

    /**
     * Each setter stores the field first and loads the layout only when the adapter and the
     * MiniAppActivity are both present, so otherwise only the file name is kept.
     */
    var headerLayoutFile: String? = null
        set(value) {
            field = value
            val adapter = adapter
            if (adapter is SimpleRecyclerViewAdapter) {
                val activity = proteusContext.getActivity()
                if (activity != null && activity is MiniAppActivity) {
                    // Assigning null removes the header.
                    val layout = value?.let { activity.loadLayout(it) }
                    adapter.setHeaderLayout(layout)
                }
            }
        }

    var itemLayoutFile: String? = null
        set(value) {
            field = value
            val adapter = adapter
            if (adapter is SimpleRecyclerViewAdapter) {
                val activity = proteusContext.getActivity()
                if (activity != null && activity is MiniAppActivity) {
                    val layout = activity.loadLayout(value!!)
                    adapter.setItemLayout(layout)
                }
            }
        }

    /**
     * For example, with a header and a value of [a, b], field becomes [{}, a, b]. The item count
     * is then 3, the header is at position 0, and a is at position 1.
     */
    var simpleItemData: MutableList<JSONObject>? = null
        set(value) {
            field = value
            // an empty placeholder item occupies the header position, in a copy so that the
            // caller's list is left as it is
            if (headerLayoutFile != null && value != null) {
                field = (listOf(JSONObject()) + value).toMutableList()
            }
            val adapter = adapter
            if (adapter is SimpleRecyclerViewAdapter) {
                // Passes the list as it is now held, placeholder included, so the adapter and this
                // property refer to the same list.
                adapter.setData(field)
            }
        }


    /**
     * This listener and the header listener are forwarded as they are. A null value clears the
     * listener in the adapter.
     */
    var onItemBindListener: OnItemBindListener? = null
        set(value) {
            field = value
            val adapter = adapter
            if (adapter is SimpleRecyclerViewAdapter) {
                adapter.setOnItemBindListener(value)
            }
        }


    var onHeaderBindListener: OnHeaderBindListener? = null
        set(value) {
            field = value
            val adapter = adapter
            if (adapter is SimpleRecyclerViewAdapter) {
                adapter.setOnHeaderBindListener(value)
            }
        }

    /**
     * The adapter is created here, before any property setter can run, so the setters' type checks
     * succeed unless another adapter replaces this one.
     */
    init {
        if (proteusContext.getActivity() is MiniAppActivity) {
            localObjRefManager =
                (proteusContext.getActivity() as MiniAppActivity).localObjRefManager
        }
        adapter = SimpleRecyclerViewAdapter(context = proteusContext, localObjRefManager)
        layoutManager = LinearLayoutManager(proteusContext, RecyclerView.VERTICAL, false)
        addItemDecoration(DividerItemDecoration(proteusContext, RecyclerView.VERTICAL))
        // The scroll listener reads onScrollListener every time the list scrolls, so assigning
        // onScrollListener later still takes effect.
        addOnScrollListener(SimpleRecyclerViewScrollListener(this))
    }

    override fun getViewManager(): ProteusView.Manager? {
        return manager
    }

    override fun setViewManager(manager: ProteusView.Manager) {
        this.manager = manager
    }

    override fun getAsView(): View {
        return this
    }

    /**
     * The position indexes the adapter's list directly, so with a header, position 1 places the
     * new item before the first real item.
     */
    fun insertItem(item: JSONObject, position: Int) {
        val adapter = adapter
        if (adapter is SimpleRecyclerViewAdapter) {
            adapter.insertItem(item, position)
        }
    }

    /**
     * The position counts the header too, and removing position 0 would remove the header's
     * placeholder.
     */
    fun removeItem(position: Int) {
        val adapter = adapter
        if (adapter is SimpleRecyclerViewAdapter) {
            adapter.removeItem(position)
        }
    }

    fun updateItem(item: JSONObject, position: Int) {
        val adapter = adapter
        if (adapter is SimpleRecyclerViewAdapter) {
            adapter.updateItem(item, position)
        }
    }

    fun appendItem(item: JSONObject) {
        val adapter = adapter
        if (adapter is SimpleRecyclerViewAdapter) {
            adapter.appendItem(item)
        }
    }

    /**
     * Called by SimpleRecyclerViewScrollListener only on downward scrolls that can no longer
     * scroll down.
     */
    var onScrollListener: SimpleOnScrollListener? = null

    interface OnItemBindListener {
        fun onItemBind(holderItemView: ProteusView, objectId: Int, position: Int)
    }

    interface OnHeaderBindListener {
        fun onHeaderBind(holderItemView: ProteusView, objectId: Int)
    }

    interface SimpleOnScrollListener {
        fun onReachBottom()
    }
}

/**
 * Lets the class call getActivity on its ProteusContext. Callers handle a null result through
 * their null and type checks.
 */
private fun Context.getActivity(): Activity? = net.selravex.t3.utils.getActivity(this)
