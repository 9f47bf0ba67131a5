/*
 * Handles VIP purchase flows through one shared, lazily created instance. It opens the purchase
 * screen, builds the dialog shown after a purchase attempt, builds the failure/contact dialog, and
 * formats the remaining VIP days. Both dialogs inflate a layout, fill their texts from values read
 * through SharedData, size the window by a density-independent screen-width bucket, and wire a
 * button and a Back key handler. Callers must pass an Activity as the Context, because the sizing
 * and restart paths cast it. The purchase result dialog keeps its views in instance fields, so
 * each call replaces those from the previous call.
 */
package com.norveto.pengyun_domybox.utils.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.OpenVipActivity;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * vip 用户逻辑
 *
 */

public class VipManager {
    /**
     * Static so that every caller of getInstance shares the one lock that guards creation.
     */
    private static Lock lock = new ReentrantLock();

    public static VipManager vipManager = null;
    /**
     * Supplies the phone-number check, screen metrics and dialog sizing used by both dialog
     * builders.
     */
    private MyUtils util = MyUtils.getInstance();
    //购买VIP结果的提示框
    private Dialog vipDialog = null;
    /**
     * Set from the inflated dialog_vip_buy layout on each setVipBuyDialogEnd call; null before the
     * first call.
     */
    private TextView title = null;
    private TextView content = null;
    private Button btn = null;

    /**
     * Returns the shared instance and creates it on first use; the second check under the lock
     * stops two threads that both saw no instance from each building one.
     */
    public static VipManager getInstance() {
        if (ValidateUtils.isNullStr(vipManager)) {
            lock.lock();
            if (ValidateUtils.isNullStr(vipManager)) {
                vipManager = new VipManager();
            }
            lock.unlock();
        }
        return vipManager;
    }

    /**
     * 购买VIP
     */
    public void buyVip(Context context) {
        // Explicit intent that targets OpenVipActivity; the context must be able to start
        // activities.
        Intent intent = new Intent();
        intent.setClass(context, OpenVipActivity.class);
        context.startActivity(intent);
    }

    /**
     * 购买VIP，购买成功时退出应用时提示
     *
     * @param context
     */
    public void setVipBuyDialogEnd(final Context context, final boolean isUserIdNull) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vip_buy, null);
        // Records whether the caller is the purchase screen, whose connection is closed below when
        // no success can be shown.
        boolean isOpenVipActivity = false;
        if (context instanceof OpenVipActivity) {
            isOpenVipActivity = true;
        }
        title = (TextView) view.findViewById(R.id.vipBuyTitleId);
        content = (TextView) view.findViewById(R.id.vipHintConId);
        btn = (Button) view.findViewById(R.id.vipJiHuoId);
        String mContent = "";
        // Decides whether the dialog is shown: it stays true for the missing-user and success
        // cases and becomes false otherwise.
        boolean boo = true;
        if (isUserIdNull) {
            //未获取到用户信息，则给出提示信息，让用户点击重启应用
            btn.setVisibility(View.VISIBLE);
            title.setText("提　示");
            mContent = "未获取到用户信息" + "\n" +
                    "请重启应用后再试或联系客服" + SharedData.readString(context.getApplicationContext(), "kefuHotLine");
            btn.setText("重　启");
        } else {
            String mobile = SharedData.readString(context, "mobile");
            String mobileUserId = SharedData.readString(context, "mobileuserId");
            // Success needs both a mobile number that passes isMobileNO and a stored user id other
            // than "0"; a valid number with id "0" falls to the else branch, and no dialog
            // appears.
            if (util.isMobileNO(mobile) && !"0".equals(mobileUserId)) {
                //手机号码有效且userId不为0时，提示开通成功
                btn.setVisibility(View.VISIBLE);
                title.setText("提　示");
                mContent = "恭喜您成为VIP用户" + "\n" +
                        "从即日起，VIP专区课程畅享";
                btn.setText("确　定");
            } else {
                boo = false;
                if (isOpenVipActivity) {
                    //判断是从哪个页面点击的开通VIP按钮，如果是通道页面，则需要关闭通道
                    if (!ValidateUtils.isNullStr(context)) {
                        ((OpenVipActivity) context).closeMQTT();
                    }
                }
            }
        }
        content.setText(mContent);
        // The dialog is created even when it will not be shown, so the listeners below still
        // attach to it.
        vipDialog = new Dialog(context, R.style.DialogTheme);
        vipDialog.setContentView(view);
        // Local copy captured by the click listener, so it cancels this call's dialog even if a
        // later call replaces vipDialog.
        final Dialog dialog = vipDialog;
        // The cast assumes an Activity context; a finishing activity gets no dialog, so nothing is
        // shown on a window being torn down.
        if (boo && !((Activity) context).isFinishing()) {
            vipDialog.show();
            //按屏幕尺寸调整弹框大小
            int width = 780;
            int height = 422;
            // Converts the screen width to dp buckets: 1920 px at 320 dpi gives 6 * 160 = 960 and
            // the 585x317 size; 1920 px at 240 dpi gives 1280 and 780x422; below 960 the 780x422
            // defaults stay.
            int dp = (util.getScreenWidth((Activity) context) / util.getScreenDpi((Activity) context)) * 160;
            if (dp >= 960 && dp < 1280) {
                width = 585;
                height = 317;
            } else if (dp >= 1280) {
                width = 780;
                height = 422;
            }
            util.setDialogWidth(context, vipDialog, width, height);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.vipJiHuoId:
                        // Closes the dialog before either restarting the app or finishing the
                        // activity; the finish branch requires the context to be a BaseActivity.
                        dialog.cancel();
                        if (isUserIdNull) {
                            //未获取到用户信息，则重启应用
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            // The launcher intent with CLEAR_TOP returns to the app's entry
                            // activity and clears activities above it in the task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } else {
                            ((BaseActivity) context).finish();
                        }
                        break;
                }
            }
        });

        vipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dialog.cancel();
                        break;
                }
                // Returning false after the cancel lets the Back event continue to the dialog's
                // default handling.
                return false;
            }
        });

    }

    /**
     * 设置dialog宽度
     *
     * @param dg
     * @param width
     * @param height
     */
    private void setDialogWidth(Context context, Dialog dg, int width, int height) {
        // Converts dp sizes to pixels with the display density, so 585 dp at density 1.5 becomes
        // 877 px; a height of 0 keeps the window's current height.
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density; //屏幕密度
        Window dialogWindow = dg.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (width * density); //设置宽度
        if (height != 0) {
            lp.height = (int) (height * density); //设置高度
        }
        dialogWindow.setAttributes(lp);
    }

    /**
     * 购买失败时弹框
     *
     * @param context
     * @param content
     * @param flag
     */
    public void setShiBaiDialog(final Context context, String content, final int flag) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_contact, null);
        final Dialog shiBaiDialog = new Dialog(context, R.style.DialogTheme);
        Button exitBtn = (Button) view.findViewById(R.id.contactBtnCancelId);
        TextView mContent = (TextView) view.findViewById(R.id.contactHintConId);
        TextView title = (TextView) view.findViewById(R.id.contactTitleId);
        // Empty content falls back to the contactMobile string, formatted with the stored customer
        // service hotline.
        if (!ValidateUtils.isNullStr(content)) {
            mContent.setText(content);
        } else {
            String txt = String.format(context.getString(R.string.contactMobile),
                    SharedData.readString(context, "kefuHotLine"));
            mContent.setText(txt);
        }
        // A flag of 1 turns the dialog into a restart prompt; any other value gives an exit button
        // that only closes it, and the title keeps its layout text.
        if (flag == 1) {
            title.setText("提　示");
            exitBtn.setText("重启应用");
        } else {
            exitBtn.setText("退　出");
        }

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restart path does not cancel the dialog; it launches the app's entry
                // activity with CLEAR_TOP instead.
                if (flag == 1) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    if (shiBaiDialog != null) {
                        shiBaiDialog.cancel();
                    }
                }
            }
        });
        shiBaiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        break;
                }
                return false;
            }
        });
        // Content is attached and the dialog shown only for a live Activity; otherwise the dialog
        // is built with its listeners but never displayed.
        if (context != null && !((Activity) context).isFinishing()) {
            shiBaiDialog.setContentView(view);
            shiBaiDialog.show();
            //按屏幕尺寸调整弹框大小
            int width = 536;
            int height = 320;
            // Uses the same dp bucketing as the purchase dialog with a smaller box: 960 to 1279 dp
            // gives 402x240, and every other width gives 536x320.
            int dp = (util.getScreenWidth((Activity) context) / util.getScreenDpi((Activity) context)) * 160;
            if (dp >= 960 && dp < 1280) {
                width = 402;
                height = 240;
            } else if (dp >= 1280) {
                width = 536;
                height = 320;
            }
            util.setDialogWidth(context, shiBaiDialog, width, height);
        }
    }

    /**
     * 设置VIP天数
     *
     * @param vipDay
     * @param personTxtVIP
     */
    public void setVipDays(String vipDay, TextView personTxtVIP) {
        // "-1", "0" and any value isNullStr rejects show the open-membership prompt, while "30"
        // shows "30天".
        if (!ValidateUtils.isNullStr(vipDay) && !"-1".equals(vipDay) && !"0".equals(vipDay)) {
            personTxtVIP.setText(vipDay + "天");
        } else {
            personTxtVIP.setText("开通会员");
        }
    }

}
