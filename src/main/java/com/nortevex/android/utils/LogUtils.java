package com.nortevex.android.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    /**
     * Logs msg as an error when isShow is true.
     */
    public static void e(String msg, boolean isShow) {
        if (isShow) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable tr, boolean isShow) {
        if (isShow) {
            Log.e(TAG, msg, tr);
        }
    }
}
