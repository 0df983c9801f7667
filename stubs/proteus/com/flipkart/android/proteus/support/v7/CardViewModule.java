/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the "CardView" type and its card attributes. */
package com.flipkart.android.proteus.support.v7;

import static com.flipkart.android.proteus.parser.BasicParser.px;

import androidx.cardview.widget.CardView;

import com.flipkart.android.proteus.ProteusBuilder;
import com.flipkart.android.proteus.parser.BasicParser;
import com.flipkart.android.proteus.view.ProteusViews;

public class CardViewModule implements ProteusBuilder.Module {

    public static CardViewModule create() {
        return new CardViewModule();
    }

    @Override
    public void registerWith(ProteusBuilder builder) {
        builder.register(new BasicParser<CardView>("CardView", "FrameLayout", ProteusViews.CardView::new)
                .attr("cardBackgroundColor", (v, s) -> v.setCardBackgroundColor(BasicParser.color(s)))
                .attr("cardCornerRadius", (v, s) -> v.setRadius(px(v, s)))
                .attr("cardElevation", (v, s) -> v.setCardElevation(px(v, s))));
    }
}
