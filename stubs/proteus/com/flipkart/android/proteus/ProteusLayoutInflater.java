/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): turns a Layout into views (see SimpleLayoutInflater
 * for the layout format). */
package com.flipkart.android.proteus;

import android.view.ViewGroup;

import com.flipkart.android.proteus.value.DrawableValue;
import com.flipkart.android.proteus.value.Layout;
import com.flipkart.android.proteus.value.ObjectValue;
import com.flipkart.android.proteus.value.Value;

public interface ProteusLayoutInflater {

    /** Makes the view tree of the layout; parent is only used to pick its layout params, the view is not added to it. */
    ProteusView inflate(Layout layout, ObjectValue data, ViewGroup parent, int dataIndex);

    interface Callback {

        /** Makes the view for a layout whose type has no parser and names no layout of the LayoutManager. */
        ProteusView onUnknownViewType(ProteusContext context, String type, Layout layout, ObjectValue data, int index);

        /** An event attribute fired, e.g. "onClick" with that attribute's value. */
        void onEvent(String event, Value value, ProteusView view);
    }

    interface ImageLoader {

        /** Loads the url of an ImageView's "src" and hands the drawable to the callback. */
        void getBitmap(ProteusView view, String url, DrawableValue.AsyncCallback callback);
    }
}
