/*
 * Robolectric tests drive the VIP purchase screens against the Stubs backend, which is started
 * before each test: buying a month or year card, activating a prepaid card, paying by QR code and
 * claiming the seven-day offer. Where a flow needs a user, the test first logs in through
 * VipRelationPhoneManager. It then clicks the real views and waits through Stubs.waitFor for a
 * toast, a dialog text, a log line or a started activity. Each Stubs.offline call is undone by
 * Stubs.online in a finally block, so a failing assertion cannot leave the network down for later
 * steps. After most refused or unpaid flows, the stored ismobilevip flag is checked to still be
 * "0".
 */
package com.norveto.pengyun_domybox.ui;

import static com.norveto.pengyun_domybox.ui.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.mqtt.MyBroad;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.manager.VipRelationPhoneManager;
import com.xmxgame.pay.TVPayment;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class OpenVipActivityTest {
    @Before
    public void stubs() throws Exception {
        Stubs.start();
    }

    /**
     * Logs in by phone and password through the manager, then waits up to 5 s for the stub's user
     * id 10001 to be stored under mobileuserId. Later steps that need a logged-in user depend on
     * that value being stored.
     */
    private static void login(Activity a) throws Exception {
        VipRelationPhoneManager.getInstance().mobileLogin(a, "13800000000", "123456", false);
        assertTrue(Stubs.waitFor(() -> "10001".equals(SharedData.readString(a, "mobileuserId")), 5000));
    }

    /**
     * True when any captured log message under the tag contains the text. The outcome of the pay
     * flow is read this way, from the tag the activity logs to when payment ends.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Reads the TextView with the given id from the latest dialog. It returns an empty string when
     * there is no dialog, the dialog is no longer showing or it lacks that view, so callers can
     * use equals or contains without null checks.
     */
    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
        return t == null ? "" : String.valueOf(t.getText());
    }

    @Test
    public void buyingACardReachesThePaySdkWhichAnswersUnpaid() throws Exception {
        // Before any login, a card click must stop at the login-needed dialog and not go on to
        // payment.
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        vip.findViewById(R.id.includeVipCardPurchaseMonthId).performClick();
        assertEquals(vip.getString(R.string.loginNeed), dialogText(R.id.contactHintConId));
        login(vip);
        // Waits for the month price to be filled from the server, meaning it holds more than one
        // character, so the next click has a card to buy.
        assertTrue(Stubs.waitFor(() -> ((TextView) vip.findViewById(R.id.includeVipMonthPriceId)).length() > 1, 5000));
        // With the backend offline, the purchase request fails and the connection-failure toast
        // must appear.
        Stubs.offline(null);
        try {
            vip.findViewById(R.id.includeVipCardPurchaseMonthId).performClick();
            assertTrue(Stubs.waitFor(() -> "服务器连接失败".equals(toast()), 5000));
        } finally {
            Stubs.online();
        }
        // Back online, the pay SDK answers unpaid. The end-of-payment log must report failure and
        // never success, and the VIP flag must stay 0.
        vip.findViewById(R.id.includeVipCardPurchaseMonthId).performClick();
        assertTrue(Stubs.waitFor(() -> logged("支付结束", "支付失败"), 5000));
        assertFalse(logged("支付结束", "支付成功"));
        assertEquals("0", SharedData.readString(vip, "ismobilevip"));

        // TVPayment.paid is static, so it is set only around the year-card attempt and reset in
        // finally; otherwise it would carry into later tests.
        TVPayment.paid = true;
        try {
            vip.findViewById(R.id.includeVipCardPurchaseYearId).performClick();
            // The looper is paused, so this loop idles the main looper in 300 ms steps for up to
            // 15 s of wall time until the dialog shows the failure text. The short sleep lets
            // other threads run between idles.
            long end = System.currentTimeMillis() + 15000;
            while (!dialogText(R.id.contactHintConId).contains("操作失败") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } finally {
            TVPayment.paid = false;
        }
        // Even with paid set, the flow must end in the failure dialog and leave the VIP flag at 0.
        assertTrue(dialogText(R.id.contactHintConId).contains("操作失败"));
        assertEquals("0", SharedData.readString(vip, "ismobilevip"));
    }

    @Test
    public void prepaidCardIsRefusedAndAgreementOpens() throws Exception {
        // The controller is kept so the screen can be destroyed later, for the receiver check.
        ActivityController<OpenVipActivity> screen = Robolectric.buildActivity(OpenVipActivity.class).setup();
        OpenVipActivity vip = screen.get();
        login(vip);
        // Each field opens another activity. Its result is fed back by hand, with the content and
        // a flag value that names the field: the card number first, then the password.
        vip.findViewById(R.id.includeVipCardCodeId).performClick();
        shadowOf(vip).receiveResult(shadowOf(vip).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("content", "VIP123456").putExtra("flag", "zhanghao"));
        vip.findViewById(R.id.includeVipCardPasswordId).performClick();
        shadowOf(vip).receiveResult(shadowOf(vip).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("content", "888888").putExtra("flag", "mima"));
        // The stub rejects this number and password pair, so activation must end in the wrong-card
        // toast.
        vip.findViewById(R.id.includeVipCardActivateId).performClick();
        assertTrue(Stubs.waitFor(() -> "激活卡卡号或密码错误".equals(toast()), 5000));
        assertEquals("0", SharedData.readString(vip, "ismobilevip"));

        vip.findViewById(R.id.includeVipPurchaseAgreeId).performClick();
        assertEquals(AgreementActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        // the QR login's listener and receiver go with the screen, also after a login on it
        screen.destroy();
        // After destroy, no MyBroad receiver may remain registered on the application, because a
        // leftover one would outlive the screen.
        assertFalse(shadowOf(vip.getApplication()).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof MyBroad));

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TextView info = agreement.findViewById(R.id.agreementInfoId);
        // Waits for the agreement text to load from the stub. After that, parseJson is called by
        // reflection with two replies, one with code 0 and one with no code at all.
        assertTrue(Stubs.waitFor(() -> info.getText().toString().startsWith("示例课堂VIP会员服务协议"), 5000));
        for (String reply : new String[]{"{\"code\":\"0\",\"data\":{\"content\":\"协议甲\"}}", "{\"data\":{\"content\":\"协议乙\"}}"}) {
            ReflectionHelpers.callInstanceMethod(agreement, "parseJson", ClassParameter.from(String.class, reply));
            // The regex pulls the content out of the reply. For example, the first reply yields
            // 协议甲, and the view must now show exactly that.
            assertEquals(reply.replaceAll(".*(协议.).*", "$1"), info.getText().toString());
        }
    }

    @Test
    public void qrPaymentShowsTheOrderAndKeepsPollingUnpaid() throws Exception {
        PayTypeActivity type = Robolectric.buildActivity(PayTypeActivity.class, new Intent()
                .putExtra("typeId", "7").putExtra("typeName", "月卡").putExtra("price", "30")).setup().get();
        login(type);
        // Choosing this pay way must start an activity whose payway extra is 25. That same intent
        // is then used to build PayActivity directly.
        type.findViewById(R.id.payWayWxapiId).performClick();
        Intent req = shadowOf(type).getNextStartedActivity();
        assertEquals("25", req.getStringExtra("payway"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, req).setup().get();
        // The QR code is ready once its ImageView has a drawable.
        assertTrue(Stubs.waitFor(() -> ((ImageView) pay.findViewById(R.id.payQRZXingId)).getDrawable() != null, 5000));
        String order = String.valueOf(((TextView) pay.findViewById(R.id.payOrderNumberId)).getText());
        // The label must be the prefix followed only by digits. substring(5) drops the
        // five-character prefix so that only the bare number is searched for in the scanned page.
        assertTrue(order, order.matches("订单编号：\\d+"));
        // The QR image is scanned with LoginActivityTest.scan. The text it returns must show the
        // unpaid status and the same order number.
        String page = LoginActivityTest.scan((ImageView) pay.findViewById(R.id.payQRZXingId), "");
        assertTrue(page, page.contains("状态：未支付") && page.contains(order.substring(5)));
        // Waits 2.5 s with nothing paid. The screen must stay open and the user must not become
        // VIP.
        Stubs.waitFor(() -> false, 2500);
        assertFalse(pay.isFinishing());
        assertEquals("0", SharedData.readString(pay, "ismobilevip"));
        // a status query lost to the network keeps the polling going; a lost order is told
        Stubs.offline("cloud.edu-service.example");
        try {
            Stubs.waitFor(() -> false, 3500);
            // The Stubs failure counter must reach at least 2 within 3.5 s, which shows the status
            // query was sent again after failing rather than stopping. The counter's value is used
            // as the assertion message.
            assertTrue(String.valueOf(Stubs.failed.get()), Stubs.failed.get() >= 2);
            // Next, offline is called with null instead of one host, and a fresh pay screen that
            // cannot fetch its order must show the order-failure toast.
            Stubs.offline(null);
            Robolectric.buildActivity(PayActivity.class, req).setup();
            assertTrue(Stubs.waitFor(() -> "订单获取失败".equals(toast()), 5000));
        } finally {
            Stubs.online();
        }
    }

    @Test
    public void sevenDayOfferIsClaimedAndTheRefusalShown() throws Exception {
        Vip7Activity v7 = Robolectric.buildActivity(Vip7Activity.class,
                new Intent().putExtra("picUrl", "http://api.example/img/vip7.png")).setup().get();
        login(v7);
        // The offer dialog is found among all shown dialogs by its button, since it need not be
        // the latest one.
        ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dialogVip7BtnId) != null).findFirst().get()
                .findViewById(R.id.dialogVip7BtnId).performClick();
        // The stub refuses the claim, so the contact dialog shows the claim-failed text and VIP
        // stays 0. Cancelling that dialog must then finish the activity.
        assertTrue(Stubs.waitFor(() -> dialogText(R.id.contactHintConId).startsWith("领取失败"), 5000));
        assertEquals("0", SharedData.readString(v7, "ismobilevip"));
        ShadowDialog.getLatestDialog().findViewById(R.id.contactBtnCancelId).performClick();
        assertTrue(v7.isFinishing());
        // the claim lost to the network: the progress closes and the failure shows
        Robolectric.buildActivity(Vip7Activity.class, new Intent().putExtra("picUrl", "http://api.example/img/vip7.png")).setup();
        Stubs.offline(null);
        try {
            // The network is cut after setup but before the click, so the latest dialog here is
            // the new screen's offer dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogVip7BtnId).performClick();
            assertTrue(Stubs.waitFor(() -> dialogText(R.id.contactHintConId).startsWith("领取失败"), 5000));
        } finally {
            Stubs.online();
        }
    }
}
