/*
 * Bottom sheet that lists enterprises for the user to pick during login. newInstance stores the
 * list as an array under DATA_KEY, and onViewCreated reads it back. It passes the array and the
 * listener to EnterpriseAdapter in a vertical RecyclerView with dividers. The listener setter
 * wraps the given listener so a selection first dismisses the sheet, then forwards the bean.
 */
package net.selravex.t3.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import net.selravex.t3.R
import net.selravex.t3.beans.EnterpriseBean
import net.selravex.t3.databinding.FragLoginEnterpriseSelectionBinding

private const val DATA_KEY = "data"

class LoginEnterpriseSelectionFragment : BottomSheetDialogFragment() {
    /**
     * Setting null still stores a wrapper that dismisses the sheet but forwards nothing, and it
     * must be set before onViewCreated for the adapter to get it.
     */
    var onEnterpriseSelectedListener: OnEnterpriseSelectedListener? =null
        set(value) {
            field = object :OnEnterpriseSelectedListener {
                override fun onEnterpriseSelected(enterpriseBean: EnterpriseBean) {
                    // dismissAllowingStateLoss avoids an exception when the selection arrives
                    // after state has been saved.
                    dismissAllowingStateLoss()
                    value?.onEnterpriseSelected(enterpriseBean)
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragLoginEnterpriseSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val rcvEnterpriseList: RecyclerView = view.findViewById(R.id.rcvEnterpriseList)
        rcvEnterpriseList.layoutManager = LinearLayoutManager(view.context)
        rcvEnterpriseList.addItemDecoration(
            DividerItemDecoration(
                ContextThemeWrapper(
                    context,
                    R.style.Theme_SelraVex
                ), DividerItemDecoration.VERTICAL
            )
        )
        rcvEnterpriseList.adapter = EnterpriseAdapter(
            view.context,
            arguments?.getSerializable(DATA_KEY) as Array<EnterpriseBean>,
            onEnterpriseSelectedListener
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply { setTitle("请选择登陆企业") }
    }

    companion object {
        fun newInstance(data: List<EnterpriseBean>) =
            LoginEnterpriseSelectionFragment().apply {
                arguments = Bundle().apply {
                    // The list becomes an array so putSerializable can store it and onViewCreated
                    // can cast it back as Array<EnterpriseBean>.
                    putSerializable(DATA_KEY, data.toTypedArray())
                }
            }
    }


}
