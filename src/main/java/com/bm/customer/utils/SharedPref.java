/*
 * Reads and writes string settings in one private preferences file named after the app package, so
 * all callers share the same keys.
 */
package com.bm.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    /**
     * commit writes to storage before returning, so the calling thread waits for the write.
     */
    public static void SetValueInSharedPreference(Context context, String constant, String value) {

        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(constant, value);
        editor.commit();
    }


    /**
     * Returns "ND" for a key that was never stored or was removed, so callers test for that text,
     * not null.
     */
    public static String getValueFromSharedPreference(Context context, String constant) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return settings.getString(constant, "ND");
    }

    public static void removeValueFromSharedPreference(Context context, String constant) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        settings.edit().remove(constant).commit();
    }

    /**
     * Clears every key in the shared file, not only those set by one caller.
     */
    public static void removeAllValueFromSharedPreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }
}
