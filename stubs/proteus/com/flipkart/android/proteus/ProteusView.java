/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): a view made from a layout, and its manager. */
package com.flipkart.android.proteus;

import android.view.View;

import com.flipkart.android.proteus.json.R;

public interface ProteusView {

    default Manager getViewManager() {
        return (Manager) getAsView().getTag(R.id.proteus_view_manager);
    }

    default void setViewManager(Manager manager) {
        getAsView().setTag(R.id.proteus_view_manager, manager);
    }

    default View getAsView() {
        return (View) this;
    }

    interface Manager {

        /** The view at or under this one whose layout gave it this "id"; null when there is none. */
        View findViewById(String id);

        /** The same, typed as the caller asks, e.g. findViewById<RecyclerView>(id) in Kotlin, where a plain
         * findViewById(id) keeps to the untyped one above. */
        <T extends View> T findViewById(CharSequence id);

        DataContext getDataContext();

        ProteusContext getContext();
    }
}
