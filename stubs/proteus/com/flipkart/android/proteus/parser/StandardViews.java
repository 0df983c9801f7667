/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the standard Android view types and their
 * attributes, which every ProteusBuilder starts with. */
package com.flipkart.android.proteus.parser;

import static com.flipkart.android.proteus.parser.BasicParser.color;
import static com.flipkart.android.proteus.parser.BasicParser.gravity;
import static com.flipkart.android.proteus.parser.BasicParser.pick;
import static com.flipkart.android.proteus.parser.BasicParser.px;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flipkart.android.proteus.ProteusBuilder;
import com.flipkart.android.proteus.ProteusLayoutInflater;
import com.flipkart.android.proteus.ProteusView;
import com.flipkart.android.proteus.processor.AttributeProcessor;
import com.flipkart.android.proteus.value.Value;
import com.flipkart.android.proteus.view.ProteusTextView;
import com.flipkart.android.proteus.view.ProteusViews;

public class StandardViews implements ProteusBuilder.Module {

    @Override
    public void registerWith(ProteusBuilder builder) {
        // Only colour strings are read for background, so a drawable reference or url throws from
        // Color.parseColor, unlike the library, which also accepts drawables there.
        builder.register(new BasicParser<View>("View", null, ProteusViews.View::new)
                .attr("background", (v, s) -> v.setBackgroundColor(color(s)))
                .attr("backgroundColor", (v, s) -> v.setBackgroundColor(color(s)))
                .attr("padding", (v, s) -> v.setPadding(px(v, s), px(v, s), px(v, s), px(v, s)))
                .attr("paddingLeft", (v, s) ->
                        v.setPadding(px(v, s), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom()))
                .attr("paddingTop", (v, s) ->
                        v.setPadding(v.getPaddingLeft(), px(v, s), v.getPaddingRight(), v.getPaddingBottom()))
                .attr("paddingRight", (v, s) ->
                        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), px(v, s), v.getPaddingBottom()))
                .attr("paddingBottom", (v, s) ->
                        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), px(v, s)))
                .attr("visibility", (v, s) -> v.setVisibility(pick("visibility", s,
                        "visible", View.VISIBLE, "invisible", View.INVISIBLE, "gone", View.GONE)))
                .attr("enabled", (v, s) -> v.setEnabled(Boolean.parseBoolean(s)))
                .attr("onClick", new AttributeProcessor<View>() {
                    @Override
                    public void process(View view, Value value) {
                        view.setOnClickListener(clicked -> {
                            ProteusView proteusView = (ProteusView) clicked;
                            ProteusLayoutInflater.Callback callback =
                                    proteusView.getViewManager().getContext().getCallback();
                            if (callback != null) callback.onEvent("onClick", value, proteusView);
                        });
                    }
                }));
        builder.register(new BasicParser<View>("ViewGroup", "View", ProteusViews.FrameLayout::new));
        builder.register(new BasicParser<View>("FrameLayout", "ViewGroup", ProteusViews.FrameLayout::new));
        builder.register(new BasicParser<LinearLayout>("LinearLayout", "ViewGroup", ProteusViews.LinearLayout::new)
                .attr("orientation", (v, s) -> v.setOrientation(pick("orientation", s,
                        "vertical", LinearLayout.VERTICAL, "horizontal", LinearLayout.HORIZONTAL)))
                .attr("gravity", (v, s) -> v.setGravity(gravity(s))));
        builder.register(new BasicParser<View>("RadioGroup", "LinearLayout", ProteusViews.RadioGroup::new));
        builder.register(new BasicParser<View>("ScrollView", "FrameLayout", ProteusViews.ScrollView::new));
        builder.register(new BasicParser<View>("HorizontalScrollView", "FrameLayout",
                ProteusViews.HorizontalScrollView::new));
        builder.register(new BasicParser<TextView>("TextView", "View", ProteusTextView::new)
                .attr("text", TextView::setText)
                .attr("textSize", (v, s) ->
                        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, BasicParser.size(v, s, TypedValue.COMPLEX_UNIT_SP)))
                .attr("textColor", (v, s) -> v.setTextColor(color(s)))
                .attr("hint", TextView::setHint)
                .attr("gravity", (v, s) -> v.setGravity(gravity(s)))
                .attr("textStyle", (v, s) -> v.setTypeface(v.getTypeface(), pick("textStyle", s, "normal",
                        Typeface.NORMAL, "bold", Typeface.BOLD, "italic", Typeface.ITALIC, "bold|italic",
                        Typeface.BOLD_ITALIC)))
                .attr("maxLines", (v, s) -> v.setMaxLines(Integer.parseInt(s)))
                .attr("singleLine", (v, s) -> v.setSingleLine(Boolean.parseBoolean(s)))
                .attr("inputType", (v, s) -> v.setInputType(pick("inputType", s,
                        "text", InputType.TYPE_CLASS_TEXT,
                        "textPassword", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                        "number", InputType.TYPE_CLASS_NUMBER,
                        "numberDecimal", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                        "numberPassword", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                        "phone", InputType.TYPE_CLASS_PHONE)))
                .attr("imeOptions", (v, s) -> v.setImeOptions(pick("imeOptions", s,
                        "actionDone", EditorInfo.IME_ACTION_DONE, "actionGo", EditorInfo.IME_ACTION_GO,
                        "actionNext", EditorInfo.IME_ACTION_NEXT, "actionSearch", EditorInfo.IME_ACTION_SEARCH,
                        "actionSend", EditorInfo.IME_ACTION_SEND))));
        builder.register(new BasicParser<View>("EditText", "TextView", ProteusViews.EditText::new));
        builder.register(new BasicParser<View>("AutoCompleteTextView", "EditText",
                ProteusViews.AutoCompleteTextView::new));
        builder.register(new BasicParser<View>("Button", "TextView", ProteusViews.Button::new));
        builder.register(new BasicParser<CompoundButton>("CheckBox", "TextView", ProteusViews.CheckBox::new)
                .attr("checked", (v, s) -> v.setChecked(Boolean.parseBoolean(s))));
        builder.register(new BasicParser<View>("RadioButton", "CheckBox", ProteusViews.RadioButton::new));
        builder.register(new BasicParser<ImageView>("ImageView", "View", ProteusViews.ImageView::new)
                .attr("src", (v, s) -> {
                    if (s.startsWith("#")) {
                        v.setImageDrawable(new ColorDrawable(color(s)));
                        return;
                    }
                    ProteusView view = (ProteusView) v;
                    ProteusLayoutInflater.ImageLoader loader = view.getViewManager().getContext().getImageLoader();
                    if (loader != null) loader.getBitmap(view, s, v::setImageDrawable);
                })
                .attr("scaleType", (v, s) -> v.setScaleType(pick("scaleType", s,
                        "center", ImageView.ScaleType.CENTER, "centerCrop", ImageView.ScaleType.CENTER_CROP,
                        "centerInside", ImageView.ScaleType.CENTER_INSIDE, "fitCenter", ImageView.ScaleType.FIT_CENTER,
                        "fitXY", ImageView.ScaleType.FIT_XY))));
    }
}
