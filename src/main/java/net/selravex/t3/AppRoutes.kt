/*
 * Turns route strings into ARouter navigation by URI scheme, and offers fixed shortcuts to login,
 * password, developer settings and the Instabug feedback screen.
 */
package net.selravex.t3

import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.instabug.library.Instabug
import net.selravex.t3.app.OsApp
import net.selravex.t3.utils.attachXlogToInstabug

const val HOST_APP_SCHEME = "t3"
const val MINI_APP_SCHEME = "mini-app"


object AppRoutes {
    fun route(route: String, requestCode: Int, callback: ((Postcard) -> Unit)?) {
        val uri = Uri.parse(route)
        if (MINI_APP_SCHEME == uri.scheme) {
            ARouter.getInstance()
                .build("/page/mini-app")
                .withString("t3.page.id", uri.path?.substring(1))
                .withString("t3.page.origin", route)
                .navigation(OsApp.currentActivity, requestCode, object : SimpleNavigationCallback() {
                    override fun onFound(postcard: Postcard?) {
                        // The callback runs only when ARouter finds the route, and the postcard is
                        // asserted non-null.
                        callback?.invoke(postcard!!)
                    }
                })
        } else if (HOST_APP_SCHEME == uri.scheme) {
            val path = uri.path!!
            ARouter.getInstance()
                .build(path)
                .navigation()
        }
    }

    fun toLogin() {
        ARouter.getInstance()
            .build("/page/login")
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation()
    }

    fun toFeedback() {
        attachXlogToInstabug(OsApp.osApp)
        Instabug.show()
    }

    fun toResetPassword() {
        ARouter.getInstance()
            .build("/password/reset")
            .navigation()
    }

    fun toForgetPassword() {
        ARouter.getInstance()
            .build("/password/forget")
            .navigation()
    }

    fun toDeveloperSettings() {
        ARouter.getInstance()
            .build("/page/devSetting")
            .navigation()
    }
}
