package com.instabug.library.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.instabug.apm.di.ApmServiceProvider
import com.instabug.commons.Plugin
import com.instabug.commons.diagnostics.DiagnosticsPlugin
import com.instabug.crash.di.CrashLocator
import com.instabug.library.CoreSession
import com.instabug.library.SessionLifecycleManager
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.internal.resolver.LoggingSettingResolver
import com.instabug.library.model.v3Session.SessionEndEvent
import com.instabug.library.model.v3Session.SessionStartEvent
import com.instabug.library.network.ServiceStandIn
import com.instabug.library.sessionV3.manager.SessionV3Manager
import com.instabug.library.sessionV3.sync.SessionBatchFilter
import com.instabug.library.sessioncontroller.SessionSettingsProvider
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK core: started by Instabug.Builder.build(), it loads the feature plugins and drives their
 * hooks from the app's activity lifecycle and the features response.
 */
object InstabugCore {

    @Volatile
    internal var applicationContext: Context? = null
        private set

    private val startedActivities = AtomicInteger()

    @Volatile
    private var currentActivity: WeakReference<Activity>? = null

    /** Set once the app has gone to the background, so the next foreground is a wake-up. */
    @Volatile
    private var wasInBackground = false

    private val plugins: List<Plugin> get() = CrashLocator.getModules()

    /**
     * Reports an error inside the SDK: it is logged and queued for the diagnostics upload.
     */
    @JvmStatic
    fun reportError(throwable: Throwable, message: String) {
        InstabugSDKLogger.e("IBG-Core", message, throwable)
        DiagnosticsPlugin.record(throwable, message)
    }

    @JvmStatic
    fun getRunningSession(): CoreSession? = SessionLifecycleManager.getInstance().runningSession

    /** Activities started and not yet stopped. */
    @JvmStatic
    fun getStartedActivitiesCount(): Int = startedActivities.get()

    /**
     * The features are done with the ended sessions that [filter] picks: those are synced.
     */
    @JvmStatic
    fun notifyV3SessionDataReadiness(filter: SessionBatchFilter) = SessionV3Manager.syncSessions(filter)

    @JvmStatic
    fun getLocale(context: Context): Locale = context.resources.configuration.locales[0]

    /** The last resumed activity, until it is destroyed. */
    @JvmStatic
    fun getCurrentActivity(): Activity? = currentActivity?.get()

    /**
     * Runs once per Application object; a host that creates a new one (as a test host does for each
     * app start) starts the core again with fresh activity counts.
     */
    @Synchronized
    internal fun start(application: Application) {
        if (applicationContext === application.applicationContext) return
        applicationContext = application.applicationContext
        startedActivities.set(0)
        currentActivity = null
        wasInBackground = false
        startAutomaticSession()
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        forEachPlugin { it.onAttach(application) }
        forEachPlugin { it.onStart() }
        forEachPlugin { it.onSdkStart(application) }
        // The features are fetched on an IO thread; plugins get them on the main thread, like every
        // other hook.
        PoolProvider.postIOTask {
            val response = ServiceStandIn.featuresResponse
            Handler(Looper.getMainLooper()).post { onFeaturesFetched(response) }
        }
    }

    private fun onFeaturesFetched(response: String) {
        runCatching {
            SessionSettingsProvider.get().updateFromJson(JSONObject(response))
            ApmServiceProvider.getApmConfig().handleFeaturesResponse(response)
            LoggingSettingResolver.getInstance().handleFeaturesResponse(response)
        }.onFailure { reportError(it, "Couldn't read the core settings from the features response") }
        forEachPlugin { it.onCoreEvent(IBGSdkCoreEvent.FeaturesFetched(response)) }
        forEachPlugin { it.onCoreEvent(IBGSdkCoreEvent.Features) }
        forEachPlugin { it.onCoreEvent(IBGSdkCoreEvent.NetworkActivated) }
    }

    /**
     * A failing plugin must not break the app or the other plugins: its error is reported.
     */
    private fun forEachPlugin(hook: (Plugin) -> Unit) = plugins.forEach { plugin ->
        runCatching { hook(plugin) }
            .onFailure { reportError(it, "Plugin ${plugin.javaClass.simpleName} failed") }
    }

    private fun startAutomaticSession() {
        if (getRunningSession() != null) return
        SessionLifecycleManager.getInstance().startAutomaticSession()
        if (getRunningSession() != null) SessionV3Manager.handleEvent(SessionStartEvent())
    }

    /** Manual sessions are left for the app to end. */
    private fun endAutomaticSession() {
        if (getRunningSession()?.isManual != false) return
        SessionLifecycleManager.getInstance().endSession()
        SessionV3Manager.handleEvent(SessionEndEvent())
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            if (startedActivities.incrementAndGet() == 1 && wasInBackground) {
                startAutomaticSession()
                forEachPlugin { it.onWake() }
            }
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
            forEachPlugin { it.onResume() }
        }

        override fun onActivityStopped(activity: Activity) {
            if (startedActivities.get() > 0 && startedActivities.decrementAndGet() == 0) {
                wasInBackground = true
                forEachPlugin { it.onSleep() }
                endAutomaticSession()
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivity?.get() === activity) currentActivity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityPaused(activity: Activity) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    }
}
