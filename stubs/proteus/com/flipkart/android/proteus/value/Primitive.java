/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): a string, number, boolean or null value. */
package com.flipkart.android.proteus.value;

import com.google.gson.JsonElement;

public class Primitive extends Value {
    private final JsonElement value;

    /** Takes a JsonPrimitive or JsonNull. */
    public Primitive(JsonElement value) {
        this.value = value;
    }

    @Override
    public JsonElement toJson() {
        return value;
    }

    @Override
    public String getAsString() {
        return value.isJsonNull() ? null : value.getAsString();
    }
}
