/*
 * Holds app-wide constants (shared-data keys, asset and storage paths, millisecond delays,
 * screen-size strings and file-extension groups) plus the step that seeds shared data from the
 * bundled config.properties. initHost hands off to setData, which gets the asset map through
 * PropertiesUtil.getProperties and walks each entry. It keeps only entries whose key is one of the
 * PARAM names and whose value is not empty. Numeric values are saved with SharedData.addInt and
 * all others with SharedData.addString under the same key, so readers must ask for the matching
 * type.
 */
package com.nortevex.android.utils;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * All members are static; the non-final ones such as SDCARD_DEFAULT, ROM_CLEAR_SIZE and dpis are
 * shared by every caller in the process and can be reassigned by any of them.
 */
public class ConfigUtils {

    public final static String NET_TYPE = "netType";

    /**
     * A Uri built from this scheme and a package name reads package:<name>.
     */
    public final static String SCHEME = "package";
    // 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
    public final static String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    // 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
    public final static String APP_PKG_NAME_22 = "pkg";
    // InstalledAppDetails所在包名
    public final static String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    // InstalledAppDetails类名
    public final static String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

    public static final int MARGIN_5 = 5;

    public static final int MARGIN_10 = 10;

    public static final int WEB_VIEW_SIZE_VALUE = 16;

    public final static String SHARED_DATA_NAME = "jsd_share_xml";

    public final static String JSD_FILENAME_LOG = "jsd_log";
    public final static String JSD_DEFAULT_CACHE_FOLD = "/android/";
    public final static String JSD_DB_NAME = "jiangshide";

    /**
     * Delays in milliseconds: second_N equals N * 1000, so second_3 is 3000 ms.
     */
    public final static long second_1 = 1000;
    public final static long second_2 = 2000;
    public final static long second_3 = 3000;
    public final static long second_4 = 4000;
    public final static long second_5 = 5000;
    public final static long second_6 = 6000;
    public final static long second_7 = 7000;
    public final static long second_8 = 8000;
    public final static long second_9 = 9000;
    public final static long second_10 = 10000;

    /**
     * 屏幕的密度
     */
    public final static String DEVICES_DPI = "device_dpi";

    public final static String REQUEST_PARAM = "requestParam";

    public final static String MODULE_ID = "module_id";

    public final static String USER_ID = "user_id";

    public final static String REMARK = "remark";
    /**
     * 资源ID
     */
    public final static String RESOURCE_ID = "resource_id";

    /**
     * Whitelist used by setData: only properties whose key exactly matches one of these nineteen
     * names are copied into shared data. The names repeat the single constants below in the same
     * order, so a new key wanted in both forms has to be added in both places.
     */
    public final static String[] PARAM = {"socket_host", "socket_port1", "socket_port2",
            "http_host1", "http_port1", "http_host2", "http_port2", "http_host3", "http_port3",
            "http_host4", "http_port4", "http_apply", "http_notice", "http_host_pic",
            "http_host_pic_port", "http_host_proxy", "http_port_proxy", "down_host", "isDebug"};

    /**
     * Each key below is also in PARAM; whether setData stores it as an int or a String depends on
     * the value found in config.properties, not on the key.
     */
    public final static String SOCKET_HOST = "socket_host";

    public final static String SOCKET_PORT1 = "socket_port1";
    public final static String SOCKET_PORT2 = "socket_port2";

    public final static String HTTP_HOST1 = "http_host1";
    public final static String HTTP_PORT1 = "http_port1";
    public final static String HTTP_HOST2 = "http_host2";
    public final static String HTTP_PORT2 = "http_port2";
    public final static String HTTP_HOST3 = "http_host3";
    public final static String HTTP_PORT3 = "http_port3";
    public final static String HTTP_HOST4 = "http_host4";
    public final static String HTTP_PORT4 = "http_port4";
    public final static String HTTP_APPLY = "http_apply";
    public final static String HTTP_NOTICE = "http_notice";
    public final static String HTTP_HOST_PIC = "http_host_pic";
    public final static String HTTP_HOST_PIC_PORT = "http_host_pic_port";
    public final static String HTTP_HOST_PROXY = "http_host_proxy";
    public final static String HTTP_PORT_PROXY = "http_port_proxy";

    public final static String DOWN_HOST = "down_host";
    public final static String IS_DEBUG = "isDebug";

    /**
     * Compile-time constant, separate from the IS_DEBUG key that setData may store from
     * config.properties; changing one does not change the other.
     */
    public final static boolean ISDEBUG = true;

    /**
     * Resolutions as width*height text; most list the longer side first, but some, such as
     * "552*1024" and "1080*1920", list the shorter side first, so any comparison with a real
     * screen size must use the same order as the entry.
     */
    public static String[] dpis = { "320*240",
            "480*320",
            "720*480",
            "800*480",
            "850*480",
            "854*480",
            "964*480",
            "888*540",
            "800*600",
            "894*540",
            "960*540",
            "552*1024",
            "976*600",
            "960*640",
            "1024*600",
            "600*1024",
            "1184*720",
            "1184*768",
            "1280*720",
            "752*1280",
            "1216*800",
            "1232*800",
            "1776*1080",
            "1080*1920",
            "1920*1080",
            "1128*1920",
            "1848*1200",
            "1440*2048",
            "2560*1600" };

    /**
     * Both paths begin and end with '/', as does JSD_DEFAULT_CACHE_FOLD.
     */
    public final static String FILE_PATH_IMG = "/jsd/imags/";
    public final static String FILE_PATH_LOG = "/jsd/logs/";

    /**
     * The Tab indicator
     */
    public static final String[] TAB = { "tabA", "tabB", "tabC", "tabD", "tabE" };
    /**
     * *.apk installed
     */
    public static final String[] FORMAT_INSTALL = { ".apk" };
    /**
     * document
     */
    public static final String[] FORMAT_READ = { ".txt", ".exe", ".chm", ".hlp", ".pdf", ".wdl",
            ".swb", ".lit", ".ebx", ".rb", ".ebk", ".ceb", ".caj", ".pdg", ".nlc" };
    /**
     * view picture
     */
    public static final String[] FORMAT_PIC = {
            ".jpg",
            ".jpeg",
            ".gif",
            ".png",
            ".bmp",
            ".wbmp",
            ".tiff",
            ".dxf",
            ".pict" };
    /**
     * play audio
     */
    public static final String[] FORMAT_AUDIO = { ".mp3", ".m3u", ".wav", ".mid", ".midi" };
    /**
     * play-video base format
     */
    public static final String[] FORMAT_VIDEO_BASE = { ".3GP", ".3GPP", ".mp4", ".3gp", ".3gpp" };
    /**
     * play-video
     */
    public static final String[] FORMAT_VIDEO = { ".mod", ".mts", ".tod", ".ts", ".m2ts", ".f4v",
            ".avi", ".rmvb", ".rm", ".mpg", ".wmv", ".mp4", ".mkv", ".flv", ".mov", ".3gp", ".vob",
            ".3gpp", ".asf", ".mpeg", ".dat", ".cmf", ".mp2", ".pbm" };
    /**
     * office
     */
    public static final String[] FORMAT_OFFICE = { ".doc", ".docx", ".xls", ".xlsx", ".ppt",
            ".pptx", ".pdf" };

    /**
     * all format
     */
    public final static String[] FORMAT_ALL = { ".apk", ".txt", ".pdf", ".jpg", ".jpeg", ".gif",
            ".png", ".bmp", ".wbmp", ".tiff", ".dxf", ".pict", ".mp3", ".m3u", ".wav", ".mid",
            ".midi", ".mod", ".mts", ".tod", ".ts", ".m2ts", ".f4v", ".avi", ".rmvb", ".rm",
            ".mpg", ".wmv", ".mp4", ".mkv", ".flv", ".mov", ".3gp", ".vob", ".3gpp", ".asf",
            ".mpeg", ".dat", ".cmf", ".mp2", ".pbm", ".doc", ".docx", ".xls", ".xlsx" };

    /**
     * format
     */
    public static final String[][] FORMAT = { FORMAT_INSTALL, FORMAT_READ, FORMAT_PIC, FORMAT_AUDIO,
            FORMAT_VIDEO };

    public final static String HOST_IS_PIC = "hostIsPic";

    /**
     * 临时sdcard路径
     */
    public static String SDCARD_DEFAULT = "/mnt/sdcard/";
    /**
     * sd卡默认目录
     */
    public static String SD_DEFAULT_ROOT = "jsd";
    /**
     * 默认文件夹
     */
    public static String SD_DEFAULT_FOLED = "jsd";

    /**
     * 机身存储空间清理大小
     */
    public static int ROM_CLEAR_SIZE = 10;

    public static String CACHE_FILE = "cache";

    public static String CACHE_DB = "database";

    /**
     * Asset file name opened by PropertiesUtil.getProperties through the asset manager, so it is
     * looked up inside the app's assets.
     */
    public final static String PROPERTIES = "config.properties";

    /**
     * Linux procfs file that lists system memory counters as text lines.
     */
    public final static String FILE_MEMEORY_INFO = "/proc/meminfo";

    public static final String VERSION = "version";

    /**
     * Charset name in the form accepted by the Java charset APIs.
     */
    public static final String STR_CODE = "UTF-8";

    public final static String FLAG = "flag";

    public final static String USED_TRAFFIC = "used_traffic";
    /**
     * 初始化host
     * 
     * @param act
     */
    public static void initHost(Context act) {
        // Only setData runs here; the Context must be able to reach both the app's assets and its
        // shared data.
        setData(act);
    }

    /**
     * Copies the known PARAM entries of config.properties into the shared data.
     */
    private static void setData(Context act) {
        // getProperties builds a new HashMap from property name to String value read from the
        // asset.
        Set<Map.Entry<String, Object>> set = PropertiesUtil.getProperties(act)
                .entrySet();
        Iterator<Map.Entry<String, Object>> it = set.iterator();

        while (it.hasNext()) {
            // A HashMap entry prints as key=value, so the text is split again below to recover
            // both halves; a key that itself contains '=' would not match any PARAM name.
            String entryText = it.next().toString();
            // Every entry is compared with every PARAM name; keys that match none are skipped, and
            // since the names are distinct an entry is stored at most once.
            for (int i = 0; i < PARAM.length; i++) {
                // Split with limit -1 keeps a trailing empty value, so "http_host1=" gives
                // ["http_host1", ""] and not a one-element array. A value may itself contain '='.
                if (entryText.split("=")[0].equals(PARAM[i])
                        && !ValidateUtils.isNullStr(entryText.split("=", -1)[1])) {
                    // Trace: "http_port1=8080" gives the value "8080", which is numeric and stored
                    // as the int 8080, while "http_host1=abc" is stored as the String "abc".
                    if(ValidateUtils.isNumeric(entryText.split("=", 2)[1])){
                        SharedData.addInt(act, PARAM[i],
                                Integer.parseInt(entryText.split("=", 2)[1]));
                    }else{
                        // Everything after the first '=' is stored, so "a=b=c" saves "b=c" under
                        // key "a".
                        SharedData.addString(act, PARAM[i], entryText.split("=", 2)[1]);
                    }
                }
            }
        }
    }
}
