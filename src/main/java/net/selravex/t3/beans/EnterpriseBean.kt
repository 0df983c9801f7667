/*
 * Enterprise record mapped by Gson from lowercase JSON keys, with logoUrl the only nullable field;
 * it is Serializable, so it can be put into a Bundle or Intent extra.
 */
package net.selravex.t3.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class EnterpriseBean(

    @SerializedName("authcode")
    val authCode: String,

    @SerializedName("enterprisecode")
    val enterpriseCode: String,

    @SerializedName("enterprisename")
    val enterpriseName: String,

    @SerializedName("logourl")
    val logoUrl: String?

) : Serializable
