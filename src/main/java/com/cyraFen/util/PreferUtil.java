/*
 * Stores and reads single string or int values in the pre_file_name preferences file, separate
 * from the file NotifyHelper uses.
 */
package com.cyraFen.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferUtil {
    private static final String PRE_FILE_NAME = "pre_file_name";
    public static void savaPrefer(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PRE_FILE_NAME,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,value);
        // commit writes synchronously, so the value is on disk when the method returns.
        editor.commit();

    }

    public static void savaPrefer(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(PRE_FILE_NAME,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    /**
     * Returns defValue when the key is absent; reading a key saved with the other type throws
     * ClassCastException.
     */
    public static String getPrefer(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(PRE_FILE_NAME,context.MODE_PRIVATE);
        return sp.getString(key,defValue);
    }

    public static int getPrefer(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(PRE_FILE_NAME,context.MODE_PRIVATE);
        return sp.getInt(key,defValue);
    }
}
