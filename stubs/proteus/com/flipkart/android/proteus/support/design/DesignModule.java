/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the "CoordinatorLayout" and "TextInputLayout" types
 * of the Material design library. */
package com.flipkart.android.proteus.support.design;

import android.view.View;

import com.flipkart.android.proteus.ProteusBuilder;
import com.flipkart.android.proteus.parser.BasicParser;
import com.flipkart.android.proteus.view.ProteusViews;
import com.google.android.material.textfield.TextInputLayout;

public class DesignModule implements ProteusBuilder.Module {

    public static DesignModule create() {
        return new DesignModule();
    }

    @Override
    public void registerWith(ProteusBuilder builder) {
        builder.register(new BasicParser<View>("CoordinatorLayout", "ViewGroup", ProteusViews.CoordinatorLayout::new));
        builder.register(new BasicParser<TextInputLayout>("TextInputLayout", "LinearLayout",
                ProteusViews.TextInputLayout::new)
                .attr("hint", TextInputLayout::setHint));
    }
}
