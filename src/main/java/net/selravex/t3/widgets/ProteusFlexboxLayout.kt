/*
 * Provides a FlexboxLayout that Proteus can treat as one of its views by holding a view manager
 * and returning itself as the Android View.
 */
package net.selravex.t3.widgets

import android.view.View
import com.flipkart.android.proteus.ProteusContext
import com.flipkart.android.proteus.ProteusView
import com.google.android.flexbox.FlexboxLayout

class ProteusFlexboxLayout(context: ProteusContext) : FlexboxLayout(context) , ProteusView {
    /**
     * Stays null until Proteus calls setViewManager, so getViewManager can return null before
     * then.
     */
    var manager: ProteusView.Manager? = null

    override fun getViewManager(): ProteusView.Manager? {
        return manager
    }

    override fun setViewManager(manager: ProteusView.Manager) {
        this.manager = manager
    }

    override fun getAsView(): View {
        return this
    }
}
