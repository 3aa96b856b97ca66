package com.dortevik.chat.webservices.retrofit;

import java.util.HashMap;

/** Pairs request parameter names with their values, index by index. */
public class CreateHashMap {
    public static HashMap<String, String> createHashMap(String[] paramKeys, String[] paramValues) {
        HashMap<String, String> map = new HashMap<>();
        if (paramKeys == null || paramValues == null) {
            return map;
        }
        for (int i = 0; i < paramKeys.length && i < paramValues.length; i++) {
            map.put(paramKeys[i], paramValues[i] == null ? "" : paramValues[i]);
        }
        return map;
    }
}
