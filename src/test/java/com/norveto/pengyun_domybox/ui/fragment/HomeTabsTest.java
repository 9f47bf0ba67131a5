/*
 * Robolectric tests of the home screen's tabs, each on a fresh MainFragmentActivity with touch
 * mode off and the Stubs backend started. A tab is opened by focusing its tab view, then waiting
 * for a view that only its fragment holds. The tests cover the personal centre's login gate and
 * links, and the news tiles with their navigation. They also check that fragments detached and
 * attached again load their data again, and that a fragment removed while its request is in flight
 * causes no failure.
 */
package com.norveto.pengyun_domybox.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.ui.KeFuActivity;
import com.norveto.pengyun_domybox.ui.MainFragmentActivity;
import com.norveto.pengyun_domybox.ui.MyStudyFragmentActivity;
import com.norveto.pengyun_domybox.ui.NewsActiveActivity;
import com.norveto.pengyun_domybox.ui.NewsActiveWebActivity;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16 and 17: the personal-centre and news tabs of the home screen; the VIP categories tab made again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTabsTest {
    /**
     * Built anew before each test, so no screen state is shared between tests.
     */
    private MainFragmentActivity home;

    @Before
    public void home() throws Exception {
        Stubs.start();
        // Touch mode is off so that requestFocus on a tab view takes effect, which is how tab()
        // switches tabs.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    /**
     * Focuses the tab view, then waits up to 5 s for the probe view and returns it. The probe is
     * null until the tab's fragment has inflated, which makes it a readiness check.
     */
    private View tab(int id, int probe) throws Exception {
        home.findViewById(id).requestFocus();
        assertTrue(Stubs.waitFor(() -> home.findViewById(probe) != null, 5000));
        return home.findViewById(probe);
    }

    @Test
    public void personalCentreShowsServiceAndAsksForLoginBeforeMyStudy() throws Exception {
        View study = tab(R.id.mainPersonalCenterId, R.id.personalStudyImgId);
        TextView service = home.findViewById(R.id.personalMobileTxtHintId);
        // The service number comes from the stub, so the test waits for it to appear.
        assertTrue(Stubs.waitFor(() -> service.getText().toString().contains("800012345"), 10000));
        study.performClick();
        // While not logged in, my study must show the login-needed dialog and start no activity.
        assertEquals(home.getString(R.string.loginNeed), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.contactHintConId)).getText().toString());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // A stored user id is enough for this check, so the same click now opens
        // MyStudyFragmentActivity.
        SharedData.addString(home, "mobileuserId", "10001");
        study.performClick();
        assertEquals(MyStudyFragmentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.personalMobileImgId).performClick();
        assertEquals(KeFuActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsMadeAgainOrRemovedEarlyKeepWorking() throws Exception {
        FragmentManager fm = home.getSupportFragmentManager();
        GridView first = (GridView) tab(R.id.mainVipCourseId, R.id.fgVipClassifyGridId);
        assertTrue(Stubs.waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() > 0, 10000));
        // Detach and attach destroy and rebuild the fragment's view while keeping the fragment
        // itself, so the new grid must load again, up to the first grid's count.
        Fragment vip = fm.findFragmentByTag("VipClassifyFragment");
        fm.beginTransaction().detach(vip).commitNow();
        fm.beginTransaction().attach(vip).commitNow();
        // The grid is read again from vip.getView() because the earlier reference belongs to the
        // discarded view.
        GridView again = vip.getView().findViewById(R.id.fgVipClassifyGridId);
        assertTrue(Stubs.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == first.getAdapter().getCount(), 10000));
        // the personal centre taken away before its service QQ arrives
        Stubs.slow(500);
        try {
            home.findViewById(R.id.mainPersonalCenterId).requestFocus();
            // Idling lets the focus change add the fragment and send its request before the
            // fragment is removed.
            shadowOf(Looper.getMainLooper()).idle();
            fm.beginTransaction().remove(fm.findFragmentByTag("PersonalCenterFragment")).commitNow();
            Stubs.waitFor(() -> false, 1500);
        } finally {
            Stubs.online();
        }
    }

    @Test
    public void newsTabShowsThreeTilesOpensAWebPageAndTheFullList() throws Exception {
        GridView g = (GridView) tab(R.id.mainNewsActiveId, R.id.fgNewsActiveGridId);
        // The news tab must show exactly 3 tiles, with the more text visible.
        assertTrue(Stubs.waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == 3, 10000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fgNewsActiveMoreTxtId).getVisibility());
        // Position 1 must open the web activity with the url of the second news item.
        g.performItemClick(null, 1, 1);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsActiveWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://tv.example/news/2.html", web.getStringExtra("url"));
        // With the grid focused, a down key must open the full list. The 200 ms wait lets focus
        // settle first.
        g.requestFocus();
        Stubs.waitFor(() -> false, 200);
        g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(NewsActiveActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A new view of the same fragment gets the tiles again, once each.
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("NewsActiveFragment");
        home.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        GridView again = f.getView().findViewById(R.id.fgNewsActiveGridId);
        // The count must be exactly 3, which shows the tiles are loaded once for the new view and
        // not appended to the earlier ones.
        assertTrue(Stubs.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3, 10000));
    }
}
