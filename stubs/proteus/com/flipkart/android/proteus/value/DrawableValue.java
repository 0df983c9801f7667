/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): holds the callback through which an image loader
 * hands a drawable back to the view whose "src" asked for it. */
package com.flipkart.android.proteus.value;

import android.graphics.drawable.Drawable;

public final class DrawableValue {
    private DrawableValue() {
    }

    public interface AsyncCallback {
        void setDrawable(Drawable drawable);
    }
}
