/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the base of layout and data values. */
package com.flipkart.android.proteus.value;

import com.google.gson.JsonElement;

public abstract class Value {

    /** This value as JSON, as the Gson adapters write it. */
    public abstract JsonElement toJson();

    /** The text of a primitive (null for JSON null), the JSON text of anything else. */
    public String getAsString() {
        return toJson().toString();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
