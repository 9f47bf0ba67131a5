/*
 * Robolectric tests of CoursePlayActivity against the stubbed backend and media host. They cover
 * playback, the progress it reports on Back or Home, a failing stream, resuming after Home,
 * quality choices and moving to the next episode. The play and show helpers build the activity
 * after storing the user id in SharedData, then hand its decor view to BoxHost. The checks read
 * the backend through api(), which sends the same form posts the app makes, or read private fields
 * of the activity by reflection. Several helpers are static so that CourseScreensTest can import
 * them.
 */
package com.norveto.pengyun_domybox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.AdapterView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.bean.NewVideoBean;
import com.norveto.pengyun_domybox.host.BoxHost;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import java.util.ArrayList;
import java.util.Arrays;
import okhttp3.Request;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class CoursePlayActivityTest {
    @Before
    public void stubs() throws Exception {
        Stubs.start();
        BoxHost.media();
    }

    /** A form call to the backend, as the app makes it; returns the reply's data array. */
    static JsonArray api(String path, String... kv) throws Exception {
        // kv holds key/value pairs in turn. For example, ("uid", "10001") becomes the form field
        // uid=10001, and an odd count throws at kv[i + 1].
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            b.add(kv[i], kv[i + 1]);
        }
        Request r = new Request.Builder().url("http://api2.example/" + path).post(b.build()).build();
        // execute() is synchronous, so the helper blocks until the stub answers. It is meant to be
        // called off the main looper or inside waitFor.
        String body = new OkHttpClient().newCall(r).execute().body().string();
        JsonElement data = JsonParser.parseString(body).getAsJsonObject().get("data");
        // A reply without a data member gives an empty array, so callers can test size() rather
        // than null.
        return data == null ? new JsonArray() : data.getAsJsonArray();
    }

    /**
     * The uid is stored as mobileuserId before the activity is built. The extras pairs are added
     * after the fixed ones, so a pair with the same key replaces them.
     */
    private ActivityController<CoursePlayActivity> play(String uid, String url, String videoId, String... extras) throws Exception {
        SharedData.addString(RuntimeEnvironment.getApplication(), "mobileuserId", uid);
        Intent i = new Intent().putExtra("videoUrl", url).putExtra("videoId", videoId).putExtra("courseId", "101")
                .putExtra("VIDEO_NAME", "第1讲").putExtra("activityName", "CourseDetailActivity");
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return show(Robolectric.buildActivity(CoursePlayActivity.class, i));
    }

    private static ActivityController<CoursePlayActivity> show(ActivityController<CoursePlayActivity> c) {
        // setup() runs create through resume first, so the window and its decor view exist before
        // BoxHost.device gets them.
        c.setup();
        BoxHost.device(c.get().getWindow().getDecorView());
        return c;
    }

    /** Whether, within 5 s, the backend's newest watch record of uid stands at 2 s or later. */
    private static boolean watchedTwoSeconds(String uid) throws InterruptedException {
        return Stubs.waitFor(() -> {
            try {
                JsonArray h = api("getWatchHistory", "uid", uid);
                // Element 0 is taken as the newest record. Any exception, such as a missing field
                // or a failed call, counts as not yet, so polling goes on until the 5 s run out.
                return h.size() > 0 && h.get(0).getAsJsonObject().get("courseware_time_point").getAsInt() >= 2;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }

    /**
     * Sends both halves of a press, so handlers that act on either down or up see it.
     */
    static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static boolean playing(CoursePlayActivity a) throws Exception {
        return Stubs.waitFor(() -> {
            // The field is read again on every poll, since the player may be created or replaced
            // after setup. A null field counts as not playing.
            MediaPlayer mp = ReflectionHelpers.getField(a, "mMediaPlayer");
            return mp != null && mp.isPlaying();
        }, 5000);
    }

    private static int learnStatus(String uid, String videoId) throws Exception {
        for (JsonElement e : api("getCoursewareList", "uid", uid, "course_id", "101")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(videoId)) {
                return e.getAsJsonObject().get("learn_status").getAsInt();
            }
        }
        // -1 means course 101 has no courseware with that id. The failure test's expected 0 tells
        // this apart from an absent episode.
        return -1;
    }

    @Test
    public void playsTheStreamAndReportsProgressOnBack() throws Exception {
        ActivityController<CoursePlayActivity> c = play("10001", "http://api.example/media/10101_fhd.mp4", "10101");
        CoursePlayActivity a = c.get();
        assertTrue(Stubs.waitFor(() -> {
            MediaPlayer mp = ReflectionHelpers.getField(a, "mMediaPlayer");
            return mp != null && mp.isPlaying();
        }, 5000));
        // The condition never holds, so this is a plain 2.5 s pause that lets the position pass 2
        // s before Back.
        Stubs.waitFor(() -> false, 2500);
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
        // The player finishes with result code 153, the same code that CourseScreensTest passes
        // into VideosListActivity.onActivityResult.
        assertEquals(153, shadowOf(a).getResultCode());
        // The backend record is checked only after pause and stop have run, with up to 5 s for it
        // to arrive.
        c.pause().stop();
        assertTrue(watchedTwoSeconds("10001"));
    }

    @Test
    public void aStreamThatFailsClosesThePlayerWithoutMarkingTheEpisodeLearned() throws Exception {
        ActivityController<CoursePlayActivity> c = play("10002", "http://api.example/video/missing.mp4", "10102");
        // The player closes itself on the missing stream, with no key press from the test.
        assertTrue(Stubs.waitFor(c.get()::isFinishing, 5000));
        c.pause().stop();
        // Gives any late report 1.5 s to reach the backend, so a learned mark sent after finishing
        // would still be caught.
        Stubs.waitFor(() -> false, 1500);
        assertEquals(0, learnStatus("10002", "10102"));
    }

    @Test
    public void theHomeKeyReportsTheCurrentPositionAndTheHomeTilesPlayerResumes() throws Exception {
        // The intent has no VIDEO_NAME or activityName, and carries fragment as an int, so it is
        // built here rather than through play().
        Intent i = new Intent().putExtra("videoUrl", "http://api.example/media/10101_fhd.mp4").putExtra("videoId", "10101")
                .putExtra("courseId", "101").putExtra("fragment", 2);
        SharedData.addString(RuntimeEnvironment.getApplication(), "mobileuserId", "10003");
        ActivityController<CoursePlayActivity> c = show(Robolectric.buildActivity(CoursePlayActivity.class, i));
        CoursePlayActivity a = c.get();
        assertTrue(playing(a));
        Stubs.waitFor(() -> false, 2500);
        // Stop, then restart, start and resume mimic leaving through Home and coming back. The
        // watch record must be in before the return.
        c.pause().stop();
        assertTrue(watchedTwoSeconds("10003"));
        c.restart().start().resume();
        // The surface callback is fired by hand with the surface view's holder, and playback must
        // then start again on the same activity.
        a.surfaceCreated(((android.view.SurfaceView) a.findViewById(R.id.sufrace_view)).getHolder());
        assertTrue(playing(a));
    }

    @Test
    public void nextBeforeItsAddressArrivesPlaysTheNextEpisodeAndEachQualityIsOffered() throws Exception {
        // Three episodes and position 0, so two steps forward lead to 15103, the last one.
        ArrayList<NewVideoBean> list = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{id:'15101',view_type:1},{id:'15102',view_type:1},{id:'15103',view_type:1}]", NewVideoBean[].class)));
        SharedData.addString(RuntimeEnvironment.getApplication(), "mobileuserId", "10007");
        Intent i = new Intent().putExtra("videoUrl", "http://api.example/media/15101_fhd.mp4").putExtra("videoId", "15101")
                .putExtra("videoLdUrl", "http://api.example/media/15101_sd.mp4").putExtra("courseId", "151")
                .putExtra("vipBean", list).putExtra("position", 0);
        CoursePlayActivity a = show(Robolectric.buildActivity(CoursePlayActivity.class, i)).get();
        a.playQingXi();
        AdapterView<?> qualities = a.findViewById(R.id.playerDefinitionGridId);
        assertEquals(3, qualities.getAdapter().getCount());
        // Three choices are offered. The one at index 2 is the videoLdUrl given in the intent.
        assertEquals("http://api.example/media/15101_sd.mp4", qualities.getAdapter().getItem(2));
        // The next episode's address is fetched in the background. Waiting for it makes the first
        // playNext use it.
        assertTrue(Stubs.waitFor(() -> ReflectionHelpers.getField(a, "nextVipBeanUrl") != null, 5000));
        a.playNext();
        // The second call comes before 15103's address has been fetched. The waits below check
        // that it still lands on 15103 and its _fhd stream.
        a.playNext();
        assertTrue(Stubs.waitFor(() -> "15103".equals(ReflectionHelpers.getField(a, "videoId")), 5000));
        assertTrue(Stubs.waitFor(() -> "http://api.example/media/15103_fhd.mp4".equals(ReflectionHelpers.getField(a, "videoUrl")), 5000));
    }
}
