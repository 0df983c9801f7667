/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the data a view was inflated with. */
package com.flipkart.android.proteus;

import com.flipkart.android.proteus.value.ObjectValue;

public class DataContext {
    private final ObjectValue data;

    public DataContext(ObjectValue data) {
        this.data = data;
    }

    public ObjectValue getData() {
        return data;
    }
}
