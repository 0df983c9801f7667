/*
 * Installs the native bridges into a script runtime and exposes annotated Kotlin methods to
 * scripts through reflection. registerFunctions scans an object's declared methods for V8Interface
 * and registers each one on a V8Object under the annotation's jsFn name. createProxy wraps an
 * interface implementation so annotated calls are logged before being forwarded to it. The
 * objectId helpers read and write the integer identity that vToV8Object stamps on view objects.
 */
package net.selravex.t3.mapp

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.utils.V8ObjectUtils
import net.selravex.t3.logger.LogUtil
import java.lang.reflect.Proxy

import net.selravex.t3.mapp.bridges.ActivityBridge
import net.selravex.t3.mapp.bridges.ConsoleBridge
import net.selravex.t3.mapp.bridges.HttpBridge
import net.selravex.t3.mapp.bridges.RouteBridge
import net.selravex.t3.mapp.bridges.SoundsBridge
import net.selravex.t3.mapp.bridges.StorageBridge
import net.selravex.t3.mapp.bridges.ToastBridge

class V8Bridge(private val miniApp: MiniAppActivity, private val v8: V8) {

    /**
     * Four bridges receive the runtime and three receive the activity.
     */
    fun registerBridges() {
        ConsoleBridge.register(v8)
        ActivityBridge.register(miniApp)
        ToastBridge.register(miniApp)
        RouteBridge.register(v8)
        HttpBridge.register(miniApp)
        SoundsBridge.register(v8)
        StorageBridge.register(v8)
    }
}

/**
 * When true, createProxy logs the script name and argument values of every annotated call.
 */
val SHOW_LOG = true
const val KEY_OBJECT_ID = "objectId"

/**
 * The proxy implements only the interfaces declared directly by the object's class. Calls to
 * methods without the annotation are forwarded without logging, and the target's return value is
 * passed back.
 */
fun createProxy(v8InterfaceObject: Any): Any {
    return Proxy.newProxyInstance(
        v8InterfaceObject.javaClass.classLoader,
        v8InterfaceObject.javaClass.interfaces
    ) { proxy, method, args ->
        method.getAnnotation(V8Interface::class.java)?.let {
            if (SHOW_LOG) {
                LogUtil.d(
                    "V8Bridge",
                    "calling jsFn: ${it.jsFn}, includeReceiver: ${it.includeReceiver}"
                )
                val argsString = StringBuilder()
                // LogTypeAdapter renders V8 values as log text; a comma follows every argument,
                // including the last.
                args?.forEach {
                    argsString.append("${V8ObjectUtils.getValue(it, LogTypeAdapter())},")
                }
                LogUtil.v("V8Bridge", "args: $argsString")
            }
        }
        // A proxy receives null args for a method without parameters, so that method is invoked
        // without spreading.
        if (args == null) {
            method.invoke(v8InterfaceObject)
        } else {
            method.invoke(v8InterfaceObject, *args)
        }
    }
}

/**
 * Only declaredMethods are scanned, so inherited methods are never registered. includeReceiver
 * decides whether the script's receiver is passed as the first Java argument.
 */
fun registerFunctions(v8Object: V8Object, v8InterfaceObject: Any) {
    v8InterfaceObject.javaClass.declaredMethods.forEach { method ->
        method.getAnnotation(V8Interface::class.java)?.let { jsFunc ->
            v8Object.registerJavaMethod(
                v8InterfaceObject,
                method.name,
                jsFunc.jsFn,
                method.parameterTypes,
                jsFunc.includeReceiver
            )
        }
    }
}

/**
 * Reads the value stored by objectId(Int) under KEY_OBJECT_ID.
 */
fun V8Object.objectId(): Int {
    return this.getInteger(KEY_OBJECT_ID)
}

/**
 * add returns the same object, so this setter can be chained.
 */
fun V8Object.objectId(objectId: Int): V8Object {
    return this.add(KEY_OBJECT_ID, objectId)
}
