/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the view tag keys of the library. They are constants,
 * not aapt ids: type byte 0xff is one aapt never gives this app, so they cannot clash with the app's own ids. */
package com.flipkart.android.proteus.json;

public final class R {

    public static final class id {
        /** Each view made from a layout with an "id" carries that string under this tag. */
        public static final int proteus_origin_view_id_str = 0x7fff0001;
        /** A ProteusView keeps its ProteusView.Manager under this tag. */
        public static final int proteus_view_manager = 0x7fff0002;
    }
}
