/*
 * Server endpoint settings: API and resource URLs, app key and secret, config type and label.
 */
package net.selravex.t3.beans

import net.selravex.t3.Constants

data class ServerConfig(
    val apiUrl: String,
    val appKey: String,
    val appSecret: String,
    val resUrl: String,
    val configType: Constants.ServerConfigType,
    val label: String
)
