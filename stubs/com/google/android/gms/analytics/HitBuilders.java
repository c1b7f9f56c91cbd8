// Stand-in for Google Analytics' HitBuilders: builds the parameter map of a hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Only category, action, label and value can be set here; the library's builders also take custom
 * dimensions, metrics and more.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mParams.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
