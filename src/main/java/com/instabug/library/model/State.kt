package com.instabug.library.model

import android.content.Context
import android.net.Uri
import android.os.Build
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import org.json.JSONObject
import java.io.File
import java.io.Serializable

/**
 * What the app and device looked like when a report was made, as key/value items.
 */
class State private constructor(private val stateItems: List<StateItem>) : Serializable {

    /** The user's attributes as JSON text, or null when none are set. */
    var userAttributes: String? = null

    val sessionId: String? get() = stateItems.firstOrNull { it.key == "session_id" }?.value as? String

    fun getStateItems(): List<StateItem> = stateItems

    /**
     * Items with a null key or value are left out.
     */
    fun toJson(): String = JSONObject().also { json ->
        stateItems.forEach { item -> item.key?.let { json.put(it, item.value) } }
        userAttributes?.let { json.put(USER_ATTRIBUTES, it) }
    }.toString()

    class StateItem(val key: String?, val value: Any?) : Serializable

    /**
     * Takes a snapshot of the current state.
     */
    class Builder(private val context: Context) {
        fun build() = State(
            listOf(
                StateItem("app_package", context.packageName),
                StateItem("app_version", runCatching {
                    context.packageManager.getPackageInfo(context.packageName, 0).versionName
                }.getOrNull()),
                StateItem("os_version", Build.VERSION.RELEASE),
                StateItem("sdk_version", Build.VERSION.SDK_INT),
                StateItem("device", "${Build.MANUFACTURER} ${Build.MODEL}"),
                StateItem("locale", InstabugCore.getLocale(context).toString()),
                StateItem("current_activity", InstabugCore.getCurrentActivity()?.javaClass?.name),
                StateItem("user_name", Instabug.userName),
                StateItem("user_email", Instabug.userEmail),
                StateItem("user_id", Instabug.userId),
                StateItem("session_id", InstabugCore.getRunningSession()?.id),
                StateItem("reported_at", System.currentTimeMillis()),
            )
        )
    }

    companion object {
        private const val USER_ATTRIBUTES = "user_attributes"

        @JvmStatic
        fun fromJson(json: String): State {
            val jsonObject = JSONObject(json)
            val items = jsonObject.keys().asSequence().filter { it != USER_ATTRIBUTES }
                .map { StateItem(it, jsonObject.get(it)) }.toList()
            return State(items).also { it.userAttributes = jsonObject.optString(USER_ATTRIBUTES).ifEmpty { null } }
        }

        /**
         * Reads back a state written as JSON with toJson; null when there is no such file or it
         * can't be parsed.
         */
        @JvmStatic
        fun getState(context: Context, uri: Uri?): State? = uri?.let {
            runCatching {
                val text = if (it.scheme == null || it.scheme == "file") File(it.path!!).readText()
                else context.contentResolver.openInputStream(it)!!.bufferedReader().use { reader -> reader.readText() }
                fromJson(text)
            }.getOrNull()
        }
    }
}
