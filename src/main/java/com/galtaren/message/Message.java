package com.galtaren.message;

import java.util.HashMap;
import java.util.Map;

/**
 * A message with a map of named values.
 */
public class Message {
    /**
     * Returned as is, not copied. Callers add their values through getMap.
     */
    private final Map<String, Object> map = new HashMap<String, Object>();

    public Map<String, Object> getMap() {
        return map;
    }
}
