// Stand-in for the app's backend: the server's data (seed file) and its in-memory accounts, tokens and per-user state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class Store {
    static final int CURRENT = 0, REPLACED = 1, LOGGED_OUT = 2;

    static JsonObject seed, config;
    static final Map<String, JsonObject> courses = new LinkedHashMap<>(), episodes = new LinkedHashMap<>(),
            themes = new LinkedHashMap<>(), news = new LinkedHashMap<>(), identities = new LinkedHashMap<>(),
            grades = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Token> tokens = new HashMap<>();
    static final Map<String, User> users = new HashMap<>();
    static final List<JsonObject> records = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    static class Account {
        String mobile, password, userId;
        boolean stopped;
        Session current;
    }

    static class Session {
        Account account;
        int state = CURRENT;
    }

    static class Token {
        Session session;
        long expires;
        boolean refresh;
    }

    static class User {
        final LinkedHashSet<String> favCourses = new LinkedHashSet<>(), favThemes = new LinkedHashSet<>(),
                praised = new LinkedHashSet<>();
        final LinkedHashMap<String, JsonObject> history = new LinkedHashMap<>();
        final LinkedHashMap<String, Map<String, Integer>> learned = new LinkedHashMap<>();
        final Map<String, String> play = new HashMap<>();
        String grade;
    }

    static void load(String path) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        config = seed.getAsJsonObject("config");
        String media = seed.get("media").getAsString();
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            courses.put(str(c, "id"), c);
            JsonElement list = c.get("episodes");
            int n = list.isJsonArray() ? list.getAsJsonArray().size() : list.getAsInt();
            for (int i = 1; i <= n; i++) {
                String id = str(c, "id") + (i < 10 ? "0" : "") + i;
                String name = "第" + i + "讲" + (list.isJsonArray() ? " " + list.getAsJsonArray().get(i - 1).getAsString() : "");
                JsonObject ep = Api.obj("id", id, "name", name, "view_type", i <= c.get("free").getAsInt() ? 1 : 2,
                        "course", str(c, "id"));
                for (String q : new String[]{"fhd", "hd", "sd"}) {
                    ep.addProperty(q + "_url", media + "/media/" + id + "_" + q + ".mp4");
                }
                episodes.put(id, ep);
            }
        }
        index("themes", themes, "id");
        index("news", news, "id");
        index("identities", identities, "identityId");
        for (JsonObject identity : identities.values()) {
            for (JsonElement g : identity.getAsJsonArray("grades")) {
                g.getAsJsonObject().addProperty("parent", str(identity, "identityId"));
                grades.put(str(g.getAsJsonObject(), "identityId"), g.getAsJsonObject());
            }
        }
        index("orders", orders, "purchaseId");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("users").entrySet()) {
            User u = user(e.getKey());
            JsonObject s = e.getValue().getAsJsonObject();
            for (JsonElement id : s.getAsJsonArray("favCourses")) u.favCourses.add(id.getAsString());
            for (JsonElement id : s.getAsJsonArray("favThemes")) u.favThemes.add(id.getAsString());
            for (Map.Entry<String, JsonElement> c : s.getAsJsonObject("learned").entrySet()) {
                Map<String, Integer> m = new HashMap<>();
                for (Map.Entry<String, JsonElement> ep : c.getValue().getAsJsonObject().entrySet()) m.put(ep.getKey(), ep.getValue().getAsInt());
                u.learned.put(c.getKey(), m);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            addAccount(str(a, "mobile"), str(a, "password"), str(a, "userId")).stopped = a.has("stopped") && a.get("stopped").getAsBoolean();
        }
    }

    private static void index(String kind, Map<String, JsonObject> map, String key) {
        for (JsonElement e : seed.getAsJsonArray(kind)) {
            map.put(str(e.getAsJsonObject(), key), e.getAsJsonObject());
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static List<JsonObject> list(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(kind)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    static List<JsonObject> episodesOf(String courseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : episodes.values()) {
            if (courseId.equals(str(e, "course"))) list.add(e);
        }
        return list;
    }

    static <T> List<T> newestFirst(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T t : items) list.add(t);
        Collections.reverse(list);
        return list;
    }

    static User user(String uid) {
        return users.computeIfAbsent(uid == null ? "0" : uid, k -> new User());
    }

    static Account addAccount(String mobile, String password, String userId) {
        Account a = new Account();
        a.mobile = mobile;
        a.password = password;
        a.userId = userId != null ? userId : String.valueOf(10001 + accounts.size());
        accounts.put(mobile, a);
        return a;
    }

    static Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(uid)) return a;
        }
        return null;
    }

    /** A new login replaces the account's previous session; returns {access_token, refresh_token}. */
    static String[] login(Account a) {
        if (a.current != null) a.current.state = REPLACED;
        a.current = new Session();
        a.current.account = a;
        return issue(a.current);
    }

    private static String[] issue(Session s) {
        long ttl = Long.getLong("backend.tokenTtl", config.get("token_ttl").getAsLong());
        String[] pair = new String[2];
        for (int i = 0; i < 2; i++) {
            Token t = new Token();
            t.session = s;
            t.refresh = i == 1;
            t.expires = System.currentTimeMillis() + (t.refresh ? 30L * 86400 : ttl) * 1000;
            pair[i] = String.format("%016x%016x", random.nextLong(), random.nextLong());
            tokens.put(pair[i], t);
        }
        return pair;
    }

    /** Null when the access token is good, else the EduInterface code: 5001 expired, 5002 replaced or unknown. */
    static String check(String accessToken) {
        Token t = accessToken == null ? null : tokens.get(accessToken);
        if (t == null || t.refresh || t.session.state != CURRENT) return "5002";
        return System.currentTimeMillis() > t.expires ? "5001" : null;
    }

    static Account account(String accessToken) {
        return tokens.get(accessToken).session.account;
    }

    /** New tokens for a current session's refresh token, else the code: 5002 replaced, 5003 invalid. */
    static Object refresh(String refreshToken) {
        Token t = refreshToken == null ? null : tokens.get(refreshToken);
        if (t == null || !t.refresh || t.session.state == LOGGED_OUT || System.currentTimeMillis() > t.expires) return "5003";
        return t.session.state == REPLACED ? "5002" : issue(t.session);
    }

    static void logout(String... anyToken) {
        for (String k : anyToken) {
            Token t = k == null ? null : tokens.get(k);
            if (t != null) t.session.state = LOGGED_OUT;
        }
    }

    static void record(String kind, Map<String, String> params) {
        JsonObject r = Api.obj("kind", kind, "time", System.currentTimeMillis());
        for (Map.Entry<String, String> e : params.entrySet()) {
            r.addProperty(e.getKey(), e.getValue());
        }
        records.add(r);
        if (Boolean.getBoolean("backend.verbose")) System.out.println("[backend] " + r);
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }
}
