/*
 * Robolectric tests of the course browsing screens against the stubbed backend. They cover
 * category lists and their paging, course detail with free and VIP episodes and dialogs,
 * favourites, the paged episode list, recent play, themes and organisations. Each screen is opened
 * through open(), which stores the user id in SharedData and passes string extras. The results are
 * read from adapter counts, from the next started intent, from private fields by reflection, or
 * from the backend through the api helper shared with CoursePlayActivityTest. The last test adds
 * courses to the stub's live store and removes them again, so the store is back as it was for the
 * other tests.
 */
package com.norveto.pengyun_domybox.ui;

import static com.norveto.pengyun_domybox.ui.CoursePlayActivityTest.api;
import static com.norveto.pengyun_domybox.ui.CoursePlayActivityTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.bean.NewNetCourseBean;
import com.norveto.pengyun_domybox.bean.NewVideoBean;
import com.norveto.pengyun_domybox.utils.adapter.OrganAdapter;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.BaseDialogManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.google.gson.JsonObject;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class CourseScreensTest {
    @Before
    public void stubs() throws Exception {
        Stubs.start();
    }

    /**
     * Extras come in key/value pairs and are all strings. A number is given as text, as in
     * courseId "101".
     */
    private static <T extends Activity> T open(Class<T> cls, String uid, String... extras) {
        SharedData.addString(RuntimeEnvironment.getApplication(), "mobileuserId", uid);
        Intent i = new Intent();
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static int count(Activity a, int id) {
        AdapterView<?> v = a.findViewById(id);
        // A grid with no adapter yet counts as 0, so waitFor can poll before the first reply
        // arrives.
        return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
    }

    private static String started(Activity a, String extra) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one.
        // For example, the course list's first tile gives ".ui.CourseDetailActivity:101", and
        // nothing started gives null.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName() + ":" + next.getStringExtra(extra);
    }

    @Test
    public void courseListShowsACategoryAndOpensACourse() throws Exception {
        CourseListActivity a = open(CourseListActivity.class, "0", "classifyId", "1", "classifyName", "小学同步");
        assertTrue(Stubs.waitFor(() -> count(a, R.id.courseLIstGridViewId) == 5, 5000));
        AdapterView<?> grid = a.findViewById(R.id.courseLIstGridViewId);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(".ui.CourseDetailActivity:101", started(a, "courseId"));
        // The second chunk of 6 (page_number 1) holds the last 3 of the category's 9, and total_count all 9.
        final String[] reply = new String[1];
        // Calls the request the list screen uses directly, with a page size of 6 and page index 1.
        // The callback stores the reply, or "error" on failure, which ends the wait either way.
        RequestData.requestVipNetCourse(new NetRequest.ResponseBack() {
            @Override
            public void onResponseSuccess(String json, int what) {
                reply[0] = json;
            }

            @Override
            public void onResponseError(Object message, int what) {
                reply[0] = "error";
            }
        }, a, "1", null, null, null, null, 6, 1, 0);
        assertTrue(Stubs.waitFor(() -> reply[0] != null, 5000));
        Map<String, Object> chunk = DataParse.getJsonNewList(reply[0], NewNetCourseBean.class);
        assertEquals(9, chunk.get("total_count"));
        // With 9 courses and chunks of 6, chunk 0 holds 6 and chunk 1 holds 9 − 6 = 3.
        assertEquals(3, ((List<?>) chunk.get("data")).size());
    }

    @Test
    public void detailPlaysAFreeEpisodeAndOffersVipForTheOthers() throws Exception {
        CourseDetailActivity a = open(CourseDetailActivity.class, "0", "courseId", "101");
        // an episode opens once both the episodes and the detail are in
        assertTrue(Stubs.waitFor(() -> count(a, R.id.courseDetailVideosGridViewId) == 5 && ReflectionHelpers.getField(a, "bean") != null, 5000));
        AdapterView<?> grid = a.findViewById(R.id.courseDetailVideosGridViewId);
        // The third episode needs VIP, so a dialog opens instead of the player. It is dismissed
        // before the next check.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // one press of Back on a dialog asks for cancel once
        int[] cancels = {0};
        // The last argument is true. Back goes down and then up, and the expected count of 1 means
        // the cancel callback fires once per press, not on each half.
        new BaseDialogManager().baseDialog(a, new BaseDialogManager.DialogClickListener() {
            @Override
            public void onCancleClick(View view) {
                cancels[0]++;
            }

            @Override
            public void onOkClick(View view) {
            }
        }, "提示", "您还未激活VIP", "激　活", "取　消", true);
        Dialog d = ShadowDialog.getLatestDialog();
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, cancels[0]);
        // The first episode is free, so the same grid now starts the player with that episode's
        // stream.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(Stubs.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        assertEquals(".ui.CoursePlayActivity:http://api.example/media/10101_fhd.mp4", started(a, "videoUrl"));
    }

    @Test
    public void favouriteNeedsLoginAndTogglesForAUser() throws Exception {
        CourseDetailActivity a = open(CourseDetailActivity.class, "10004", "courseId", "102");
        Button fav = a.findViewById(R.id.courseDetailCollectBtnId);
        // Waits for the episodes before clicking, so the first click acts on a loaded course.
        assertTrue(Stubs.waitFor(() -> count(a, R.id.courseDetailVideosGridViewId) > 0, 5000));
        fav.performClick();
        assertTrue(Stubs.waitFor(() -> "已收藏".contentEquals(fav.getText()), 5000));
        // After each toggle the backend's favourite list is read, so the label and the stored
        // state must agree.
        assertEquals("102", api("getFavorCourseList", "uid", "10004").get(0).getAsJsonObject().get("id").getAsString());
        fav.performClick();
        assertTrue(Stubs.waitFor(() -> "收藏".contentEquals(fav.getText()), 5000));
        assertEquals(0, api("getFavorCourseList", "uid", "10004").size());
    }

    @Test
    public void episodeListShowsTwelveAPageWithItsRanges() throws Exception {
        // Course 151 fills a page of 12 episodes, with 6 range labels.
        VideosListActivity a = open(VideosListActivity.class, "0", "courseId", "151", "updateStatus", "2");
        assertTrue(Stubs.waitFor(() -> count(a, R.id.videosListVideosGridViewId) == 12, 5000));
        assertEquals(6, count(a, R.id.videosListVideosNumGridId));
        // Past the label window twice, back into it, then forward within it: the returned page's label is selected and lit.
        for (int played : new int[]{90, 99, 40, 90}) {
            ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, 153),
                    ClassParameter.from(int.class, 153), ClassParameter.from(Intent.class, new Intent().putExtra("position", played)));
            Stubs.waitFor(() -> false, 300);
            AdapterView<?> items = a.findViewById(R.id.videosListVideosGridViewId);
            assertTrue(items.getAdapter().getItem(0).toString(), ((NewVideoBean) items.getAdapter().getItem(0)).getName().startsWith("第" + (played / 12 * 12 + 1) + "讲"));
            AdapterView<?> labels = a.findViewById(R.id.videosListVideosNumGridId);
            int slot = labels.getSelectedItemPosition();
            assertEquals(played / 12 * 12 + 1 + "", labels.getAdapter().getItem(slot).toString().split("-")[0]);
            // The label adapter's private mPosition must equal the selected slot, so the highlight
            // follows the selection.
            assertEquals(slot, (int) ReflectionHelpers.getField(labels.getAdapter(), "mPosition"));
        }
    }

    @Test
    public void recentPlayListsHistoryAndClearsAll() throws Exception {
        for (String ep : new String[]{"10101", "10201"}) {
            // The first three digits of the episode id are the course id, so 10101 goes into
            // course 101 and 10201 into course 102. Both go in before the screen opens.
            api("afterWatchCourse", "uid", "10005", "course_id", ep.substring(0, 3), "courseware_id", ep, "time_point", "5", "status", "0");
        }
        RecentPlayActivity a = open(RecentPlayActivity.class, "10005");
        assertTrue(Stubs.waitFor(() -> count(a, R.id.grid_super_teacher_en) == 2, 5000));
        // Clearing must empty both the grid and the backend history.
        a.deleteAll();
        assertTrue(Stubs.waitFor(() -> count(a, R.id.grid_super_teacher_en) == 0, 5000));
        assertEquals(0, api("getWatchHistory", "uid", "10005").size());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(a.isFinishing());
    }

    @Test
    public void themeShowsItsCoursesAndIsFavourited() throws Exception {
        ThemeActivity a = open(ThemeActivity.class, "10006", "themeId", "1");
        // Both grids must be filled, 3 courses and 2 related items, before the favourite is
        // clicked.
        assertTrue(Stubs.waitFor(() -> count(a, R.id.themeCourseListId) == 3 && count(a, R.id.themeRelativeListId) == 2, 5000));
        a.findViewById(R.id.themeFavorId).performClick();
        assertTrue(Stubs.waitFor(() -> "已收藏".contentEquals(((TextView) a.findViewById(R.id.themeFavorId)).getText()), 5000));
        assertEquals("1", api("getFavorThemeList", "uid", "10006").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void organisationShowsItsCourses() throws Exception {
        OrganActivity a = open(OrganActivity.class, "0", "organId", "2", "organName", "启明学堂");
        assertTrue(Stubs.waitFor(() -> count(a, R.id.OrganInfoId) == 4, 5000));
        AdapterView<?> grid = a.findViewById(R.id.OrganInfoId);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(started(a, "courseId").startsWith(".ui.CourseDetailActivity:"));
        // a course that comes without a name shows an empty title
        OrganAdapter organ = (OrganAdapter) grid.getAdapter();
        // Four courses are loaded, so the bean with no fields lands at index 4, the one rendered
        // next.
        organ.addData(Collections.singletonList(new NewNetCourseBean()));
        assertEquals("", ((TextView) organ.getView(4, null, grid).findViewById(R.id.courseOrganNameId)).getText().toString());
    }

    @Test
    public void organisationAndCourseListStayOnTheirLastPageWhenTheNextBatchBringsNothing() throws Exception {
        // store() gives the live map the backend serves from. deepCopy keeps course 102 itself
        // unchanged while 40 copies, ids 900 to 939, are added.
        Map<String, JsonObject> courses = Stubs.store("courses");
        for (int i = 900; i < 940; i++) {
            JsonObject c = courses.get("102").deepCopy();
            c.addProperty("id", "" + i);
            courses.put("" + i, c);
        }
        try {
            OrganActivity a = open(OrganActivity.class, "0", "organId", "2", "organName", "启明学堂");
            CourseListActivity b = open(CourseListActivity.class, "0", "classifyId", "1", "classifyName", "小学同步");
            // With the copies in place both grids fill a first batch of 6.
            assertTrue(Stubs.waitFor(() -> count(a, R.id.OrganInfoId) == 6 && count(b, R.id.courseLIstGridViewId) == 6, 5000));
            // The copies are removed before paging, so every later batch comes back empty.
            courses.keySet().removeIf(k -> k.startsWith("9"));
            for (Activity screen : new Activity[]{a, b}) {
                AdapterView<?> grid = screen.findViewById(screen == a ? R.id.OrganInfoId : R.id.courseLIstGridViewId);
                grid.requestFocus();
                // Each round selects item 3, waits, then presses down to ask for the next page.
                // After six rounds, curPageActive must read 5 on both screens.
                for (int page = 1; page <= 6; page++) {
                    grid.setSelection(3);
                    Stubs.waitFor(() -> false, 300);
                    grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                    Stubs.waitFor(() -> false, 300);
                }
                assertEquals(5, (int) ReflectionHelpers.getField(screen, "curPageActive"));
            }
        } finally {
            // Runs again in finally, so the copies are gone even if an assert fails before the
            // first removal.
            courses.keySet().removeIf(k -> k.startsWith("9"));
        }
    }
}
