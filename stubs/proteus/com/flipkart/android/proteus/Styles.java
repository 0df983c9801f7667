/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): styles by name, each a set of layout attributes
 * ({"title": {"textSize": "20sp", "textColor": "#333333"}}) applied before the view's own attributes. */
package com.flipkart.android.proteus;

import com.flipkart.android.proteus.value.Value;

import java.util.HashMap;
import java.util.Map;

public class Styles extends HashMap<String, Map<String, Value>> {
}
