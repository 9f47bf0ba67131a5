// Stand-in for the app's backend: the replies of the EduInterface.php JSON protocol and of the api2 form endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Store.str;

class Api {
    static final String OK = "10000";
    private static final Pattern CONDITION = Pattern.compile("(\\d+):(-?\\d+)");

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean
                    ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject reply(String code, String msg, JsonElement data) {
        JsonObject r = obj("code", code, "msg", msg);
        if (data != null) r.add("data", data);
        return r;
    }

    static JsonObject ok(String code, JsonElement data) {
        return reply(code, "成功", data);
    }

    /** A list reply paged by page_number (from 0) and page_size (0: all), or by index (offset) and limit, with its real total. */
    static JsonObject page(String code, List<JsonObject> all, Map<String, String> p) {
        boolean byIndex = p.containsKey("limit");
        int size = num(p.get(byIndex ? "limit" : "page_size")), at = num(p.get(byIndex ? "index" : "page_number"));
        int from = size <= 0 ? 0 : Math.min(all.size(), byIndex ? at : at * size);
        int to = size <= 0 ? all.size() : Math.min(all.size(), from + size);
        JsonObject r = ok(code, Store.array(all.subList(from, to)));
        r.addProperty(byIndex ? "cnt" : "total_count", all.size());
        if (!byIndex) r.addProperty("count", to - from);
        return r;
    }

    static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) o.add(k, src.get(k));
        }
        return o;
    }

    private static String name(String kind, String id) {
        for (JsonObject o : Store.list(kind)) {
            if (Objects.equals(str(o, "id"), id)) return str(o, "name");
        }
        return "";
    }

    /** A course as the course beans read it, with this user's favourite and praise state. */
    private static JsonObject card(JsonObject c, Store.User u) {
        String id = str(c, "id");
        JsonObject o = pick(c, "id", "name", "img_url", "organ_id", "speaker_name", "summary", "update", "update_status", "watch_count");
        o.addProperty("type", 1);
        o.addProperty("subject_name", name("subjects", str(c, "subject_id")));
        o.addProperty("organ_name", name("organs", str(c, "organ_id")));
        o.addProperty("category_name", name("categories", str(c, "cid")));
        o.addProperty("is_favor", u.favCourses.contains(id) ? 1 : 0);
        o.addProperty("is_praised", u.praised.contains(id) ? 1 : 0);
        return o;
    }

    private static List<JsonObject> cards(Iterable<String> ids, Store.User u) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            if (Store.courses.containsKey(id)) list.add(card(Store.courses.get(id), u));
        }
        return list;
    }

    private static JsonObject theme(JsonObject t, Store.User u) {
        JsonObject o = pick(t, "id", "name", "img_url", "background_img_url");
        o.addProperty("favor", u.favThemes.contains(str(t, "id")) ? "1" : "0");
        return o;
    }

    private static List<JsonObject> themes(Iterable<String> ids, Store.User u) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            if (Store.themes.containsKey(id)) list.add(theme(Store.themes.get(id), u));
        }
        return list;
    }

    private static int learnStatus(Store.User u, String courseId, String episodeId) {
        Map<String, Integer> m = u.learned.get(courseId);
        return m != null && m.getOrDefault(episodeId, 0) == 1 ? 1 : 0;
    }

    private static boolean finished(String courseId, Map<String, Integer> m) {
        return Store.episodesOf(courseId).stream().allMatch(e -> m.getOrDefault(str(e, "id"), 0) == 1);
    }

    /** Courses matching the request's cid, subject_id, organ_id and conditions ("cid:lid" pairs), in its sort order. */
    private static List<JsonObject> courses(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : Store.courses.values()) {
            boolean match = true;
            for (String f : new String[]{"cid", "subject_id", "organ_id"}) {
                String want = p.get(f);
                match &= want == null || want.isEmpty() || want.equals(str(c, f));
            }
            Matcher m = CONDITION.matcher(p.getOrDefault("condition", ""));
            while (m.find()) {
                match &= m.group(2).equals("-1") || m.group(2).equals(str(c.getAsJsonObject("labels"), m.group(1)));
            }
            if (match) list.add(c);
        }
        if ("2".equals(p.get("sort"))) list.sort(Comparator.comparing((JsonObject c) -> str(c, "date")).reversed());
        if ("3".equals(p.get("sort"))) list.sort(Comparator.comparing((JsonObject c) -> c.get("watch_count").getAsInt()).reversed());
        return list;
    }

    private static boolean forGrade(JsonObject item, String grade) {
        return grade == null || grade.isEmpty() || "0".equals(grade) || !item.has("grades")
                || item.getAsJsonArray("grades").contains(new JsonPrimitive(grade));
    }

    static JsonObject form(String path, Map<String, String> p) {
        String[] seg = path.split("/");
        int named = seg.length > 1 && Arrays.asList("config", "identity", "easy", "log").contains(seg[0]) ? 2 : 1;
        String name = String.join("/", Arrays.copyOf(seg, named));
        String[] arg = Arrays.copyOfRange(seg, named, Math.max(named, seg.length));
        String a0 = arg.length > 0 ? arg[0] : null, uid = p.getOrDefault("uid", "0");
        Store.User u = Store.user(uid);
        JsonObject cfg = Store.config;
        JsonObject course = Store.courses.get(p.getOrDefault("course_id", p.get("courseId")));
        JsonObject theme = Store.themes.get(p.get("theme_id"));
        List<JsonObject> list = new ArrayList<>();
        switch (name) {
            case "appBeginOrEnd":
            case "easy/recordEasyModelLog":
                Store.record(name + (a0 == null ? "" : "/" + a0), p);
                return ok(OK, null);
            case "getNewAdvertisement":
                return ok(OK, Store.seed.getAsJsonObject("ads").getAsJsonObject("splash"));
            case "getNewAdvertisementWords":
                return ok(OK, obj("content", str(Store.seed.getAsJsonObject("ads"), "exit_words")));
            case "getNewAdvertisementUrl":
                return ok(OK, obj("url", str(Store.seed.getAsJsonObject("ads"), "exit_img")));
            case "identity/getUserIdentity": {
                JsonObject g = Store.grades.get(u.grade);
                if (g == null) return reply("10004", "未选择身份", null);
                JsonObject parent = Store.identities.get(str(g, "parent"));
                return ok(OK, obj("parentIdentityId", str(parent, "identityId"), "parentIdentityName", str(parent, "identityName"),
                        "parentIdentityImgUrl", str(parent, "identityImgUrl"), "identityId", str(g, "identityId"),
                        "identityName", str(g, "identityName"), "identityImgUrl", str(parent, "identityImgUrl")));
            }
            case "identity/getIdentityList": {
                JsonObject g = Store.grades.get(u.grade);
                int at = g == null ? 0 : new ArrayList<>(Store.identities.keySet()).indexOf(str(g, "parent"));
                if ("1".equals(a0)) {
                    for (JsonObject i : Store.identities.values()) {
                        JsonObject o = pick(i, "identityId", "identityName", "identityImgUrl");
                        o.addProperty("indexPosition", at);
                        list.add(o);
                    }
                } else if (arg.length > 1 && Store.identities.containsKey(arg[1])) {
                    for (JsonElement e : Store.identities.get(arg[1]).getAsJsonArray("grades")) {
                        list.add(pick(e.getAsJsonObject(), "identityId", "identityName"));
                    }
                }
                p.put("limit", "0");
                return page(OK, list, p);
            }
            case "identity/updateUserIdentity":
                if (!Store.grades.containsKey(a0)) return reply("10002", "身份不存在", null);
                u.grade = a0;
                return ok(OK, null);
            case "getActivityInfo":
                JsonObject n = Store.news.get(p.get("id"));
                return n == null ? reply("10004", "资讯不存在", null) : ok(OK, n);
            case "getActivityList":
                return page(OK, new ArrayList<>(Store.news.values()), p);
            case "log/getRecordVideoConfig":
                return ok(OK, pick(cfg, "record_space_time"));
            case "config/getUserVip7Config":
                if (Store.byUid(uid) == null) return reply("10002", "请先登录", null);
                return ok(OK, obj("description", str(cfg, "vip7_pic")));
            case "config/getActivityPermission": {
                String v = "autoplay".equals(a0) && u.play.containsKey("autoplay")
                        ? ("true".equals(u.play.get("autoplay")) ? "on" : "off") : str(cfg.getAsJsonObject("permissions"), a0);
                return v == null ? reply("10004", "无此配置", null) : ok(OK, obj("confValue", v));
            }
            case "easy/getEasyConfig":
                return cfg.get("easy").getAsBoolean() ? ok(OK, obj("confValue", "on")) : reply("10001", "未开启", null);
            case "easy/getEasyConfigPic":
                return ok(OK, Store.seed.getAsJsonObject("easy").getAsJsonObject("pics"));
            case "easy/getUserEasyAuth": {
                JsonObject d = new JsonObject();
                for (JsonElement e : Store.seed.getAsJsonObject("easy").getAsJsonArray("products")) {
                    d.addProperty(e.getAsString(), false);
                }
                return ok(OK, d);
            }
            case "getVipCourseCategories":
                return page(OK, Store.list("categories"), p);
            case "getNewHomeRecommend": {
                JsonObject home = Store.seed.getAsJsonObject("home"), d = new JsonObject();
                for (JsonElement e : home.getAsJsonArray("carouselfigure")) {
                    if (forGrade(e.getAsJsonObject(), p.get("identityId"))) list.add(pick(e.getAsJsonObject(), "content_type",
                            "content", "organName", "title", "img_url"));
                }
                JsonArray video = new JsonArray();
                for (JsonElement e : home.getAsJsonArray("video")) {
                    JsonObject ep = Store.episodes.get(e.getAsString());
                    JsonObject o = pick(ep, "fhd_url", "hd_url", "sd_url");
                    o.addProperty("courseware_id", str(ep, "id"));
                    o.addProperty("title", str(ep, "name"));
                    o.addProperty("img_url", str(Store.courses.get(str(ep, "course")), "img_url"));
                    video.add(o);
                }
                d.add("qrCode", obj("data", home.get("qrCode")));
                d.add("carouselfigure", obj("data", Store.array(list)));
                d.add("video", obj("data", video));
                return ok(OK, d);
            }
            case "getRecommendList":
                for (JsonObject c : Store.courses.values()) {
                    boolean inCategory = !name("categories", p.get("content")).isEmpty();
                    if ((!inCategory || p.get("content").equals(str(c, "cid"))) && forGrade(c, p.get("identityId"))) list.add(card(c, u));
                }
                return page(OK, list, p);
            case "getCategorySubjects":
            case "getFilterConditionList":
                for (JsonObject s : Store.list("subjects")) {
                    p.put("subject_id", str(s, "id"));
                    if (courses(p).isEmpty()) continue;
                    list.add(name.equals("getCategorySubjects") ? s : obj("subject_id", str(s, "id"), "subject_name",
                            str(s, "name"), "conditions", Store.seed.get("conditions")));
                }
                return page(OK, list, new HashMap<>());
            case "getCourseList":
                return page(OK, cards(ids(courses(p)), u), p);
            case "getCourseCount": {
                JsonObject r = ok(OK, null);
                r.addProperty("total_count", courses(p).size());
                return r;
            }
            case "getCategoryCourseList":
                for (JsonObject c : courses(Collections.singletonMap("cid", a0 != null ? a0 : p.get("type")))) {
                    if (c.get("recommend").getAsBoolean()) list.add(card(c, u));
                }
                return page(OK, list, p);
            case "getThemeList":
                return page(OK, themes(Store.themes.keySet(), u), p);
            case "getCourseInfo":
                return course == null ? reply("10004", "课程不存在", null) : page(OK, cards(Arrays.asList(str(course, "id")), u), p);
            case "getCoursewareList":
                if (course == null) return reply("10004", "课程不存在", null);
                for (JsonObject e : Store.episodesOf(str(course, "id"))) {
                    JsonObject o = pick(e, "id", "name", "view_type");
                    o.addProperty("learn_status", learnStatus(u, str(course, "id"), str(e, "id")));
                    list.add(o);
                }
                return page(OK, list, p);
            case "getBoxCourseDetailMoreTips": {
                String tip = str(course, "tip");
                return tip == null || tip.isEmpty() ? reply("10004", "暂无推荐", null) : ok(OK, obj("tipText", tip));
            }
            case "getCoursewareInfo": {
                String token = p.get("access_token");
                if (token != null && Store.check(token) != null) return reply("10001", "登录状态失效", null);
                JsonObject e = Store.episodes.get(p.get("courseware_id"));
                if (e == null) return reply("10004", "课件不存在", null);
                list.add(pick(e, "id", "name", "view_type", "fhd_url", "hd_url", "sd_url"));
                if (e.get("view_type").getAsInt() != 1) return reply("10003", "请开通VIP后观看", null);
                JsonObject c = Store.courses.get(str(e, "course"));
                c.addProperty("watch_count", c.get("watch_count").getAsInt() + 1);
                return page(OK, list, p);
            }
            case "praiseCourse":
            case "favorCourse":
                if (course == null) return reply("10004", "课程不存在", null);
                (name.equals("praiseCourse") ? u.praised : u.favCourses).remove(str(course, "id"));
                (name.equals("praiseCourse") ? u.praised : u.favCourses).add(str(course, "id"));
                return ok(OK, null);
            case "favorTheme":
                if (theme == null) return reply("10004", "专题不存在", null);
                u.favThemes.remove(str(theme, "id"));
                u.favThemes.add(str(theme, "id"));
                return ok(OK, null);
            case "removeUserFavorCourse": {
                Set<String> set = "1".equals(a0) ? u.favThemes : u.favCourses;
                if ("2".equals(arg[1])) set.clear();
                else set.remove(arg[2]);
                return ok(OK, null);
            }
            case "removeUserLearnCourse":
                u.learned.entrySet().removeIf(e -> ("2".equals(arg[1]) || e.getKey().equals(arg[2]))
                        && finished(e.getKey(), e.getValue()) == "2".equals(a0));
                return ok(OK, null);
            case "getFavorCourseList":
                return page(OK, cards(Store.newestFirst(u.favCourses), u), p);
            case "getFavorThemeList":
                return page(OK, themes(Store.newestFirst(u.favThemes), u), p);
            case "getLearnedCourseList":
                for (String id : Store.newestFirst(u.learned.keySet())) {
                    Map<String, Integer> m = u.learned.get(id);
                    if (finished(id, m) != "1".equals(p.get("type"))) continue;
                    JsonObject o = card(Store.courses.get(id), u);
                    o.addProperty("courseware_total_count", Store.episodesOf(id).size());
                    o.addProperty("courseware_finished_count", m.values().stream().filter(s -> s == 1).count());
                    list.add(o);
                }
                return page(OK, list, p);
            case "getWatchHistory":
                for (String id : Store.newestFirst(u.history.keySet())) {
                    JsonObject h = u.history.get(id), e = Store.episodes.get(str(h, "courseware_id")), o = card(Store.courses.get(id), u);
                    o.addProperty("view_type", str(e, "view_type"));
                    o.addProperty("courseware_id", str(e, "id"));
                    o.addProperty("courseware_name", str(e, "name"));
                    o.add("courseware_time_point", h.get("time_point"));
                    o.addProperty("learn_status", learnStatus(u, id, str(e, "id")));
                    list.add(o);
                }
                return page(OK, list, p);
            case "clearWatchHistory":
                if (p.containsKey("courseId")) u.history.remove(p.get("courseId"));
                else u.history.clear();
                return ok(OK, null);
            case "afterWatchCourse": {
                JsonObject e = Store.episodes.get(p.get("courseware_id"));
                if (course == null || e == null || !str(course, "id").equals(str(e, "course"))) return reply("10004", "课件不存在", null);
                Store.record(name, p);
                String id = str(course, "id");
                u.history.remove(id);
                u.history.put(id, obj("courseware_id", str(e, "id"), "time_point", num(p.get("time_point"))));
                Map<String, Integer> m = u.learned.remove(id);
                m = m != null ? m : new HashMap<>();
                m.merge(str(e, "id"), "1".equals(p.get("status")) ? 1 : 0, Math::max);
                u.learned.put(id, m);
                return ok(OK, null);
            }
            case "log/recordVideoHistory": {
                String signed = "uid=" + uid + "&courseId=" + p.get("course_id") + "&submitKey=" + p.get("submitKey")
                        + "&coursewareId=" + p.get("courseware_id") + "&randomStr=" + p.get("randomStr");
                boolean good = md5(signed).equalsIgnoreCase(p.getOrDefault("sign", ""));
                p.put("signOk", String.valueOf(good));
                Store.record(name, p);
                return good ? ok(OK, null) : reply("10005", "签名错误", null);
            }
            case "playSettings":
                for (String k : new String[]{"autoplay", "fullscreen"}) {
                    if (p.containsKey(k)) u.play.put(k, p.get(k));
                }
                Store.record(name, p);
                return ok(OK, null);
            case "getThemeInfo":
                return theme == null ? reply("10004", "专题不存在", null) : page(OK, Arrays.asList(theme(theme, u)), p);
            case "getThemeCourseList":
            case "getRelativeTheme":
                if (theme == null) return reply("10004", "专题不存在", null);
                List<String> ids = new ArrayList<>();
                for (JsonElement e : theme.getAsJsonArray(name.equals("getRelativeTheme") ? "relative" : "courses")) {
                    ids.add(e.getAsString());
                }
                return page(OK, name.equals("getRelativeTheme") ? themes(ids, u) : cards(ids, u), p);
            default:
                return null;
        }
    }

    private static List<String> ids(List<JsonObject> items) {
        List<String> ids = new ArrayList<>();
        for (JsonObject o : items) ids.add(str(o, "id"));
        return ids;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
