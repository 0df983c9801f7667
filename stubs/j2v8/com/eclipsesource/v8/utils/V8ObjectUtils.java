// Stand-in for J2V8's V8ObjectUtils: converts between script values and plain Java maps, lists and values.
package com.eclipsesource.v8.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

public class V8ObjectUtils {
    private static final Object SKIP = new Object();

    /** Hands the value and its V8Value type code to the adapter. */
    public static Object getValue(Object value, TypeAdapter adapter) {
        return adapter.adapt(typeOf(value), value);
    }

    private static int typeOf(Object v) {
        if (v instanceof V8Value) return ((V8Value) v).getV8Type();
        if (v instanceof Integer) return V8Value.INTEGER;
        if (v instanceof Number) return V8Value.DOUBLE;
        if (v instanceof Boolean) return V8Value.BOOLEAN;
        if (v instanceof String) return V8Value.STRING;
        return V8Value.NULL;
    }

    /** The object's own keys with plain values (nested maps and lists); functions and undefined values are left out. */
    public static Map<String, ? super Object> toMap(V8Object object) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (object == null || object.isUndefined()) return map;
        for (String key : object.getKeys()) {
            Object v = plain(object.get(key));
            if (v != SKIP) map.put(key, v);
        }
        return map;
    }

    public static List<? super Object> toList(V8Array array) {
        List<Object> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0, n = array.length(); i < n; i++) {
            Object v = plain(array.get(i));
            list.add(v == SKIP ? null : v);
        }
        return list;
    }

    /**
     * Unlike J2V8, which keeps a cache of the objects it has already converted so that circular
     * references map back to the same Java value, this stub recurses through toMap and toList
     * without one, so an object that reaches itself never ends.
     */
    private static Object plain(Object v) {
        if (!(v instanceof V8Value)) return v;
        V8Value handle = (V8Value) v;
        try {
            if (handle instanceof V8Array) return toList((V8Array) handle);
            if (handle instanceof V8Function || handle.isUndefined()) return SKIP;
            return toMap((V8Object) handle);
        } finally {
            handle.close();
        }
    }

    /** The array's items as a Java array of the given type; only V8Value.STRING is supported. */
    public static Object getTypedArray(V8Array array, int arrayType) {
        // J2V8 also returns int, double, boolean and byte arrays here, but this stub refuses every
        // type but STRING.
        if (arrayType != V8Value.STRING) {
            throw new IllegalArgumentException("Unsupported array type: " + V8Value.getStringRepresentation(arrayType));
        }
        String[] items = new String[array.length()];
        for (int i = 0; i < items.length; i++) items[i] = array.getString(i);
        return items;
    }

    /** A new script object from a map; nested maps and lists become objects and arrays, other types are refused. */
    public static V8Object toV8Object(V8 v8, Map<String, ? extends Object> map) {
        V8Object result = new V8Object(v8);
        for (Map.Entry<String, ? extends Object> e : map.entrySet()) {
            Object v = toV8(v8, e.getValue());
            String key = e.getKey();
            if (v instanceof V8Value) {
                result.add(key, (V8Value) v);
                ((V8Value) v).close();
            } else if (v == null || v instanceof String) {
                result.add(key, (String) v);
            } else if (v instanceof Boolean) {
                result.add(key, (boolean) (Boolean) v);
            } else if (v instanceof Integer) {
                result.add(key, (int) (Integer) v);
            } else if (v instanceof Number) {
                result.add(key, ((Number) v).doubleValue());
            } else {
                throw new IllegalStateException("Unsupported Object of type: " + v.getClass());
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Object toV8(V8 v8, Object v) {
        if (v == null) return null;
        if (v instanceof Map) return toV8Object(v8, (Map<String, ?>) v);
        if (v instanceof List) {
            V8Array array = new V8Array(v8);
            for (Object item : (List<?>) v) {
                Object js = toV8(v8, item);
                array.push(js);
                if (js instanceof V8Value) ((V8Value) js).close();
            }
            return array;
        }
        return v;
    }
}
