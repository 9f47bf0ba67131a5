/*
 * Robolectric tests of the news list and detail screens, the web page's JavaScript play bridge and
 * the web video player. fortyMoreNews puts ids 100 to 139 into the Stubs news store, and each test
 * removes the three-character keys again in a finally block. The list tests press DOWN to page
 * through the replies and read the first item's id. The bridge test calls the registered play
 * interface directly. It then starts the player with the intent the bridge produced and fires the
 * surface callbacks by hand so that playback can begin.
 */
package com.norveto.pengyun_domybox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import androidx.test.platform.app.InstrumentationRegistry;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.bean.NewsActiveBean;
import com.norveto.pengyun_domybox.view.NewSeekBarControllView;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 18 and 19: the news list and detail, the web page's play bridge and the web player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class NewsAndWebTest {
    @Before
    public void stubs() throws Exception {
        Stubs.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    private static void down(View v) {
        // Only a key-down event is sent, with no key-up.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
    }

    /** Adds news 100 to 139 to the stand-in's; returns its news, from which a test removes them again. */
    private static Map<String, JsonObject> fortyMoreNews() {
        Map<String, JsonObject> news = Stubs.store("news");
        for (int i = 100; i < 140; i++) {
            // JsonParser.parseString is lenient, so it accepts the unquoted keys and single-quoted
            // values. Each item gets type 1 and an image URL.
            news.put("" + i, JsonParser.parseString("{id:'" + i + "',type:1,title_url:'http://api.example/img/n.png'}").getAsJsonObject());
        }
        return news;
    }

    @Test
    public void newsListSkipsTheHomeTabsThreeOnceAndPagesIntoTheNextReply() throws Exception {
        Map<String, JsonObject> news = fortyMoreNews();
        try {
            NewsActiveActivity a = Robolectric.buildActivity(NewsActiveActivity.class).setup().get();
            GridView g = a.findViewById(R.id.newsActiveGridId);
            // The list opens with 3 items, the first of which has id 4.
            assertTrue(Stubs.waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == 3, 10000));
            assertEquals("4", ((NewsActiveBean) g.getAdapter().getItem(0)).getId());
            // Position 1 opens the web page for news 5, passing its URL in the url extra.
            g.performItemClick(null, 1, 1);
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(NewsActiveWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://tv.example/news/5.html", web.getStringExtra("url"));
            g.requestFocus();
            Stubs.waitFor(() -> false, 200);
            // The test presses DOWN eleven times without pausing between presses, and the list
            // must then begin with id 131.
            for (int page = 1; page <= 11; page++) {
                down(g);
            }
            // The result is ignored, so the assert that follows reports the id actually shown if
            // the wait times out.
            Stubs.waitFor(() -> g.getAdapter().getCount() > 0 && "131".equals(((NewsActiveBean) g.getAdapter().getItem(0)).getId()), 10000);
            assertEquals("131", ((NewsActiveBean) g.getAdapter().getItem(0)).getId());
        } finally {
            news.keySet().removeIf(k -> k.length() == 3);
        }
    }

    @Test
    public void newsListStaysOnItsLastPageWhenTheNextReplyBringsNothing() throws Exception {
        Map<String, JsonObject> news = fortyMoreNews();
        try {
            NewsActiveActivity a = Robolectric.buildActivity(NewsActiveActivity.class).setup().get();
            GridView g = a.findViewById(R.id.newsActiveGridId);
            assertTrue(Stubs.waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == 3, 10000));
            // The extra news are removed after the first page has loaded, so the later replies the
            // list asks for bring nothing.
            news.keySet().removeIf(k -> k.length() == 3);
            g.requestFocus();
            for (int page = 1; page <= 12; page++) {
                down(g);
                // The 300 ms pause lets each reply arrive before the next press.
                Stubs.waitFor(() -> false, 300);
            }
            // After twelve presses the page index stops at 10, because an empty reply keeps the
            // list on its last page.
            assertEquals(10, a.curPageActive);
            g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            // UP goes back one page, whose first item is 125.
            assertEquals("125", ((NewsActiveBean) g.getAdapter().getItem(0)).getId());
        } finally {
            news.keySet().removeIf(k -> k.length() == 3);
        }
    }

    @Test
    public void newsDetailFlipsThroughItsImages() throws Exception {
        Intent i = new Intent().putExtra("id", "4");
        NewsActiveDetailActivity a = Robolectric.buildActivity(NewsActiveDetailActivity.class, i).setup().get();
        View next = a.findViewById(R.id.newsDetailNext1Id), before = a.findViewById(R.id.newsDetailBefore1Id);
        // The next arrow appears once the detail and its images have loaded.
        assertTrue(Stubs.waitFor(() -> next.getVisibility() == View.VISIBLE, 10000));
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int n = 0; n < 4; n++) {
            // Four DOWN presses reach the last image, where next is hidden and before is shown.
            a.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, key);
        }
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, before.getVisibility());
        // A further DOWN on the last image is still consumed.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, key));
    }

    @Test
    public void playBridgeOpensPlayersAndBackGoesToThePageWhenItAsks() throws Exception {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webView);
        // Started without extras, the page loads the base URL.
        assertEquals("http://tv.example/", shadowOf(web).getLastLoadedUrl());
        // The activity registers itself as the play JavaScript interface, so bridge methods are
        // called on it directly.
        WebViewActivity play = (WebViewActivity) shadowOf(web).getJavascriptInterface("play");
        // With no user id stored, the bridge reports 0.
        assertEquals("0", play.getUserId_2());
        String url = "http://api.example/media/30101_hd.mp4";
        play.startVideoActivity("会跳舞的盐", url, 1);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPlayActivity.class.getName(), video.getComponent().getClassName());
        play.startCourseDetailActivity("101");
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra("courseId"));

        // With the flag on, BACK is handed to the page by loading javascript:keycode_back() and
        // the activity stays open. With the flag off, BACK finishes the activity.
        play.setBackFlag(true, "page");
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals("javascript:keycode_back()", shadowOf(web).getLastLoadedUrl());
        play.setBackFlag(false, "page");
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        // The media info gives the URL a 60 second duration, so ShadowMediaPlayer can prepare it
        // instead of treating the source as unknown.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The player starts from the exact intent the bridge produced.
        WebPlayActivity p = Robolectric.buildActivity(WebPlayActivity.class, video).setup().get();
        NewSeekBarControllView controls = p.findViewById(R.id.netCoursePlayScreenId);
        assertEquals(View.INVISIBLE, controls.playerContainerRl.getVisibility());
        SurfaceView surface = p.findViewById(R.id.sufrace_view);
        // Robolectric does not create the surface on its own here, so each registered callback is
        // called by hand and the player can then open its MediaPlayer.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        // mMediaPlayer is read by reflection, and the wait passes once it reports playing within 5
        // seconds.
        Field mp = WebPlayActivity.class.getDeclaredField("mMediaPlayer");
        mp.setAccessible(true);
        assertTrue(Stubs.waitFor(() -> {
            try {
                return ((MediaPlayer) mp.get(p)).isPlaying();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 5000));
    }
}
