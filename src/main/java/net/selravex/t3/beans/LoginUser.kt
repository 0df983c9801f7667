/*
 * Logged-in user profile mapped by Gson, mostly from lowercase JSON keys. mobile and token match
 * their keys exactly as named, while the JSON key face fills avatar rather than a key of the same
 * name.
 */
package net.selravex.t3.beans

import com.google.gson.annotations.SerializedName

data class LoginUser(
    @SerializedName("userid")
    val userId: String,
    @SerializedName("username")
    val userName: String,
    @SerializedName("usercode")
    val userCode: String,
    @SerializedName("globalusername")
    val globalUsername: String,
    val mobile: String,
    @SerializedName("enterprisecode")
    val enterpriseCode: String,
    @SerializedName("enterprisename")
    val enterpriseName: String,
    val token: String,
    @SerializedName("face")
    val avatar: String
)
