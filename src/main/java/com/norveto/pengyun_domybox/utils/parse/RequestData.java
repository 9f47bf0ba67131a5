/*
 * Builds and sends the app's course, live, user-record, VIP, favourites, watch-history and
 * feature-config requests. Each one is a static method that fills a parameter map and hands it to
 * NetRequest. There are two ways to send: okhttpJsonPost takes a method name and a module name
 * ("Course", "Live", "User", "Common") and posts to an EduInterface.php URL, while okhttpFormPost
 * takes the Context and posts to a per-action path on the api2 host. Only getProtocolByVIP returns
 * anything; every method passes the caller's what value to NetRequest along with the ResponseBack,
 * so one callback can tell several requests apart. Integer arguments use -1 to mean "not given",
 * and string arguments are dropped when ValidateUtils.isNullStr flags them.
 */
package com.norveto.pengyun_domybox.utils.parse;

import android.content.Context;
import android.util.Log;

import com.norveto.pengyun_domybox.bean.EasyModule;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.net.NetRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and no fields are declared, so calls share no state through this class.
 */
public class RequestData {
    //获取课程列表
    public static void requestNetCourse(Context context, String userId, int siteTypeId, String siteId,
                                        String gradeId,String subjectId,int labelId, int topicId, int index, int limit ,
                                        NetRequest.ResponseBack mResponse, final int what){

        // Every EduInterface.php call on this host posts to this same URL. The action is chosen by
        // the method name and module handed to okhttpJsonPost, here "getCourseList" and "Course",
        // not by the path.
        String url = "http://api.course-host.example/interface/EduInterface.php";

        // Values are typed Object so integer filters are stored boxed as Integer; the form-post
        // methods further down store every value as String.
        Map<String, Object> map = new HashMap<String, Object>();
        // userId, siteId, gradeId and subjectId are each optional: a value that
        // ValidateUtils.isNullStr flags is left out of the map rather than sent blank.
        if(!ValidateUtils.isNullStr(userId))
            map.put("userId", userId);

        // -1 marks an unused integer filter, so siteTypeId, labelId and topicId are then left out
        // entirely. For example, siteTypeId=-1 with labelId=5 puts labelId but no siteTypeId key.
        if(siteTypeId != -1)
            map.put("siteTypeId", siteTypeId);

        if(!ValidateUtils.isNullStr(siteId))
            map.put("siteId", siteId);

        if(!ValidateUtils.isNullStr(gradeId))
            map.put("gradeId", gradeId);

        if(!ValidateUtils.isNullStr(subjectId))
            map.put("subjectId", subjectId);

        if(labelId != -1)
            map.put("labelId", labelId);

        if(topicId != -1)
            map.put("topicId", topicId);

        // Paging values are never omitted; -1 becomes 0, so index=-1 with limit=20 puts index 0
        // and limit 20. Other negative values, such as -2, pass through unchanged.
        if(index != -1)
            map.put("index", index);
        else
            map.put("index", 0);

        if(limit != -1)
            map.put("limit", limit);
        else
            map.put("limit", 0);

        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getCourseList", "Course");

    }
    //获取我的直播课程
    public static void requestMyLive(Context context, String userId, int index, int limit ,
                                     NetRequest.ResponseBack mResponse, final int what){

        String url = "http://api.course-host.example/interface/EduInterface.php";

        // Uses the same paging rule as requestNetCourse; userId is the only filter, so when it is
        // flagged empty the map holds just index and limit.
        Map<String, Object> map = new HashMap<String, Object>();
        if(!ValidateUtils.isNullStr(userId))
            map.put("userId", userId);

        if(index != -1)
            map.put("index", index);
        else
            map.put("index", 0);

        if(limit != -1)
            map.put("limit", limit);
        else
            map.put("limit", 0);

        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getUserLiveCourses", "Live");

    }

    //获取我的课程
    public static void requestMyCourse(Context context, int courseType, String userId, int index, int limit ,
                                     int learnStat,NetRequest.ResponseBack mResponse, final int what){

        // The widest of the personal list requests: it can carry userId, index, limit, learnStat
        // and courseType.
        String url = "http://api.course-host.example/interface/EduInterface.php";

        Map<String, Object> map = new HashMap<String, Object>();
        if(!ValidateUtils.isNullStr(userId))
            map.put("userId", userId);

        if(index != -1)
            map.put("index", index);
        else
            map.put("index", 0);

        if(limit != -1)
            map.put("limit", limit);
        else
            map.put("limit", 0);

        // Unlike the other integers here, learnStat is always put and keeps -1 when not given, so
        // the map holds learnStat=-1 rather than no key or 0.
        if(learnStat != -1)
            map.put("learnStat", learnStat);
        else
            map.put("learnStat", -1);

        // courseType, by contrast, falls back to 0 when it is -1.
        if(courseType != -1)
            map.put("courseType", courseType);
        else
            map.put("courseType", 0);

        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getUserCourses", "Course");

    }

    //获取充值记录
    public static void requestUserRecharge(Context context, String userId, int index, int limit ,
                                   NetRequest.ResponseBack mResponse, final int what){

        String url = "http://api.course-host.example/interface/EduInterface.php";

        Map<String, Object> map = new HashMap<String, Object>();
        if(!ValidateUtils.isNullStr(userId))
            map.put("userId", userId);

        if(index != -1)
            map.put("index", index);
        else
            map.put("index", 0);

        if(limit != -1)
            map.put("limit", limit);
        else
            map.put("limit", 0);

        // Recharge records, purchase records (getUserPayRecord) and VIP payment records
        // (getUserVipPayRecord) all use this userId/index/limit shape and the "User" module; only
        // the method name differs.
        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getUserRecharge", "User");

    }
    //获取购买记录
    public static void requestUserBuy(Context context, String userId, int index, int limit ,
                                           NetRequest.ResponseBack mResponse, final int what){

        String url = "http://api.course-host.example/interface/EduInterface.php";

        Map<String, Object> map = new HashMap<String, Object>();
        if(!ValidateUtils.isNullStr(userId))
            map.put("userId", userId);

        if(index != -1)
            map.put("index", index);
        else
            map.put("index", 0);

        if(limit != -1)
            map.put("limit", limit);
        else
            map.put("limit", 0);

        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getUserPayRecord", "User");

    }

    //获取我收藏的直播课程
    public static void requestMyCollectLive(Context context, String userId, int index, int limit ,
                                     NetRequest.ResponseBack mResponse, final int what){

        String url = "http://api.course-host.example/interface/EduInterface.php";

        Map<String, Object> map = new HashMap<String, Object>();
        if(!ValidateUtils.isNullStr(userId))
            map.put("userId", userId);

        if(index != -1)
            map.put("index", index);
        else
            map.put("index", 0);

        if(limit != -1)
            map.put("limit", limit);
        else
            map.put("limit", 0);

        // Collected live courses go to the "Live" module; collected courses, below, go to "Course"
        // and add courseType.
        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getUserCollectLiveCourses", "Live");

    }

    //获取我收藏的课程
    public static void requestMyCollectCourse(Context context, int courseType,String userId, int index, int limit ,
                                            NetRequest.ResponseBack mResponse, final int what){

        String url = "http://api.course-host.example/interface/EduInterface.php";

        Map<String, Object> map = new HashMap<String, Object>();
        if(!ValidateUtils.isNullStr(userId))
            map.put("userId", userId);

        if(index != -1)
            map.put("index", index);
        else
            map.put("index", 0);

        if(limit != -1)
            map.put("limit", limit);
        else
            map.put("limit", 0);

        // courseType gets the same 0 default as in requestMyCourse.
        if(courseType != -1)
            map.put("courseType", courseType);
        else
            map.put("courseType", 0);

        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getUserCollectCourses", "Course");

    }



    /**
     * The caller supplies url, so this method and requestSiteNet post to whatever address the
     * caller chooses instead of a fixed one.
     */
    public static void requestSiteLive(String siteId, String url,int index, int limit ,Context context,
                                       NetRequest.ResponseBack mResponse, final int what){

        Map<String, Object> map = new HashMap<String, Object>();
        if(index != -1)
            map.put("index", index);
        else
            map.put("index", 0);

        if(limit != -1)
            map.put("limit", limit);
        else
            map.put("limit", 0);

        // siteId is put without an isNullStr check, so a null or empty siteId is still stored
        // under its key. sortType is fixed at 1 for both site requests.
        map.put("siteId", siteId);
        map.put("sortType", 1);
        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getLiveList", "Live");

    }

    public static void requestSiteNet(String siteId, String url,int index, int limit ,Context context,
                                       NetRequest.ResponseBack mResponse, final int what){

        Map<String, Object> map = new HashMap<String, Object>();
        if(index != -1)
            map.put("index", index);
        else
            map.put("index", 0);

        if(limit != -1)
            map.put("limit", limit);
        else
            map.put("limit", 0);

        map.put("siteId", siteId);
        map.put("sortType", 1);
        // The map is built exactly as in requestSiteLive, but it is sent as getCourseList in the
        // "Course" module.
        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getCourseList", "Course");

    }


    public static void requestVipSubject(Context context, NetRequest.ResponseBack mResponse, String cid, final int what) {

        // Form posts use String values only, so any number must be converted to text before it is
        // put.
        Map<String, String> map = new HashMap<String, String>();

        if (!ValidateUtils.isNullStr(cid))
            map.put("cid", cid);
        // uid comes from the MyUserUtil singleton for this context, not from a parameter, and is
        // put whatever value it returns.
        map.put("uid", MyUserUtil.getInstance().getUid(context));

        NetRequest.okhttpFormPost(mResponse, "http://api2.course-host.example/getCategorySubjects", map, what,context);
    }

    /**
     * Note the argument order: page_size comes before page_number here, and mResponse comes first.
     */
    public static void requestVipNetCourse(NetRequest.ResponseBack mResponse, Context context, String cid, String subject_id, String organ_id, String sort, String condition, int page_size, int page_number, final int what) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", MyUserUtil.getInstance().getUid(context));

        if (!ValidateUtils.isNullStr(cid))
            map.put("cid", cid);
        if (!ValidateUtils.isNullStr(subject_id))
            map.put("subject_id", subject_id);
        if (!ValidateUtils.isNullStr(organ_id))
            map.put("organ_id", organ_id);
        if (!ValidateUtils.isNullStr(sort))
            map.put("sort", sort);
        if (!ValidateUtils.isNullStr(condition))
            map.put("condition", condition);
        // Both page values default to "0" when -1, matching the index/limit rule of the JSON
        // methods. For example, page_number=-1 with page_size=10 puts page_number "0" and
        // page_size "10".
        if (page_number != -1)
            map.put("page_number", "" + page_number);
        else
            map.put("page_number", "0");
        if (page_size != -1)
            map.put("page_size", "" + page_size);
        else
            map.put("page_size", "0");

        NetRequest.okhttpFormPost(mResponse, "http://api2.course-host.example/getCourseList", map, what,context);

    }

    //获取我的VIP课程
    public static void requestUserVip(Context context, String userId, int index, int limit ,
                                           NetRequest.ResponseBack mResponse, final int what){

        String url = "http://api.course-host.example/interface/EduInterface.php";

        Map<String, Object> map = new HashMap<String, Object>();
        if(!ValidateUtils.isNullStr(userId))
            map.put("userId", userId);

        if(index != -1)
            map.put("index", index);
        else
            map.put("index", 0);

        if(limit != -1)
            map.put("limit", limit);
        else
            map.put("limit", 0);

        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getUserVipPayRecord", "User");

    }

    //获取VIP会员协议
    public static Map<String, Object> getProtocolByVIP(Context context, NetRequest.ResponseBack mResponse, final int what){
        // Unlike the other EduInterface calls, this one uses the cloud host; receiveVip7Card does
        // too.
        String url = "http://cloud.course-host.example/interface/EduInterface.php";

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "VIP");

        NetRequest.okhttpJsonPost(mResponse, url, map, what, "getProtocolByVIP", "Common");

        // Returns the same map object that was handed to okhttpJsonPost, holding the title entry,
        // and not the server's reply.
        return map;
    }

    //获取专题列表
    public static void getThemeList(Context context, NetRequest.ResponseBack mResponse, int what, int page_number, int page_size) {
        Map<String, String> map = new HashMap<String, String>();

        // Here -1 omits page_number or page_size entirely, instead of defaulting to "0" as
        // requestVipNetCourse does.
        if (page_number != -1)
            map.put("page_number", "" + page_number);
        if (page_size != -1)
            map.put("page_size", "" + page_size);

        NetRequest.okhttpFormPost(mResponse, "http://api2.course-host.example/getThemeList", map, what,context);
    }

    //获取首页推荐数据
    public static void getHomeRecommend(Context context, NetRequest.ResponseBack mResponse, final int what) {
        Map<String, String> map = new HashMap<String, String>();
        // An empty map is passed, so the post carries no fields; compare getEasyConfig, which
        // passes null instead.
        NetRequest.okhttpFormPost(mResponse, "http://api2.course-host.example/getHomeRecommend", map, what,context);
    }

    //获取筛选条件
    public static void getFilterConditionList(String cid, String uid, Context context, NetRequest.ResponseBack mResponse, final int what) {
        // cid and uid are each optional and omitted when flagged empty; uid comes from the
        // argument, not from MyUserUtil.
        Map<String, String> map = new HashMap<String, String>();

        if (!ValidateUtils.isNullStr(cid))
            map.put("cid", cid);
        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", uid);

        NetRequest.okhttpFormPost(mResponse, "http://api2.course-host.example/getFilterConditionList", map, what,context);
    }

    //获取学过的课程列表
    public static void getLearnedCourseList(String uid, String token, int type, int page_number, int page_size, Context context, NetRequest.ResponseBack mResponse, final int what) {

        Map<String, String> map = new HashMap<String, String>();
        // type, page_number and page_size are omitted when -1; uid and token are omitted when
        // flagged empty.
        if (type != -1)
            map.put("type", "" + type);
        if (page_number != -1)
            map.put("page_number", "" + page_number);
        if (page_size != -1)
            map.put("page_size", "" + page_size);

        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", "" + uid);
        if (!ValidateUtils.isNullStr(token))
            map.put("token", "" + token);

        // This call and the two favourite-list calls use https, while the other api2 calls here
        // use http.
        NetRequest.okhttpFormPost(mResponse, "https://api2.course-host.example/getLearnedCourseList", map, what,context);

    }

    //获取免费课程播放记录
    public static void getWatchHistory(String uid, int page_number, int page_size, Context context, NetRequest.ResponseBack mResponse, final int what) {

        Map<String, String> map = new HashMap<String, String>();
        // Same optional paging as getLearnedCourseList, but with no type or token.
        if (page_number != -1)
            map.put("page_number", "" + page_number);
        if (page_size != -1)
            map.put("page_size", "" + page_size);

        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", "" + uid);

        NetRequest.okhttpFormPost(mResponse, "http://api2.course-host.example/getWatchHistory", map, what,context);

    }

    //获取vip云校课程总数
    public static void getCourseCount(String cid, String subject_id, String country, String condition,
                                      Context context, NetRequest.ResponseBack mResponse,
                                      final int what) {
        // Only string filters are used here, each dropped when flagged empty, and there are no
        // paging parameters.
        Map<String, String> map = new HashMap<String, String>();
        if (!ValidateUtils.isNullStr(cid))
            map.put("cid", cid);
        if (!ValidateUtils.isNullStr(subject_id))
            map.put("subject_id", "" + subject_id);
        if (!ValidateUtils.isNullStr(country))
            map.put("country", "" + country);
        if (!ValidateUtils.isNullStr(condition))
            map.put("condition", ""+condition);

        NetRequest.okhttpFormPost(mResponse, "http://api2.course-host.example/getCourseCount", map, what,context);

    }

    //获取收藏专题列表
    public static void getFavorThemeList(String uid, String token, int page_number, int page_size, Context context, NetRequest.ResponseBack mResponse, final int what) {

        // Parameters are handled exactly as in getFavorCourseList below; only the endpoint
        // differs.
        Map<String, String> map = new HashMap<String, String>();
        if (page_number != -1)
            map.put("page_number", "" + page_number);
        if (page_size != -1)
            map.put("page_size", "" + page_size);

        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", "" + uid);
        if (!ValidateUtils.isNullStr(token))
            map.put("token", "" + token);

        NetRequest.okhttpFormPost(mResponse, "https://api2.course-host.example/getFavorThemeList", map, what,context);

    }

    //获取收藏课程列表
    public static void getFavorCourseList(String uid, String token, int page_number, int page_size, Context context, NetRequest.ResponseBack mResponse, final int what) {

        Map<String, String> map = new HashMap<String, String>();

        if (page_number != -1)
            map.put("page_number", "" + page_number);
        if (page_size != -1)
            map.put("page_size", "" + page_size);

        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", "" + uid);
        if (!ValidateUtils.isNullStr(token))
            map.put("token", "" + token);

        NetRequest.okhttpFormPost(mResponse, "https://api2.course-host.example/getFavorCourseList", map, what,context);

    }

    //清除全部免费课程播放记录
    public static void clearWatchHistory(String uid, Context context, NetRequest.ResponseBack mResponse, final int what) {
        // Both clearWatchHistory overloads post to the same endpoint; this one puts no courseId
        // key at all.
        Map<String, String> map = new HashMap<String, String>();
        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", uid);

        NetRequest.okhttpFormPost(mResponse, "http://api2.course-host.example/clearWatchHistory", map, what,context);
    }

    //清除指定课程的播放记录
    public static void clearWatchHistory(String uid, String courseId, Context context, NetRequest.ResponseBack mResponse, final int what) {
        Map<String, String> map = new HashMap<String, String>();
        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", uid);
        // courseId is put without an empty check, so a null courseId is stored as a null value
        // under the key.
        map.put("courseId", courseId);

        NetRequest.okhttpFormPost(mResponse, "http://api2.course-host.example/clearWatchHistory", map, what,context);
    }

    //删除已学习过的课程
    public static void deleteSelectedVipCourse(String uid,  String learnStatus,String courseId, Context context, NetRequest.ResponseBack mResponse, final int what) {
        Map<String, String> map = new HashMap<String, String>();
        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", uid);

        // learnStatus and courseId become path segments, not form fields, and String.format
        // renders a null argument as the text "null". For example, learnStatus "3" and courseId
        // "42" give .../removeUserLearnCourse/3/1/42. The middle segment is fixed at "1" here and
        // at "2" in deleteAllVipCourse.
        String url = String.format("http://api2.course-host.example/removeUserLearnCourse/%s/%s/%s", learnStatus, "1", courseId);
        // The full URL is logged at debug level before the request is handed off.
        Log.d("deleteSelVipCourse",url);

        NetRequest.okhttpFormPost(mResponse, url, map, what,context);
    }

    //删除全部已学习过的课程
    public static void deleteAllVipCourse(String uid, String learnStatus, Context context, NetRequest.ResponseBack mResponse, final int what) {
        Map<String, String> map = new HashMap<String, String>();
        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", uid);

        // The all-courses form fixes the last two segments at "2" and "0", so learnStatus "3"
        // yields .../removeUserLearnCourse/3/2/0.
        String url = String.format("http://api2.course-host.example/removeUserLearnCourse/%s/%s/%s", learnStatus, "2", "0");
        Log.d("deleteAllVipCourse",url);

        NetRequest.okhttpFormPost(mResponse, url, map, what,context);
    }

    //删除选中收藏课程
    public static void deleteSelectedFavorCourse(String uid, String categoryType,String courseId, Context context, NetRequest.ResponseBack mResponse, final int what) {
        Map<String, String> map = new HashMap<String, String>();
        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", uid);

        // Uses the same path layout as the learned-course removal, with categoryType first:
        // categoryType "2" and courseId "42" give .../removeUserFavorCourse/2/1/42.
        String url = String.format("http://api2.course-host.example/removeUserFavorCourse/%s/%s/%s", categoryType, "1", courseId);
        Log.d("deleteSelFavorCourse",url);

        NetRequest.okhttpFormPost(mResponse, url, map, what,context);
    }

    //删除全部收藏的课程
    public static void deleteAllFavorCourse(String uid, String categoryType, Context context, NetRequest.ResponseBack mResponse, final int what) {
        Map<String, String> map = new HashMap<String, String>();
        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", uid);

        // The last two segments are fixed at "2" and "0", as in deleteAllVipCourse.
        String url = String.format("http://api2.course-host.example/removeUserFavorCourse/%s/%s/%s", categoryType, "2", "0");
        Log.d("deleteAllFavorCourse",url);

        NetRequest.okhttpFormPost(mResponse, url, map, what,context);
    }

    //获取七天VIP卡配置
    public static void getUserVip7Config(String uid, Context context, NetRequest.ResponseBack mResponse, final int what) {
        Map<String, String> map = new HashMap<String, String>();
        if (!ValidateUtils.isNullStr(uid))
            map.put("uid", uid);

        // The pattern contains no format specifiers, so String.format with no arguments returns it
        // unchanged.
        String url = String.format("http://api2.course-host.example/config/getUserVip7Config");
        Log.d("getUserVip7Config",url);

        NetRequest.okhttpFormPost(mResponse, url, map, what,context);
    }

    //领取七天VIP卡
    public static void receiveVip7Card(String uid, int channel, int cardTypeId, Context context, NetRequest.ResponseBack mResponse, final int what) {

        Map<String, Object> map = new HashMap<String, Object>();

        // userId, channel and cardType are always put. uid is not checked for empty, and the ints
        // are stored as strings, so channel 3 becomes "3". The key is cardType even though the
        // argument is named cardTypeId.
        map.put("userId", uid);
        map.put("channel", "" + channel);
        map.put("cardType", "" + cardTypeId);

        String url = "http://cloud.course-host.example/interface/EduInterface.php";

        NetRequest.okhttpJsonPost(mResponse, url, map, what, "userReceiveCard", "Common");
    }

    //更新用户播放设置
    public static void playSettings(String uid, String autoplay, String fullscreen, Context context, NetRequest.ResponseBack mResponse, final int what) {

        Map<String, String> map = new HashMap<String, String>();

        // uid is put unconditionally. autoplay and fullscreen are skipped only when null, so an
        // empty string is still sent, unlike the isNullStr checks elsewhere.
        map.put("uid", uid);
        if (autoplay != null)
            map.put("autoplay", autoplay);
        if (fullscreen != null)
            map.put("fullscreen", fullscreen);
        String url = "http://api2.course-host.example/playSettings";
        NetRequest.okhttpFormPost(mResponse, url, map, what,context);
    }

    //获取app配置信息
    public static void getAppConfig(String  confKey, Context context, NetRequest.ResponseBack mResponse, final int what) {
        Map<String, String> map = new HashMap<String, String>();

        // confKey is the last path segment, and the form body is an empty map.
        String url = String.format("http://api2.course-host.example/config/getActivityPermission/%s", confKey);
        Log.d("getAppConfig",url);
        NetRequest.okhttpFormPost(mResponse, url, map, what,context);
    }

    //获取Easy配置
    public static void getEasyConfig(Context context, NetRequest.ResponseBack mResponse, final int what) {
        String url = "http://api2.course-host.example/easy/getEasyConfig";
        Log.d("getEasyConfig",url);
        // A null map is handed to okhttpFormPost here and in getEasyConfigPic; how a null body is
        // posted is up to NetRequest.
        NetRequest.okhttpFormPost(mResponse, url, null, what,context);
    }

    //获取Easy配置图片
    public static void getEasyConfigPic(Context context, NetRequest.ResponseBack mResponse, final int what) {
        String url = "http://api2.course-host.example/easy/getEasyConfigPic";
        Log.d("getEasyConfigPic",url);
        NetRequest.okhttpFormPost(mResponse, url, null, what,context);
    }

    //获取用户权限
    public static void getUserEasyAuth(String uid, Context context, NetRequest.ResponseBack mResponse, final int what) {
        Map<String, String> map = new HashMap<String, String>();
        // uid is put without an empty check, so whatever the caller passes is stored under the
        // key.
        map.put("uid", uid);

        String url = "http://api2.course-host.example/easy/getUserEasyAuth";
        Log.d("getUserEasyAuth",url);
        NetRequest.okhttpFormPost(mResponse, url, map, what,context);
    }

    //记录用户功能模块使用日志
    public static void recordEasyModelLog(String uid, EasyModule easyModule,Context context, NetRequest.ResponseBack mResponse, final int what) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);

        // The value of easyModule.name() becomes the final path segment, so a null easyModule
        // throws NullPointerException before anything is logged or sent.
        String url = String.format("http://api2.course-host.example/easy/recordEasyModelLog/%s",easyModule.name());
        Log.d("recordEasyModelLog",url);
        NetRequest.okhttpFormPost(mResponse, url, map, what,context);
    }

}
