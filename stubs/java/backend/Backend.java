// Stand-in for the app's backend: one server on 127.0.0.1:80 (http) and :443 (https) for every *.example host the app names.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static boolean started;

    /** Args (each optional): data file, http port, https port; or -Dbackend.data, -Dbackend.httpPort, -Dbackend.httpsPort. */
    public static void main(String[] args) {
        String[] keys = {"backend.data", "backend.httpPort", "backend.httpsPort"};
        for (int i = 0; i < args.length && i < keys.length; i++) {
            System.setProperty(keys[i], args[i]);
        }
        start();
    }

    public static synchronized void start() {
        if (started) return;
        started = true;
        try {
            Store.load(System.getProperty("backend.data", "stubs/data/seed.json"));
            serve(HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.httpPort", 80)), 0));
            logHost(new ServerSocket(Integer.getInteger("backend.httpPort", 80), 50, InetAddress.getByName("127.0.0.2")));
        } catch (BindException e) {
            return;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
        String keystore = System.getProperty("backend.keystore", "target/stub-keystore.p12");
        try (InputStream in = new FileInputStream(keystore)) {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.httpsPort", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            serve(https);
        } catch (Exception e) {
            System.err.println("[backend] no https (run stubs/make-cert.sh for " + keystore + "): " + e);
        }
    }

    /** The log host (logs.example, 127.0.0.2): plain sockets, as the JDK server answers 404 to the app's "//logging" path. */
    private static void logHost(ServerSocket ss) {
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = ss.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    String line, target = in.readLine().split(" ")[1];
                    int length = 0;
                    while (!(line = in.readLine()).isEmpty()) {
                        if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    Map<String, String> p = params(target.replaceFirst("^[^?]*\\??", ""));
                    p.put("path", target.replaceFirst("\\?.*", ""));
                    p.put("body", new String(body, StandardCharsets.UTF_8).replaceFirst("^body=", ""));
                    synchronized (Store.class) {
                        Store.record("logging", p);
                    }
                    byte[] r = Api.ok(Api.OK, null).toString().getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + r.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(r);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "backend-log");
        t.setDaemon(true);
        t.start();
    }

    /** The requests of one kind that the stand-in recorded, oldest first. */
    public static List<String> records(String kind) {
        List<String> list = new ArrayList<>();
        synchronized (Store.class) {
            for (JsonObject r : Store.records) {
                if (kind.equals(Store.str(r, "kind"))) list.add(r.toString());
            }
        }
        return list;
    }

    private static void serve(HttpServer s) {
        s.createContext("/", Backend::handle);
        s.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.start();
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) p.putAll(params(body));
            if (Boolean.getBoolean("backend.verbose")) System.out.println("[backend] " + ex.getRequestURI() + " " + body);
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("media/") || path.startsWith("apk/")) {
                send(ex, 200, path.startsWith("apk/") ? "application/vnd.android.package-archive" : "video/mp4", bytes(path));
            } else if (path.isEmpty() || path.endsWith(".html")) {
                String html;
                synchronized (Store.class) {
                    html = page(path, ex.getRequestMethod().equals("POST"), p);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "<h3>404</h3>" : html).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("interface/EduInterface.php")) {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                JsonElement params = req.get("Parameters");
                if (params != null && params.isJsonPrimitive() && !params.getAsString().isEmpty()) {
                    params = JsonParser.parseString(params.getAsString());
                }
                if (params != null && params.isJsonObject()) {
                    for (String k : params.getAsJsonObject().keySet()) p.put(k, Store.str(params.getAsJsonObject(), k));
                }
                synchronized (Store.class) {
                    json(ex, 200, Edu.reply(Store.str(req, "Handler"), p));
                }
            } else {
                JsonObject r;
                synchronized (Store.class) {
                    r = Api.form(path, p);
                }
                json(ex, r == null ? 404 : 200, r == null ? Api.reply("10404", "接口不存在", null) : r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, 500, Api.reply("10500", String.valueOf(e), null));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(String raw) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String kv : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JsonObject r) throws Exception {
        send(ex, status, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A PNG of one solid colour chosen by the file name, so that tiles differ. */
    private static byte[] image(String path) throws Exception {
        BufferedImage img = new BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Video: an mp4 'ftyp' box (the device's decoder is a shadow); apk: 64 KiB named by the path. */
    private static byte[] bytes(String path) {
        if (path.startsWith("media/")) {
            return ByteBuffer.allocate(24).putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes()).array();
        }
        byte[] data = new byte[65536];
        Arrays.fill(data, (byte) path.hashCode());
        System.arraycopy("PK".getBytes(), 0, data, 0, 2);
        return data;
    }

    /** The phone's pages that the QR codes name, the payment page and the seed's web pages. */
    private static String page(String path, boolean post, Map<String, String> p) {
        String file = path.substring(path.lastIndexOf('/') + 1), mobile = p.get("mobile"), pwd = p.get("password"), msg = "";
        String title = file.equals("userLogin.html") ? "手机号登录" : file.equals("userRegister.html") ? "注册账号"
                : file.equals("findPswTest.html") ? "找回密码" : null;
        if (file.equals("pay.html")) {
            JsonObject o = Store.orders.get(p.get("purchaseId"));
            return o == null ? null : html("订单支付", "<p>订单编号：" + Store.str(o, "purchaseId") + "</p><p>商品名称："
                    + Store.str(o, "typeName") + "</p><p>支付金额：" + Store.str(o, "price") + "元</p><p>状态：未支付</p>");
        }
        if (title == null) {
            JsonElement e = Store.seed.getAsJsonObject("pages").get("/" + path);
            return e == null ? null : html("", e.getAsString());
        }
        if (post) {
            Store.Account a = Store.accounts.get(mobile);
            String topic = p.get("abc");
            if (mobile == null || !mobile.matches("1\\d{10}") || pwd == null || pwd.isEmpty()) {
                msg = "请输入正确的手机号和密码";
            } else if (file.equals("findPswTest.html")) {
                msg = a == null ? "该手机号未注册" : "密码已重置，请使用新密码登录";
                if (a != null) a.password = pwd;
            } else if (topic == null || topic.isEmpty()) {
                msg = "二维码已失效，请刷新后重试";
            } else if (file.equals("userRegister.html") && a != null) {
                msg = "该手机号已注册，请直接登录";
            } else if (file.equals("userLogin.html") && (a == null || !a.password.equals(pwd) || a.stopped)) {
                msg = a == null ? "该手机号未注册" : a.stopped ? "账号已停用" : "密码错误";
            } else {
                boolean register = a == null;
                a = register ? Store.addAccount(mobile, pwd, null) : a;
                String[] t = Store.login(a);
                JsonObject m = Api.obj("status", register ? "registerSuccess" : "loginSuccess", "isMobileVip", "0", "vipDays", "0",
                        "mobile", a.mobile, "userId", a.userId, "access_token", t[0], "refresh_token", t[1]);
                msg = publish(topic, m.toString()) ? (register ? "注册成功" : "登录成功") + "，请在电视上继续" : "电视连接失败，请稍后重试";
            }
        }
        return html(title, "<form method=\"post\"><p>手机号 <input name=\"mobile\" value=\"" + (mobile == null ? "" : mobile)
                + "\"></p><p>" + (file.equals("findPswTest.html") ? "新密码" : "密码") + " <input type=\"password\" name=\"password\"></p>"
                + "<p><button type=\"submit\">提交</button></p></form><p id=\"msg\">" + msg + "</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + (title.isEmpty() ? "" : "<h3>" + title + "</h3>") + body + "</body></html>";
    }

    /** Publishes the login result to the box's topic (retained, as the box subscribes some seconds after showing the QR code). */
    private static boolean publish(String topic, String payload) {
        try {
            MqttClient c = new MqttClient(System.getProperty("backend.mqtt", "tcp://127.0.0.1:1883"), "backend-" + System.nanoTime(),
                    new MemoryPersistence());
            MqttConnectOptions o = new MqttConnectOptions();
            o.setConnectionTimeout(5);
            c.connect(o);
            c.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, true);
            c.disconnect();
            c.close();
            return true;
        } catch (Exception e) {
            System.err.println("[backend] MQTT publish failed: " + e);
            return false;
        }
    }
}
