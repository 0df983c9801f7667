package com.instabug.library

import android.app.Application
import android.content.Context
import android.net.Uri
import com.instabug.bug.BugReporting
import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.sharedpreferences.PreferencesProperty
import com.instabug.library.invocation.InstabugInvocationEvent
import com.instabug.library.ui.onboarding.WelcomeMessage
import com.instabug.library.util.InstabugSDKLogger
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

/**
 * The SDK's public entry: build it once with [Builder], then report bugs with [show].
 */
object Instabug {

    /** The SDK settings the app chose; they go with every bug report. */
    private val settings: MutableMap<String, Any> = Collections.synchronizedMap(LinkedHashMap())

    /** Files to attach to bug reports, by file name. */
    internal val fileAttachments: MutableMap<String, Uri> = Collections.synchronizedMap(LinkedHashMap())

    internal var userName: String? by PreferencesProperty("ibg_user_name", null)
    internal var userEmail: String? by PreferencesProperty("ibg_user_email", null)
    internal var userId: String? by PreferencesProperty("ibg_user_id", null)

    @JvmStatic
    fun getApplicationContext(): Context? = InstabugCore.applicationContext

    /** True once the SDK was built. */
    @JvmStatic
    fun isEnabled(): Boolean = InstabugCore.applicationContext != null

    /**
     * Sends a bug report: a screenshot of the current screen, the attached files and the state.
     */
    @JvmStatic
    fun show() {
        if (!isEnabled()) {
            InstabugSDKLogger.e("IBG-Core", "Instabug.show() called before the SDK was built")
            return
        }
        BugReporting.report()
    }

    @JvmStatic
    fun setWelcomeMessageState(state: WelcomeMessage.State) = putSetting("welcome_message", state.name)

    /**
     * Tells the SDK who uses the app: the user goes with every report, also after a restart.
     */
    @JvmStatic
    @JvmOverloads
    fun identifyUser(username: String?, email: String?, id: String? = null) {
        userName = username
        userEmail = email
        userId = id
    }

    /**
     * Attaches a file to the next bug reports; a file of the same name replaces the earlier one.
     */
    @JvmStatic
    fun addFileAttachment(uri: Uri, fileNameWithExtension: String) {
        fileAttachments[fileNameWithExtension] = uri
    }

    internal fun putSetting(key: String, value: Any) {
        settings[key] = value
    }

    internal fun settingsJson() = synchronized(settings) { JSONObject(settings.toMap()) }

    class Builder(private val application: Application, private val token: String) {

        fun setInvocationEvents(vararg events: InstabugInvocationEvent) = apply {
            putSetting("invocation_events", JSONArray(events.map { it.name }))
        }

        fun setSdkDebugLogsLevel(level: Int) = apply { InstabugSDKLogger.level = level }

        fun setInstabugLogState(state: Feature.State) = apply { putSetting("instabug_log", state.name) }

        fun setInAppMessagingState(state: Feature.State) = apply { putSetting("in_app_messaging", state.name) }

        fun build() {
            putSetting("app_token", token)
            InstabugCore.start(application)
        }
    }
}
