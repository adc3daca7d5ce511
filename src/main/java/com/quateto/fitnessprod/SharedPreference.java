package com.quateto.fitnessprod;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored strings: login flags, profile, goals and metric preferences, in one private
 * preferences file.
 */
public class SharedPreference {

    private static final String PREFS_NAME = "FitnessPreferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or null when the key was never set.
     */
    public static String getStringPreference(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void setStringPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void clearSinglePreference(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
