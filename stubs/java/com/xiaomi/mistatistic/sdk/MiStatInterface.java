// Stand-in for the Xiaomi statistics SDK (MiStatInterface): logs each call instead of reporting it.
package com.xiaomi.mistatistic.sdk;

import android.app.Activity;
import android.util.Log;

public class MiStatInterface {
    private static final String TAG = "MiStatInterface";

    public static void recordPageStart(Activity activity, String page) {
        Log.i(TAG, "recordPageStart " + page);
    }

    public static void recordPageEnd() {
        Log.i(TAG, "recordPageEnd");
    }
}
