/*
 * Declares two route overloads: route0 takes only a route string, and route also takes a params
 * object and an optional callback.
 */
package net.selravex.t3.mapp.bridges

import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import net.selravex.t3.mapp.V8Interface

interface IRouteBridge {
    /**
     * 使用 `route` 基础路由功能。
     *
     * 参数：
     * route (string)：目标路由字符串。
     */
    @V8Interface(jsFn = "route0")
    fun route(route: String)

    @V8Interface(jsFn = "route")
    fun route(route: String, params: V8Object, callback: V8Function?)


}
