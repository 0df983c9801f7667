/*
 * Mini-app manifest listing its pages; the JSON key map fills the nullable, reassignable
 * extraConfig.
 */
package net.selravex.t3.beans

import com.google.gson.annotations.SerializedName

data class MiniAppManifestBean(
    val version: String,
    val build: String,
    val pages: List<PageItemRes>,
    @SerializedName("map")
    var extraConfig: List<ExtraConfigItem>?
) {
}
