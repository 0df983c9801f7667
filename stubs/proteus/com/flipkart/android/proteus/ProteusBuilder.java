/* Small stand-in for Flipkart Proteus (JSON layouts to Android Views): collects view type parsers (the standard Android
 * views, then modules and parsers; a later type of the same name wins) and builds Proteus. */
package com.flipkart.android.proteus;

import com.flipkart.android.proteus.parser.StandardViews;

import java.util.HashMap;
import java.util.Map;

public class ProteusBuilder {
    private final Map<String, ViewTypeParser<?>> parsers = new HashMap<>();

    public ProteusBuilder() {
        register(new StandardViews());
    }

    public ProteusBuilder register(Module module) {
        module.registerWith(this);
        return this;
    }

    public ProteusBuilder register(ViewTypeParser<?> parser) {
        parser.prepare();
        parsers.put(parser.getType(), parser);
        return this;
    }

    public Proteus build() {
        return new Proteus(new HashMap<>(parsers));
    }

    public interface Module {
        void registerWith(ProteusBuilder builder);
    }
}
