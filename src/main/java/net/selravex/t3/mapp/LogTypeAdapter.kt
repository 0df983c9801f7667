/*
 * Turns V8 values into printable forms. Primitives pass through unchanged. Undefined and null
 * become words, and arrays become a fixed placeholder. Objects print as their map of entries,
 * functions get a prefix, and any other type shows its type name in brackets.
 */
package net.selravex.t3.mapp

import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.TypeAdapter
import com.eclipsesource.v8.utils.V8ObjectUtils

class LogTypeAdapter : TypeAdapter {
    override fun adapt(type: Int, value: Any?): Any? {
        return when (type) {
            V8Value.UNDEFINED -> {
                "undefined"
            }
            V8Value.NULL -> {
                "null"
            }
            V8Value.INTEGER, V8Value.DOUBLE, V8Value.BOOLEAN, V8Value.STRING, V8Value.BYTE -> {
                value
            }
            V8Value.V8_ARRAY, V8Value.V8_TYPED_ARRAY, V8Value.V8_ARRAY_BUFFER -> {
                "array:[...]"
            }
            V8Value.V8_OBJECT -> {
                // Converts the object to a Java map, then copies it into a HashMap whose toString
                // is returned.
                val objMap = V8ObjectUtils.toMap(value as V8Object)
                HashMap(objMap).toString()
            }
            V8Value.V8_FUNCTION -> {
                "fn:$value"
            }
            else -> {
                "[" + V8Value.getStringRepresentation(type) + "]"
            }
        }
    }
}
