/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): makes the views of one type and holds the processors
 * of the attributes that type adds; attributes it does not know go to the parser of getParentType(). */
package com.flipkart.android.proteus;

import android.view.View;
import android.view.ViewGroup;

import com.flipkart.android.proteus.processor.AttributeProcessor;
import com.flipkart.android.proteus.value.Layout;
import com.flipkart.android.proteus.value.ObjectValue;
import com.flipkart.android.proteus.value.Value;

import java.util.HashMap;
import java.util.Map;

public abstract class ViewTypeParser<V extends View> {
    private final Map<String, AttributeProcessor<V>> processors = new HashMap<>();

    public abstract ProteusView createView(ProteusContext context, Layout layout, ObjectValue data, ViewGroup parent,
                                           int dataIndex);

    /** Called once when the parser is registered with a ProteusBuilder. */
    protected abstract void addAttributeProcessors();

    protected final void addAttributeProcessor(String name, AttributeProcessor<V> processor) {
        processors.put(name, processor);
    }

    /** The type name that layouts give in "type". */
    public abstract String getType();

    /** The type whose processors handle the attributes this one does not know; null at the root ("View"). */
    public abstract String getParentType();

    void prepare() {
        processors.clear();
        addAttributeProcessors();
    }

    /** Applies the attribute if this type has a processor for it; false otherwise. */
    @SuppressWarnings("unchecked")
    boolean process(String name, View view, Value value) {
        AttributeProcessor<V> processor = processors.get(name);
        if (processor != null) processor.process((V) view, value);
        return processor != null;
    }
}
