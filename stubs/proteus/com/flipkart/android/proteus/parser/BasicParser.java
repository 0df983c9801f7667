/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): a view type made of a constructor and attribute
 * setters, and the value helpers (sizes, colours, gravity, names) of the standard types. */
package com.flipkart.android.proteus.parser;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flipkart.android.proteus.ProteusContext;
import com.flipkart.android.proteus.ProteusView;
import com.flipkart.android.proteus.ViewTypeParser;
import com.flipkart.android.proteus.processor.AttributeProcessor;
import com.flipkart.android.proteus.processor.StringAttributeProcessor;
import com.flipkart.android.proteus.value.Layout;
import com.flipkart.android.proteus.value.ObjectValue;
import com.flipkart.android.proteus.value.Value;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class BasicParser<V extends View> extends ViewTypeParser<V> {
    private final String type;
    private final String parentType;
    private final Function<ProteusContext, ProteusView> constructor;
    private final Map<String, AttributeProcessor<V>> processors = new LinkedHashMap<>();

    public BasicParser(String type, String parentType, Function<ProteusContext, ProteusView> constructor) {
        this.type = type;
        this.parentType = parentType;
        this.constructor = constructor;
    }

    /** Adds an attribute whose text goes to the setter; a JSON null leaves the view as it is. */
    public BasicParser<V> attr(String name, Setter<V> setter) {
        return attr(name, new StringAttributeProcessor<V>() {
            @Override
            public void setString(V view, String value) {
                if (value != null) setter.set(view, value);
            }
        });
    }

    public BasicParser<V> attr(String name, AttributeProcessor<V> processor) {
        processors.put(name, processor);
        return this;
    }

    @Override
    public ProteusView createView(ProteusContext context, Layout layout, ObjectValue data, ViewGroup parent,
                                  int dataIndex) {
        return constructor.apply(context);
    }

    @Override
    protected void addAttributeProcessors() {
        processors.forEach(this::addAttributeProcessor);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getParentType() {
        return parentType;
    }

    public interface Setter<V> {
        void set(V view, String value);
    }

    /** "match_parent", "wrap_content" or a size in px, a plain number taken in the given TypedValue unit. */
    public static float size(View view, String value, int plainUnit) {
        switch (value) {
            case "match_parent":
            case "fill_parent":
                return ViewGroup.LayoutParams.MATCH_PARENT;
            case "wrap_content":
                return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        int unit = plainUnit;
        String number = value;
        // Only the suffixes dip, dp, sp and px are read, so other Android dimension units such as
        // "pt", "in" or "mm" reach Float.parseFloat with their letters still attached and throw
        // NumberFormatException, although Android XML accepts them.
        if (value.endsWith("dip") || value.endsWith("dp") || value.endsWith("sp") || value.endsWith("px")) {
            number = value.substring(0, value.length() - (value.endsWith("dip") ? 3 : 2));
            unit = value.endsWith("sp") ? TypedValue.COMPLEX_UNIT_SP
                    : value.endsWith("px") ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_DIP;
        }
        return TypedValue.applyDimension(unit, Float.parseFloat(number.trim()), view.getResources().getDisplayMetrics());
    }

    /** A size in whole px; plain numbers are dp. */
    public static int px(View view, String value) {
        return Math.round(size(view, value, TypedValue.COMPLEX_UNIT_DIP));
    }

    public static int color(String value) {
        return Color.parseColor(value.trim());
    }

    /** Gravity names joined by "|", as in Android XML. */
    public static int gravity(String value) {
        int gravity = 0;
        // Android XML also accepts names such as "fill", "fill_horizontal" or "clip_vertical", but
        // pick throws IllegalArgumentException for any name outside the nine listed here.
        for (String name : value.split("\\|")) {
            gravity |= BasicParser.<Integer>pick("gravity", name.trim(), "center", Gravity.CENTER,
                    "center_horizontal", Gravity.CENTER_HORIZONTAL, "center_vertical", Gravity.CENTER_VERTICAL,
                    "left", Gravity.LEFT, "right", Gravity.RIGHT, "top", Gravity.TOP, "bottom", Gravity.BOTTOM,
                    "start", Gravity.START, "end", Gravity.END);
        }
        return gravity;
    }

    /** The value given after the name that matches; any other name is an error of the layout. */
    @SuppressWarnings("unchecked")
    public static <T> T pick(String attribute, String value, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i].equals(value)) return (T) namesAndValues[i + 1];
        }
        throw new IllegalArgumentException("Invalid value for " + attribute + ": " + value);
    }

    /** Layout params from the layout_* attributes, of the kind the parent takes. */
    public static ViewGroup.LayoutParams layoutParams(View view, Map<String, Value> attributes, ViewGroup parent) {
        int width = dimension(view, attributes, "layout_width", ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = dimension(view, attributes, "layout_height", ViewGroup.LayoutParams.WRAP_CONTENT);
        String gravity = text(attributes, "layout_gravity");
        ViewGroup.MarginLayoutParams params;
        if (parent instanceof LinearLayout) {
            String weight = text(attributes, "layout_weight");
            LinearLayout.LayoutParams linear =
                    new LinearLayout.LayoutParams(width, height, weight == null ? 0 : Float.parseFloat(weight));
            if (gravity != null) linear.gravity = gravity(gravity);
            params = linear;
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(width, height);
            if (gravity != null) frame.gravity = gravity(gravity);
            params = frame;
        } else {
            params = new ViewGroup.MarginLayoutParams(width, height);
        }
        // Here each single side overrides layout_margin: layout_margin 8dp with layout_marginTop
        // 2dp gives a top margin of 2dp and 8dp on the other sides. In Android XML, layout_margin
        // wins over the single sides.
        int margin = dimension(view, attributes, "layout_margin", 0);
        params.setMargins(dimension(view, attributes, "layout_marginLeft", margin),
                dimension(view, attributes, "layout_marginTop", margin),
                dimension(view, attributes, "layout_marginRight", margin),
                dimension(view, attributes, "layout_marginBottom", margin));
        return params;
    }

    private static String text(Map<String, Value> attributes, String name) {
        Value value = attributes.get(name);
        return value == null ? null : value.getAsString();
    }

    private static int dimension(View view, Map<String, Value> attributes, String name, int absent) {
        String value = text(attributes, name);
        return value == null ? absent : px(view, value);
    }
}
