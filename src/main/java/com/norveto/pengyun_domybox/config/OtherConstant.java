package com.norveto.pengyun_domybox.config;

/**
 * App-wide state shared between screens.
 */
public class OtherConstant {

    public static String versionName;
    public static boolean isRun = false;
    public static String mRandom = null;
    public static boolean isStartPlay = false;
    public static String lastUniqueId = "";
    // play-log interval in ms; replaced by the server's record_space_time
    public static int record_space_time = 60 * 1000;
    public static int refreshRecommend = 0;
}
