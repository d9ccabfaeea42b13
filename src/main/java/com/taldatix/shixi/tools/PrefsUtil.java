package com.taldatix.shixi.tools;

import android.content.SharedPreferences;

import com.google.gson.Gson;


/**
 * Stores values of the filter caches in their SharedPreferences. Every method does nothing
 * (or returns null) when prefs is null, since a cache may be used before it is inited.
 */
public class PrefsUtil {

    /**
     * Stores the value as Gson JSON; the caches read it back with getString and Gson.
     */
    public static void saveJson(SharedPreferences prefs, String key, Object value) {
        if (prefs == null) return;
        prefs.edit().putString(key, new Gson().toJson(value)).commit();
    }

    /**
     * A String is stored as it is, so it can be read with getString. Any other value is stored as
     * its class name and its Gson JSON on the next line, to be read back with readValue.
     */
    public static void putValue(SharedPreferences prefs, String key, Object value) {
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, value.getClass().getName() + "\n" + new Gson().toJson(value));
        }
        editor.commit();
    }

    /**
     * Returns the object stored by putValue, or null when there is none or it cannot be read.
     */
    public static Object readValue(SharedPreferences prefs, String key) {
        if (prefs == null) return null;
        String stored = prefs.getString(key, null);
        if (stored == null || stored.indexOf('\n') < 0) return null;
        try {
            int split = stored.indexOf('\n');
            Class<?> type = Class.forName(stored.substring(0, split));
            return new Gson().fromJson(stored.substring(split + 1), type);
        } catch (Exception e) {
            return null;
        }
    }
}
