/*
 * RecyclerView adapter that shows a fixed array of enterprises, one item layout per entry, and
 * reports the tapped entry to an optional listener.
 */
package net.selravex.t3.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.selravex.t3.R
import net.selravex.t3.beans.EnterpriseBean

internal class EnterpriseAdapter(
    private val context: Context,
    private val data: Array<EnterpriseBean>,
    private val onEnterpriseSelectedListener: OnEnterpriseSelectedListener?
) : RecyclerView.Adapter<EnterpriseVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnterpriseVH {
        // attachToRoot is false because RecyclerView attaches the view itself.
        return EnterpriseVH(LayoutInflater.from(context).inflate(R.layout.item_enterprise_login, parent, false))
    }

    override fun onBindViewHolder(holder: EnterpriseVH, position: Int) {
        holder.bind(data[position])
        holder.itemView.setOnClickListener {
            // Uses the position captured at bind time; with a null listener, taps do nothing.
            onEnterpriseSelectedListener?.onEnterpriseSelected(data[position])
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

}
