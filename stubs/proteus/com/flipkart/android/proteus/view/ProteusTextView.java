/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): a TextView made from a layout. */
package com.flipkart.android.proteus.view;

import android.content.Context;
import android.widget.TextView;

import com.flipkart.android.proteus.ProteusView;

public class ProteusTextView extends TextView implements ProteusView {

    public ProteusTextView(Context context) {
        super(context);
    }
}
