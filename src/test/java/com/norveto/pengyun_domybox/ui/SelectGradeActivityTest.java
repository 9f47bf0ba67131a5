/*
 * Robolectric tests of choosing a grade and of leaving the identity screen with back, run against
 * the Stubs backend with user id 20042 stored before each test. The first test picks a grade and
 * checks that it is stored locally and that home opens. It then blanks the grade name and lets the
 * splash screen fetch it back from the server for the same user. The second test presses back once
 * while offline, expecting the retry toast and a closed progress dialog. It presses back again
 * online and expects the next screen to start.
 */
package com.norveto.pengyun_domybox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SelectGradeActivityTest {
    @Before
    public void stubs() throws Exception {
        Stubs.start();
        SharedData.addString(RuntimeEnvironment.getApplication(), "mobileuserId", "20042");
    }

    @Test
    public void gradeIsSavedOnTheBoxAndTheServerThenHome() throws Exception {
        // The identity image url is empty, and for identity 4 the grid must fill with 3 grades.
        Intent in = new Intent().putExtra("identityId", "4").putExtra("identityName", "学生").putExtra("identityImgUrl", "");
        SelectGradeActivity grade = Robolectric.buildActivity(SelectGradeActivity.class, in).setup().get();
        GridView grid = grade.findViewById(R.id.selectGradeGridId);
        assertTrue(Stubs.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 10000));
        // Position 1 is clicked with a real item view from the adapter. The click must end with
        // gradeid 42 and the identity name stored.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertTrue(Stubs.waitFor(() -> shadowOf(grade).peekNextStartedActivity() != null, 10000));
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(grade).getNextStartedActivity().getComponent().getClassName());
        assertEquals("42", SharedData.readString(grade, "gradeid"));
        assertEquals("学生", SharedData.readString(grade, "identityname"));
        // the server keeps it: the splash's identity request of this user brings it back
        SharedData.addString(grade, "gradename", "");
        AdbootActivity splash = Robolectric.buildActivity(AdbootActivity.class).setup().get();
        // gradename was blanked just above, so the name can only come back through the splash's
        // request.
        assertTrue(Stubs.waitFor(() -> "二年级".equals(SharedData.readString(splash, "gradename")), 10000));
    }

    @Test
    public void backWithNoGradeSavesOneAndClosesItsProgress() throws Exception {
        SelectIdentityActivity identity = Robolectric.buildActivity(SelectIdentityActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        Stubs.offline(null);
        try {
            // onKeyDown is called directly with a back event. While offline, saving fails with the
            // retry toast.
            identity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertTrue(Stubs.waitFor(() -> "请求失败，请稍后重试".equals(LoginActivityTest.toast()), 5000));
        } finally {
            Stubs.online();
        }
        // The progress dialog shown for the request must also be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        identity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Online, the same back key saves a grade and starts the next activity, again leaving no
        // dialog showing.
        assertTrue(Stubs.waitFor(() -> shadowOf(identity).peekNextStartedActivity() != null, 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
