/*
 * Gives all four NavigationCallback methods empty bodies, so a subclass overrides only the events
 * it needs, as AppRoutes does with onFound.
 */
package net.selravex.t3

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback

abstract class SimpleNavigationCallback : NavigationCallback {
    override fun onFound(postcard: Postcard?) {}
    override fun onLost(postcard: Postcard?) {}
    override fun onArrival(postcard: Postcard?) {}
    override fun onInterrupt(postcard: Postcard?) {}
}
