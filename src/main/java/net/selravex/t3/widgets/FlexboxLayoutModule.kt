/*
 * Registers the FlexboxLayout parser with a Proteus builder and does nothing when the builder is
 * null.
 */
package net.selravex.t3.widgets

import com.flipkart.android.proteus.ProteusBuilder
import com.google.android.flexbox.FlexboxLayout

class FlexboxLayoutModule : ProteusBuilder.Module {
    override fun registerWith(builder: ProteusBuilder?) {
        builder?.register(FlexboxLayoutParser<FlexboxLayout>())
    }
}
