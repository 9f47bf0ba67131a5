package com.norveto.pengyun_domybox.utils;

/**
 * Null and empty checks for any value.
 */
public class ValidateUtils {

    /**
     * True for null, and for a String or other text that is empty or blank.
     */
    public static boolean isNullStr(Object obj) {
        return obj == null || obj instanceof CharSequence
                && com.nortevex.android.utils.ValidateUtils.isNullStr(obj.toString());
    }

    public static boolean isNumeric(String str) {
        return com.nortevex.android.utils.ValidateUtils.isNumeric(str);
    }
}
