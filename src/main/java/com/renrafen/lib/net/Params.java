package com.renrafen.lib.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, sent as the query in the order they were set.
 */
public class Params {
    /**
     * Package-private so NetManager reads it directly. Insertion order is query order, and setting
     * a key again keeps its first position.
     */
    final Map<String, String> map = new LinkedHashMap<>();

    private Params() {
    }

    public static Params create() {
        return new Params();
    }

    public static Params create(Map<String, String> map) {
        Params params = new Params();
        // A null map gives empty params.
        if (map != null) {
            params.map.putAll(map);
        }
        return params;
    }

    public Params set(String key, String value) {
        map.put(key, value);
        return this;
    }
}
