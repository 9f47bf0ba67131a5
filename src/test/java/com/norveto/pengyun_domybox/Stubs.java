package com.norveto.pengyun_domybox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AbsListView;
import com.google.gson.JsonObject;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.OkHttpClient;
import org.robolectric.util.ReflectionHelpers;

/** Starts the stand-ins the tests talk to (mosquitto on 127.0.0.1:1883, the backend in this JVM) and runs the main looper. */
public final class Stubs {
    private Stubs() {
    }

    public static synchronized void start() throws Exception {
        if (!listening(1883)) {
            File conf = new File("target/mosquitto.conf");
            try (FileWriter w = new FileWriter(conf)) {
                w.write("listener 1883 127.0.0.1\nallow_anonymous true\n");
            }
            final Process p = new ProcessBuilder("mosquitto", "-c", conf.getPath())
                    .redirectErrorStream(true).redirectOutput(new File("target/mosquitto.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (int i = 0; i < 50 && !listening(1883); i++) {
                Thread.sleep(100);
            }
        }
        backend.Backend.start();
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Requests that failed since the last offline call. */
    public static final AtomicInteger failed = new AtomicInteger();

    /** From now on the app's requests to host (null: to every host) fail as with no network; online() ends it. */
    public static void offline(String host) {
        failed.set(0);
        ReflectionHelpers.setStaticField(NetRequest.class, "okHttpClient", new OkHttpClient.Builder().addInterceptor(chain -> {
            if (host != null && !host.equals(chain.request().url().host())) return chain.proceed(chain.request());
            failed.incrementAndGet();
            throw new IOException("offline");
        }).build());
    }

    /** From now on each of the app's requests takes ms longer; online() ends it. */
    public static void slow(long ms) {
        ReflectionHelpers.setStaticField(NetRequest.class, "okHttpClient", new OkHttpClient.Builder().addInterceptor(chain -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        }).build());
    }

    public static void online() {
        ReflectionHelpers.setStaticField(NetRequest.class, "okHttpClient", null);
    }

    /** Presses DOWN on the grid's item at position with the network gone, then again once it is back. */
    public static void downOfflineThenAgain(AbsListView grid, int position) throws Exception {
        grid.requestFocus();
        grid.setSelection(position);
        waitFor(() -> false, 200);
        offline(null);
        try {
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            if (!waitFor(() -> failed.get() > 0, 5000)) {
                throw new AssertionError("no request went out");
            }
            waitFor(() -> false, 200);
        } finally {
            online();
        }
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
    }

    /** The backend stand-in's records of one kind (news, courses, ...) by id, for a test to add to or empty. */
    public static Map<String, JsonObject> store(String kind) {
        return ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(Stubs.class.getClassLoader(), "backend.Store"), kind);
    }

    /** Runs the main looper in real time until cond holds or ms pass; returns cond's last value. */
    public static boolean waitFor(java.util.function.BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }
}
