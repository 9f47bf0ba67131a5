/*
 * Robolectric tests of the app-update flow against the Stubs backend, with external storage
 * mounted before each test. The first test opens home and expects the upgrade dialog for the new
 * version. It checks that an older apk in the app's apk folder was deleted, accepts the update,
 * then waits for the install intent for the downloaded file. The second test drives DownLoadApk
 * directly as a forced update. It checks that both a missing file and a reply without a length
 * close the progress dialog and show the download-failed toast.
 */
package com.norveto.pengyun_domybox.utils.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.ui.MainFragmentActivity;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateVersionTest {
    @Before
    public void stubs() throws Exception {
        Stubs.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * True only while the latest dialog is showing and holds the view id. This tells the upgrade
     * dialog apart from the progress dialog.
     */
    private static boolean showing(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null;
    }

    @Test
    public void homeOffersTheNewVersionThenDownloadsAndInstallsIt() throws Exception {
        // An old apk is placed in the download folder first, and it must be gone by the time the
        // dialog shows.
        File old = new File(Environment.getExternalStorageDirectory(), "pengyun_domybox/apk/old.apk");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertTrue(Stubs.waitFor(() -> showing(R.id.dialogUpgradeContentId), 10000));
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) upgrade.findViewById(R.id.dialogUpgradeContentId)).getText().toString().contains("1.1.0"));
        assertFalse(old.exists());
        upgrade.findViewById(R.id.dialogUpgradeLeftBtnId).performClick();
        // Accepting must replace the upgrade dialog with the circular progress dialog.
        assertTrue(showing(R.id.idCircularProBar));
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] install = new Intent[1];
        assertTrue(Stubs.waitFor(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null, 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file must be 65536 bytes, which shows the whole body was written.
        assertEquals(65536, new File(install[0].getData().getPath()).length());
    }

    @Test
    public void forcedUpdateCannotBeDeclinedAndAFailedDownloadClosesTheProgress() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing true makes the update forced: the dialog must not be cancelable and the decline
        // button must be gone.
        new DownLoadApk("http://api.example/missing.apk", a.getCacheDir() + "/", a, "", "1.1.0").downLoadDialog(true);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(upgrade).isCancelable());
        assertEquals(View.GONE, upgrade.findViewById(R.id.dialogUpgradeRightBtnId).getVisibility());
        upgrade.findViewById(R.id.dialogUpgradeLeftBtnId).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The missing url fails, and the progress dialog must close instead of staying up.
        assertTrue(Stubs.waitFor(() -> !progress.isShowing(), 10000));
        // The toast uses a custom view, so its text is read from toastTxtId.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxtId);
        assertEquals("下载失败", toast.getText().toString());

        // a reply without a length (chunked) fails the same way, not leaving the progress up
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[100]);
            ex.close();
        });
        chunked.start();
        // The reset makes sure the toast read below comes from this download and not the first
        // one.
        ShadowToast.reset();
        new DownLoadApk("http://127.0.0.1:" + chunked.getAddress().getPort() + "/new.apk", a.getCacheDir() + "/", a, "", "1.1.0").downLoadDialog(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogUpgradeLeftBtnId).performClick();
        Dialog progress2 = ShadowDialog.getLatestDialog();
        assertTrue(Stubs.waitFor(() -> !progress2.isShowing(), 10000));
        // The server is stopped only after the progress dialog closes, so the download can reach
        // it first.
        chunked.stop(0);
        assertEquals("下载失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxtId)).getText().toString());
    }
}
