/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): a list of values. */
package com.flipkart.android.proteus.value;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class Array extends Value {
    private final List<Value> values = new ArrayList<>();

    public void add(Value value) {
        values.add(value);
    }

    @Override
    public JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (Value value : values) array.add(value.toJson());
        return array;
    }
}
