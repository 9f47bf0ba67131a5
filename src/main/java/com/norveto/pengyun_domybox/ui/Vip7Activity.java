/*
 * Shows a dialog that offers a one-week VIP, with an image taken from the "picUrl" intent extra
 * and two buttons. The free-receive button dismisses the dialog and sends a request through
 * RequestData, tagged RECEIVE_VIP7_WHAT, to mResponseBack. Both success and error end in
 * receiveVip7Parse, which picks a result message and shows it in a prompt dialog. On a success
 * code it also posts SYNC_USER_VIP7DAYS_WHAT to mHandler, which re-runs InitWorkManager.initWork
 * while the activity is alive. The back key or the later button closes the dialog and finishes the
 * activity.
 */
package com.norveto.pengyun_domybox.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ScreenUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.DialogUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;
import com.norveto.pengyun_domybox.utils.manager.DialogManager;
import com.norveto.pengyun_domybox.utils.manager.InitWorkManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.Map;

/**
 * 领取一周VIP
 */
public class Vip7Activity extends BaseActivity {
    private final String TAG = Vip7Activity.class.getSimpleName();
    private Vip7Activity mMain = this;
    /**
     * Read from the intent in getIntentParams, which then calls setContent, so the URL is set
     * before setContent passes it to the image loader.
     */
    private String picUrl;

    /**
     * Shown while the receive request runs and closed at the start of receiveVip7Parse, which runs
     * on both the success and the error callback.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Tag passed with the request and handed back to mResponseBack, where it selects the parsing
     * for that response.
     */
    private final int RECEIVE_VIP7_WHAT = 6;
    /**
     * Message id for mHandler; posting it syncs user info after a successful receive.
     */
    private final int SYNC_USER_VIP7DAYS_WHAT = 8;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip7);
    }

    @Override
    protected void getIntentParams() {
        // setContent runs here, only after picUrl has been read, because it loads that URL into
        // the dialog image.
        picUrl = getIntent().getStringExtra("picUrl");
        setContent();
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void setContent() {
        // Inflated with a null parent because the view becomes the dialog's content, not part of
        // the activity layout.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_vip7, null);
        SimpleDraweeView dialogVip7Img = (SimpleDraweeView) view.findViewById(R.id.dialogVip7ImgId);
        Button btnVip7FreeReceive = (Button) view.findViewById(R.id.dialogVip7BtnId);//免费领取按钮
        Button btnVip7LaterTalk = (Button) view.findViewById(R.id.dialogVip7CancelId);//稍后再说按钮

        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 设置返回系统也关闭掉Dialog。
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Acts only on the first ACTION_DOWN of a key, so holding back does not repeat the
                // close; returning false leaves the event unconsumed.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (!ValidateUtils.isNullStr(dialogInterface)) {
                                dialogInterface.cancel();
                            }
                            // The activity is finished too, since closing only the dialog would
                            // leave the activity open behind it.
                            finish();
                            break;
                    }
                }
                return false;
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialogVip7BtnId://免费领取
                        if (dialog != null) {
                            // Only the dialog is closed here; the activity stays open so the
                            // response callback can show its result dialog.
                            dialog.dismiss();
                        }
                        receiveVip7Card();
                        break;

                    case R.id.dialogVip7CancelId://稍后再说
                        if (dialog != null) {
                            dialog.cancel();
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        btnVip7FreeReceive.setOnClickListener(clickListener);
        btnVip7LaterTalk.setOnClickListener(clickListener);

        FrescoLoadImageUtils.loadWebPic(mMain, dialogVip7Img, picUrl);
        dialog.setContentView(view);
        // Not shown while the activity is finishing, so no dialog window is attached to an
        // activity that is going away.
        if (!isFinishing()) {
            dialog.show();
        }

        //根据屏幕的宽高来设置Dialog大小
        int width = ScreenUtils.getInstance().getScreenWidth(mMain);
        // Screen width and height are passed to DialogManager, which sizes the already-shown
        // dialog from them.
        int height = ScreenUtils.getInstance().getScreenHeight(mMain);
        DialogManager.getInstance().setDialogScreen(this, dialog, width, height);
    }

    /**
     * 免费领取一周VIP
     */
    private void receiveVip7Card() {
        String uid = MyUserUtil.getInstance().getUid(mMain);
        // With no network only a toast is shown; no progress dialog appears and no request is
        // sent.
        if (util.checkNet(mMain)) {
            // showProgressDialog receives the current field and returns the dialog to keep, so the
            // field is reassigned.
            progressDialog = util.showProgressDialog(progressDialog, getString(R.string.submiting), mMain);
            //领取VIP
            RequestData.receiveVip7Card(uid, 1, 38, mMain, mResponseBack, RECEIVE_VIP7_WHAT);
        } else {
            util.showToast(mMain, "网络在开小差,请检查网络!");
        }
    }

    private void receiveVip7Parse(String str) {
        util.closeProgressDialog(progressDialog);
        // Starts as the failure text with the hotline from the SharedData key "kefuHotLine". Only
        // code "2002" or "5000" replaces it, so a null response from the error path, or any other
        // code, shows this failure text.
        String content = String.format(getString(R.string.vip7Failure),
                SharedData.readString(this, "kefuHotLine"));//领取失败

        if (!ValidateUtils.isNullStr(str)) {
            // The response is parsed as a JSON object into a map, and its "code" field is compared
            // as a string.
            Map map = DataParse.getJsonNoList(str, null);
            String code = (String) map.get("code");
            if ("2002".equals(code)) {//成功
                content = getString(R.string.vip7Success);
                // Pending sync messages are removed first, so a single sync is queued.
                mHandler.removeMessages(SYNC_USER_VIP7DAYS_WHAT);
                mHandler.sendEmptyMessage(SYNC_USER_VIP7DAYS_WHAT);
            } else if ("5000".equals(code)) {
                content = getString(R.string.vip7Received);
            }
            Log.e(TAG, str);
        }

        // The result dialog is shown only while the activity is not finishing, for example not
        // after the back key closed it during the request.
        if (!isFinishing()) {
            DialogUtils.getInstance().baseDialog(mMain, "提示", content, null, 6);
        }
    }

    /**
     * Created on the UI thread, so the sync runs there. It is skipped once the activity is
     * finishing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SYNC_USER_VIP7DAYS_WHAT:// 同步用户信息
                    if (!ValidateUtils.isNullStr(mMain) && !mMain.isFinishing()) {
                        InitWorkManager.getInstance().initWork(mMain);
                    }
                    break;
            }
        }
    };

    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String str, int what) {
            switch (what) {
                case RECEIVE_VIP7_WHAT://一周VIP
                    receiveVip7Parse(str);
                    break;
            }
        }

        @Override
        public void onResponseError(Object object, int what) {
            if (what == RECEIVE_VIP7_WHAT) {
                // The error path passes null, so the progress dialog still closes and the failure
                // message is shown.
                receiveVip7Parse(null);
            }
        }
    };

}
