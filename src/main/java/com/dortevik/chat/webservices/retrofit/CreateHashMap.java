/*
 * Builds the maps that the APIService FieldMap and PartMap calls take by pairing two parallel
 * arrays index by index. A null array gives an empty map.
 */
package com.dortevik.chat.webservices.retrofit;

import java.util.HashMap;

import okhttp3.RequestBody;

/** Pairs request parameter names with their values, index by index (form fields or multipart parts). */
public class CreateHashMap {
    public static HashMap<String, String> createHashMap(String[] paramKeys, String[] paramValues) {
        HashMap<String, String> map = new HashMap<>();
        if (paramKeys == null || paramValues == null) {
            return map;
        }
        // Pairing stops at the shorter array. For example, keys [a, b, c] with values ["1", null]
        // gives {a=1, b=""}. A repeated key keeps its last value.
        for (int i = 0; i < paramKeys.length && i < paramValues.length; i++) {
            map.put(paramKeys[i], paramValues[i] == null ? "" : paramValues[i]);
        }
        return map;
    }

    public static HashMap<String, RequestBody> createMultiPartHashMap(String[] paramKeys, RequestBody[] paramValues) {
        HashMap<String, RequestBody> map = new HashMap<>();
        if (paramKeys == null || paramValues == null) {
            return map;
        }
        for (int i = 0; i < paramKeys.length && i < paramValues.length; i++) {
            // Unlike the form map, null keys or values are dropped here instead of being sent
            // empty.
            if (paramKeys[i] != null && paramValues[i] != null) {
                map.put(paramKeys[i], paramValues[i]);
            }
        }
        return map;
    }
}
