/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the styles that a layout's "style" attribute names. */
package com.flipkart.android.proteus;

public abstract class StyleManager {

    public abstract Styles getStyles();
}
