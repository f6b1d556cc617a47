/*
 * Saves and reads string values by key, all in one private preferences file that every caller
 * shares.
 */
package com.fentebex.util.store;

import android.content.Context;

/**
 * 简单的键值存储
 */
public class SharedPreferencesUtils {

    private static final String NAME = "fentebex";

    public static void saveValue(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getValue right after this already sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The saved value, or "" for a key that was never saved.
     */
    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
