/*
 * Turns JSON response strings into HashMap results keyed by field name. org.json reads envelope
 * fields such as code and msg, and Gson (directly or through JsonUtils) binds the data payload to
 * bean classes. Every parser builds a fresh map, so the only shared state is the log tag. The
 * parsers wrapped in try/catch report a failure by posting the raw response and stack text through
 * NetRequest and Log.e, then return whatever the map held when the exception hit, so callers must
 * tolerate missing keys.
 */
package com.norveto.pengyun_domybox.utils.parse;

import android.util.Log;

import com.google.gson.Gson;
import com.norveto.pengyun_domybox.bean.HomeVideoBean;
import com.norveto.pengyun_domybox.bean.QrCodeBean;
import com.norveto.pengyun_domybox.bean.RecommendBean;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.net.NetRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DataParse {

    private static final String TAG = "DataParse";
    /**
     * Reads code and msg as strings, cnt as an int, and data as a list of className via
     * JsonUtils.toList. On Android, getString returns an array's JSON text, so data such as
     * [{...},{...}] is re-parsed by Gson. data is stored as null when it is absent, empty or
     * className is null. A non-numeric cnt such as "abc" throws before data is put, so the map
     * then holds only code and msg.
     */
    public static Map<String, Object> getJsonList(String result, Class<?> className) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.has("code")) {
                String code = jo.getString("code");
                if (!ValidateUtils.isNullStr(code)) {
                    map.put("code",  code);
                }
            }
            if (jo.has("msg")) {
                String msg = jo.getString("msg");
                if (!ValidateUtils.isNullStr(msg)) {
                    map.put("msg", msg);
                }
            }
            if (jo.has("cnt")){
                map.put("cnt", jo.getInt("cnt"));
            }
            List<?> parsedData = null;
            if (jo.has("data")) {
                String data = jo.getString("data");

                if (data != null && !"".equals(data) && className != null) {
                    parsedData = JsonUtils.toList(data, className);
                }
            }
            map.put("data", parsedData);
        } catch (Exception e) {
            // Builds the report from a fixed prefix, the raw response and MyUtils' text form of
            // the throwable, then posts it via NetRequest.okhttpLogPost and writes it to logcat;
            // the partly filled map is still returned below.
            StringBuilder error = new StringBuilder("响应数据"+result);
            error.append(MyUtils.getInstance().throwable2String(e));
            NetRequest.okhttpLogPost(null, "http://logs.example//logging?apikey=YOUR_API_KEY",  error.toString(), -1);
            Log.e(TAG, error.toString());
        }
        return map;
    }
    /**
     * Same envelope handling as getJsonList, plus version, count, total_count and primary_index.
     * count and total_count fall back to 0 when ValidateUtils.isNullStr accepts their text;
     * otherwise getInt parses them, so "count":"12" becomes the Integer 12. primary_index has no
     * fallback, and any non-numeric value sends control to the catch before data is stored.
     */
    public static Map<String, Object> getJsonNewList(String result, Class<?> className) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.has("version")) {
                String version = jo.getString("version");
                if (!ValidateUtils.isNullStr(version)) {
                    map.put("version", version);
                }
            }
            if (jo.has("code")) {
                String code = jo.getString("code");
                if (!ValidateUtils.isNullStr(code)) {
                    map.put("code",  code);
                }
            }
            if (jo.has("msg")) {
                String msg = jo.getString("msg");
                if (!ValidateUtils.isNullStr(msg)) {
                    map.put("msg", msg);
                }
            }
            if (jo.has("count")) {
                String countStr = jo.getString("count");
                if (ValidateUtils.isNullStr(countStr)){
                    map.put("count",  0);
                }else {
                    map.put("count", jo.getInt("count"));
                }

            }
            if (jo.has("total_count")){
                String totalCountStr = jo.getString("total_count");
                if (ValidateUtils.isNullStr(totalCountStr)){
                    map.put("total_count", 0);
                }else {
                    map.put("total_count", jo.getInt("total_count"));
                }

            }
            if (jo.has("primary_index")){
                map.put("primary_index", jo.getInt("primary_index"));
            }
            List<?> parsedData = null;
            if (jo.has("data")) {
                String data = jo.getString("data");
                if (data != null && !"".equals(data) && className != null) {
                    parsedData = JsonUtils.toList(data, className);
                }
            }
            map.put("data", parsedData);
        } catch (Exception e) {
            StringBuilder error = new StringBuilder("响应数据"+result);
            error.append(MyUtils.getInstance().throwable2String(e));
            NetRequest.okhttpLogPost(null, "http://logs.example//logging?apikey=YOUR_API_KEY",  error.toString(), -1);
            Log.e(TAG, error.toString());
        }
        return map;
    }
    /**
     * Like getJsonList, but binds data to a single className instance with a fresh Gson, so the
     * payload is expected to be one JSON object such as {"id":1} rather than a list.
     */
    public static Map<String, Object> getJsonNoList(String result, Class<?> className) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jo = new JSONObject(result);
            if (jo == null) {
                NetRequest.okhttpLogPost(null, "http://logs.example//logging?apikey=YOUR_API_KEY",  result, -1);
                map = null;
            } else {
                if (jo.has("code")) {
                    String code = jo.getString("code");
                    if (!ValidateUtils.isNullStr(code)) {
                        map.put("code",  code);
                    }
                }
                if (jo.has("msg")) {
                    String msg = jo.getString("msg");
                    if (!ValidateUtils.isNullStr(msg)) {
                        map.put("msg", msg);
                    }
                }
                if (jo.has("cnt")){
                    map.put("cnt", jo.getInt("cnt"));
                }
                Object parsedData = null;
                if (jo.has("data")) {
                    String data = jo.getString("data");
                    if (data != null && !data.equals("") && className != null) {
                        parsedData = new Gson().fromJson(data, className);
                    }
                }
                map.put("data", parsedData);
            }
        } catch (Exception e) {
            StringBuilder error = new StringBuilder("响应数据"+result);
            error.append(MyUtils.getInstance().throwable2String(e));
            NetRequest.okhttpLogPost(null, "http://logs.example//logging?apikey=YOUR_API_KEY",  error.toString(), -1);
            Log.e(TAG, error.toString());
        }
        return map;
    }

    /**
     * Pulls named string fields out of the data object without a bean class. With keys "a","b" and
     * data {"a":"1","b":"2"}, data becomes {a=1, b=2}; with only "a", it becomes "1". A named key
     * missing from data makes getString throw, so the catch runs and data is left out entirely.
     * Calling with no keys fails the same way at key[0].
     */
    public static Map<String, Object> getJsonNoClass(String result, String... key) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.has("code")) {
                String code = jo.getString("code");
                if (code != null && !code.equals("")) {
                    map.put("code", code);
                }
            }
            if (jo.has("msg")) {
                String msg = jo.getString("msg");
                if (msg != null && !msg.equals("")) {
                    map.put("msg", msg);
                }
            }
            if (jo.has("cnt")){
                map.put("cnt", jo.getInt("cnt"));
            }
            Object parsedData = null;
            if (jo.has("data")) {
                String data = jo.getString("data");
                if (data != null && !data.equals("") && key != null && !key.equals("")) {
                    JSONObject jsonObject = new JSONObject(data);
                    int len = key.length;
                    // several keys yield a map, a single key yields its value
                    if (len > 1) {
                        Map<String, String> maps = new HashMap<String, String>();
                        for (int i = 0; i < len; i++) {
                            maps.put(key[i], jsonObject.getString(key[i]));
                        }
                        parsedData = maps;
                    } else {
                        parsedData = jsonObject.getString(key[0]);
                    }
                }
            }
            map.put("data", parsedData);
        } catch (Exception e) {
            StringBuilder error = new StringBuilder("响应数据"+result);
            error.append(MyUtils.getInstance().throwable2String(e));
            NetRequest.okhttpLogPost(null, "http://logs.example//logging?apikey=YOUR_API_KEY", error.toString(), -1);
            Log.e(TAG, error.toString());
        }
        return map;
    }


    /**
     * Binds the whole response to clz with Gson, not just an envelope's data field; an empty
     * response or a null clz gives data null. There is no catch here, so malformed JSON throws to
     * the caller instead of being logged.
     */
    public static Map<String, Object> getZXingParse(String responseJson, Class<?> clz) {
        Map<String, Object> map = new HashMap<String, Object>();
        Object obj = null;
        if (!ValidateUtils.isNullStr(responseJson) && clz != null) obj = new Gson().fromJson(responseJson, clz);
        map.put("data", obj);
        return map;
    }


    /**
     * Returns an empty map for null, empty, {} or [] input without logging. All three keys are
     * read before any is stored, so if MsgKey, liveIdPlayKey or liveTestIdKey is absent, getString
     * throws and the map comes back empty after the failure is logged.
     */
    public static Map<String, Object> getMqttParse(String info) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (info == null || "{}".equals(info) || "[]".equals(info) || "".equals(info))
            return map;
        try {
            JSONObject jsonObj = new JSONObject(info);
            String msgKey = jsonObj.getString("MsgKey");
            String liveIdPlayKey = jsonObj.getString("liveIdPlayKey");
            String liveTestIdKey = jsonObj.getString("liveTestIdKey");
            map.put("MsgKey", msgKey);
            map.put("liveIdPlayKey", liveIdPlayKey);
            map.put("liveTestIdKey", liveTestIdKey);
        } catch (Exception e) {
            StringBuilder error = new StringBuilder("响应数据"+info);
            error.append(MyUtils.getInstance().throwable2String(e));
            NetRequest.okhttpLogPost(null, "http://logs.example//logging?apikey=YOUR_API_KEY",  error.toString(), -1);
            Log.e(TAG, error.toString());
        }
        return map;
    }

    /**
     * Copies code, orderId and chargingDuration under their own names but stores the message field
     * under msg, the key the other parsers use. appendAttr is parsed as a JSON object whether it
     * arrives as a nested object or as a string, and only its purchaseId is kept:
     * "appendAttr":{"purchaseId":"p1"} adds purchaseId=p1.
     */
    public static Map<String, Object> getOnLinePayParse(String info) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (info == null || "{}".equals(info) || "[]".equals(info) || "".equals(info))
            return map;
        try {
            JSONObject jsonObj = new JSONObject(info);
            if (jsonObj.has("code")) {
                String code = jsonObj.getString("code");
                if (code != null && !code.equals("")) {
                    map.put("code", code);
                }
            }
            if (jsonObj.has("message")) {
                String msg = jsonObj.getString("message");
                if (msg != null && !msg.equals("")) {
                    map.put("msg", msg);
                }
            }
            if (jsonObj.has("orderId")) {
                String orderId = jsonObj.getString("orderId");
                if (orderId != null && !orderId.equals("")) {
                    map.put("orderId", orderId);
                }
            }
            if (jsonObj.has("chargingDuration")) {
                String chargingDuration = jsonObj.getString("chargingDuration");
                if (chargingDuration != null && !chargingDuration.equals("")) {
                    map.put("chargingDuration", chargingDuration);
                }
            }
            if (jsonObj.has("appendAttr")){
                String appendAttr = jsonObj.getString("appendAttr");
                if (!ValidateUtils.isNullStr(appendAttr)) {
                    JSONObject appendAttrObject = new JSONObject(appendAttr);
                    // Starts empty so that a missing purchaseId fails the check below and no key
                    // is added.
                    String purchaseId = "";
                    if (appendAttrObject.has("purchaseId")) {
                        purchaseId = appendAttrObject.getString("purchaseId");
                    }
                    if (purchaseId != null && !purchaseId.equals("")) {
                        map.put("purchaseId", purchaseId);
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder error = new StringBuilder("响应数据"+info);
            error.append(MyUtils.getInstance().throwable2String(e));
            NetRequest.okhttpLogPost(null, "http://logs.example//logging?apikey=YOUR_API_KEY",  error.toString(), -1);
            Log.e(TAG, error.toString());
        }
        return map;
    }
    /**
     * Splits a home-page response into three lists: qrData of QrCodeBean, recommendData of
     * RecommendBean taken from carouselfigure, and videoData of HomeVideoBean. Each list is read
     * from the data field inside its own section object, so a section is parsed twice, first as an
     * object and then as a list.
     */
    public static Map<String, Object> getJsonHomeRecommendList(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.has("code")) {
                String code = jo.getString("code");
                if (!ValidateUtils.isNullStr(code)) {
                    map.put("code", code);
                }
            }
            if (jo.has("msg")) {
                String msg = jo.getString("msg");
                if (!ValidateUtils.isNullStr(msg)) {
                    map.put("msg", msg);
                }
            }
            // A section with no items keeps this empty string rather than null, so callers must
            // check the type before casting to a list.
            Object qrData = "";
            Object recommendData = "";
            Object videoData = "";
            if (jo.has("data")) {
                String data = jo.getString("data");
                if (data != null && !"".equals(data)) {
                    JSONObject jsonObjectData = new JSONObject(data);
                    // All three sections, and the data field inside each, are required. If any is
                    // missing, getString throws, and because the three puts come last, the map
                    // then holds only code and msg.
                    String qrCode = jsonObjectData.getString("qrCode");
                    String carouselfigure = jsonObjectData.getString("carouselfigure");
                    String video = jsonObjectData.getString("video");
                    if (!ValidateUtils.isNullStr(qrCode)) {
                        JSONObject qrCodeObject = new JSONObject(qrCode);
                        String qrCodeData = qrCodeObject.getString("data");
                        if (!ValidateUtils.isNullStr(qrCodeData)) {
                            qrData = JsonUtils.toList(qrCodeData, QrCodeBean.class);
                        }
                    }
                    if (!ValidateUtils.isNullStr(carouselfigure)) {
                        JSONObject carouselfigureObject = new JSONObject(carouselfigure);
                        String carouselfigureData = carouselfigureObject.getString("data");
                        if (!ValidateUtils.isNullStr(carouselfigureData)) {
                            recommendData = JsonUtils.toList(carouselfigureData, RecommendBean.class);
                        }
                    }
                    if (!ValidateUtils.isNullStr(video)) {
                        JSONObject videoObject = new JSONObject(video);
                        String videoObjectData = videoObject.getString("data");
                        if (!ValidateUtils.isNullStr(videoObjectData)) {
                            videoData = JsonUtils.toList(videoObjectData, HomeVideoBean.class);
                        }
                    }
                }
            }
            map.put("qrData", qrData);
            map.put("recommendData", recommendData);
            map.put("videoData", videoData);
        } catch (Exception e) {
            StringBuilder error = new StringBuilder("响应数据"+json);
            error.append(MyUtils.getInstance().throwable2String(e));
            NetRequest.okhttpLogPost(null, "http://logs.example//logging?apikey=YOUR_API_KEY",  error.toString(), -1);
            Log.e(TAG, error.toString());
        }
        return map;
    }
    /**
     * Turns a data object of flags, e.g. {"camera":true,"mic":false}, into a Map<String,Boolean>
     * stored under data. getBoolean accepts true and false or their string forms. Any other value
     * throws, and the catch leaves data out while code and msg remain.
     */
    public static Map<String, Object> getPermissionNoList(String result) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jo = new JSONObject(result);
            if (jo == null) {
                NetRequest.okhttpLogPost(null, "http://logs.example//logging?apikey=YOUR_API_KEY",  result, -1);
                map = null;
            } else {
                if (jo.has("code")) {
                    String code = jo.getString("code");
                    if (!ValidateUtils.isNullStr(code)) {
                        map.put("code",  code);
                    }
                }
                if (jo.has("msg")) {
                    String msg = jo.getString("msg");
                    if (!ValidateUtils.isNullStr(msg)) {
                        map.put("msg", msg);
                    }
                }
                Map<String,Boolean> cb = null;
                if (jo.has("data")) {
                    String data = jo.getString("data");
                    if (data != null && !data.equals("")) {
                        JSONObject jo2 = new JSONObject(data);
                        // Walks every key of the data object, skipping keys that
                        // ValidateUtils.isNullStr treats as empty.
                        Iterator<String> iterKey = jo2.keys();
                        if (!ValidateUtils.isNullStr(iterKey)) {
                            cb = new HashMap<String, Boolean>();
                            while (iterKey.hasNext()) {
                                String key = iterKey.next();
                                if (!ValidateUtils.isNullStr(key)) {
                                    cb.put(key, jo2.getBoolean(key));
                                }
                            }
                        }
                    }
                }
                // Stays null when data is absent or empty.
                map.put("data", cb);
            }
        } catch (Exception e) {
            StringBuilder error = new StringBuilder("响应数据"+result);
            error.append(MyUtils.getInstance().throwable2String(e));
            NetRequest.okhttpLogPost(null, "http://logs.example//logging?apikey=YOUR_API_KEY",  error.toString(), -1);
            Log.e(TAG, error.toString());
        }
        return map;
    }
}
