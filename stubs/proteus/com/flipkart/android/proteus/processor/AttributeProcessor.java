/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): applies one layout attribute to a view. */
package com.flipkart.android.proteus.processor;

import android.view.View;

import com.flipkart.android.proteus.value.Value;

public abstract class AttributeProcessor<V extends View> {

    public abstract void process(V view, Value value);
}
