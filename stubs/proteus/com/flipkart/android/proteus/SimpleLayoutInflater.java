/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the inflater of a ProteusContext.
 *
 * Layout format (one JSON object per view):
 *   {"type": "LinearLayout", "id": "list", "style": "card", "orientation": "vertical",
 *    "layout_width": "match_parent", "layout_height": "wrap_content", "children": [ {...}, {...} ]}
 * - "type": a registered type, or the name of a LayoutManager layout, or else the Callback's onUnknownViewType.
 *   Standard types (parser/StandardViews): View, ViewGroup, FrameLayout, LinearLayout, RadioGroup, ScrollView,
 *   HorizontalScrollView, TextView, EditText, AutoCompleteTextView, Button, CheckBox, RadioButton, ImageView; the modules
 *   add RecyclerView, CardView, CoordinatorLayout, TextInputLayout; the app adds its own (FlexboxLayout, ...).
 * - "id": string id; the view gets a generated int id and carries the string under R.id.proteus_origin_view_id_str, and
 *   ProteusView.Manager.findViewById(id) finds it under the view whose manager is asked.
 * - "style": name of a Styles entry whose attributes apply first; the view's own attributes override them.
 * - layout params: layout_width, layout_height ("match_parent", "wrap_content" or a size; default wrap_content),
 *   layout_weight and layout_gravity (in a LinearLayout / FrameLayout), layout_margin, layout_marginLeft/Top/Right/Bottom.
 * - any other attribute goes to the processor of that name of the type, else of its parent type, and so on; names no
 *   processor knows are ignored. Sizes are "12dp", "12sp", "12px" or a plain number (dp; sp for textSize); colours
 *   "#RRGGBB", "#AARRGGBB" or a colour name; gravity "center", "left|center_vertical", ...
 * - "children": child layouts, added in order to a ViewGroup.
 * - "onClick": any value; a click calls Callback.onEvent("onClick", value, view).
 * Values are not bound to data: the data object is kept in each view's DataContext. */
package com.flipkart.android.proteus;

import android.view.View;
import android.view.ViewGroup;

import com.flipkart.android.proteus.json.R;
import com.flipkart.android.proteus.parser.BasicParser;
import com.flipkart.android.proteus.value.Layout;
import com.flipkart.android.proteus.value.ObjectValue;
import com.flipkart.android.proteus.value.Value;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleLayoutInflater implements ProteusLayoutInflater {
    private final ProteusContext context;
    /** String ids of this context's layouts and the int view ids given for them. */
    private final Map<String, Integer> ids = new HashMap<>();

    SimpleLayoutInflater(ProteusContext context) {
        this.context = context;
    }

    @Override
    public ProteusView inflate(Layout layout, ObjectValue data, ViewGroup parent, int dataIndex) {
        Proteus proteus = context.getProteus();
        ViewTypeParser<?> parser = proteus.getParser(layout.type);
        LayoutManager layouts = context.getLayoutManager();
        Layout named = parser == null && layouts != null ? layouts.getLayouts().get(layout.type) : null;
        if (named != null) return inflate(named.merge(layout.attributes), data, parent, dataIndex);

        ProteusView view;
        if (parser != null) {
            view = parser.createView(context, layout, data, parent, dataIndex);
        } else if (context.getCallback() != null) {
            view = context.getCallback().onUnknownViewType(context, layout.type, layout, data, dataIndex);
        } else {
            throw new IllegalArgumentException("No view type " + layout.type);
        }
        View v = view.getAsView();
        view.setViewManager(new ViewManager(v, data));

        Map<String, Value> attributes = new LinkedHashMap<>();
        Value style = layout.attributes.get("style");
        if (style != null && context.getStyleManager() != null) {
            Map<String, Value> styled = context.getStyleManager().getStyles().get(style.getAsString());
            if (styled != null) attributes.putAll(styled);
        }
        attributes.putAll(layout.attributes);
        Value id = attributes.get("id");
        if (id != null) {
            v.setId(ids.computeIfAbsent(id.getAsString(), k -> View.generateViewId()));
            v.setTag(R.id.proteus_origin_view_id_str, id.getAsString());
        }
        // The callback's view for an unknown type keeps the looks it was given.
        if (parser == null) return view;

        v.setLayoutParams(BasicParser.layoutParams(v, attributes, parent));
        for (Map.Entry<String, Value> attribute : attributes.entrySet()) {
            String name = attribute.getKey();
            if (name.equals("id") || name.equals("style") || name.startsWith("layout_")) continue;
            for (ViewTypeParser<?> p = parser; p != null; p = proteus.getParser(p.getParentType())) {
                if (p.process(name, v, attribute.getValue())) break;
            }
        }
        if (layout.children != null) {
            if (!(v instanceof ViewGroup)) throw new IllegalArgumentException(layout.type + " cannot hold children");
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < layout.children.size(); i++) {
                group.addView(inflate(layout.children.get(i), data, group, i).getAsView());
            }
        }
        return view;
    }

    private class ViewManager implements ProteusView.Manager {
        private final View view;
        private final DataContext dataContext;

        ViewManager(View view, ObjectValue data) {
            this.view = view;
            this.dataContext = new DataContext(data);
        }

        @Override
        public View findViewById(String id) {
            Integer viewId = ids.get(id);
            return viewId == null ? null : view.findViewById(viewId);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends View> T findViewById(CharSequence id) {
            return (T) findViewById(id.toString());
        }

        @Override
        public DataContext getDataContext() {
            return dataContext;
        }

        @Override
        public ProteusContext getContext() {
            return context;
        }
    }
}
