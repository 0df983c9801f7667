/*
 * Glide target that passes each loaded drawable to a Proteus async drawable callback, so images
 * fetched by Glide appear in Proteus views.
 */
package net.selravex.t3.proteus;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flipkart.android.proteus.value.DrawableValue;

public class ImageLoaderTarget extends SimpleTarget<Drawable> {

    private final DrawableValue.AsyncCallback callback;

    public ImageLoaderTarget(DrawableValue.AsyncCallback callback) {
        this.callback = callback;
    }

    /**
     * Glide calls this once the drawable is ready; the transition is ignored and the drawable is
     * set directly.
     */
    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        callback.setDrawable(resource);
    }
}
