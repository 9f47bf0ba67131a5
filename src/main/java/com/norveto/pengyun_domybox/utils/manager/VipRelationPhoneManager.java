/*
 * Manages the phone-account login and logout session. It keeps the account in SharedData and
 * pushes VIP-day and mobile changes to registered screens. Logging in starts with mobileLogin,
 * which posts the credentials through NetRequest. The reply reaches mResponse and then psdParse,
 * which either stores the account or clears it and reports why. Logging out starts with login when
 * an account is already stored: it shows a confirm dialog, and exitLoginClick then wipes the
 * stored keys, posts a logout request and notifies listeners with nulls. The two dialogs share one
 * set of view fields and the stored context, so only one flow should be active at a time.
 */
package com.norveto.pengyun_domybox.utils.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.QRZXingBean;
import com.norveto.pengyun_domybox.bean.UserBean;
import com.norveto.pengyun_domybox.ui.LoginActivity;
import com.norveto.pengyun_domybox.ui.OpenVipActivity;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.DialogUtils;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VipRelationPhoneManager {

    private       Button              cancelBtn;
    /**
     * Supplies the phone-number check, toasts, the progress dialog, screen metrics and dialog
     * sizing used throughout.
     */
    private       MyUtils             utils            = new MyUtils();
    /**
     * Non-null only while the logout confirm dialog exists; closeExitLoginDialog resets it so a
     * second close does nothing.
     */
    private       Dialog              exitLoginDialog;
    private       Button              enterBtn;
    /**
     * Shown by mobileLogin and dismissed by psdParse or onResponseError; closeProgressDialog's
     * return value is written back here.
     */
    public        CustomProgressDialog progressDialog   = null;
    private       VipManager          vipManager = VipManager.getInstance();
    /**
     * Request tag passed with the login post so mResponse can tell its reply apart; logout is
     * posted with -1, which neither callback handles.
     */
    private final int LOGIN_WHAT         = 1;
    /**
     * Lazily created by getInstance; the constructor is public, so any separately built instance
     * has its own listeners and state.
     */
    public static VipRelationPhoneManager relationManager = null;
    private static Lock   lock                 = new ReentrantLock();
    private        Dialog loginSuccessDialog;
    /**
     * title, content and the three buttons are reassigned by whichever dialog was built last. The
     * listeners attached afterwards must target that same dialog's views.
     */
    private        TextView content;
    private        TextView title;
    private        Button   enterMiddleBtn;
    /**
     * Latest context passed to login or mobileLogin; mResponse reads it when a reply arrives and
     * casts it to Activity.
     */
    private        Context  context          = null;
    private        String psd = "";
    private        String       portName;
    private        int          what;
    /**
     * Chosen per mobileLogin call: true shows the success dialog after a good login, false only
     * notifies listeners.
     */
    private        boolean      isActiveLogin    = false;
    private        int          act                = 0;
    private static int          count              = 0;
    private        int          isPersonHomeActivity = 0;
    /**
     * Mobile number from the latest mobileLogin call, sent to listeners after success instead of
     * the number in the reply.
     */
    private        String       mPhoneCode   = null;
    private        Handler       handler;
    private NetRequest.ResponseBack responseBack   = null;
    private int mBoxLoginWhat = -1;

    /**
     * Listeners keyed by the caller's class simple name, so registering again under the same name
     * replaces the earlier one.
     */
    private Map<String,UpdateTxtConInterface> mapInterface = new HashMap<>();

    public VipRelationPhoneManager(){
    }

    /**
     * The null check is repeated after taking the lock, so two threads racing past the first check
     * still build only one instance.
     */
    public static VipRelationPhoneManager getInstance(){
        if(ValidateUtils.isNullStr(relationManager)){
            lock.lock();
            if(ValidateUtils.isNullStr(relationManager)){
                relationManager = new VipRelationPhoneManager();
            }
            lock.unlock();
        }

        return relationManager;
    }


    /**
     * Registers or replaces the listener under ClassSimpleName; entries are never removed here,
     * and null values are skipped when notifying.
     */
    public void setmUpdateInterface(UpdateTxtConInterface mUpdateInterface,String ClassSimpleName) {
        mapInterface.put(ClassSimpleName,mUpdateInterface);
    }

    /**
     * Callbacks for screens that show account state; both receive null after logout and the stored
     * days and mobile after a login.
     */
    public interface UpdateTxtConInterface {
        public void updateTextViewContent(String vipDays);
        public void updataMobile(String mobile);
    }

    /**
     * Toggle entry point: a stored valid mobile plus a user id that is neither empty nor "0"
     * counts as logged in and offers logout. Anything else opens LoginActivity.
     */
    public void login(Context context) {
        this.context = context;
        String mobileUserId = SharedData.readString(context, "mobileuserId");
        String mobile = SharedData.readString(context, "mobile");
        if (utils.isMobileNO(mobile) && !ValidateUtils.isNullStr(mobileUserId) && !"0".equals(mobileUserId)) {
            exitLogin(context);
        } else {
            startLoginActivity(context);
        }
    }

    public void startLoginActivity(Context context){
        if (!ValidateUtils.isNullStr(context)) {
            Intent mainIntent = new Intent();
            mainIntent.setClass(context, LoginActivity.class);
            context.startActivity(mainIntent);
        }
    }

    /**
     * Builds the logout confirm dialog from the shared dialog_base layout with the center button
     * hidden. The context must be an Activity, because it is cast for the finishing check and the
     * screen metrics.
     */
    private void exitLogin(final Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_base,null);
        exitLoginDialog = new Dialog(context, R.style.DialogTheme);
        title           = (TextView) view.findViewById(R.id.dialogTitleId);
        content         = (TextView) view.findViewById(R.id.dialogContentId);
        enterMiddleBtn    = (Button) view.findViewById(R.id.dialogCenterBtnId);
        enterBtn         = (Button) view.findViewById(R.id.dialogLeftBtnId);
        cancelBtn       = (Button) view.findViewById(R.id.dialogRightBtnId);

        enterMiddleBtn.setVisibility(View.GONE);
        title.setText("提示");
        String mobile = SharedData.readString(context, "mobile");
        content.setText("您已登录手机号" + mobile + "，是否退出？");
        enterBtn.setText("马上退出");
        cancelBtn.setText("暂不退出");
        // Focus is requested on the keep-logged-in button, so the dialog does not open with the
        // logout action selected.
        cancelBtn.requestFocus();

        // Must run after the buttons above are found, because the listeners bind to the current
        // contents of the shared fields.
        setExitLoginListener(context);

        exitLoginDialog.setContentView(view);

        if(context != null && !((Activity)context).isFinishing()){
            exitLoginDialog.show();
            // Derives a density-independent width with integer division. For example, a width of
            // 1920 and a returned density of 320 give 1920/320 = 6, and 6*160 = 960, which selects
            // the 412 by 285 size.
            int screenWidth = utils.getScreenWidth((Activity ) context)/utils.getScreenDpi((Activity) context)*160;

            int zongWidth = 549;
            int zongHeight = 380;

            // Widths below 960 keep the default 549 by 380, the same size as the 1280-and-up
            // branch.
            if(screenWidth >= 960 && screenWidth < 1280){
                zongWidth = 412;
                zongHeight = 285;
            }else if(screenWidth >=1280){
                zongWidth = 549;
                zongHeight = 380;
            }

            utils.setDialogWidth(context,exitLoginDialog,zongWidth, zongHeight);
        }
    }

    private void setExitLoginListener(final Context context){
        exitLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            // Back only closes the dialog; returning false lets the dialog's own key handling
            // still run.
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        closeExitLoginDialog();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeExitLoginDialog();
                exitLoginClick(context, "退出成功");
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeExitLoginDialog();
            }
        });
    }

    private void closeExitLoginDialog(){
        if(exitLoginDialog != null){
            exitLoginDialog.cancel();
            exitLoginDialog = null;
        }
    }

    /**
     * Logs out: clears stored account data, tells the server, resets listeners to null and
     * confirms with a toast when msg is non-empty. The toast always shows the fixed text, not msg.
     */
    public void exitLoginClick(Context context, String msg) {
        // Tokens are read before delMobileInfo, which deletes them; reversing the order would post
        // empty tokens to logout.
        String access_token = SharedData.readString(context, "accessToken");
        String refresh_token = SharedData.readString(context, "refreshToken");
        delMobileInfo(context);
        Map<String,Object> map = new HashMap<>();
        map.put("refresh_token",refresh_token);
        map.put("access_token",access_token);

        String url = "https://api.lessons.example/interface/EduInterface.php";
        // Tagged -1, so mResponse ignores the reply, and local logout does not wait for or depend
        // on the server.
        NetRequest.okhttpJsonPost(mResponse,url,map,-1,"logout","User");

        updateUserActivityInfo(null, null);
        if (!ValidateUtils.isNullStr(msg)) {
            utils.showToast(context, "退出成功");
        }
    }

    /**
     * Removes every account key written by addMobileInfo and psdParse, plus identity and grade
     * keys. It does nothing when context is null.
     */
    private void delMobileInfo(Context context) {
        if (!ValidateUtils.isNullStr(context)) {
            SharedData.delValue(context, "mobile");
            SharedData.delValue(context, "mobileuserId");
            SharedData.delValue(context, "ismobilevip");
            SharedData.delValue(context, "vipdays");

            SharedData.delValue(context, "accessToken");
            SharedData.delValue(context, "refreshToken");
            SharedData.delValue(context, "identityname");
            SharedData.delValue(context, "identityid");
            SharedData.delValue(context, "identityurl");
            SharedData.delValue(context, "gradename");
            SharedData.delValue(context, "gradeid");
        }
    }

    /**
     * Stores an account taken from a scanned-code bean, then pushes its days and mobile to
     * listeners. Values are turned into text with + "", and any VIP flag other than "1" is stored
     * as "0".
     */
    public void addMobileInfo(Context context, QRZXingBean bean) {
        if (context != null) {
            String isVip = bean.getIsMobileVip() + "";

            if ("1".equals(isVip)) {
                SharedData.addString(context, "ismobilevip", "1");
            } else {
                SharedData.addString(context, "ismobilevip", "0");
            }
            String vipDays = bean.getVipDays() + "";
            SharedData.addString(context, "vipdays", vipDays);
            String mobile = bean.getMobile();
            SharedData.addString(context, "mobile", mobile);
            SharedData.addString(context, "mobileuserId", bean.getUserId());

            String access_token = bean.getAccess_token();
            SharedData.addString(context,"accessToken",access_token);

            String refresh_token = bean.getRefresh_token();
            SharedData.addString(context,"refreshToken",refresh_token);

            updateUserActivityInfo(vipDays, mobile);
        }
    }

    /**
     * Starts a password login. It returns at once if the activity is finishing, otherwise it
     * records the context, number and isActiveLogin for psdParse before posting the request.
     */
    public void mobileLogin(Activity context, String mobile, String psd, boolean isActiveLogin) {
        if(context.isFinishing())
            return;
        this.context = context;
        mPhoneCode = mobile;
        this.isActiveLogin = isActiveLogin;

        progressDialog = utils.showProgressDialog(progressDialog, "正在处理...", context);

        Map<String,Object> map = new HashMap<>();
        map.put("userId",mobile);
        map.put("userPwd",psd);

        String url = "https://api.lessons.example/interface/EduInterface.php";
        // The reply is routed through mResponse under LOGIN_WHAT into psdParse on success, or to
        // the error toast on failure.
        NetRequest.okhttpJsonPost(mResponse,url,map,LOGIN_WHAT,"logInByUidAndPwd","User");
    }

    /**
     * Responses are dispatched by "what". The stored context, from the latest mobileLogin call, is
     * cast to Activity here. A failed login request closes the progress dialog and says so.
     */
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String jsonObject, int what) {
            switch (what){
                case LOGIN_WHAT:
                    psdParse(jsonObject,(Activity)context);
                    break;
            }
        }

        @Override
        public void onResponseError(Object message, int what) {
            if (what == LOGIN_WHAT) {
                progressDialog = utils.closeProgressDialog(progressDialog);
                utils.showToast(context, context.getString(R.string.loginError));
            }
        }
    };

    /**
     * Interprets the login reply by its "code" value. Code 2002 with data is the only case that
     * stores the account; every other code clears stored account data and reports through a toast
     * or dialog.
     */
    public void psdParse(String res, Activity context) {
        // Closed first so that every return path below leaves the progress dialog dismissed.
        progressDialog = utils.closeProgressDialog(progressDialog);

        if (!ValidateUtils.isNullStr(res)) {
            Object object = DataParse.getJsonNoList(res, UserBean.class);
            Map<String, Object> map = (Map<String, Object>) object;
            Object object_code = map.get("code");

            // A reply without a code is treated as a service error, and any half-stored account is
            // wiped.
            if (ValidateUtils.isNullStr(object_code)) {
                delMobileInfo(context);
                utils.showToast(context, context.getResources().getString(R.string.serviceError));
                return;
            }

            String code = (String) object_code;

            // Message built from the loginStop string with the stored kefuHotLine value filled in;
            // only the 2005 branch uses it.
            String stopTip = String.format(context.getString(R.string.loginStop), SharedData.readString(context, "kefuHotLine"));

            if ("2005".equals(code)) {
                delMobileInfo(context);
                // baseDialog reports whether it displayed anything; when it did not, the same text
                // falls back to a toast.
                boolean shown = DialogUtils.getInstance().baseDialog(context, "提示" , stopTip, null, 2);
                if(!shown)
                    utils.showToast(context, stopTip);
                return;
            }

            if ("3009".equals(code)) {
                delMobileInfo(context);
                boolean shown = DialogUtils.getInstance().baseDialog(context, "提示" , context.getString(R.string.noPYKTUser), null, 1);
                if(!shown)
                    utils.showToast(context, context.getString(R.string.noPYKTUser));
                return;
            }

            if ("3012".equals(code)) {
                delMobileInfo(context);
                utils.showToast(context, "邮箱错误");
                return;

            }

            if ("3010".equals(code)) {
                delMobileInfo(context);

                boolean shown = DialogUtils.getInstance().baseDialog(context, "提示" , context.getString(R.string.codeError), null, 0);
                if(!shown)
                    utils.showToast(context, context.getString(R.string.codeError));
                return;
            }

            if ("3011".equals(code)) {
                delMobileInfo(context);
                utils.showToast(context, "用户ID错误");
                return;
            }

            // Success: copies the VIP flag, days, mobile, user id and both tokens into SharedData.
            // Missing data is handled like a service error.
            if ("2002".equals(code)) {
                Object object_data = map.get("data");
                if (!ValidateUtils.isNullStr(object_data)) {
                    UserBean bean = (UserBean) object_data;
                    // A data object that is present but null-like returns without storing or
                    // clearing anything.
                    if (!ValidateUtils.isNullStr(bean)) {
                        String isVip = bean.getIsVip();

                        if ("1".equals(isVip)) {
                            SharedData.addString(context, "ismobilevip", "1");
                        } else {
                            SharedData.addString(context, "ismobilevip", "0");
                        }
                        String vipDays = bean.getVipDays();
                        SharedData.addString(context, "vipdays", vipDays);
                        String mobile = bean.getMobile();
                        SharedData.addString(context, "mobile", mobile);
                        SharedData.addString(context, "mobileuserId", bean.getUserId());


                        String access_token = bean.getAccess_token();
                        SharedData.addString(context,"accessToken",access_token);

                        String refresh_token = bean.getRefresh_token();
                        SharedData.addString(context,"refreshToken",refresh_token);

                        if (isActiveLogin) {
                            if ("1".equals(isVip)) {
                                // VIP users see their day count. Non-VIP users get "-1", which
                                // closeLoginSuccessDialog uses to skip refreshing the day text.
                                loginSuccessVipDialog(context, vipDays, true);
                            } else {
                                loginSuccessVipDialog(context, "-1", false);
                            }

                        } else {
                            updateUserActivityInfo(vipDays, mPhoneCode);
                        }
                    }

                    return;
                }

                delMobileInfo(context);
                utils.showToast(context, context.getResources().getString(R.string.serviceError));
                return;
            }

            // Any code not matched above ends as a generic login error with stored data cleared.
            delMobileInfo(context);
            utils.showToast(context, context.getResources().getString(R.string.loginError));
        }
    }

    /**
     * Fans the same values out to every registered non-null listener, in HashMap order, calling
     * the day update before the mobile update.
     */
    public void updateUserActivityInfo(String vipDays, String mobile) {
        for(UpdateTxtConInterface mUpdateInterface :mapInterface.values()) {
            if(!ValidateUtils.isNullStr(mUpdateInterface)){
                mUpdateInterface.updateTextViewContent(vipDays);
                mUpdateInterface.updataMobile(mobile);
            }
        }
    }

    /**
     * Shows the post-login dialog: VIP users get only the center button, others get buy and
     * not-now. It notifies listeners before the dialog is shown, so screens update even when the
     * activity is finishing and no dialog appears.
     */
    private void loginSuccessVipDialog(final Context context, final String vipDays, boolean isVip) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_base,null);
        loginSuccessDialog = new Dialog(context, R.style.DialogTheme);
        loginSuccessDialog.setContentView(view);

        title           = (TextView) view.findViewById(R.id.dialogTitleId);
        content         = (TextView) view.findViewById(R.id.dialogContentId);
        enterMiddleBtn    = (Button) view.findViewById(R.id.dialogCenterBtnId);
        enterBtn         = (Button) view.findViewById(R.id.dialogLeftBtnId);
        cancelBtn       = (Button) view.findViewById(R.id.dialogRightBtnId);
        title.setText("提　　示");

        if(isVip){
            enterMiddleBtn.setVisibility(View.VISIBLE);
            enterBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);

            content.setText("登录成功，您是VIP会员，可以播放鹏博士课堂所有VIP视频");

        }else{
            enterMiddleBtn.setVisibility(View.GONE);
            enterBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            String txt  = "登录成功，您还不是VIP会员，请先购买\n（VIP会员可以播放鹏博士课堂所有VIP视频）";
            content.setText(txt);
            enterBtn.setText("购  买");

            cancelBtn.setText("暂不购买");

        }

        // For non-VIP users this passes "-1" as the day value to listeners.
        updateUserActivityInfo(vipDays, mPhoneCode);

        // Attaches handlers to the buttons just found for this dialog; it must follow the
        // findViewById calls above.
        loginSuccessListener(context,vipDays);

        if(!ValidateUtils.isNullStr(context) && (context instanceof  Activity) && !((Activity)context).isFinishing()){
            loginSuccessDialog.show();

            // Same density-independent width as in exitLogin, but only 960 to 1279 shrinks the
            // dialog, to 412 by 263; all other widths use 549 by 350.
            int screenWidth = utils.getScreenWidth((Activity ) context)/utils.getScreenDpi((Activity) context)*160;
            int zongWidth = 549;
            int zongHeight = 350;

            if(screenWidth >= 960 && screenWidth < 1280){
                zongWidth = 412;
                zongHeight = 263;
            }

            DialogManager.getInstance().setDialogWidth(context, loginSuccessDialog, zongWidth, zongHeight);
        }
    }

    /**
     * Every exit path first closes the dialog. A LoginActivity host is then finished, an
     * OpenVipActivity host gets isVisibleLogin, and any other host is left unchanged. The match
     * uses the class simple name, so a subclass with a different name matches neither.
     */
    private void loginSuccessListener(final Context context, final String vipDay){
        loginSuccessDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        closeLoginSuccessDialog(vipDay,context);

                        if(((Activity)context).getClass().getSimpleName().equals("LoginActivity")){
                            ((Activity)context).finish();
                        }else if(((Activity)context).getClass().getSimpleName().equals("OpenVipActivity")){
                            ((OpenVipActivity)context).isVisibleLogin();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets back also reach the dialog's default handling after the
                // host activity has been dealt with.
                return false;
            }
        });

        enterMiddleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeLoginSuccessDialog(vipDay,context);

                if(((Activity)context).getClass().getSimpleName().equals("LoginActivity")){
                    ((Activity)context).finish();
                }else if(((Activity)context).getClass().getSimpleName().equals("OpenVipActivity")){
                    ((OpenVipActivity)context).isVisibleLogin();
                }
            }
        });

        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeLoginSuccessDialog(vipDay,context);
                // Buy starts the VIP purchase through VipManager before the login screen is
                // finished, so the purchase flow is launched from a still-live context.
                vipManager.buyVip(context);

                if(((Activity)context).getClass().getSimpleName().equals("LoginActivity")){
                    ((Activity)context).finish();
                }else if(((Activity)context).getClass().getSimpleName().equals("OpenVipActivity")){
                    ((OpenVipActivity)context).isVisibleLogin();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeLoginSuccessDialog(vipDay,context);

                if(((Activity)context).getClass().getSimpleName().equals("LoginActivity")){
                    ((Activity)context).finish();
                }else if(((Activity)context).getClass().getSimpleName().equals("OpenVipActivity")){
                    ((OpenVipActivity)context).isVisibleLogin();
                }
            }
        });
    }

    /**
     * Dismisses and forgets the success dialog, then refreshes only the day text, and only when
     * the days are not "-1". Mobile values were already pushed when the dialog opened.
     */
    private void closeLoginSuccessDialog(String vipDay, Context context){
        if(loginSuccessDialog != null){
            loginSuccessDialog.cancel();
            loginSuccessDialog = null;
        }

        if(!"-1".equals(vipDay)) {
            for (UpdateTxtConInterface mUpdateInterface : mapInterface.values()) {
                if (!ValidateUtils.isNullStr(mUpdateInterface)) {
                    mUpdateInterface.updateTextViewContent(vipDay);
                }
            }
        }
    }
}
