package com.dravavio.tool.json;

import org.json.JSONObject;

/** Turns maps, collections, arrays, strings, numbers and booleans into JSON text. */
public final class JsonConverter {

    private JsonConverter() {
    }

    public static String toJson(Object object) {
        Object json = object instanceof CharSequence || object instanceof Character ? object.toString() : JSONObject.wrap(object);
        // wrap gives back plain strings for java.* objects and null for types it doesn't know: both go out quoted.
        if (json == null || json instanceof String) {
            return JSONObject.quote(json == null ? String.valueOf(object) : (String) json);
        }
        return json.toString();
    }
}
