/*
 * Small map helpers: an emptiness check that tolerates null, a builder for a one-entry mutable
 * HashMap, and conversion to JSON text through fastjson.
 */
package com.seltetix.msre.common.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Maps {

    public static boolean isEmpty(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }

    /**
     * A mutable map holding one entry.
     */
    public static Map<String, Object> simpleMap(String key, Object value) {
        // Returned as a HashMap so callers can keep adding entries, as the tests do with put.
        Map<String, Object> map = new HashMap<>(16, 0.75f);
        map.put(key, value);
        return map;
    }

    public static String mapToString(Map<String, Object> map) {
        return JSONObject.toJSONString(map);
    }
}
