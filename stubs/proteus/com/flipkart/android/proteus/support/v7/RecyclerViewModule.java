/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the "RecyclerView" type, a vertical list. */
package com.flipkart.android.proteus.support.v7;

import android.view.View;

import com.flipkart.android.proteus.ProteusBuilder;
import com.flipkart.android.proteus.parser.BasicParser;
import com.flipkart.android.proteus.view.ProteusViews;

public class RecyclerViewModule implements ProteusBuilder.Module {

    public static RecyclerViewModule create() {
        return new RecyclerViewModule();
    }

    @Override
    public void registerWith(ProteusBuilder builder) {
        builder.register(new BasicParser<View>("RecyclerView", "ViewGroup", ProteusViews.RecyclerView::new));
    }
}
