// Stand-in for the Appsee SDK (com.appsee.Appsee): screens and events are recorded in memory, in order
// (package-private lists, readable from a test in this package).
package com.appsee;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Appsee {
    static String sApiKey;
    static final List<String> sScreens = new ArrayList<>();
    static final List<Map.Entry<String, Map<String, Object>>> sEvents = new ArrayList<>();

    public static synchronized void start(String apiKey) {
        sApiKey = apiKey;
    }

    public static synchronized void startScreen(String screenName) {
        sScreens.add(screenName);
    }

    public static synchronized void addEvent(String eventName, Map<String, Object> properties) {
        sEvents.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(eventName, new HashMap<>(properties)));
    }
}
