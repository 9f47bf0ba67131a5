package com.nortevex.android.utils;

public class MD5Tools {

    /**
     * Lower-case hex MD5 of str, used to sign requests.
     */
    public static String EncoderByMd5(String str) {
        return MD5.encode(str);
    }
}
