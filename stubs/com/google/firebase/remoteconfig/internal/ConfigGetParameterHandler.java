// Stand-in for Firebase Remote Config's value lookup: the activated and the default values by key.
package com.google.firebase.remoteconfig.internal;

import java.util.HashMap;
import java.util.Map;

public class ConfigGetParameterHandler {
    public final Map<String, String> activatedConfigsCache = new HashMap<>();
    public final Map<String, String> defaultConfigsCache = new HashMap<>();

    // The value under key, or null when the cache has none
    public static String getStringFromCache(Map<String, String> cache, String key) {
        return cache.get(key);
    }
}
