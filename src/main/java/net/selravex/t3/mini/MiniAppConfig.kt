/*
 * Data holder whose equality and hash rest on one private appId string.
 */
package net.selravex.t3.mini

data class MiniAppConfig(private val appId: String)
