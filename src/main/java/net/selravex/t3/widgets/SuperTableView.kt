/*
 * Builds a TableLayout widget for Proteus from three lists that scripts set: column headers, row
 * headers and cells. Setting any one of the three properties rebuilds the whole table through
 * setAllItems and keeps the other two lists, so every change recreates all rows. Header and cell
 * text is read from the "text" key of JSON objects, and any other cell value is shown through
 * toString. SuperTableViewModule registers the type with WidgetParser and no attributes.
 */
package net.selravex.t3.widgets

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.flipkart.android.proteus.ProteusBuilder
import com.flipkart.android.proteus.ProteusContext
import com.flipkart.android.proteus.ProteusView
import org.json.JSONObject

/**
 * Each header or cell object shows the text under this key.
 */
private const val KEY_TEXT = "text"
/**
 * Background of the corner cell and of the column and row header cells; body cells are white.
 */
private val HEADER_COLOR = Color.parseColor("#E0E0E0")

/**
 * Table of column headers, row headers and cells: the first row holds an empty corner and the
 * column headers, each next row its row header and then its cells.
 */
class SuperTableView(context: ProteusContext) : TableLayout(context), ProteusView {
    var manager: ProteusView.Manager? = null
    private var columns: List<JSONObject> = emptyList()
    private var rows: List<JSONObject> = emptyList()
    private var cells: List<List<Any>> = emptyList()

    var columnHeaderItems: List<JSONObject>
        get() = columns
        set(value) = setAllItems(value, rows, cells)

    var rowHeaderItems: List<JSONObject>
        get() = rows
        set(value) = setAllItems(columns, value, cells)

    var cellItems: List<List<Any>>
        get() = cells
        set(value) = setAllItems(columns, rows, value)

    // The row count is the larger of rowHeaders and cellItems. With 2 row headers and 3 cell rows,
    // the third row gets an empty header cell. With 3 headers and 2 cell rows, the third row holds
    // only its header. Rows can have different cell counts, and nothing pads them to the number of
    // columns.
    fun setAllItems(columnHeaders: List<JSONObject>, rowHeaders: List<JSONObject>, cellItems: List<List<Any>>) {
        columns = columnHeaders
        rows = rowHeaders
        cells = cellItems
        // Clears the previous table so that repeated sets don't stack rows.
        removeAllViews()
        addView(TableRow(context).apply {
            addView(cell("", true))
            columnHeaders.forEach { addView(cell(it.optString(KEY_TEXT), true)) }
        })
        for (i in 0 until maxOf(rowHeaders.size, cellItems.size)) {
            addView(TableRow(context).apply {
                addView(cell(rowHeaders.getOrNull(i)?.optString(KEY_TEXT) ?: "", true))
                cellItems.getOrNull(i)?.forEach {
                    // A JSONObject cell with no "text" key shows an empty string through
                    // optString; any other value, such as the number 3, shows "3".
                    addView(cell(if (it is JSONObject) it.optString(KEY_TEXT) else it.toString(), false))
                }
            })
        }
    }

    private fun cell(text: String, header: Boolean) = TextView(context).apply {
        this.text = text
        // These padding values are raw pixels, not dp.
        setPadding(16, 8, 16, 8)
        setTextColor(Color.DKGRAY)
        setBackgroundColor(if (header) HEADER_COLOR else Color.WHITE)
        if (header) setTypeface(typeface, Typeface.BOLD)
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
}

/**
 * Registers the "SuperTableView" type; its items come from scripts, not from attributes.
 */
class SuperTableViewModule : ProteusBuilder.Module {
    override fun registerWith(builder: ProteusBuilder?) {
        builder?.register(WidgetParser<SuperTableView>("SuperTableView", ::SuperTableView, emptyMap()))
    }
}
