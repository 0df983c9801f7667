/*
 * Persists login, server, manifest and developer-setting values in the default MMKV instance under
 * fixed keys. Objects such as the login user and server configs are stored as JSON text through
 * JsonUtil and parsed again on each read, while flags and plain strings are stored directly. init
 * must run before any other method, since every method goes through MMKV.defaultMMKV(). Hybrid
 * entries are scoped to the currently stored login user, so they depend on saveLoginUser having
 * run, and clearLoginUser hides them without deleting them.
 */
package net.selravex.t3.storage

import android.app.Application

import com.tencent.mmkv.MMKV

import net.selravex.t3.beans.LoginUser
import net.selravex.t3.beans.ServerConfig
import net.selravex.t3.utils.JsonUtil

private const val LOGIN_USER = "_login_user"
private const val SERVER_CONFIG = "_server_config"
private const val Last_CUSTOM_SERVER_CONFIG = "_last_custom_server_config"
private const val DEBUG_HOST = "_debug_host"
private const val LAST_MANIFEST = "_last_manifest"

object LocalStorage {

    fun init(app: Application) {
        MMKV.initialize(app)
    }

    fun saveLoginUser(user: LoginUser) {
        MMKV.defaultMMKV().encode(LOGIN_USER, JsonUtil.toJson(user))
    }

    fun getLoginUser(): LoginUser? {
        // Returns null when nothing is stored; otherwise the stored JSON is parsed into a
        // LoginUser.
        var userStr = MMKV.defaultMMKV().decodeString(LOGIN_USER) ?: return null
        return userStr.run { JsonUtil.from(this, LoginUser::class.java) as LoginUser? }
    }

    fun clearLoginUser() {
        MMKV.defaultMMKV().removeValueForKey(LOGIN_USER)
    }

    /**
     * Keys are namespaced by the stored user's id, e.g. user 42 and k "token" give
     * "42:hybrid:token"; with no stored user the write is dropped.
     */
    fun saveHybridData(k: String, v: String) {
        val user = getLoginUser()
        if (user != null) {
            MMKV.defaultMMKV()?.encode("${user.userId}:hybrid:$k", v)
        }
    }

    /**
     * Null when no user is stored or when that user has no entry for the key.
     */
    fun getHybridData(k: String): String? {
        val user = getLoginUser()
        if (user != null) {
            return MMKV.defaultMMKV()?.decodeString("${user.userId}:hybrid:$k")
        }
        return null
    }

    fun removeHybridData(k: String) {
        val user = getLoginUser()
        if (user != null) {
            MMKV.defaultMMKV()?.removeValueForKey("${user.userId}:hybrid:$k")
        }
    }

    /**
     * Removes only keys carrying the current user's prefix; entries under other user ids stay.
     */
    fun clearHybridData() {
        val user = getLoginUser()
        if (user != null) {
            MMKV.defaultMMKV()?.removeValuesForKeys(
                MMKV.defaultMMKV()?.allKeys()?.filter { it.startsWith("${user.userId}:hybrid:") }
                    ?.toTypedArray())
        }
    }

    fun saveResHost(host: String) {
        MMKV.defaultMMKV().encode(DEBUG_HOST, host)
    }

    /**
     * Falls back to a fixed default host when none has been saved, so this never returns null.
     */
    fun getResHost(): String {
        return MMKV.defaultMMKV().decodeString(DEBUG_HOST) ?: "https://res-server.example"
    }

    fun getLastManifest(): String? {
        return MMKV.defaultMMKV().decodeString(LAST_MANIFEST)
    }

    fun saveLastManifest(manifest: String?) {
        MMKV.defaultMMKV().encode(LAST_MANIFEST, manifest)
    }

    fun saveLastLoginUsername(username: String) {
        MMKV.defaultMMKV().encode("last_login_username", username)
    }

    fun getLastLoginUsername(): String? {
        return MMKV.defaultMMKV().decodeString("last_login_username")
    }

    fun saveServerConfig(serverConfig: ServerConfig) {
        MMKV.defaultMMKV().encode(SERVER_CONFIG, JsonUtil.toJson(serverConfig))
    }

    fun getServerConfig(): ServerConfig? {
        val configStr = MMKV.defaultMMKV().decodeString(SERVER_CONFIG) ?: return null
        return configStr.run { JsonUtil.from(this, ServerConfig::class.java) as ServerConfig? }
    }

    fun saveLastCustomServerConfig(serverConfig: ServerConfig) {
        MMKV.defaultMMKV().encode(Last_CUSTOM_SERVER_CONFIG, JsonUtil.toJson(serverConfig))
    }

    fun getLastCustomServerConfig(): ServerConfig? {
        val configStr = MMKV.defaultMMKV().decodeString(Last_CUSTOM_SERVER_CONFIG) ?: return null
        return configStr.run { JsonUtil.from(this, ServerConfig::class.java) as ServerConfig? }
    }

    fun saveFpsSwitch(isOpen: Boolean) {
        MMKV.defaultMMKV().encode("fps_switch", isOpen)
    }

    fun getFpsSwitch(): Boolean {
        return MMKV.defaultMMKV().decodeBool("fps_switch", false)
    }

    fun saveLocalHosts(host: String) {
        MMKV.defaultMMKV().encode("local_host", host)
    }

    fun getLocalHosts(): String? {
        return MMKV.defaultMMKV().decodeString("local_host")
    }

    fun saveDeveloperMode(isOpen: Boolean) {
        MMKV.defaultMMKV().encode("developer_mode", isOpen)
    }

    fun isDeveloperModeOpen(): Boolean {
        return MMKV.defaultMMKV().decodeBool("developer_mode", false)
    }

}
