// Stand-in for the FancyToast library: a plain Toast of the message (the styled look per type is not rebuilt).
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

public class FancyToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int WARNING = 2, INFO = 4;

    /** A Toast of the message for the duration; type and androidIcon only choose the look of the real library. */
    public static Toast makeText(Context context, CharSequence message, int duration, int type, boolean androidIcon) {
        return Toast.makeText(context, message, duration);
    }
}
