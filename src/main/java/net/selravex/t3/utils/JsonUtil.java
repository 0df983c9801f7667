/*
 * Static helpers around one shared Gson instance for parsing and writing JSON. Parse failures go
 * to ExceptionHandler and give a null result, so callers must check for null; toJson lets
 * exceptions through.
 */
package net.selravex.t3.utils;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import net.selravex.exceptions.ExceptionHandler;

public class JsonUtil {
    static Gson sGson = new Gson();

    /**
     * Uses a Class token, so it suits non-generic targets; generic ones need the Type overload
     * below.
     */
    public static <T> T from(Reader jsonReader, Class<T> type) {
        try {
            return sGson.fromJson(jsonReader, type);
        } catch (Exception e) {
            ExceptionHandler.handleException("JsonUtil load", e);
        }
        return null;
    }

    @Nullable
    public static <T> T from(String json, Type type) {
        try {
            return sGson.fromJson(json, type);
        } catch (Exception e) {
            ExceptionHandler.handleException("JsonUtil load", e);
            return null;
        }
    }

    public static String toJson(Object o) {
        return sGson.toJson(o);
    }
}
