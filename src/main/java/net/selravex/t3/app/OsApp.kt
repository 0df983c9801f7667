/*
 * The Application subclass that owns process-wide state in its companion object. attachBaseContext
 * publishes the instance first. onCreate then runs InitManager, creates one Proteus instance and a
 * Gson that both Proteus managers share, and installs the mini-app manager. The lateinit fields
 * are set only by a full onCreate in the main process, and reading them earlier throws. The
 * scanner receiver methods keep at most one broadcast receiver registered at a time.
 */
package net.selravex.t3.app

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import com.flipkart.android.proteus.Proteus
import com.flipkart.android.proteus.ProteusBuilder
import com.flipkart.android.proteus.gson.ProteusTypeAdapterFactory
import com.flipkart.android.proteus.support.design.DesignModule
import com.flipkart.android.proteus.support.v7.CardViewModule
import com.flipkart.android.proteus.support.v7.RecyclerViewModule
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.processphoenix.ProcessPhoenix
import kotlinx.coroutines.GlobalScope
import net.selravex.t3.mini.MiniAppConfig
import net.selravex.t3.mini.MiniAppManager
import net.selravex.t3.proteus.ProteusManager
import net.selravex.t3.proteus.SimpleProteusManager
import net.selravex.t3.widgets.FlexboxLayoutModule
import net.selravex.t3.widgets.SimpleRecyclerViewModule
import net.selravex.t3.widgets.SuperTableViewModule

class OsApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // In the ProcessPhoenix restart process all setup is skipped, so the lateinit companion
        // fields stay unset there.
        if (ProcessPhoenix.isPhoenixProcess(this)) {
            return
        }

        InitManager.init(this)

        val factory = ProteusTypeAdapterFactory(this)
        proteusGson = GsonBuilder().registerTypeAdapterFactory(factory).create()

        val proteus = createProteus()

        proteusManager = ProteusManager(proteusGson, proteus)
        simpleProteusManager = SimpleProteusManager(proteusGson, proteus)

        // appConfig must be set before install, and appManager is assigned only once install has
        // returned.
        MiniAppManager().apply {
            appConfig = MiniAppConfig("counter-demo")
            install(this@OsApp)
        }.also { m -> appManager = m }
    }

    private fun createProteus(): Proteus = ProteusBuilder()
        .register(RecyclerViewModule.create())
        .register(SimpleRecyclerViewModule())
        .register(CardViewModule.create())
        .register(DesignModule.create())
        .register(FlexboxLayoutModule())
        .register(SuperTableViewModule())
        .build()


    override fun attachBaseContext(base: Context?) {
        // Set before super so osApp is usable before onCreate runs.
        osApp = this
        super.attachBaseContext(base)
    }

    /**
     * Registers only when none is registered. A later call with a different action or key is
     * ignored until unregisterScannerReceiver runs.
     */
    fun registerScannerReceiver(receiverAction: String, dataKey: String) {
        if (scannerReceiver == null) {
            scannerReceiver = ScannerBroadcastReceiver(dataKey).apply {
                registerReceiver(this, IntentFilter(receiverAction))
            }
        }
    }

    /**
     * Does nothing when no receiver is registered. Clearing the field allows registering again.
     */
    fun unregisterScannerReceiver() {
        scannerReceiver?.also {
            unregisterReceiver(it)
            scannerReceiver = null
        }
    }

    companion object {
        lateinit var proteusGson: Gson
        lateinit var proteusManager: ProteusManager
        lateinit var simpleProteusManager: SimpleProteusManager

        lateinit var appManager: MiniAppManager

        var scannerReceiver: BroadcastReceiver? = null

        /**
         * Written by the lifecycle callbacks in InitManager, and read by AppRoutes for mini-app
         * navigation.
         */
        var currentActivity: Activity? = null

        lateinit var osApp: OsApp


        /**
         * Get application's device id
         */
        var localDeviceId: String? = null

        /**
         * use this scope to start a root coroutine
         */
        val applicationScope = GlobalScope
    }
}
