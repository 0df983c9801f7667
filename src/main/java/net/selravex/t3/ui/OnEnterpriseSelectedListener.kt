/*
 * Callback that receives the EnterpriseBean picked from a list.
 */
package net.selravex.t3.ui

import net.selravex.t3.beans.EnterpriseBean

interface OnEnterpriseSelectedListener {
    fun onEnterpriseSelected(enterpriseBean: EnterpriseBean)
}
