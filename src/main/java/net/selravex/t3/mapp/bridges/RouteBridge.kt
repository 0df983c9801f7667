/*
 * Exposes a global Route object to scripts. Its route function turns a route string plus a params
 * object into a URI with query parameters and hands it to AppRoutes, and route0 navigates with a
 * bare string. When route gets a callback, it passes request code 624 and, inside the navigation
 * callback, stores that code with a converted copy of the function in the MiniAppActivity's
 * currentRouteActivityResultCallback.
 */
package net.selravex.t3.mapp.bridges

import android.net.Uri

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.utils.V8ObjectUtils

import net.selravex.t3.AppRoutes
import net.selravex.t3.mapp.MiniAppActivity
import net.selravex.t3.mapp.v8FnToRouteActivityResultCallback
import net.selravex.t3.mapp.registerFunctions
import net.selravex.t3.mapp.V8Interface

class RouteBridge : IRouteBridge {

    companion object {
        fun register(v8: V8) {
            val bridge = RouteBridge()
            val routeObject = V8Object(v8).apply {
                registerFunctions(this, bridge)
            }
            v8.add("Route", routeObject)
            // Closing releases only this Java handle; the Route global added above keeps the
            // JavaScript object reachable from scripts.
            routeObject.close()
        }
    }

    @V8Interface(jsFn = "route")
    override fun route(route: String, params: V8Object, callback: V8Function?) {
        val map = V8ObjectUtils.toMap(params)
        val uri =
                Uri.parse(route).buildUpon().run {
                    map.forEach { (key, value) -> appendQueryParameter(key as String, value.toString()) }
                    build().toString()
                }
        // A request code is only needed when the caller wants the result back
        val requestCode = if (callback != null) 624 else -1
        AppRoutes.route(uri, requestCode) { postcard ->
            val context = postcard.context
            if (context is MiniAppActivity && callback != null) {
                // twin() gives a separate handle to the same function so it can outlive this call.
                // Nothing is stored when the context is not a MiniAppActivity.
                context.currentRouteActivityResultCallback = requestCode to callback.twin().v8FnToRouteActivityResultCallback()
            }
        }
    }

    /**
     * Sends the string unchanged, with request code -1 and no callback.
     */
    @V8Interface(jsFn = "route0")
    override fun route(route: String) {
        AppRoutes.route(route, -1, null)
    }


}
