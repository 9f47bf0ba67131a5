/*
 * A Robolectric test of the homework-guidance tab. With easyConfig stored as true, the home
 * screen's tab must show its six image tiles. Clicking the online-answer tile is then checked
 * through the fragment's log line.
 */
package com.norveto.pengyun_domybox.ui.fragment;

import static org.junit.Assert.assertTrue;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.ui.MainFragmentActivity;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeWorkGuidanceFragmentTest {
    @Before
    public void stubs() throws Exception {
        Stubs.start();
    }

    @Test
    public void tabShowsSixTilesAndChecksThePermission() throws Exception {
        // What the splash stores when the server's easy config is on.
        SharedData.addBoolean(RuntimeEnvironment.getApplication(), "easyConfig", true);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Switches the home screen straight to the homework-guidance child.
        main.setMainHOmeworkGuidanceChild();
        int[] tiles = {R.id.fgHomeworkStudyImgId, R.id.fgHomeworkOnLineImgId, R.id.fgHomeworkBuyGuidanceImgId,
                R.id.fgHomeworkMathImgId, R.id.fgHomeworkEnglishImgId, R.id.fgHomeworkChinaImgId};
        // All six tiles must exist and each must have a Fresco controller set before the test goes
        // on. A missing view or controller makes the check return false and keeps waiting.
        assertTrue(Stubs.waitFor(() -> {
            for (int id : tiles) {
                SimpleDraweeView v = main.findViewById(id);
                if (v == null || v.getController() == null) return false;
            }
            return true;
        }, 5000));
        // The click must log a line under the fragment's tag that starts with the SDK call name
        // and ends with false as its last argument.
        main.findViewById(R.id.fgHomeworkOnLineImgId).performClick();
        assertTrue(Stubs.waitFor(() -> ShadowLog.getLogsForTag("HomeWorkGuidanceFragment").stream()
                .anyMatch(l -> l.msg.startsWith("AnswerOnlineSdkInvoke") && l.msg.endsWith(", false)")), 5000));
    }
}
