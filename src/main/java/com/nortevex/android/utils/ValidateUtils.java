package com.nortevex.android.utils;

public class ValidateUtils {

    /**
     * True for null or blank text.
     */
    public static boolean isNullStr(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True when the text is one or more digits 0-9.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
