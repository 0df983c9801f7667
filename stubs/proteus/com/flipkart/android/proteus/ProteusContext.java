/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the context views of a screen are made with; it
 * wraps the screen's context and carries the callback, image loader, layout and style managers and the inflater. */
package com.flipkart.android.proteus;

import android.content.Context;
import android.content.ContextWrapper;

public class ProteusContext extends ContextWrapper {
    private final Proteus proteus;
    private final ProteusLayoutInflater.Callback callback;
    private final ProteusLayoutInflater.ImageLoader imageLoader;
    private final LayoutManager layoutManager;
    private final StyleManager styleManager;
    private final ProteusLayoutInflater inflater;

    private ProteusContext(Builder builder) {
        super(builder.base);
        proteus = builder.proteus;
        callback = builder.callback;
        imageLoader = builder.imageLoader;
        layoutManager = builder.layoutManager;
        styleManager = builder.styleManager;
        inflater = new SimpleLayoutInflater(this);
    }

    public ProteusLayoutInflater getInflater() {
        return inflater;
    }

    public Proteus getProteus() {
        return proteus;
    }

    public ProteusLayoutInflater.Callback getCallback() {
        return callback;
    }

    public ProteusLayoutInflater.ImageLoader getImageLoader() {
        return imageLoader;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public StyleManager getStyleManager() {
        return styleManager;
    }

    public static class Builder {
        private final Context base;
        private final Proteus proteus;
        private ProteusLayoutInflater.Callback callback;
        private ProteusLayoutInflater.ImageLoader imageLoader;
        private LayoutManager layoutManager;
        private StyleManager styleManager;

        Builder(Context base, Proteus proteus) {
            this.base = base;
            this.proteus = proteus;
        }

        public Builder setCallback(ProteusLayoutInflater.Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setImageLoader(ProteusLayoutInflater.ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder setLayoutManager(LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder setStyleManager(StyleManager styleManager) {
            this.styleManager = styleManager;
            return this;
        }

        public ProteusContext build() {
            return new ProteusContext(this);
        }
    }
}
