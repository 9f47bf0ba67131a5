/*
 * Robolectric tests of the study, favourites and purchase history screens for user 10001, who is
 * stored in SharedData before each test. tab moves focus through the first tab to the wanted tab
 * and waits for that fragment's grid. ids reads item ids off a grid, and delete opens the manage
 * dialog with MENU and confirms it. The paging tests shrink the fragment's limit field by
 * reflection and reload. Stubs.downOfflineThenAgain then presses DOWN while requests fail, and
 * again once they answer, after which the test checks the page counter and the size of page 2.
 */
package com.norveto.pengyun_domybox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norveto.pengyun_domybox.ui.CoursePlayActivityTest.api;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.bean.NewMyStudyBean;
import com.norveto.pengyun_domybox.ui.base.BaseStudyFragmentActivity;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 13-15: my study, my favourites and purchases of the seed's logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class MyThingsTest {
    @Before
    public void login() throws Exception {
        Stubs.start();
        // Touch mode is turned off so that requestFocus and DPAD keys move focus as they do with a
        // remote control. In touch mode, views that are not focusable in touch mode refuse focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Context c = RuntimeEnvironment.getApplication();
        // The screens read these keys as the logged-in account.
        SharedData.addString(c, "mobile", "13800000000");
        SharedData.addString(c, "mobileuserId", "10001");
    }

    /** Focuses a tab (from the grid through the first tab, as UP then RIGHT do) and waits until its fragment's grid has loaded. */
    private static GridView tab(BaseStudyFragmentActivity a, int tabId) throws Exception {
        // Focus goes to the first tab before the wanted one, which is the path UP then RIGHT take
        // from the grid.
        a.findViewById(R.id.myStudyVipId).requestFocus();
        a.findViewById(tabId).requestFocus();
        // The result is ignored: if the fragment never appears, the next line fails with a
        // NullPointerException.
        Stubs.waitFor(() -> a.currentFragment != null && a.currentFragment.getView() != null, 3000);
        GridView g = a.currentFragment.getView().findViewById(R.id.grid_super_teacher_en);
        // The wait needs at least one item, so this helper cannot be used on a tab that is
        // expected to be empty.
        assertTrue(Stubs.waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() > 0, 10000));
        return g;
    }

    private static List<String> ids(GridView g) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            ids.add(((NewMyStudyBean) g.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** MENU, then the manage dialog's button, then the confirm button. */
    private static void delete(Activity a, int which) throws Exception {
        // MENU opens the manage dialog, and which picks its button, deleteSelected or deleteAll.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(which).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog is the latest one after the click. The helper returns without waiting
        // for the list to change.
        confirm.findViewById(R.id.confirmDeleteBtnId).performClick();
    }

    @Test
    public void myStudyOpensADetailAndDeletesTheSelectedCourse() throws Exception {
        MyStudyFragmentActivity a = Robolectric.buildActivity(MyStudyFragmentActivity.class).setup().get();
        GridView g = tab(a, R.id.myStudyVipId);
        List<String> learning = ids(g);
        // For user 10001, course 101 is in progress and course 103 is finished. The second tab
        // checks the same pair the other way round.
        assertTrue(learning.contains("101") && !learning.contains("103"));
        // Clicking item 0 with a null view opens the detail for that item's id.
        g.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(learning.get(0), detail.getStringExtra("courseId"));

        g.requestFocus();
        g.setSelection(0);
        // This 200 ms pause lets the selection settle before MENU acts on it.
        Stubs.waitFor(() -> false, 200);
        delete(a, R.id.deleteSelected);
        // Only the selected item, item 0, disappears.
        assertTrue(Stubs.waitFor(() -> g.getAdapter().getCount() == learning.size() - 1, 10000));
        assertFalse(ids(g).contains(learning.get(0)));

        List<String> finished = ids(tab(a, R.id.myStudyThemeId));
        assertTrue(finished.contains("103") && !finished.contains("101"));
    }

    /** With batches of one page, DOWN from the bottom row of page 1 while requests fail, then DOWN once they answer: page 2. */
    private static void nextBatchAfterAFailedOne(String uid, int tabId, int secondPage) throws Exception {
        // Each call uses its own user id, so the data the test adds stays apart from the seeded
        // user 10001.
        SharedData.addString(RuntimeEnvironment.getApplication(), "mobileuserId", uid);
        MyStudyFragmentActivity a = Robolectric.buildActivity(MyStudyFragmentActivity.class).setup().get();
        GridView g = tab(a, tabId);
        // With limit 6, one batch fills one page, so a user with 7 to 12 courses has two pages.
        ReflectionHelpers.setField(a.currentFragment, "limit", 6);
        a.requestReload();
        // allBeanList holds 6 items once the reload has used the new limit.
        assertTrue(Stubs.waitFor(() -> ReflectionHelpers.<List<?>>getField(a.currentFragment, "allBeanList").size() == 6, 5000));
        TextView page = a.findViewById(R.id.courseListBottomPageId);
        assertEquals("第 1 页/共 2 页", page.getText().toString());
        // The batch that fails must leave the list where it is; only the press made after requests
        // answer again reaches page 2.
        Stubs.downOfflineThenAgain(g, 4);
        assertTrue(Stubs.waitFor(() -> "第 2 页/共 2 页".contentEquals(page.getText()), 5000));
        // secondPage is the number of items expected on page 2, for example 12 courses minus 6
        // gives 6.
        assertEquals(secondPage, g.getAdapter().getCount());
    }

    @Test
    public void myStudyAsksForTheSameBatchAgainAfterAFailedOne() throws Exception {
        // Each row holds a course id and an episode count. User 10021 watches all twelve courses
        // with status 0, which fills the first tab with two pages of six.
        String[][] courses = {{"101", "5"}, {"103", "4"}, {"104", "3"}, {"105", "3"}, {"201", "4"}, {"202", "3"}, {"301", "3"},
                {"102", "15"}, {"152", "6"}, {"153", "8"}, {"154", "4"}, {"151", "100"}};
        for (String[] c : courses) {
            // A courseware id is the course id followed by 01, so course 101 gives 10101.
            api("afterWatchCourse", "uid", "10021", "course_id", c[0], "courseware_id", c[0] + "01", "time_point", "5", "status", "0");
        }
        nextBatchAfterAFailedOne("10021", R.id.myStudyVipId, 6);
        // User 10022 watches every episode of the first seven courses with status 1, so the second
        // tab holds seven items: a page of 6 and a page of 1. For example, course 103 with 4
        // episodes posts 10301 to 10304.
        for (int k = 0; k < 7; k++) {
            for (int e = 1; e <= Integer.parseInt(courses[k][1]); e++) {
                api("afterWatchCourse", "uid", "10022", "course_id", courses[k][0], "courseware_id", courses[k][0] + "0" + e, "time_point", "5", "status", "1");
            }
        }
        nextBatchAfterAFailedOne("10022", R.id.myStudyThemeId, 1);
    }

    @Test
    public void favouritesPageOpenAThemeAndClearAll() throws Exception {
        MyCollectFragmentActivity a = Robolectric.buildActivity(MyCollectFragmentActivity.class).setup().get();
        GridView g = tab(a, R.id.myStudyVipId);
        // Without any change to limit, the grid shows 6 of the 7 favourite courses on page 1 of 2.
        assertEquals(6, g.getAdapter().getCount());
        assertEquals("第 1 页/共 2 页", ((TextView) a.findViewById(R.id.courseListBottomPageId)).getText().toString());
        g.requestFocus();
        // After the pause, DOWN from position 4 loads the second page, which holds the one
        // remaining favourite.
        g.setSelection(4);
        Stubs.waitFor(() -> false, 200);
        g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(Stubs.waitFor(() -> g.getAdapter().getCount() == 1, 5000));
        assertEquals("第 2 页/共 2 页", ((TextView) a.findViewById(R.id.courseListBottomPageId)).getText().toString());

        // BACK on page 2 is consumed and returns the grid to page 1 instead of closing the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(6, g.getAdapter().getCount());
        GridView themes = tab(a, R.id.myStudyThemeId);
        themes.performItemClick(null, 0, 0);
        Intent theme = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        // Clicking a theme item passes its id in the themeId extra.
        assertEquals(ids(themes).get(0), theme.getStringExtra("themeId"));

        delete(a, R.id.deleteAll);
        assertTrue(Stubs.waitFor(() -> themes.getAdapter().getCount() == 0, 10000));
        // Once the theme list is empty, MENU shows the no-more-themes toast.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxtId);
        assertEquals(a.getString(R.string.my_collect_no_more_themes), toast.getText().toString());
    }

    @Test
    public void favouritesBatchLostToTheNetworkIsAskedForAgain() throws Exception {
        MyCollectFragmentActivity a = Robolectric.buildActivity(MyCollectFragmentActivity.class).setup().get();
        GridView g = tab(a, R.id.myStudyVipId);
        // batches of 6, so that the user's 7 favourites take two
        ReflectionHelpers.setField(a.currentFragment, "limit", 6);
        // The fragment is reloaded by reflection so that the new limit takes effect.
        ReflectionHelpers.callInstanceMethod(a.currentFragment, "reLoad");
        assertTrue(Stubs.waitFor(() -> g.getAdapter().getCount() == 6, 5000));
        // The batch lost to the network is requested again, so page 2 still arrives with its 1
        // item.
        Stubs.downOfflineThenAgain(g, 4);
        assertTrue(Stubs.waitFor(() -> g.getAdapter().getCount() == 1, 5000));
    }

    @Test
    public void purchaseHistoryListsThePaidOrders() throws Exception {
        PurchaseHistoryActivity a = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        GridView g = a.findViewById(R.id.purchaseHistoryGridId);
        assertTrue(Stubs.waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == 2, 10000));
        // The grid is measured and laid out by hand so that getChildAt(0) returns a bound row.
        g.measure(0, 0);
        g.layout(0, 0, 1800, 900);
        TextView type = g.getChildAt(0).findViewById(R.id.textPayType);
        assertEquals("微信支付购买VIP月卡", type.getText().toString());
    }
}
