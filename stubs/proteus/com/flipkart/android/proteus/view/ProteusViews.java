/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the other standard Android views, each as a
 * ProteusView (the manager is kept in a view tag by ProteusView's default methods). */
package com.flipkart.android.proteus.view;

import android.content.Context;

import com.flipkart.android.proteus.ProteusView;

public final class ProteusViews {
    private ProteusViews() {
    }

    public static class View extends android.view.View implements ProteusView {
        public View(Context context) {
            super(context);
        }
    }

    public static class FrameLayout extends android.widget.FrameLayout implements ProteusView {
        public FrameLayout(Context context) {
            super(context);
        }
    }

    public static class LinearLayout extends android.widget.LinearLayout implements ProteusView {
        public LinearLayout(Context context) {
            super(context);
        }
    }

    public static class RadioGroup extends android.widget.RadioGroup implements ProteusView {
        public RadioGroup(Context context) {
            super(context);
        }
    }

    public static class ScrollView extends android.widget.ScrollView implements ProteusView {
        public ScrollView(Context context) {
            super(context);
        }
    }

    public static class HorizontalScrollView extends android.widget.HorizontalScrollView implements ProteusView {
        public HorizontalScrollView(Context context) {
            super(context);
        }
    }

    public static class EditText extends android.widget.EditText implements ProteusView {
        public EditText(Context context) {
            super(context);
        }
    }

    public static class AutoCompleteTextView extends android.widget.AutoCompleteTextView implements ProteusView {
        public AutoCompleteTextView(Context context) {
            super(context);
        }
    }

    public static class Button extends android.widget.Button implements ProteusView {
        public Button(Context context) {
            super(context);
        }
    }

    public static class CheckBox extends android.widget.CheckBox implements ProteusView {
        public CheckBox(Context context) {
            super(context);
        }
    }

    public static class RadioButton extends android.widget.RadioButton implements ProteusView {
        public RadioButton(Context context) {
            super(context);
        }
    }

    public static class ImageView extends android.widget.ImageView implements ProteusView {
        public ImageView(Context context) {
            super(context);
        }
    }

    public static class RecyclerView extends androidx.recyclerview.widget.RecyclerView implements ProteusView {
        public RecyclerView(Context context) {
            super(context);
            setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context));
        }
    }

    public static class CardView extends androidx.cardview.widget.CardView implements ProteusView {
        public CardView(Context context) {
            super(context);
        }
    }

    public static class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout
            implements ProteusView {
        public CoordinatorLayout(Context context) {
            super(context);
        }
    }

    public static class TextInputLayout extends com.google.android.material.textfield.TextInputLayout
            implements ProteusView {
        public TextInputLayout(Context context) {
            super(context);
        }
    }
}
