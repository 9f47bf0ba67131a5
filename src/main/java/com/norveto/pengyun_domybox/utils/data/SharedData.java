package com.norveto.pengyun_domybox.utils.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings and account data.
 */
public class SharedData {

    private static SharedPreferences sp(Context context) {
        return com.nortevex.android.utils.SharedData.sp(context);
    }

    /**
     * Returns "" for a key never saved.
     */
    public static String readString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void addString(Context context, String key, String value) {
        com.nortevex.android.utils.SharedData.addString(context, key, value);
    }

    public static boolean readBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void addBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static void delValue(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }
}
