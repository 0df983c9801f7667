package net.selravex.t3.widgets

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.flipkart.android.proteus.ProteusBuilder
import com.flipkart.android.proteus.ProteusContext
import com.flipkart.android.proteus.ProteusView
import com.flipkart.android.proteus.ViewTypeParser
import com.flipkart.android.proteus.processor.StringAttributeProcessor
import com.flipkart.android.proteus.value.Layout
import com.flipkart.android.proteus.value.ObjectValue
import net.selravex.t3.R
import net.selravex.t3.mapp.LocalObjRefManager
import org.json.JSONObject

/**
 * Attribute names matched in layout JSON.
 */
private const val ATTR_HEADER_LAYOUT = "headerLayout"
private const val ATTR_SIMPLE_ITEM_LAYOUT = "simpleItemLayout"

/**
 * Keeps the header row's view type apart from ordinary item rows.
 */
private const val VIEW_TYPE_HEADER = 1
private const val VIEW_TYPE_ITEM = 2

/**
 * Registers the "SimpleRecyclerView" type; its attributes name the layout files of the header and
 * of the item rows.
 */
class SimpleRecyclerViewModule : ProteusBuilder.Module {
    override fun registerWith(builder: ProteusBuilder?) {
        builder?.register(WidgetParser("SimpleRecyclerView", ::SimpleRecyclerView, mapOf(
            ATTR_HEADER_LAYOUT to { view: SimpleRecyclerView, value: String? -> view.headerLayoutFile = value },
            ATTR_SIMPLE_ITEM_LAYOUT to { view: SimpleRecyclerView, value: String? -> view.itemLayoutFile = value }
        )))
    }
}

/**
 * Parser of a widget type made by create, whose attributes are strings handed to their setters.
 */
class WidgetParser<V : View>(
    private val type: String,
    private val create: (ProteusContext) -> ProteusView,
    private val attributes: Map<String, (V, String?) -> Unit>
) : ViewTypeParser<V>() {
    override fun createView(
        context: ProteusContext,
        layout: Layout,
        data: ObjectValue,
        parent: ViewGroup?,
        dataIndex: Int
    ): ProteusView = create(context)

    override fun addAttributeProcessors() {
        attributes.forEach { (name, setter) ->
            addAttributeProcessor(name, object : StringAttributeProcessor<V>() {
                override fun setString(view: V, value: String?) = setter(view, value)
            })
        }
    }

    override fun getParentType(): String = "View"

    override fun getType(): String = type
}

/**
 * Rows of a SimpleRecyclerView, each inflated by Proteus from the header or item layout and
 * tracked so that scripts reach it by its objectId. With a header layout, adapter position 0 is
 * the header row.
 */
class SimpleRecyclerViewAdapter(
    private val context: ProteusContext,
    private val localObjRefManager: LocalObjRefManager?
) : RecyclerView.Adapter<SimpleRecyclerViewAdapter.Holder>() {
    private var header: Layout? = null
    private var item: Layout? = null
    private var items: MutableList<JSONObject> = ArrayList()
    private var itemBindListener: SimpleRecyclerView.OnItemBindListener? = null
    private var headerBindListener: SimpleRecyclerView.OnHeaderBindListener? = null

    private val headerCount: Int
        get() = if (header != null) 1 else 0

    class Holder(val view: ProteusView, val objectId: Int) : RecyclerView.ViewHolder(view.asView)

    fun setHeaderLayout(layout: Layout?) {
        header = layout
        notifyDataSetChanged()
    }

    fun setItemLayout(layout: Layout) {
        item = layout
        notifyDataSetChanged()
    }

    fun setData(data: MutableList<JSONObject>?) {
        items = data ?: ArrayList()
        notifyDataSetChanged()
    }

    // Rows bound before a listener was set are bound again, so the order of the script's calls
    // does not matter.
    fun setOnItemBindListener(listener: SimpleRecyclerView.OnItemBindListener?) {
        itemBindListener = listener
        notifyDataSetChanged()
    }

    fun setOnHeaderBindListener(listener: SimpleRecyclerView.OnHeaderBindListener?) {
        headerBindListener = listener
        notifyDataSetChanged()
    }

    fun insertItem(item: JSONObject, position: Int) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun updateItem(item: JSONObject, position: Int) {
        items[position] = item
        notifyItemChanged(position)
    }

    fun appendItem(item: JSONObject) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int =
        if (position < headerCount) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == VIEW_TYPE_HEADER) header else item
        val view = context.inflater.inflate(layout, ObjectValue(), parent, 0)
        return Holder(view, localObjRefManager?.track(view)?.first ?: -1)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Read by getAdapterPosition, which turns the holder's live position into a data index.
        holder.view.asView.setTag(R.id.adapterHolderTag, holder)
        holder.view.asView.setTag(R.id.adapterHeaderCountTag, headerCount)
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            headerBindListener?.onHeaderBind(holder.view, holder.objectId)
        } else {
            itemBindListener?.onItemBind(holder.view, holder.objectId, position)
        }
    }
}

/**
 * Tells the list's onScrollListener when a downward scroll has reached the end of the list.
 */
class SimpleRecyclerViewScrollListener(private val view: SimpleRecyclerView) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            view.onScrollListener?.onReachBottom()
        }
    }
}
