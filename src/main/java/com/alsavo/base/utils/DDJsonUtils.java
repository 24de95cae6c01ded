package com.alsavo.base.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers on Gson.
 */
public class DDJsonUtils {

    /**
     * Gson is thread-safe, so one instance is shared.
     */
    private static final Gson GSON = new Gson();

    /** Parses one object; null when the text is not such an object. */
    public static <T> T parseBean(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // Malformed JSON or JSON of the wrong shape gives null, and so does the text "null".
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /** Parses a JSON array into a list; empty when the text is not an array. */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (json == null || json.length() == 0) {
            return list;
        }
        try {
            // One bad element empties the whole list, so callers get all the elements or none.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(GSON.fromJson(element, clazz));
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The value under the key as text; "" when absent. */
    public static String parseJsonBykey(JSONObject object, String key) {
        if (object == null) {
            return "";
        }
        // Non-string values come back as their text.
        return object.optString(key);
    }
}
