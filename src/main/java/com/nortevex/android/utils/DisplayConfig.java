/*
 * Reads the width and height in pixels of an Activity's default display once, at construction,
 * into a DisplayMetrics. The getters then return that snapshot and do not follow later rotation or
 * resizing.
 */
package com.nortevex.android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size of an Activity's display, in pixels.
 */
public class DisplayConfig {

    private final DisplayMetrics dm = new DisplayMetrics();

    private DisplayConfig(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    public static DisplayConfig onCreate(Activity activity) {
        return new DisplayConfig(activity);
    }

    public int getDisplayW() {
        return dm.widthPixels;
    }

    public int getDisplayH() {
        return dm.heightPixels;
    }
}
