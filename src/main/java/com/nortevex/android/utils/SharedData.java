/*
 * Reads and writes values in one private SharedPreferences file named by
 * ConfigUtils.SHARED_DATA_NAME, and each helper opens it again through sp(context).
 */
package com.nortevex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the SharedPreferences file ConfigUtils.SHARED_DATA_NAME.
 */
public class SharedData {

    public static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(ConfigUtils.SHARED_DATA_NAME, Context.MODE_PRIVATE);
    }

    public static void addInt(Context context, String key, int value) {
        // commit() writes to storage synchronously before it returns, so a caller on the main
        // thread waits until the write has finished.
        sp(context).edit().putInt(key, value).commit();
    }

    public static void addString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }
}
