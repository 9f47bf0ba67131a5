/*
 * Drives a key-navigated personal-center screen: eight image tiles, each framed by a
 * RelativeLayout, open account, VIP, study, favourites, identity, purchase, support and about
 * pages. The host activity and isAttach are set in onAttach before onCreateView runs init,
 * setListener and setContent in that order, since the last two use the views init binds. Phone and
 * VIP-day labels are filled from SharedData at creation, again 1200 ms after each onStart through
 * mHandler, and whenever VipRelationPhoneManager calls back. A network request fills the support
 * label, and several tiles first check for a user id and otherwise offer a login dialog.
 */
package com.norveto.pengyun_domybox.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.AboutActivity;
import com.norveto.pengyun_domybox.ui.KeFuActivity;
import com.norveto.pengyun_domybox.ui.MainFragmentActivity;
import com.norveto.pengyun_domybox.ui.MyCollectFragmentActivity;
import com.norveto.pengyun_domybox.ui.MyStudyFragmentActivity;
import com.norveto.pengyun_domybox.ui.OpenVipActivity;
import com.norveto.pengyun_domybox.ui.PurchaseHistoryActivity;
import com.norveto.pengyun_domybox.ui.SelectIdentityActivity;
import com.norveto.pengyun_domybox.ui.base.BaseFragment;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.BaseDialogManager;
import com.norveto.pengyun_domybox.utils.manager.InitWorkManager;
import com.norveto.pengyun_domybox.utils.manager.VipRelationPhoneManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 */

public class PersonalCenterFragment extends BaseFragment implements View.OnFocusChangeListener, View.OnClickListener, View.OnKeyListener, VipRelationPhoneManager.UpdateTxtConInterface {

    //登录手机号，开通VIP……
    private RelativeLayout personalLoginRl;
    private ImageView personalLoginImg;
    private TextView personLoginTxtHint;
    //VIP会员信息
    private RelativeLayout personalVIPRl;
    private ImageView personalVIPImg;
    private TextView personalVIPTxtHint;
    //我的学习
    private RelativeLayout personalStudyRl;
    private ImageView personalStudyImg;
    //我的收藏
    private RelativeLayout personalCollectRl;
    private ImageView personalCollectImg;
    //切换身份
    private RelativeLayout personalIdentityRl;
    private ImageView personalIdentityImg;
    //我的购买
    private RelativeLayout personalPurchaseRl;
    private ImageView personalPurchaseImg;
    //联系客服
    private RelativeLayout personalMobileRl;
    private ImageView personalMobileImg;
    private TextView personalMobileTxtHint;
    //关于和更新
    private RelativeLayout personalAboutRl;
    private ImageView personalAboutImg;
    private TextView personalSNTxt;
    private TextView personalVersionTxt;
    /**
     * 子布局默认获取一次焦点
     */
    private boolean isChild = false;
    //该界面是否依附于activity
    private boolean isAttach = false;
    /**
     * Set by a cast in onAttach, so a host that is not a MainFragmentActivity fails there with
     * ClassCastException; most handlers below check it is present and not finishing before use.
     */
    private MainFragmentActivity mainFragmentActivity;
    /**
     * Passed as the request flag to NetRequest and echoed back to mResponse, which uses it to pick
     * parseQQ.
     */
    private final int QQ_WHAT = 1;
    /**
     * Message code for mHandler; sent delayed from onStart.
     */
    private final int SYNC_MOBILE_VIPDAYS_WHAT = 7;
    /**
     * Shared singleton; setListener registers this fragment with it so it can push VIP-day and
     * mobile updates through the two interface methods at the end of the class.
     */
    private VipRelationPhoneManager vipRelationPhoneManager = VipRelationPhoneManager.getInstance();
    /**
     * One dialog manager per fragment, so the login prompt opened from onClick and closed from
     * dialogClickListener is the same instance.
     */
    private BaseDialogManager dialogManager = new BaseDialogManager();
    /**
     * 手机号和vip天数同步的handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SYNC_MOBILE_VIPDAYS_WHAT:
                    //vip天数
                    if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                        String vipDay = SharedData.readString(mainFragmentActivity, "vipdays");
                        setVipTextView(vipDay);
                        String phone = SharedData.readString(mainFragmentActivity, "mobile");
                        setPhone(phone);
                    }
                    break;
            }
        }
    };

    /**
     * Listener for the "login needed" dialog that onClick shows for tiles that require a user id:
     * OK hands the host to the manager's login screen, cancel just closes the dialog.
     */
    private BaseDialogManager.DialogClickListener dialogClickListener = new BaseDialogManager.DialogClickListener() {
        @Override
        public void onOkClick(View v) {
            if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                vipRelationPhoneManager.startLoginActivity(mainFragmentActivity);
            }
        }

        @Override
        public void onCancleClick(View v) {
            if (!ValidateUtils.isNullStr(dialogManager)) {
                dialogManager.closeBaseDialog();
            }
        }
    };

    /**
     * Lets the host move focus to the customer-service tile; before init has bound the view the
     * field is empty and the guard skips the call.
     */
    public void setPersonalMobileImgFocus() {
        if (!ValidateUtils.isNullStr(personalMobileImg)) {
            personalMobileImg.requestFocus();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before any view exists, so init-time code such as setContent can read SharedData
        // and the version through it.
        this.mainFragmentActivity = (MainFragmentActivity) context;
        isAttach = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("XRG", "个人中心oncreateView");
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.fragment_personal_center, container, false);
        Bundle mBundle = this.getArguments();
        // The "child" argument, when true, makes setContent give the customer-service tile focus;
        // with no arguments isChild stays false.
        if (!ValidateUtils.isNullStr(mBundle)) {
            isChild = mBundle.getBoolean("child");
        }
        // Order matters: setListener and setContent both dereference views that init assigns, so
        // calling them first would throw NullPointerException.
        init(v);
        setListener();
        setContent();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("XRG", "个人中心onStart");
        // Runs on every start, not only the first, followed by the delayed label refresh.
        InitWorkManager.getInstance().initWork(mainFragmentActivity);
        // The 1200 ms delay lets the values read at creation be replaced by ones stored shortly
        // after the screen appears.
        mHandler.sendEmptyMessageDelayed(SYNC_MOBILE_VIPDAYS_WHAT, 1200);

    }

    /**
     * Nothing to read here; the only argument, "child", is read in onCreateView.
     */
    @Override
    protected void getParams() {

    }

    @Override
    protected void init(View view) {
        // Each tile has a frame (Rl) that shows the highlight and an image (Img) that takes focus
        // and clicks; some tiles also have hint text views.
        personalLoginRl = (RelativeLayout) view.findViewById(R.id.personalLoginRlId);
        personalLoginImg = (ImageView) view.findViewById(R.id.personalLoginImgId);
        personLoginTxtHint = (TextView) view.findViewById(R.id.personalLoginTxtHintId);

        personalVIPRl = (RelativeLayout) view.findViewById(R.id.personalVIPRlId);
        personalVIPImg = (ImageView) view.findViewById(R.id.personalVIPImgId);
        personalVIPTxtHint = (TextView) view.findViewById(R.id.personalVIPTxtHintId);

        personalStudyRl = (RelativeLayout) view.findViewById(R.id.personalStudyRlId);
        personalStudyImg = (ImageView) view.findViewById(R.id.personalStudyImgId);

        personalCollectRl = (RelativeLayout) view.findViewById(R.id.personalCollectRlId);
        personalCollectImg = (ImageView) view.findViewById(R.id.personalCollectImgId);

        personalIdentityRl = (RelativeLayout) view.findViewById(R.id.personalIdentityRlId);
        personalIdentityImg = (ImageView) view.findViewById(R.id.personalIdentityImgId);

        personalPurchaseRl = (RelativeLayout) view.findViewById(R.id.personalPurchaseRlId);
        personalPurchaseImg = (ImageView) view.findViewById(R.id.personalPurchaseImgId);

        personalMobileRl = (RelativeLayout) view.findViewById(R.id.personalMobileRlId);
        personalMobileImg = (ImageView) view.findViewById(R.id.personalMobileImgId);
        personalMobileTxtHint = (TextView) view.findViewById(R.id.personalMobileTxtHintId);

        personalAboutRl = (RelativeLayout) view.findViewById(R.id.personalAboutRlId);
        personalAboutImg = (ImageView) view.findViewById(R.id.personalAboutImgId);
        personalSNTxt = (TextView) view.findViewById(R.id.personalSNTxtId);
        personalVersionTxt = (TextView) view.findViewById(R.id.personalVersionTxtId);
    }

    @Override
    protected void setContent() {
        // Only the eight image views are made focusable; the frames never take focus and just
        // change background in setMiddleFocus.
        initViewFocusable(personalLoginImg);
        initViewFocusable(personalVIPImg);
        initViewFocusable(personalStudyImg);
        initViewFocusable(personalCollectImg);
        initViewFocusable(personalIdentityImg);
        initViewFocusable(personalPurchaseImg);
        initViewFocusable(personalMobileImg);
        initViewFocusable(personalAboutImg);
        String versionName = utils.getCurrentVersionName(mainFragmentActivity);
        // When no version name is found the version label keeps the text from the layout.
        if (!ValidateUtils.isNullStr(versionName)) {
            personalVersionTxt.setText(getString(R.string.version) + versionName);
        }
        String mobile = SharedData.readString(mainFragmentActivity, "mobile");
        setPhone(mobile);
        String resDay = SharedData.readString(mainFragmentActivity, "vipdays");
        setVipTextView(resDay);
        // Fires a new request every time the view is created; the support label updates only when
        // it succeeds.
        getQQ();
        //赋予默认焦点
        if (isChild) {
            // Cleared after use, but onCreateView reads it again from the arguments, so a
            // recreated view gets the same default focus.
            isChild = false;
            personalMobileImg.requestFocus();
        }
    }

    @Override
    protected void setListener() {
        // Registered under the simple class name, which the manager may use as a key for this
        // screen.
        vipRelationPhoneManager.setmUpdateInterface(this, this.getClass().getSimpleName());
        personalLoginImg.setOnFocusChangeListener(this);
        personalLoginImg.setOnClickListener(this);
        personalVIPImg.setOnFocusChangeListener(this);
        personalVIPImg.setOnClickListener(this);
        personalMobileImg.setOnFocusChangeListener(this);
        personalMobileImg.setOnClickListener(this);
        personalStudyImg.setOnFocusChangeListener(this);
        personalStudyImg.setOnClickListener(this);
        personalCollectImg.setOnFocusChangeListener(this);
        personalCollectImg.setOnClickListener(this);
        personalIdentityImg.setOnFocusChangeListener(this);
        personalIdentityImg.setOnClickListener(this);
        personalPurchaseImg.setOnFocusChangeListener(this);
        personalPurchaseImg.setOnClickListener(this);
        personalAboutImg.setOnFocusChangeListener(this);
        personalAboutImg.setOnClickListener(this);

        // Only these four tiles get custom DPAD handling in onKey; the other tiles rely on the
        // default focus search.
        personalLoginImg.setOnKeyListener(this);
        personalVIPImg.setOnKeyListener(this);
        personalMobileImg.setOnKeyListener(this);
        personalAboutImg.setOnKeyListener(this);
    }


    @Override
    public void onClick(View view) {
        // Routes by view id; the VIP, customer-service and about tiles open directly, while study,
        // favourites, identity and purchase need a user id.
        switch (view.getId()) {
            case R.id.personalVIPImgId:
                //开通VIP会员
                startMyActivity(OpenVipActivity.class);
                break;
            case R.id.personalLoginImgId:
                //登录
                if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                    vipRelationPhoneManager.login(mainFragmentActivity);
                }
                break;
            case R.id.personalMobileImgId:
                //联系客服
                startMyActivity(KeFuActivity.class);
                break;
            case R.id.personalStudyImgId:
                //我的学习
                if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                    String userId = MyUserUtil.getInstance().getUid(mainFragmentActivity);
                    // A null uid or the string "0" counts as not logged in; for example uid "0"
                    // shows the login dialog instead of opening the study page.
                    if (userId != null && !"0".equals(userId)) {
                        startMyActivity(MyStudyFragmentActivity.class);
                    } else {
                        dialogManager.baseDialog(mainFragmentActivity, dialogClickListener, getString(R.string.titleHint), getString(R.string.loginNeed), getString(R.string.login), getString(R.string.button_cancel), true);
                    }
                }
                break;
            case R.id.personalCollectImgId:
                //我的收藏
                if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                    String userId = MyUserUtil.getInstance().getUid(mainFragmentActivity);
                    if (userId != null && !"0".equals(userId)) {
                        startMyActivity(MyCollectFragmentActivity.class);
                    } else {
                        dialogManager.baseDialog(mainFragmentActivity, dialogClickListener, getString(R.string.titleHint), getString(R.string.loginNeed), getString(R.string.login), getString(R.string.button_cancel), true);
                    }
                }
                break;
            case R.id.personalIdentityImgId:
                //切换身份
                if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                    String userId = MyUserUtil.getInstance().getUid(mainFragmentActivity);
                    if (userId != null && !"0".equals(userId)) {
                        startMyActivity(SelectIdentityActivity.class);
                        // Switching identity launches the selection screen and then finishes the
                        // main activity, so going back does not return to this screen.
                        if (mainFragmentActivity != null && !mainFragmentActivity.isFinishing()) {
                            mainFragmentActivity.finish();
                        }
                    } else {
                        dialogManager.baseDialog(mainFragmentActivity, dialogClickListener, getString(R.string.titleHint), getString(R.string.loginNeed), getString(R.string.login), getString(R.string.button_cancel), true);
                    }
                }
                break;
            case R.id.personalPurchaseImgId:
                //我的购买
                if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                    String userId = MyUserUtil.getInstance().getUid(mainFragmentActivity);
                    if (userId != null && !"0".equals(userId)) {
                        startMyActivity(PurchaseHistoryActivity.class);
                    } else {
                        dialogManager.baseDialog(mainFragmentActivity, dialogClickListener, getString(R.string.titleHint), getString(R.string.loginNeed), getString(R.string.login), getString(R.string.button_cancel), true);
                    }
                }
                break;
            case R.id.personalAboutImgId:
                //关于与更新
                startMyActivity(AboutActivity.class);
                break;
        }
    }

    /**
     * Shared launcher for every tile: adds the extra isShowUserInfo = 1, starts through the
     * fragment, and does nothing if the host is gone or finishing.
     */
    private void startMyActivity(Class<?> className) {
        if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("isShowUserInfo", 1);
            intent.setClass(mainFragmentActivity, className);
            startActivity(intent);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus highlights the tile's frame and losing it clears the frame; only the VIP,
        // login and customer-service tiles also tell the host to mark the personal-center tab as
        // selected.
        switch (view.getId()) {
            case R.id.personalVIPImgId:
                //开通VIP会员
                if (hasFocus) {
                    setMiddleFocus(personalVIPRl, null);
                    mainFragmentActivity.setMainPersonalCenterSelected();
                } else {
                    setMiddleFocus(null, personalVIPRl);
                }
                break;
            case R.id.personalLoginImgId:
                //登录
                if (hasFocus) {
                    setMiddleFocus(personalLoginRl, null);
                    mainFragmentActivity.setMainPersonalCenterSelected();
                } else {
                    setMiddleFocus(null, personalLoginRl);
                }
                break;
            case R.id.personalMobileImgId:
                //联系客服
                if (hasFocus) {
                    setMiddleFocus(personalMobileRl, null);
                    mainFragmentActivity.setMainPersonalCenterSelected();
                } else {
                    setMiddleFocus(null, personalMobileRl);
                }
                break;
            case R.id.personalStudyImgId:
                //我的学习
                if (hasFocus) {
                    setMiddleFocus(personalStudyRl, null);
                } else {
                    setMiddleFocus(null, personalStudyRl);
                }
                break;
            case R.id.personalCollectImgId:
                //我的收藏
                if (hasFocus) {
                    setMiddleFocus(personalCollectRl, null);
                } else {
                    setMiddleFocus(null, personalCollectRl);
                }
                break;
            case R.id.personalIdentityImgId:
                //切换身份
                if (hasFocus) {
                    setMiddleFocus(personalIdentityRl, null);
                } else {
                    setMiddleFocus(null, personalIdentityRl);
                }
                break;
            case R.id.personalPurchaseImgId:
                //我的购买
                if (hasFocus) {
                    setMiddleFocus(personalPurchaseRl, null);
                } else {
                    setMiddleFocus(null, personalPurchaseRl);
                }
                break;
            case R.id.personalAboutImgId:
                //关于与更新
                if (hasFocus) {
                    setMiddleFocus(personalAboutRl, null);
                } else {
                    setMiddleFocus(null, personalAboutRl);
                }
                break;
        }
    }

    /**
     * 设置中间位置图片RL获取焦点
     */
    private void setMiddleFocus(RelativeLayout enterFocus, RelativeLayout enterLoseFocus) {
        // Callers pass exactly one non-null frame; the first argument wins, so setMiddleFocus(rl,
        // null) sets the checked edge and setMiddleFocus(null, rl) resets it to transparent.
        if (!ValidateUtils.isNullStr(enterFocus)) {
            enterFocus.setBackgroundResource(R.drawable.edge_checked);

        } else if (!ValidateUtils.isNullStr(enterLoseFocus)) {
            enterLoseFocus.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * 显示用户手机号
     */
    private void setPhone(String resPhone) {
        // getString needs the fragment attached to a context, otherwise it throws
        // IllegalStateException; isAttach and the finishing check keep late handler or manager
        // callbacks away from it.
        if (!isAttach) {
            return;
        }
        if (mainFragmentActivity.isFinishing()) {
            return;
        }
        // An empty value shows the generic login hint instead of the phone prefix.
        if (!ValidateUtils.isNullStr(resPhone)) {
            personLoginTxtHint.setText(getString(R.string.personal_login_phone_number) + resPhone);
        } else {
            personLoginTxtHint.setText(getString(R.string.personal_login_txt_hint));
        }
    }

    /**
     * vip信息
     */
    private void setVipTextView(String resDay) {
        // Same guards as setPhone, because this method can also be reached from mHandler and from
        // the manager callback.
        if (!isAttach) {
            return;
        }
        if (mainFragmentActivity.isFinishing()) {
            return;
        }
        // Empty, "-1" and "0" all mean no active VIP and show the open-VIP prompt; "30" would show
        // the VIP prefix, then 30, then the day suffix.
        if (!ValidateUtils.isNullStr(resDay) && !"-1".equals(resDay) && !"0".equals(resDay)) {
            String vipDay = getString(R.string.personal_vip_txt) + resDay + getString(R.string.day);
            personalVIPTxtHint.setText(vipDay);
        } else {
            String vipDay = getString(R.string.main_open_vip);
            personalVIPTxtHint.setText(vipDay);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acts only on the first key-down, so holding a key does not repeat the action; every
        // other event falls through to return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            switch (view.getId()) {
                case R.id.personalVIPImgId:
                case R.id.personalLoginImgId:
                    switch (keyCode) {
                        // Up from the VIP or login tile hands selection back to the host's
                        // personal-center tab and always consumes the key, even if the host is
                        // finishing.
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                                mainFragmentActivity.setMainPersonalCenterChecked();
                            }
                            return true;
                        default:
                            break;
                    }
                    break;

                case R.id.personalMobileImgId:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                                // Right from the customer-service tile asks the host to activate a
                                // child of its news section; the host's return value decides
                                // whether the key is consumed.
                                return mainFragmentActivity.setMainNewsActiveChild(0);
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                                mainFragmentActivity.setMainPersonalCenterChecked();
                            }
                            return true;
                    }
                    break;
                case R.id.personalAboutImgId:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                                return mainFragmentActivity.setMainNewsActiveChild(0);
                            }
                            break;
                    }
                    break;
            }
        }
        // Unhandled keys return false so the system's default focus movement still runs.
        return false;
    }

    /*********************
     * qq
     **************************************************/

    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        // Dispatches successful responses by the flag sent with the request; only QQ_WHAT is
        // handled.
        @Override
        public void onResponseSuccess(String result, int flag) {
            switch (flag) {
                case QQ_WHAT:
                    //QQ
                    parseQQ(result);
                    break;
            }
        }

        // Errors are not handled, so the support label keeps its earlier text.
        @Override
        public void onResponseError(Object object, int flag) {

        }
    };

    /**
     * Requests the support QQ value with an empty parameter map; the last two strings go to
     * NetRequest as given, and the reply comes back to mResponse tagged QQ_WHAT.
     */
    private void getQQ() {
        if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
            if (utils.checkNet(mainFragmentActivity)) {
                Map<String, Object> hashMap = new HashMap<>();
                NetRequest.okhttpJsonPost(mResponse, "http://api.boxservice.example/interface/EduInterface.php", hashMap, QQ_WHAT, "getBoxServiceQQ", "boxLogin");
            } else {
                // Without a network the user gets a toast and no request is made.
                utils.showToast(mainFragmentActivity, getString(R.string.net_error));
            }
        }
    }

    private void parseQQ(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            // Reads the reply under the key "QQ"; the label is only updated when the code is the
            // String "2002".
            Map<String, Object> resQQ = DataParse.getJsonNoClass(res, "QQ");
            Object code = resQQ.get("code");
            if ("2002".equals(code)) {
                //成功
                code = resQQ.get("data");
                if (!ValidateUtils.isNullStr(code)) {
                    if (mainFragmentActivity != null && !mainFragmentActivity.isFinishing()) {
                        // The hint resource followed by the data value forms the format pattern,
                        // and the stored "kefuHotLine" fills its placeholder.
                        String mobiletxt = String.format(mainFragmentActivity.getString(R.string.personal_mobile_txt_hint) + code, SharedData.readString(mainFragmentActivity, "kefuHotLine"));
                        personalMobileTxtHint.setText(mobiletxt);
                    }
                }
            }
        }
    }

    /***************************************************************************** vip手机号页面********************************************************/
    @Override
    public void updateTextViewContent(String vipDay) {
        // Called by VipRelationPhoneManager; routed through setVipTextView so the same attach and
        // finishing guards apply.
        setVipTextView(vipDay);
    }

    @Override
    public void updataMobile(String mobile) {
        // Manager callback for a changed mobile number, guarded the same way through setPhone.
        setPhone(mobile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared in onDestroy, not onDetach, so a handler message or manager callback arriving
        // after this returns leaves the labels alone.
        isAttach = false;
    }
}
