/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): Gson adapters that read and write Layout,
 * ObjectValue, Styles and the other values. */
package com.flipkart.android.proteus.gson;

import android.content.Context;

import com.flipkart.android.proteus.Proteus;
import com.flipkart.android.proteus.Styles;
import com.flipkart.android.proteus.value.Array;
import com.flipkart.android.proteus.value.Layout;
import com.flipkart.android.proteus.value.ObjectValue;
import com.flipkart.android.proteus.value.Primitive;
import com.flipkart.android.proteus.value.Value;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProteusTypeAdapterFactory implements TypeAdapterFactory {

    /** The Proteus that the app's managers publish; the adapters here read JSON without it. */
    public static final ProteusInstanceHolder PROTEUS_INSTANCE_HOLDER = new ProteusInstanceHolder();

    /** The app's context, as the app hands it in; reading JSON needs none. */
    private final Context context;

    public ProteusTypeAdapterFactory(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        if (raw != Styles.class && !Value.class.isAssignableFrom(raw)) return null;
        TypeAdapter<JsonElement> json = gson.getAdapter(JsonElement.class);
        return (TypeAdapter<T>) new TypeAdapter<Object>() {
            @Override
            public void write(JsonWriter out, Object value) throws IOException {
                json.write(out, value == null ? JsonNull.INSTANCE
                        : value instanceof Styles ? styles((Styles) value) : ((Value) value).toJson());
            }

            @Override
            public Object read(JsonReader in) throws IOException {
                JsonElement element = json.read(in);
                if (element == null || element.isJsonNull()) return null;
                Object value = raw == Styles.class ? styles(object(element))
                        : raw == Layout.class ? layout(object(element)) : value(element);
                if (!raw.isInstance(value)) throw new JsonParseException("Not a " + raw.getSimpleName() + ": " + element);
                return value;
            }
        };
    }

    private static JsonObject object(JsonElement element) {
        if (!element.isJsonObject()) throw new JsonParseException("Not an object: " + element);
        return element.getAsJsonObject();
    }

    private static Value value(JsonElement element) {
        if (element.isJsonObject()) {
            ObjectValue object = new ObjectValue();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                object.add(e.getKey(), value(e.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            Array array = new Array();
            for (JsonElement e : element.getAsJsonArray()) array.add(value(e));
            return array;
        }
        // Every primitive, strings included, becomes a plain Primitive, so a string such as
        // "@{...}" is not read as a data binding here, unlike the library, which does read such
        // strings as bindings.
        return new Primitive(element);
    }

    /** {"type": ..., "children": [...], any other key: an attribute}. */
    private static Layout layout(JsonObject object) {
        JsonElement type = object.get("type");
        if (type == null || !type.isJsonPrimitive()) throw new JsonParseException("Layout without a type: " + object);
        Map<String, Value> attributes = new LinkedHashMap<>();
        List<Layout> children = null;
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            if (e.getKey().equals("children")) {
                children = new ArrayList<>();
                for (JsonElement child : e.getValue().getAsJsonArray()) children.add(layout(object(child)));
            } else if (!e.getKey().equals("type")) {
                attributes.put(e.getKey(), value(e.getValue()));
            }
        }
        return new Layout(type.getAsString(), attributes, children);
    }

    private static Styles styles(JsonObject object) {
        Styles styles = new Styles();
        for (Map.Entry<String, JsonElement> style : object.entrySet()) {
            Map<String, Value> attributes = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : object(style.getValue()).entrySet()) {
                attributes.put(e.getKey(), value(e.getValue()));
            }
            styles.put(style.getKey(), attributes);
        }
        return styles;
    }

    private static JsonObject styles(Styles styles) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Map<String, Value>> style : styles.entrySet()) {
            JsonObject attributes = new JsonObject();
            style.getValue().forEach((name, value) -> attributes.add(name, value.toJson()));
            object.add(style.getKey(), attributes);
        }
        return object;
    }

    public static class ProteusInstanceHolder {
        private Proteus proteus;

        public void setProteus(Proteus proteus) {
            this.proteus = proteus;
        }

        public Proteus getProteus() {
            return proteus;
        }
    }
}
