/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): an attribute processor that takes the value as text
 * (null for a JSON null). */
package com.flipkart.android.proteus.processor;

import android.view.View;

import com.flipkart.android.proteus.value.Value;

public abstract class StringAttributeProcessor<V extends View> extends AttributeProcessor<V> {

    @Override
    public void process(V view, Value value) {
        setString(view, value.getAsString());
    }

    public abstract void setString(V view, String value);
}
