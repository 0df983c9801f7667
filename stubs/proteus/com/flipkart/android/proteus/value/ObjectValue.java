/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): an object of named values (data of a layout). */
package com.flipkart.android.proteus.value;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectValue extends Value {
    private final Map<String, Value> values = new LinkedHashMap<>();

    public void add(String name, Value value) {
        values.put(name, value);
    }

    @Override
    public JsonElement toJson() {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Value> e : values.entrySet()) object.add(e.getKey(), e.getValue().toJson());
        return object;
    }
}
