/*
 * Posts to /auth/login with an EnterpriseBean's enterprisecode and code instead of credentials; as
 * a login type, it gets no token.
 */
package net.selravex.t3.net

import net.selravex.t3.beans.EnterpriseBean
import org.json.JSONObject

class T3LoginWithEnterpriseRequest(enterprise: EnterpriseBean) : T3ProtocolRequest(
    "/auth/login", JSONObject().apply {
        put("enterprisecode", enterprise.enterpriseCode)
        put("code", enterprise.authCode)
    }) {

    override fun type() = typeLogin
}
