/*
 * Wraps an org.json JSONObject and reads its fields without throwing. Each getter catches the
 * error, prints it and returns a fallback value. Callers can only tell a missing field from a real
 * value by that fallback, which differs from getter to getter.
 */
package com.norreza.kubeijie.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {
    private JSONObject json;

    public JsonWrapper(JSONObject json) {
        this.json = json;
    }

    /**
     * Looks for text under msg.r first and falls back to a plain string msg; if neither exists,
     * the result is the empty string.
     */
    public static String getMessage(JSONObject json) {
        String message = "";
        try {
            message = json.getJSONObject("msg").getString("r");
        } catch (Exception e) {
            try {
                message = json.getString("msg");
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return message;
    }

    public int getInt(String fieldName) {
        // Integer.MIN_VALUE marks a missing or non-numeric field. Reading through getString lets
        // both 12 and "12" parse.
        int result = Integer.MIN_VALUE;

        try {
            result = Integer.valueOf(json.getString(fieldName));

        } catch (Exception e) {
            System.out.println("WKJsonObject getInt=" + e.toString());
        }

        return result;
    }

    public int getIntWithDefault(String fieldName, int defaultValue) {
        try {
            return Integer.valueOf(json.getString(fieldName));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("WKJsonObject getInt=" + e.toString());
            return defaultValue;
        }
    }

    public long getLong(String fieldName) {
        long result = 0L;
        try {
            result = json.getLong(fieldName);
        } catch (JSONException e) {
            System.out.println("WKJsonObject getLong=" + e.toString());
        }

        return result;
    }

    public String getString2(String fieldName) {
        String result = "";
        try {
            result = json.getString(fieldName);
            // A JSON null comes back from getString as the text null, which is turned into the
            // empty string here.
            if (result.equals("null")) {
                result = "";
            }
        } catch (Exception e) {
            System.out.println("WKJsonObject getString=" + e.toString());
        }

        return result;
    }

    public JSONArray getJsonArray(String fieldName) {
        // Stays null when the field is missing or is not an array.
        JSONArray result = null;
        try {
            result = json.getJSONArray(fieldName);
        } catch (JSONException e) {
        }

        return result;
    }

    // The names most screens call the two readers above by.
    public String getString(String fieldName) { return getString2(fieldName); }
    public JSONArray getJSONArray(String fieldName) { return getJsonArray(fieldName); }
}
