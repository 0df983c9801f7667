/*
 * Holds one enterprise row for a RecyclerView; it looks up the logo and name views once per
 * holder, and each bind sets only the name text.
 */
package net.selravex.t3.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.selravex.t3.R
import net.selravex.t3.beans.EnterpriseBean

class EnterpriseVH(private val view: View):RecyclerView.ViewHolder(view) {

    private var ivLogo: ImageView = view.findViewById(R.id.ivLogo)
    private var tvName: TextView = view.findViewById(R.id.tvEnterpriseName)
    fun bind(enterpriseBean: EnterpriseBean){
        tvName.text = enterpriseBean.enterpriseName
    }
}
