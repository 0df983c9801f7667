package net.selravex.t3.mapp

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

class AutoCompleteTextViewAdapter(context: Context, private val originData: List<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line) {
    internal var suggestions: MutableList<Any> = ArrayList()

    @Override
    override fun getFilter(): Filter {
        return MyFilter()
    }

    private inner class MyFilter : Filter() {
        @Override
        override fun performFiltering(constraint: CharSequence?): FilterResults? {
            // Each filter pass (on a worker thread) collects into a new list, so the list of an
            // earlier pass that the UI thread may be publishing is left as it is.
            suggestions = ArrayList()
            val filterResults = FilterResults()
            if (constraint != null) {
                // The match is a case-sensitive substring test, so "an" matches "banana" but not
                // "Ant".
                suggestions.addAll(originData.filter { it.contains(constraint) })
                filterResults.values = suggestions
                filterResults.count = suggestions.size
            }
            return filterResults
        }

        @Override
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // When there are no matches the shown list is left as it is and only invalidated, so
            // the dropdown is not refilled.
            if (results != null && results.count > 0) {
                clear()
                for (c in results.values as List<String>) {
                    add(c)
                }
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }
}
