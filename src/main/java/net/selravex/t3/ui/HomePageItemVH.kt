/*
 * Empty RecyclerView view holder that only wraps its item view.
 */
package net.selravex.t3.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class HomePageItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
