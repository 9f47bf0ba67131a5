/*
 * Robolectric tests of the home screen: tab highlighting, the recommend tiles, the play settings
 * dialog and the exit path. Session reports are checked against the backend's records of kind
 * appBeginOrEnd. Each test clears OtherConstant.mRandom and sets easyConfig before it builds the
 * activity, so the activity starts a new session id. One record containing that id must appear
 * after startup, and two after exiting or after the home-key broadcast.
 */
package com.norveto.pengyun_domybox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.utils.data.SharedData;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class MainFragmentActivityTest {
    private MainFragmentActivity home;

    @Before
    public void start() throws Exception {
        Stubs.start();
        // The id is cleared so the activity creates a new session. An id left over from an earlier
        // test would break the record count checks.
        OtherConstant.mRandom = null;
        // The flag is written to the app's shared data before the activity is built, so it is
        // already present during setup.
        SharedData.addBoolean(RuntimeEnvironment.getApplication(), "easyConfig", true);
        home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    private RecyclerView tiles() throws Exception {
        RecyclerView rv = home.findViewById(R.id.recommendRecyclerViewId);
        // Waits up to 10 seconds for the tiles to load. Callers then use positions 0, 1 and 3.
        assertTrue(Stubs.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 2, 10000));
        return rv;
    }

    private static List<String> records(String kind) {
        // Returns the requests the backend logged under this kind as raw strings, which the tests
        // search with contains.
        return backend.Backend.records(kind);
    }

    @Test
    public void homeTabsTilesAndExitSendTheSessionEnd() throws Exception {
        String session = OtherConstant.mRandom;
        assertNotNull(session);
        // The begin report must carry this session's id.
        assertTrue(Stubs.waitFor(() -> records("appBeginOrEnd").stream().anyMatch(r -> r.contains(session)), 5000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainHomeworkGuidanceId).getVisibility());
        // leaving the homework tab clears its highlight
        home.setMainHomeworkGuidanceChecked();
        home.setMainVipCourseChecked();
        // A cleared highlight shows as an alpha of 0 on the ColorDrawable background, and a
        // background that is not a ColorDrawable fails the cast.
        assertEquals(0, ((ColorDrawable) home.findViewById(R.id.mainHomeworkGuidanceId).getBackground()).getAlpha());
        home.setMainRecommendChecked();
        // a theme tile (content_type 3) opens the theme
        RecyclerView rv = tiles();
        // the QR row binds as the QR row whatever position's type was asked for last
        rv.getAdapter().getItemViewType(3);
        // Position 1 is rebound right after position 3's type was requested, which checks that
        // binding does not reuse the type from that last call.
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(1), 1);
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.itemFgRecommendImgId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        // The theme tile in the seeded data has theme id 1.
        assertEquals("1", next.getStringExtra("themeId"));
        // OK on the video tile: play settings, autoplay off is kept on the box and on the server
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recommendVideoViewId).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.dialogAutoplayBtnId).performClick();
        // Turning autoplay off stores isManualPlay as true on the box and sends autoplay false in
        // a playSettings request.
        assertTrue(SharedData.readBoolean(home, "isManualPlay"));
        assertTrue(Stubs.waitFor(() -> records("playSettings").stream().anyMatch(r -> r.contains("\"autoplay\":\"false\"")), 5000));
        // Back: the exit dialog with the server's advert; 退出 ends the session
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        TextView ad = exit.findViewById(R.id.dialogExitAdTxtId);
        // The advert text loads asynchronously after the exit dialog opens.
        assertTrue(Stubs.waitFor(() -> ad.getText().length() > 0, 5000));
        exit.findViewById(R.id.dialogExitBtnId).performClick();
        assertTrue(home.isFinishing());
        // Exactly two records carry the id: the begin report from setup and the end report from
        // the exit button.
        assertTrue(Stubs.waitFor(() -> records("appBeginOrEnd").stream().filter(r -> r.contains(session)).count() == 2, 5000));
    }

    @Test
    public void homeKeyBroadcastEndsTheSession() throws Exception {
        String session = OtherConstant.mRandom;
        home.sendBroadcast(new Intent("com.hiveview.cloudscreen.Action.HOME_CODE"));
        assertTrue(Stubs.waitFor(() -> records("appBeginOrEnd").stream().filter(r -> r.contains(session)).count() == 2, 5000));
        // Ending the session also clears the id.
        assertEquals(null, OtherConstant.mRandom);
    }
}
