/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): named layouts; a layout whose type is no registered
 * view type but one of these names inflates that layout, with its own attributes laid over it. */
package com.flipkart.android.proteus;

import com.flipkart.android.proteus.value.Layout;

import java.util.Map;

public abstract class LayoutManager {

    public abstract Map<String, Layout> getLayouts();
}
