package net.selravex.t3.mapp

import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.TypeAdapter
import com.eclipsesource.v8.utils.V8ObjectUtils

class LogTypeAdapter : TypeAdapter {
    override fun adapt(type: Int, value: Any?): Any? {
        return when (type) {
            99 -> {
                "undefined"
            }
            0 -> {
                "null"
            }
            // These types pass through unchanged, so primitives are logged as they are.
            1, 2, 3, 4, 9 -> {
                value
            }
            5, 8, 10 -> {
                "array:[...]"
            }
            6 -> {
                // The object's properties are copied into a HashMap so they print as key=value
                // pairs.
                val objMap = V8ObjectUtils.toMap(value as V8Object)
                HashMap(objMap).toString()
            }
            7 -> {
                "fn:$value"
            }
            else -> {
                "[" + V8Value.getStringRepresentation(type) + "]"
            }
        }
    }
}
