/*
 * Runs the application's one-time startup as a fixed sequence of steps. Order matters:
 * LocalStorage comes first because initParse reads local hosts from it and initFps reads the FPS
 * switch. Logging is set up before the libraries that follow. ARouter gets its logger and route
 * groups before any navigation. The activity lifecycle callbacks registered here keep
 * OsApp.currentActivity up to date, and AppRoutes starts mini-app pages from that activity.
 */
package net.selravex.t3.app

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.alibaba.android.arouter.facade.template.ILogger
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.instabug.bug.BugReporting
import com.instabug.chat.Replies
import com.instabug.crash.CrashReporting
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.invocation.InstabugInvocationEvent
import com.instabug.library.ui.onboarding.WelcomeMessage
import com.parse.Parse
import jp.wasabeef.takt.Takt
import net.selravex.exceptions.ExceptionHandler
import net.selravex.t3.R
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.net.T3HttpUtil
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.utils.ARouteLoggerImpl
import net.selravex.t3.utils.AppVersionChecker
import net.selravex.t3.utils.Sounds
import okhttp3.Dns
import okhttp3.OkHttpClient
import org.apache.commons.lang3.reflect.FieldUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit

object InitManager {

    private const val LOG_TAG = "AppInit"

    fun init(app: Application) {
        LocalStorage.init(app)

        // Forces the light theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        initLogger(app)
        initParse(app)
        initInstabug(app)
        initCrashReporter()
        initRouter(app)
        setupDirs(app)
        addLifecycleLogger(app)
        preLoad()

        AppVersionChecker.setup()
        initHosts()

        initFps(app)
    }

    /**
     * The reporting screen can be opened by a two-finger left swipe, a shake or a screenshot.
     */
    private fun initInstabug(app: Application) {
        Instabug
            .Builder(app, "YOUR_INSTABUG_APP_TOKEN")
            .setInvocationEvents(
                InstabugInvocationEvent.TWO_FINGER_SWIPE_LEFT,
                InstabugInvocationEvent.SHAKE,
                InstabugInvocationEvent.SCREENSHOT
            )
            .setSdkDebugLogsLevel(Log.DEBUG)
            .setInstabugLogState(Feature.State.ENABLED)
            .setInAppMessagingState(Feature.State.ENABLED)
            .build()
        BugReporting.setReportTypes(0)
        BugReporting.setOptions(2)
        Replies.setState(Feature.State.ENABLED)
        Instabug.setWelcomeMessageState(WelcomeMessage.State.DISABLED)
    }

    private fun setupDirs(app: Application) {
        val dir = File(app.filesDir, "downloads")
        // mkdir creates only this last directory; its parent filesDir already exists. The result
        // is not checked.
        if (!dir.exists()) dir.mkdir()

        val appsDir = File(app.filesDir, "apps")
        if (!appsDir.exists()) appsDir.mkdir()
    }

    private fun initLogger(app: Application) {
        LogUtil.init(app, false)
    }

    private fun initRouter(app: Application) {
        val logger: ILogger = ARouteLoggerImpl()
        // If the logger cannot be replaced, the error is reported and router setup continues with
        // ARouter's default logger.
        try {
            // Replace ARouter's internal logger through reflection
            FieldUtils.writeStaticField(
                Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "logger", logger, true
            )
        } catch (e: Exception) {
            ExceptionHandler.handleException("initRouter force logger", e)
        }

        // The log switch takes effect for init's own logging only when set before init.
        ARouter.openLog()
        ARouter.init(app)
        // No dex scan finds the route tables on a JVM, and the app's groups have no root: the
        // groups are added here, ARouter's own services with them, and the interceptor service that
        // init looked for then is looked up again.
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$arouter`())
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$page`())
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$password`())
        // afterInit is private and static, so it is made accessible and invoked with a null
        // receiver. It must run after the groups above are added, so the services it looks up are
        // found in them.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit")
            .apply { isAccessible = true }.invoke(null)

        ARouter.openDebug()
    }

    private fun addLifecycleLogger(app: Application) {
        // The current activity is updated on create, start and resume, so it follows the most
        // recently shown activity. The other callbacks only log.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            val TAG = "UiLifecycle"
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                OsApp.currentActivity = activity
                LogUtil.i(TAG, "#onActivityCreated: %s", activity.javaClass.name)
            }

            override fun onActivityStarted(activity: Activity) {
                OsApp.currentActivity = activity
                LogUtil.i(TAG, "#onActivityStarted: %s", activity.javaClass.name)
            }

            override fun onActivityResumed(activity: Activity) {
                OsApp.currentActivity = activity
                LogUtil.i(TAG, "#onActivityResumed: %s", activity.javaClass.name)
            }

            override fun onActivityPaused(activity: Activity) {
                LogUtil.i(TAG, "#onActivityPaused: %s", activity.javaClass.name)
            }

            override fun onActivityStopped(activity: Activity) {
                LogUtil.i(TAG, "#onActivityStopped: %s", activity.javaClass.name)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                LogUtil.i(TAG, "#onActivitySaveInstanceState: %s", activity.javaClass.name)
            }

            override fun onActivityDestroyed(activity: Activity) {
                LogUtil.i(TAG, "#onActivityDestroyed: %s", activity.javaClass.name)
            }
        })
    }


    private fun initCrashReporter() {
        // Every exception passed to ExceptionHandler goes to Instabug crash reporting; the first
        // argument is ignored.
        ExceptionHandler.setHandler { _, e ->
            CrashReporting.reportException(e)
        }
    }

    private fun preLoad() {
        Sounds.load()
    }

    private fun initFps(app: Application) {
        // The FPS overlay appears only when the switch stored in LocalStorage is on.
        if (LocalStorage.getFpsSwitch()) {
            Takt.stock(app).color(Color.YELLOW).play()
        }
    }

    private fun initParse(app: Application) {
        // The hosts config is read once here. Later changes to the stored local hosts do not
        // affect this client. Missing config falls back to an empty object, so every lookup goes
        // to system DNS.
        val config = LocalStorage.getLocalHosts()?.let { JSONObject(it) } ?: JSONObject()
        Parse.initialize(
            Parse.Configuration
                .Builder(app)
                .applicationId(app.getString(R.string.back4app_app_id))
                .clientKey(app.getString(R.string.back4app_client_key))
                .server(app.getString(R.string.back4app_server_url))
                .clientBuilder(
                    OkHttpClient
                        .Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .dns(object : Dns {
                            // Resolve hosts from the local hosts config first, then fall back to system DNS
                            override fun lookup(hostname: String): List<InetAddress> {
                                // opt gives null for an unknown hostname. A value that is not a
                                // JSON array makes this cast throw.
                                val arr = config.opt(hostname) as JSONArray?
                                if (arr != null) {
                                    return arr.run {
                                        val ret = ArrayList<InetAddress>()
                                        for (i in 0 until length()) {
                                            // A key mapped to two IP literals returns two
                                            // addresses in array order without any DNS query. A
                                            // non-literal entry is resolved through the system
                                            // resolver by getByName.
                                            ret.add(InetAddress.getByName(getString(i)))
                                        }
                                        ret
                                    }
                                }
                                return Dns.SYSTEM.lookup(hostname)
                            }
                        })
                )
                .build()
        )
        Parse.setLogLevel(Log.VERBOSE)
    }

    private fun initHosts() {
        // Runs last and loads local hosts into the HTTP util, apart from the snapshot Parse
        // already took.
        T3HttpUtil.loadLocalHosts()
    }
}
