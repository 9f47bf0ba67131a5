package com.nortevex.android.utils;

public class DateUtils {

    /**
     * The current time in milliseconds.
     */
    public static long getCurrTime() {
        return System.currentTimeMillis();
    }
}
