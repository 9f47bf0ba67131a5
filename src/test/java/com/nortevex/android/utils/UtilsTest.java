package com.nortevex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.norveto.pengyun_domybox.Stubs;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void fileUtilsStoresReadsEncodesScansAndOpensFiles() throws Exception {
        String root = FileUtils.getRoot();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), root);
        assertEquals(root + "/a/b/c.txt", FileUtils.getFilePath("a/b/c.txt"));
        assertTrue(new File(root, "a/b").isDirectory());
        String note = FileUtils.getFilePath("n.txt", "notes");
        assertEquals(root + "/notes/n.txt", note);
        FileUtils.saveFile("笔记".getBytes("GBK"), note);
        String log = FileUtils.writerFile("log", "第一行", ".txt");
        FileUtils.writerFile("log", "second", ".txt");
        assertEquals("第一行\nsecond\n", new String(Files.readAllBytes(new File(log).toPath()), "GBK"));
        new File(root, "README").createNewFile();

        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        String png = FileUtils.saveBitmap(red, "pics");
        assertTrue(png.startsWith(root + "/pics/"));
        assertEquals(Color.RED, FileUtils.getSmallBitmap(png, 40, 20).getPixel(5, 5));
        assertEquals(20, FileUtils.stringToBitmap(FileUtils.bitmapToString(png, 40, 20)).getHeight());
        FileUtils fu = new FileUtils();
        assertEquals(40, fu.byteToDrawable(fu.drawableToByte(new BitmapDrawable(app.getResources(), red))).getIntrinsicWidth());

        String[] sufs = {".png", ".txt"};
        assertEquals(3, FileUtils.getFoldFile(sufs, root).size());
        List<Message> msgs = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message m) {
                msgs.add(Message.obtain(m));
            }
        };
        FileUtils.getAllFile(sufs, h);
        assertTrue(Stubs.waitFor(() -> msgs.size() == 4, 5000));
        assertEquals(0, msgs.get(3).what);
        assertEquals(3, ((List<?>) msgs.get(3).getData().getSerializable("bundle")).size());
        assertEquals("1.5 KB", FileUtils.getFileSize(1536));
        FileUtils.deleteFile(root + "/a");
        assertFalse(new File(root, "a").exists());

        List<Intent> started = new ArrayList<>();
        ContextWrapper a = new ContextWrapper(app) {
            public void startActivity(Intent i) {
                started.add(i);
            }
        };
        FileUtils.openImageFile(a, png);
        FileUtils.InstallAPK(a, root + "/x.apk");
        FileUtils.uninstallAPK(a, "com.example.old");
        assertEquals("image/*", started.get(0).getType());
        assertEquals("application/vnd.android.package-archive", started.get(1).getType());
        Intent un = started.get(2);
        assertEquals(Intent.ACTION_DELETE, un.getAction());
        assertEquals("package:com.example.old", un.getDataString());
    }

    @Test
    public void initHostCopiesConfigPropertiesIntoSharedData() {
        ConfigUtils.initHost(app);
        SharedPreferences sp = SharedData.sp(app);
        assertEquals("msg.server.example", sp.getString(ConfigUtils.SOCKET_HOST, null));
        assertEquals(1883, sp.getInt(ConfigUtils.SOCKET_PORT1, 0));
        assertEquals("http://api.course-host.example/interface/EduInterface.php", sp.getString(ConfigUtils.HTTP_APPLY, null));
        assertEquals("false", sp.getString(ConfigUtils.IS_DEBUG, null));
    }

    @Test
    public void timerCountsDownOnTheSendButtonAndANewCountFreesTheOldButton() {
        Button send = new Button(app), again = new Button(app);
        View wait = new View(app), wait2 = new View(app);
        TextView secs = new TextView(app);
        TimerUtils timer = TimerUtils.onCreate();
        timer.countDownView(3000, new View[]{send, wait, secs}, "", -1, -1);
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertFalse(send.isEnabled());
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertEquals("2", secs.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(send.isEnabled());
        assertEquals(View.GONE, wait.getVisibility());
        timer.countDownView(1000, new View[]{send, wait, secs}, "", android.R.color.white, android.R.color.black);
        assertEquals(Color.BLACK, ((ColorDrawable) send.getBackground()).getColor());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(Color.WHITE, ((ColorDrawable) send.getBackground()).getColor());

        timer.countDownView(new View[]{send, wait, secs}, "", -1, -1);
        timer.countDownView(new View[]{again, wait2, secs}, "", -1, -1);
        assertTrue(send.isEnabled());
        assertEquals(View.GONE, wait.getVisibility());
        assertFalse(again.isEnabled());
        timer.cancelTimer();
        assertTrue(again.isEnabled());
    }
}
