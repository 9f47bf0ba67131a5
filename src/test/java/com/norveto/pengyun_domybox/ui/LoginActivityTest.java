/*
 * Robolectric tests of the login screen and of the session rules around it, each run after
 * Stubs.start(). scan plays the phone's part: it decodes the QR bitmap the screen shows and posts
 * a form to the URL inside it. type drives the round trip through the keyboard activity for one
 * field, and toast reads the text of the latest custom toast. The tests then wait on SharedData
 * keys such as mobileuserId and accessToken. The app writes these after a login and clears them
 * after a logout or a rejected session.
 */
package com.norveto.pengyun_domybox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.manager.InitWorkManager;
import com.norveto.pengyun_domybox.utils.manager.VipRelationPhoneManager;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginActivityTest {
    @Before
    public void stubs() throws Exception {
        Stubs.start();
    }

    /** Scans a QR image as the phone would and posts the form on the page it names; returns the page. */
    static String scan(ImageView qr, String form) throws Exception {
        // The cast expects the QR view to hold a BitmapDrawable, and any other drawable fails the
        // test with a ClassCastException.
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The array holds one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads; a 300 by 300 code gives 90000 entries.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE tells ZXing that the image is only the code, so the reader does not search
        // for it within a larger picture. decode throws NotFoundException when the bitmap holds no
        // readable code.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        // An empty form accepts any scheme, but a non-empty form is only posted to an https URL.
        // The decoded URL serves as the assertion message.
        assertTrue(url, form.isEmpty() || url.startsWith("https://"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send a POST body, so an empty form is still posted,
        // with an empty body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // response body as a single token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Logs the account in from another box, as the backend sees it. */
    static void loginElsewhere() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.lessons.example/interface/EduInterface.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Parameters is itself a JSON string inside the JSON body, which is why its quotes are
            // escaped twice.
            out.write("{\"Parameters\":\"{\\\"userId\\\":\\\"13800000000\\\",\\\"userPwd\\\":\\\"123456\\\"}\",\"Handler\":\"logInByUidAndPwd\",\"Module\":\"User\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The test only checks that the reply contains 2002. The test below expects this second
        // login to invalidate the session stored on the box.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("2002"));
    }

    private static void type(LoginActivity login, int id, String flag, String text) {
        // Clicking the field starts KeyBoardActivity for a result, and the next started intent
        // must be that request.
        login.findViewById(id).performClick();
        Intent req = shadowOf(login).getNextStartedActivity();
        assertEquals(KeyBoardActivity.class.getName(), req.getComponent().getClassName());
        // The result is returned for the same request, with the typed text in the content extra
        // and the caller's flag passed through unchanged.
        shadowOf(login).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("content", text).putExtra("flag", flag));
    }

    @Test
    public void qrLoginResultArrivesOverMqttAndIsStored() throws Exception {
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String page = scan((ImageView) login.findViewById(R.id.includeLoginId), "mobile=13800000000&password=123456");
        assertTrue(page, page.contains("登录成功"));
        // The login result arrives asynchronously, and the activity finishing itself is the signal
        // that it has landed, with up to 25 seconds allowed.
        assertTrue(Stubs.waitFor(login::isFinishing, 25000));
        // 10001 is the user id the other tests also expect for the account 13800000000.
        assertEquals("10001", SharedData.readString(login, "mobileuserId"));
        assertFalse(SharedData.readString(login, "accessToken").isEmpty());
        assertEquals("0", SharedData.readString(login, "ismobilevip"));
        assertEquals("登录成功", toast());
    }

    @Test
    public void passwordLoginChecksFieldsAndPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.includeZHLoginId).performClick();
        // Clicking login with both fields empty shows the enter-phone prompt as a toast.
        assertEquals(login.getString(R.string.shuRuPhone), toast());
        type(login, R.id.includeZHPhoneId, "zhanghao", "13800000000");
        type(login, R.id.includeZHPsdId, "mima", "wrong");
        login.findViewById(R.id.includeZHLoginId).performClick();
        // A wrong password is reported in a dialog. The wait also requires that dialog's content
        // view, so an older dialog cannot satisfy it.
        assertTrue(Stubs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.contactHintConId) != null, 5000));
        assertTrue(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contactHintConId)).getText())
                .contains(login.getString(R.string.codeError)));
        // A failed login must not store a user id.
        assertTrue(SharedData.readString(login, "mobileuserId").isEmpty());
        // This is a 600 ms pause: the condition is never true, so the wait runs out its full
        // timeout before the next login click.
        Stubs.waitFor(() -> false, 600);
        type(login, R.id.includeZHPsdId, "mima", "123456");
        // The try/finally brings the network back even when an assertion fails, so the later steps
        // are not left offline.
        Stubs.offline(null);
        try {
            login.findViewById(R.id.includeZHLoginId).performClick();
            // Going offline turns the failure into a loginError toast, and the latest dialog must
            // no longer be showing.
            assertTrue(Stubs.waitFor(() -> login.getString(R.string.loginError).equals(toast()), 5000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Stubs.online();
        }
        Stubs.waitFor(() -> false, 600);
        login.findViewById(R.id.includeZHLoginId).performClick();
        // Once back online, the same credentials log in and store user 10001.
        assertTrue(Stubs.waitFor(() -> "10001".equals(SharedData.readString(login, "mobileuserId")), 5000));
    }

    static String toast() {
        // Returns null when no toast has been shown. Otherwise it reads toastTxtId from the
        // toast's custom view, so a toast without that view throws a NullPointerException.
        return ShadowToast.getLatestToast() == null ? null
                : String.valueOf(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxtId)).getText());
    }

    @Test
    public void logoutElsewhereAndExpiredToken() throws Exception {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The property is set only around this login. With a value of 0, the token issued here
        // counts as already expired, which the refresh below relies on.
        System.setProperty("backend.tokenTtl", "0");
        try {
            VipRelationPhoneManager.getInstance().mobileLogin(a, "13800000000", "123456", false);
            assertTrue(Stubs.waitFor(() -> "10001".equals(SharedData.readString(a, "mobileuserId")), 5000));
        } finally {
            // The property is cleared in finally so that later logins do not get the zero
            // lifetime.
            System.clearProperty("backend.tokenTtl");
        }
        String expired = SharedData.readString(a, "accessToken");
        // The 5 ms sleep puts the zero-lifetime token clearly in the past before initWork checks
        // it.
        Thread.sleep(5);
        InitWorkManager.getInstance().initWork(a);
        // initWork must replace the expired token with a new one rather than log the user out, and
        // the phone number survives the refresh.
        assertTrue(Stubs.waitFor(() -> !expired.equals(SharedData.readString(a, "accessToken")), 5000));
        Stubs.waitFor(() -> false, 500);
        assertEquals("13800000000", SharedData.readString(a, "mobile"));

        // Once the backend has seen a login from another box, the next initWork clears both the
        // user id and the token.
        loginElsewhere();
        InitWorkManager.getInstance().initWork(a);
        assertTrue(Stubs.waitFor(() -> SharedData.readString(a, "mobileuserId").isEmpty(), 5000));
        assertTrue(SharedData.readString(a, "accessToken").isEmpty());

        VipRelationPhoneManager.getInstance().mobileLogin(a, "13800000000", "123456", false);
        assertTrue(Stubs.waitFor(() -> "10001".equals(SharedData.readString(a, "mobileuserId")), 5000));
        // Logout clears the stored phone number synchronously, because the asserts that follow run
        // without any wait.
        VipRelationPhoneManager.getInstance().exitLoginClick(a, "1");
        assertTrue(SharedData.readString(a, "mobile").isEmpty());
        assertEquals("退出成功", toast());
    }
}
