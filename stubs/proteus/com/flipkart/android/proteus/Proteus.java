/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): the registered view types; hands out contexts that
 * inflate layouts with them. */
package com.flipkart.android.proteus;

import android.content.Context;

import java.util.Map;

public class Proteus {
    private final Map<String, ViewTypeParser<?>> parsers;

    Proteus(Map<String, ViewTypeParser<?>> parsers) {
        this.parsers = parsers;
    }

    public ProteusContext.Builder createContextBuilder(Context base) {
        return new ProteusContext.Builder(base, this);
    }

    /** The parser of a type, or null when no parser has that type (or type is null). */
    public ViewTypeParser<?> getParser(String type) {
        return type == null ? null : parsers.get(type);
    }
}
