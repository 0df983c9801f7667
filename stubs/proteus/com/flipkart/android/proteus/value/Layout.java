/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): one view of a layout, with its attributes and children. */
package com.flipkart.android.proteus.value;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Layout extends Value {
    /** View type name, such as "LinearLayout" or a registered parser's type. */
    public final String type;
    /** Every other key of the JSON object but "children", in file order. */
    public final Map<String, Value> attributes;
    /** Child layouts, or null when the JSON has no "children". */
    public final List<Layout> children;

    public Layout(String type, Map<String, Value> attributes, List<Layout> children) {
        this.type = type;
        this.attributes = attributes;
        this.children = children;
    }

    /** This layout with the given attributes laid over its own (a named layout used as a type). */
    public Layout merge(Map<String, Value> over) {
        Map<String, Value> merged = new LinkedHashMap<>(attributes);
        merged.putAll(over);
        return new Layout(type, merged, children);
    }

    @Override
    public JsonElement toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("type", type);
        for (Map.Entry<String, Value> e : attributes.entrySet()) object.add(e.getKey(), e.getValue().toJson());
        if (children != null) {
            JsonArray array = new JsonArray();
            for (Layout child : children) array.add(child.toJson());
            object.add("children", array);
        }
        return object;
    }
}
