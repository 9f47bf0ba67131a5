/*
 * Runs the main TV-style screen: a bottom RadioGroup of five tabs swaps fragments inside one
 * FrameLayout, and a header row of buttons shows identity, grade, VIP days and login state,
 * opening other screens when clicked. D-pad focus and key callbacks drive the tabs. Focus on a tab
 * checks it, checkedChangeListener creates or reuses that tab's fragment, and
 * lastSelectedRadioButtonId lets focus in the header keep or restore the last tab. Timed work goes
 * through mHandler: the mobile and VIP-days sync at 1200 ms, the VIP7 check at 1000 ms and the
 * version check at 3000 ms, all posted during onCreate. Network replies come back through
 * mResponseBack, keyed by the same what constants. The back key opens an exit dialog whose advert
 * text and image are filled in asynchronously.
 */
package com.norveto.pengyun_domybox.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.HomeBean;
import com.norveto.pengyun_domybox.bean.UserIdentityBean;
import com.norveto.pengyun_domybox.bean.VersionUpdateBean;
import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.ui.base.BaseFragmentActivity;
import com.norveto.pengyun_domybox.ui.fragment.HomeWorkGuidanceFragment;
import com.norveto.pengyun_domybox.ui.fragment.NewsActiveFragment;
import com.norveto.pengyun_domybox.ui.fragment.PersonalCenterFragment;
import com.norveto.pengyun_domybox.ui.fragment.RecommendFragment;
import com.norveto.pengyun_domybox.ui.fragment.VipClassifyFragment;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ScreenUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.BaseDialogManager;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;
import com.norveto.pengyun_domybox.utils.manager.DialogManager;
import com.norveto.pengyun_domybox.utils.manager.VipRelationPhoneManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.norveto.pengyun_domybox.utils.update.UpdateVersion;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义fragment管理
 */

public class MainFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnKeyListener, VipRelationPhoneManager.UpdateTxtConInterface {
    private final String TAG = MainFragmentActivity.class.getSimpleName();
    /*全局*/
    private MainFragmentActivity mMain = this; //本类引用
    /*id*/
    private Button mainIdentity; //身份
    private Button mainIdentityGrade; //年纪
    private Button mainOpenVip; //开通VIP
    private Button mainMyStudyRecord; //我的学习记录
    private Button mainPhoneLogin; //手机登录
    private TextView mainLoginTip; //登录提醒
    private RadioGroup mainMenu; //底部菜单
    private RadioButton mainPersonalCenter; //个人中心
    private RadioButton mainNewsActive; //新学动态
    private RadioButton mainRecommend; //首页
    private RadioButton mainVipCourse; //VIP分类
    private RadioButton mainHomeworkGuidance; //作业辅导
    private FrameLayout mainFrameLayout; //容器
    /*Fragment*/
    private PersonalCenterFragment personalCenterFragment; //个人中心
    private NewsActiveFragment newsActiveFragment; //新学动态
    private RecommendFragment recommendFragment; //首页
    private VipClassifyFragment vipClassifyFragment; //VIP分类
    private HomeWorkGuidanceFragment homeWorkGuidanceFragment; //作业辅导
    /**
     * Each tab has a fixed slot in this array: 0 personal center, 1 news, 2 recommend, 3 VIP
     * classify, 4 homework. A slot stays null until its tab is first checked, and it is filled in
     * checkedChangeListener just before the array is handed to traFragment.
     */
    private Fragment[] fragments = new Fragment[5]; //存储fragment的数组
    /*int*/
    private final int EXIT_AD_WORD = 1; //获取退出界面广告语
    private final int EXIT_AD_IMG = 2; //获取退出界面广告图片
    /**
     * The constants in this block serve as what codes. Some are posted to mHandler as messages,
     * and others tag NetRequest calls and are matched in mResponseBack. Each switch reads only the
     * codes meant for it.
     */
    private final int CHECK_USER_VIP7_CONFIG_WHAT = 3; //检测用户是否满足VIP7天免费体验
    private final int USER_VIP7_WHAT = 5; //用户开通VIP7天特批
    private final int REQUEST_USER_IDENTITY_WHAT = 6; //请求用户身份
    /**
     * mHandler receives this message once, 3000 ms after setContent. It starts the version check,
     * whose answer comes back to mHandler as UPDATE_VERSION_WHAT.
     */
    private final int UPDATE_VERSION_IN_WHAT = 12; //按计划更新版本信息
    private final int SYNC_MOBILE_VIPDAYS_WHAT = 7; //同步手机号码和差多少天vip
    private final int SYNC_IDENTITY_REQUEST_WHAT = 9; //刷新身份信息积分
    private final int SELECT_RECOMMEND = 10; //首页选中
    /**
     * In this class this code is only passed to NetRequest and matched in mResponseBack, never
     * posted to mHandler. Its value is the same as UPDATE_VERSION_IN_WHAT, but each one is read by
     * a different switch.
     */
    private final int RECORD_CONFIG_WHAT = 12; //记录配置
    /*object*/
    private UpdateVersion uVersion = new UpdateVersion(); //版本更新
    /*常量定义*/
    private final int UPDATE_VERSION_WHAT = 11;
    /**
     * Each setXxxChecked method writes this field, and onFocusChange and onKey read it so they can
     * highlight or re-check the last tab. setContent checks the recommend tab at startup, so from
     * then on it always holds one of the five tab ids.
     */
    private int lastSelectedRadioButtonId; //上一次选中id
    //选中解决问题
    private boolean selectNewsRightChild = false; //右侧新学动态
    /**
     * These flags record a request to focus inside a fragment that does not exist yet. The
     * setXxxChild methods set them, and checkedChangeListener consumes each one once, turning it
     * into a "child" argument (plus "endPositon" for the left variants) and resetting it to false.
     */
    private boolean selectNewsLeftChild = false; //左侧新学动态
    private boolean selectPersonalChild = false; //个人中心
    private boolean selectRecommendRightChild = false;  //右侧首页
    private boolean selectVipRightChild = false; //右侧VIP分类
    private boolean selectVipLeftChild = false; //左侧VIP分类
    private boolean selectRecommendLeft = false; //左侧首页
    private boolean selectHomeworkChild = false; //作业辅导选中
    /*退出*/
    private BaseDialogManager dialogManager = new BaseDialogManager();
    /**
     * Each exit dialog reassigns these two views, and adWordParse and adImgParse fill them
     * whenever the advert replies arrive. They are null before the first back press, so both
     * parsers check them before writing.
     */
    private TextView dialogAdTxt;
    private SimpleDraweeView dialogAdImg;
    /**
     * checkUserVip7Config shows this dialog, and it is closed in userVip7Parse on success or in
     * onResponseError on any failure.
     */
    private CustomProgressDialog progressDialog;

    /*生命周期方法*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("XXGG", "savedInstanceState-----" + savedInstanceState);
        setContentView(R.layout.activity_fragment_main);
        init();
        // On recreation the fragment manager has already restored the fragments. The fields are
        // looked up again by tag so the listener reuses them instead of adding duplicates, and
        // only recommend is left visible, to match setContent checking the recommend tab.
        if (savedInstanceState != null) { //重建
            //重新赋值为空，但不为空，还有数值
            personalCenterFragment = (PersonalCenterFragment) getSupportFragmentManager().findFragmentByTag("PersonalCenterFragment");
            newsActiveFragment = (NewsActiveFragment) getSupportFragmentManager().findFragmentByTag("NewsActiveFragment");
            recommendFragment = (RecommendFragment) getSupportFragmentManager().findFragmentByTag("RecommendFragment");
            vipClassifyFragment = (VipClassifyFragment) getSupportFragmentManager().findFragmentByTag("VipClassifyFragment");
            homeWorkGuidanceFragment = (HomeWorkGuidanceFragment) getSupportFragmentManager().findFragmentByTag("HomeWorkGuidanceFragment");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!ValidateUtils.isNullStr(personalCenterFragment)) {
                transaction.hide(personalCenterFragment);
            }
            if (!ValidateUtils.isNullStr(newsActiveFragment)) {
                transaction.hide(newsActiveFragment);
            }
            if (!ValidateUtils.isNullStr(recommendFragment)) {
                transaction.show(recommendFragment);
            }
            if (!ValidateUtils.isNullStr(vipClassifyFragment)) {
                transaction.hide(vipClassifyFragment);
            }
            if (!ValidateUtils.isNullStr(homeWorkGuidanceFragment)) {
                transaction.hide(homeWorkGuidanceFragment);
            }
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws once the
            // instance state has been saved.
            transaction.commitAllowingStateLoss();
        }
        setListener();
        setContent();
        // Refreshes the login button and the VIP-days text from SharedData after 1200 ms, through
        // the same two methods that VipRelationPhoneManager calls back into.
        mHandler.sendEmptyMessageDelayed(SYNC_MOBILE_VIPDAYS_WHAT, 1200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the header always reflects whatever identity and grade were
        // cached last. The grade branch runs first and the identity branch can override it: with a
        // grade name but no identity name, the grade button ends up INVISIBLE and the identity
        // button shows the select prompt.
        Log.d(TAG, "首页onStart");
        /*身份和年级*/
        String identityName = SharedData.readString(mMain, "identityname");
        String gradeName = SharedData.readString(mMain, "gradename");
        if (!ValidateUtils.isNullStr(gradeName)) {
            mainIdentityGrade.setVisibility(View.VISIBLE);
            mainIdentityGrade.setText(gradeName);
        }
        if (!ValidateUtils.isNullStr(identityName)) {
            mainIdentity.setText(identityName);
        } else {
            mainIdentity.setText(R.string.select_grade_identity);
            mainIdentityGrade.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending delayed message, such as the 3000 ms version check, so none of them
        // runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void init() {
        /*id*/
        mainIdentity = (Button) findViewById(R.id.mainIdentityId);
        mainIdentityGrade = (Button) findViewById(R.id.mainIdentityGradeId);
        mainOpenVip = (Button) findViewById(R.id.mainOpenVipId);
        mainMyStudyRecord = (Button) findViewById(R.id.mainMyStudyRecordId);
        mainPhoneLogin = (Button) findViewById(R.id.mainPhoneLoginId);
        mainLoginTip = (TextView) findViewById(R.id.mainLoginTipId);
        mainMenu = (RadioGroup) findViewById(R.id.mainMenuId);
        mainPersonalCenter = (RadioButton) findViewById(R.id.mainPersonalCenterId);
        mainNewsActive = (RadioButton) findViewById(R.id.mainNewsActiveId);
        mainRecommend = (RadioButton) findViewById(R.id.mainRecommendId);
        mainVipCourse = (RadioButton) findViewById(R.id.mainVipCourseId);
        mainHomeworkGuidance = (RadioButton) findViewById(R.id.mainHomeworkGuidanceId);
        mainFrameLayout = (FrameLayout) findViewById(R.id.mainFrameLayoutId);
        /*是否显示作业辅导*/
        if (!util.isEasyConfigOn(mMain)) {
            // GONE rather than INVISIBLE, so the hidden tab takes no space in the menu row.
            // Whether the tab shows is decided once, when the views are bound.
            mainHomeworkGuidance.setVisibility(View.GONE);
        } else {
            mainHomeworkGuidance.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        /*更新接口*/
        VipRelationPhoneManager.getInstance().setmUpdateInterface(this, getClass().getSimpleName());
        /*点击事件*/
        mainIdentity.setOnClickListener(this);
        mainIdentityGrade.setOnClickListener(this);
        mainOpenVip.setOnClickListener(this);
        mainMyStudyRecord.setOnClickListener(this);
        mainPhoneLogin.setOnClickListener(this);
        /*key监听*/
        mainPersonalCenter.setOnKeyListener(this);
        mainVipCourse.setOnKeyListener(this);
        mainHomeworkGuidance.setOnKeyListener(this);
        /*focus监听*/
        mainMenu.setOnCheckedChangeListener(checkedChangeListener);
        // Every tab and header button reports focus changes to onFocusChange. Focus on a tab leads
        // to setChecked, which fires checkedChangeListener and swaps the fragment.
        mainPersonalCenter.setOnFocusChangeListener(this);
        mainNewsActive.setOnFocusChangeListener(this);
        mainRecommend.setOnFocusChangeListener(this);
        mainVipCourse.setOnFocusChangeListener(this);
        mainHomeworkGuidance.setOnFocusChangeListener(this);
        mainIdentity.setOnFocusChangeListener(this);
        mainIdentityGrade.setOnFocusChangeListener(this);
        mainPhoneLogin.setOnFocusChangeListener(this);
        mainMyStudyRecord.setOnFocusChangeListener(this);
        mainOpenVip.setOnFocusChangeListener(this);
        /*key监听*/
        mainRecommend.setOnKeyListener(this);
        mainIdentity.setOnKeyListener(this);
        mainIdentityGrade.setOnKeyListener(this);
        mainPhoneLogin.setOnKeyListener(this);
        mainMyStudyRecord.setOnKeyListener(this);
        mainOpenVip.setOnKeyListener(this);
    }

    /**
     * Order matters here. Checking the recommend tab fires checkedChangeListener, which creates
     * RecommendFragment with child=true and records the recommend id. Then the VIP7 check is
     * scheduled at 1000 ms and the version check at 3000 ms, and the record-config request is sent
     * straight away.
     */
    @Override
    protected void setContent() {
        /*首页获取焦点*/
        setMainRecommendChecked();
        /*检测用户是否需要向vip7天体验效果*/
        mHandler.sendEmptyMessageDelayed(CHECK_USER_VIP7_CONFIG_WHAT, 1000);
        /*版本更新(更新的执行策略：请求接口返回成功后，进入该行，比对是否有新版，有则更新)*/
        mHandler.sendEmptyMessageDelayed(UPDATE_VERSION_IN_WHAT, 3000);
        /*请求新的时间配置*/
        getRecordVideoConfig();
    }

    /**
     * Sends the form post with no parameters. The reply arrives in mResponseBack under
     * RECORD_CONFIG_WHAT and is parsed by recordConfigParse.
     */
    private void getRecordVideoConfig() {
        NetRequest.okhttpFormPost(mResponseBack, "http://api.example/log/getRecordVideoConfig", null, RECORD_CONFIG_WHAT, mMain);
    }

    /**
     * Every setXxxChecked method follows this pattern. It passes the tab and the other four tabs
     * to focusChange, checks the tab (which makes checkedChangeListener show its fragment) and
     * remembers the tab id for later header focus and down keys.
     */
    public void setMainPersonalCenterChecked() {
        focusChange(mainPersonalCenter, new RadioButton[]{mainNewsActive, mainRecommend, mainVipCourse, mainHomeworkGuidance});
        mainPersonalCenter.setChecked(true);
        lastSelectedRadioButtonId = mainPersonalCenter.getId();
    }

    /**
     * Unlike the Checked variant, this neither checks the tab nor updates
     * lastSelectedRadioButtonId. It only passes the tabs to selectedChange, for use while focus
     * sits inside the fragment or in the header.
     */
    public void setMainPersonalCenterSelected() {
        selectedChange(mainPersonalCenter, new RadioButton[]{mainNewsActive, mainRecommend, mainVipCourse, mainHomeworkGuidance});
    }

    /**
     * 个人中心获得焦点
     */
    public boolean setMainPersonalCenterChild() {
        // If the fragment exists, focus goes straight to its first item. Otherwise the flag is set
        // and the tab is focused and checked. Checking runs the listener, which creates the
        // fragment with child=true, so the same request is carried out once the fragment starts.
        // Both paths return true so callers can consume their key.
        if (!ValidateUtils.isNullStr(personalCenterFragment)) {
            mainPersonalCenter.setChecked(true);
            setMainPersonalCenterSelected();
            personalCenterFragment.setPersonalMobileImgFocus(); //第一个获取焦点
        } else {
            selectPersonalChild = true;
            mainPersonalCenter.requestFocus();
            mainPersonalCenter.setChecked(true);
        }
        return true;
    }

    public void setMainNewsActiveChecked() {
        focusChange(mainNewsActive, new RadioButton[]{mainPersonalCenter, mainRecommend, mainVipCourse, mainHomeworkGuidance});
        mainNewsActive.setChecked(true);
        lastSelectedRadioButtonId = mainNewsActive.getId();
    }

    public void setMainNewsActiveSelected() {
        selectedChange(mainNewsActive, new RadioButton[]{mainPersonalCenter, mainRecommend, mainVipCourse, mainHomeworkGuidance});
    }

    public boolean setMainNewsActiveChild(int selectPosition) {
        // An existing fragment with no items (getSize of 0 or less) has nothing to focus, so focus
        // stays on the tab.
        if (!ValidateUtils.isNullStr(newsActiveFragment)) {
            mainNewsActive.setChecked(true);
            int size = newsActiveFragment.getSize();
            if (size <= 0) {
                mainNewsActive.requestFocus();
            } else {
                setMainNewsActiveSelected();
                newsActiveFragment.setChild(false, selectPosition);
            }
        } else {
            // Position 0 maps to the right-side flag, which produces child only. Any other value
            // maps to the left flag, which also adds endPositon. For example, a call with 3 and no
            // fragment yet sets selectNewsLeftChild.
            if (selectPosition == 0) {
                selectNewsRightChild = true;
            } else {
                selectNewsLeftChild = true;
            }
            mainNewsActive.requestFocus();
            mainNewsActive.setChecked(true);
        }
        return true;
    }

    public void setMainRecommendChecked() {
        focusChange(mainRecommend, new RadioButton[]{mainPersonalCenter, mainNewsActive, mainVipCourse, mainHomeworkGuidance});
        mainRecommend.setChecked(true);
        lastSelectedRadioButtonId = mainRecommend.getId();
    }

    /**
     * Highlights the same four other tabs as the Checked variant, only listed in a different
     * order.
     */
    public void setMainRecommendSelected() {
        selectedChange(mainRecommend, new RadioButton[]{mainVipCourse, mainPersonalCenter, mainNewsActive, mainHomeworkGuidance});
    }

    /**
     * 首页获得焦点
     */
    public boolean setMainRecommendChild(int selectPosition) {
        if (!ValidateUtils.isNullStr(recommendFragment)) {
            mainRecommend.setChecked(true);
            int size = recommendFragment.getSize();
            if (size <= 0) {
                mainRecommend.requestFocus();
            } else {
                Log.i("XXGG", "selectPosition---" + selectPosition);
                // Unlike the other tabs, the selected highlight is not applied right away.
                // mHandler calls setMainRecommendSelected 500 ms later, after setChild has moved
                // focus into the fragment.
                mHandler.sendEmptyMessageDelayed(SELECT_RECOMMEND, 500);
                recommendFragment.setChild(false, selectPosition);
            }
        } else {
            // Same position rule as the news tab: 0 sets the right-side flag, and anything else
            // sets selectRecommendLeft, which adds endPositon.
            if (selectPosition == 0) {
                selectRecommendRightChild = true;
            } else {
                selectRecommendLeft = true;
            }
            mainRecommend.requestFocus();
            mainRecommend.setChecked(true);
        }
        return true;
    }

    public void setMainVipCourseChecked() {
        focusChange(mainVipCourse, new RadioButton[]{mainPersonalCenter, mainNewsActive, mainRecommend, mainHomeworkGuidance});
        mainVipCourse.setChecked(true);
        lastSelectedRadioButtonId = mainVipCourse.getId();
    }

    public void setMainVipCourseSelected() {
        selectedChange(mainVipCourse, new RadioButton[]{mainPersonalCenter, mainNewsActive, mainRecommend, mainHomeworkGuidance});
    }

    /**
     * VIP分类获得焦点
     */
    public boolean setMainVipCourseChild(int selectPosition) {
        // Same flow as the news tab: with no items the tab keeps focus, otherwise the tab is
        // highlighted and focus moves into the fragment at selectPosition.
        if (!ValidateUtils.isNullStr(vipClassifyFragment)) {
            mainVipCourse.setChecked(true);
            int size = vipClassifyFragment.getSize();
            if (size <= 0) {
                mainVipCourse.requestFocus();
            } else {
                setMainVipCourseSelected();
                vipClassifyFragment.setChild(false, selectPosition);
            }
        } else {
            if (selectPosition == 0) {
                selectVipRightChild = true;
            } else {
                selectVipLeftChild = true;
            }
            mainVipCourse.requestFocus();
            mainVipCourse.setChecked(true);
        }
        return true;
    }

    public void setMainHomeworkGuidanceChecked() {
        focusChange(mainHomeworkGuidance, new RadioButton[]{mainPersonalCenter, mainNewsActive, mainRecommend, mainVipCourse});
        mainHomeworkGuidance.setChecked(true);
        lastSelectedRadioButtonId = mainHomeworkGuidance.getId();
    }

    public void setMainHomeworkGuidanceSelected() {
        selectedChange(mainHomeworkGuidance, new RadioButton[]{mainPersonalCenter, mainNewsActive, mainRecommend, mainVipCourse});
    }

    /**
     * 作业辅导获得焦点
     */
    public boolean setMainHOmeworkGuidanceChild() {
        // Reads the "easyConfig" flag from SharedData instead of the util check used in init. When
        // the flag is false nothing happens, but true is still returned, so the caller's key is
        // consumed.
        boolean easyEdu = SharedData.readBoolean(mMain, "easyConfig");
        if (easyEdu) {
            if (!ValidateUtils.isNullStr(homeWorkGuidanceFragment)) {
                mainHomeworkGuidance.setChecked(true);
                setMainHomeworkGuidanceSelected();
                homeWorkGuidanceFragment.setHomeworkStudyCenterImgFocus();
            } else {
                selectHomeworkChild = true;
                mainHomeworkGuidance.requestFocus();
                mainHomeworkGuidance.setChecked(true);
            }
        }
        return true;
    }

    /*点击事件*/
    @Override
    public void onClick(View view) {
        Intent intentLogin;
        String userId;
        // Identity, grade and study record all need a logged-in uid. A null uid or "0" opens the
        // login dialog, whose OK button starts LoginActivity. Open VIP opens its screen with no
        // login check.
        switch (view.getId()) {
            /*身份*/
            case R.id.mainIdentityId:
                if (!ValidateUtils.isNullStr(mMain) && !mMain.isFinishing()) {
                    userId = MyUserUtil.getInstance().getUid(mMain);
                    if (userId == null || "0".equals(userId)) {
                        dialogManager.baseDialog(mMain, dialogClickListener, getString(R.string.titleHint),
                                getString(R.string.loginNeed), getString(R.string.login), getString(R.string.button_cancel), true);
                    } else {
                        Intent intentIdentity = new Intent();
                        intentIdentity.setClass(mMain, SelectIdentityActivity.class);
                        String idenName = SharedData.readString(mMain, "identityname");
                        // isShowUserInfo is only added when an identity name is cached. Without
                        // one the extra is absent, and SelectIdentityActivity receives no such
                        // value. Starting the activity is followed by finish, so returning from
                        // the picker does not come back to this instance.
                        if (!ValidateUtils.isNullStr(idenName)) { //是否显示用户信息
                            intentIdentity.putExtra("isShowUserInfo", 1);
                        }
                        startActivity(intentIdentity);
                        finish();
                    }
                }
                break;
            /*年级*/
            case R.id.mainIdentityGradeId:
                if (!ValidateUtils.isNullStr(mMain) && !mMain.isFinishing()) {
                    userId = MyUserUtil.getInstance().getUid(mMain);
                    if (userId == null || "0".equals(userId)) {
                        dialogManager.baseDialog(mMain, dialogClickListener, getString(R.string.titleHint),
                                getString(R.string.loginNeed), getString(R.string.login), getString(R.string.button_cancel), true);
                    } else {
                        //选择年级
                        Intent intentGrade = new Intent();
                        intentGrade.setClass(mMain, SelectGradeActivity.class);
                        // Passes the cached parent identity (image URL, name, id) plus grade=true
                        // to the grade picker. These values come from the keys saveIdentityInfo
                        // writes. Like the identity case, it then finishes this activity.
                        String identityImgUrl = SharedData.readString(mMain, "identityurl");
                        String identityName = SharedData.readString(mMain, "identityname");
                        String identityId = SharedData.readString(mMain, "identityid");
                        intentGrade.putExtra("identityImgUrl", identityImgUrl);
                        intentGrade.putExtra("identityName", identityName);
                        intentGrade.putExtra("identityId", identityId);
                        intentGrade.putExtra("grade", true);
                        startActivity(intentGrade);
                        finish();
                    }
                }
                break;
            /*开通vip*/
            case R.id.mainOpenVipId:
                Intent intentOpenVip = new Intent();
                intentOpenVip.setClass(mMain, OpenVipActivity.class);
                startActivity(intentOpenVip);
                break;
            /*我的学习记录*/
            case R.id.mainMyStudyRecordId:
                if (!ValidateUtils.isNullStr(mMain) && !mMain.isFinishing()) {
                    userId = MyUserUtil.getInstance().getUid(mMain);
                    if (userId == null || "0".equals(userId)) {
                        dialogManager.baseDialog(mMain, dialogClickListener, getString(R.string.titleHint),
                                getString(R.string.loginNeed), getString(R.string.login), getString(R.string.button_cancel), true);
                    } else {
                        Intent intentMyStudy = new Intent();
                        intentMyStudy.setClass(mMain, MyStudyFragmentActivity.class);
                        // Starts the study-record screen without finishing this activity, unlike
                        // the identity and grade cases.
                        startActivity(intentMyStudy);
                    }
                }
                break;
            /*手机登录*/
            case R.id.mainPhoneLoginId:
                // When userUtil reports a mobile login, the button jumps to the personal center
                // tab: checking it shows that fragment and focusing it keeps the D-pad there. Only
                // otherwise does it open LoginActivity.
                if (userUtil.isMobileLogin(mMain)) { //手机登录
                    mainPersonalCenter.setChecked(true);
                    mainPersonalCenter.requestFocus();
                } else { //登录
                    intentLogin = new Intent();
                    intentLogin.setClass(mMain, LoginActivity.class);
                    startActivity(intentLogin);
                }
                break;
        }
    }

    /**
     * 设置底部菜单点击选中效果
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // For each tab, the listener creates the fragment on first use, applies any pending child
        // flag as its arguments, stores it in its fixed slot and passes the array, the fragment
        // and the container id to traFragment. A fragment is reused on later selections, and its
        // arguments are only replaced while a flag is pending.
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
            switch (checkedId) {
                /*个人中心*/
                case R.id.mainPersonalCenterId:
                    // The fragment is created once and kept in the field, so later selections
                    // reuse the same instance and its state.
                    if (ValidateUtils.isNullStr(personalCenterFragment)) {
                        personalCenterFragment = new PersonalCenterFragment();
                    }
                    /*处理子view获得焦点*/
                    if (selectPersonalChild) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("child", true);
                        personalCenterFragment.setArguments(bundle);
                        selectPersonalChild = false;
                    }
                    fragments[0] = personalCenterFragment;
                    traFragment(fragments, personalCenterFragment, R.id.mainFrameLayoutId);
                    break;
                /*新学动态*/
                case R.id.mainNewsActiveId:
                    if (ValidateUtils.isNullStr(newsActiveFragment)) {
                        newsActiveFragment = new NewsActiveFragment();
                    }
                    /*处理子view获得焦点*/
                    if (selectNewsRightChild) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("child", true);
                        newsActiveFragment.setArguments(bundle);
                        selectNewsRightChild = false;
                    }
                    // If both news flags are set, the left-side bundle is applied second and
                    // replaces the right-side one, so endPositon wins. The recommend and VIP cases
                    // use the same order.
                    if (selectNewsLeftChild) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("child", true);
                        bundle.putBoolean("endPositon", true);
                        newsActiveFragment.setArguments(bundle);
                        selectNewsLeftChild = false;
                    }
                    fragments[1] = newsActiveFragment;
                    traFragment(fragments, newsActiveFragment, R.id.mainFrameLayoutId);
                    break;
                /*首页*/
                case R.id.mainRecommendId:
                    // A new RecommendFragment always gets child=true, even with no pending flag.
                    // This is how the startup check from setContent reaches it.
                    if (ValidateUtils.isNullStr(recommendFragment)) {
                        recommendFragment = new RecommendFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("child", true);
                        recommendFragment.setArguments(bundle);
                    }
                    /*处理子view获得焦点*/
                    if (selectRecommendRightChild) {
                        //recommend右侧item
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("child", true);
                        recommendFragment.setArguments(bundle);
                        selectRecommendRightChild = false;
                    }
                    // The left-side request adds endPositon to child. Because it runs after the
                    // right-side block, it is the bundle that remains when both flags are set.
                    if (selectRecommendLeft) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("child", true);
                        bundle.putBoolean("endPositon", true);
                        recommendFragment.setArguments(bundle);
                        selectRecommendLeft = false;
                    }
                    fragments[2] = recommendFragment;
                    traFragment(fragments, recommendFragment, R.id.mainFrameLayoutId);
                    break;
                /*VIP分类*/
                case R.id.mainVipCourseId:
                    if (ValidateUtils.isNullStr(vipClassifyFragment)) {
                        vipClassifyFragment = new VipClassifyFragment();
                    }
                    /*处理子view获得焦点*/
                    if (selectVipRightChild) {
                        //vipClassify右侧item
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("child", true);
                        vipClassifyFragment.setArguments(bundle);
                        selectVipRightChild = false;
                    }
                    // The left-side request adds endPositon, and it runs second, so its bundle
                    // replaces the right-side one when both flags are set.
                    if (selectVipLeftChild) {
                        //vipClassify左侧item
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("child", true);
                        bundle.putBoolean("endPositon", true);
                        vipClassifyFragment.setArguments(bundle);
                        selectVipLeftChild = false;
                    }
                    fragments[3] = vipClassifyFragment;
                    traFragment(fragments, vipClassifyFragment, R.id.mainFrameLayoutId);
                    break;
                /*作业辅导*/
                case R.id.mainHomeworkGuidanceId:
                    if (ValidateUtils.isNullStr(homeWorkGuidanceFragment)) {
                        homeWorkGuidanceFragment = new HomeWorkGuidanceFragment();
                    }
                    /*处理子view获取焦点*/
                    if (selectHomeworkChild) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("child", true);
                        homeWorkGuidanceFragment.setArguments(bundle);
                        selectHomeworkChild = false;
                    }
                    fragments[4] = homeWorkGuidanceFragment;
                    traFragment(fragments, homeWorkGuidanceFragment, R.id.mainFrameLayoutId);
                    break;
                // Ignores any other checked id, including the -1 that RadioGroup reports when its
                // check is cleared.
                default:
                    break;
            }
        }
    };

    /**
     * 处理消息
     */
    private Handler mHandler = new Handler() {
        // A no-argument Handler built in a field initializer binds to the thread that creates the
        // activity. So every branch here, including the view updates, runs on that thread's
        // looper. onDestroy clears every pending message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_USER_VIP7_CONFIG_WHAT:
                    checkUserVip7Config();
                    break;
                case REQUEST_USER_IDENTITY_WHAT:
                    requestUserIdentity();
                    break;
                case SYNC_MOBILE_VIPDAYS_WHAT:
                    // The guard skips the sync if the activity is already finishing when the
                    // delayed message arrives.
                    if (!ValidateUtils.isNullStr(mMain) && !mMain.isFinishing()) {
                        String mobile = SharedData.readString(mMain, "mobile");
                        updataMobile(mobile);
                        String resDay = SharedData.readString(mMain, "vipdays");
                        updateTextViewContent(resDay);
                    }
                    break;
                // Posted 500 ms after setMainRecommendChild moves focus into RecommendFragment.
                case SELECT_RECOMMEND: //首页被选中
                    setMainRecommendSelected();
                    break;
                // The version checker posts its answer here, passing the response text in msg.obj
                // for setUpdate to parse.
                case UPDATE_VERSION_WHAT:
                    setUpdate(msg);
                    break;
                // Hands this handler and UPDATE_VERSION_WHAT to the version checker so its result
                // comes back through the branch above.
                case UPDATE_VERSION_IN_WHAT:
                    //自动更新版本
                    uVersion.updateVersion(getApplicationContext(), mHandler, UPDATE_VERSION_WHAT);
                    break;
            }
        }
    };

    /**
     * dialog提示监听器
     */
    private BaseDialogManager.DialogClickListener dialogClickListener = new BaseDialogManager.DialogClickListener() {
        @Override
        public void onOkClick(View v) {
            if (!ValidateUtils.isNullStr(mMain) && !mMain.isFinishing()) {
                Intent intentLogin = new Intent();
                intentLogin.setClass(mMain, LoginActivity.class);
                startActivity(intentLogin);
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
     * 网络请求回调
     */
    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        /**
         * 请求成功
         * @param jsonString json
         * @param what 请求标识
         */
        @Override
        public void onResponseSuccess(String jsonString, int what) {
            // Routes each reply by the what code its request was tagged with. Codes that match no
            // case are ignored.
            switch (what) {
                case USER_VIP7_WHAT: //用户是否开通
                    userVip7Parse(jsonString);
                    break;
                case EXIT_AD_WORD: //退出
                    adWordParse(jsonString);
                    Log.e(TAG, "退出界面广告语——————————" + jsonString);
                    break;
                case EXIT_AD_IMG: //退出
                    Log.e(TAG, "退出界面广告图片——————————" + jsonString);
                    adImgParse(jsonString);
                    break;
                case SYNC_IDENTITY_REQUEST_WHAT: //身份
                    identityParse(jsonString);
                    break;
                case RECORD_CONFIG_WHAT: //日志配置
                    recordConfigParse(jsonString);
                    break;
            }
        }

        @Override
        public void onResponseError(Object error, int what) {
            // Clearing lastUniqueId lets the next requestUserIdentity retry the same uid instead
            // of skipping it. The progress dialog is closed and the failure toast shown for every
            // failed request, including adverts and record config.
            if (what == SYNC_IDENTITY_REQUEST_WHAT) {
                OtherConstant.lastUniqueId = "";
            }
            util.closeProgressDialog(progressDialog);
            util.showToast(mMain, "获取数据失败");
            Log.e(TAG, "广告错误——————————" + what + "____" + error.toString());
        }
    };

    /**
     * 去领取vip7
     */
    private void checkUserVip7Config() {
        // Offline, only a toast is shown. Online with a null, empty or "0" uid, nothing happens.
        // Otherwise the progress dialog opens and the request goes out tagged USER_VIP7_WHAT.
        String uid = MyUserUtil.getInstance().getUid(mMain);
        if (util.checkNet(mMain)) {
            if (!ValidateUtils.isNullStr(uid) && !"0".equals(uid)) {
                progressDialog=util.showProgressDialog(progressDialog,getString(R.string.submiting),mMain);
                RequestData.getUserVip7Config(uid,mMain,mResponseBack,USER_VIP7_WHAT);
            }
        } else {
            util.showToast(mMain, "网络在开小差,请检查网络!");
        }
    }

    /**
     * 解析Vip7
     */
    private void userVip7Parse(String res) {
        // The dialog is closed first, so it also closes when the reply is empty. Only the code
        // string "10000" leads on to Vip7Activity, carrying the picture URL found under "data".
        // Any other code is just logged.
        util.closeProgressDialog(progressDialog);
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNoClass(res, "description");
            String code = (String) map.get("code");
            if ("10000".equals(code)) {
                //满足
                String picUrl = (String) map.get("data");
                popupVip7Dialog(picUrl);
            } else {
                //不满足或其它
                Log.e(TAG, res);
            }
        }
    }

    /**
     * 弹出对话框
     */
    private void popupVip7Dialog(String picUrl) {
        // Starts Vip7Activity rather than showing a dialog, passing the URL as the picUrl extra.
        Intent intent = new Intent();
        intent.setClass(mMain, Vip7Activity.class);
        intent.putExtra("picUrl", picUrl);
        startActivity(intent);
    }

    /**
     * 设置视频播放
     */
    public void setVideoPlay() {
        // Within this class, playCourseware(false) is the call used to resume playback and true to
        // pause it.
        if (recommendFragment != null) {
            recommendFragment.playCourseware(false);
        }
    }

    /**
     * 弹出对话框
     */
    private void setExitDialog() {
        // Playback on the recommend tab pauses before the dialog appears. Each back press inflates
        // a new dialog and points dialogAdTxt and dialogAdImg at its views, so advert replies that
        // arrive later fill in the newest dialog.
        if (mainRecommend.isChecked() && recommendFragment != null) {
            recommendFragment.playCourseware(true);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        dialogAdTxt = (TextView) view.findViewById(R.id.dialogExitAdTxtId);
        dialogAdImg = (SimpleDraweeView) view.findViewById(R.id.dialogExitAdImgId);
        Button noticeReturnBtn = (Button) view.findViewById(R.id.dialogExitCancelId);
        Button noticeCycleBtn = (Button) view.findViewById(R.id.dialogExitBtnId);
        final Dialog dialog = new Dialog(this, R.style.DialogThemeExit);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialogExitBtnId:
                        // The appBeginOrEnd report is sent only while OtherConstant.mRandom is
                        // set, and the field is cleared afterwards. A second exit in the same
                        // process therefore sends no second report.
                        if (!ValidateUtils.isNullStr(OtherConstant.mRandom)) {
                            util.appBeginOrEnd(mMain, OtherConstant.mRandom);
                            OtherConstant.mRandom = null;
                        }
                        if (!ValidateUtils.isNullStr(dialog)) {
                            dialog.cancel();
                        }
                        finish();
                        break;
                    case R.id.dialogExitCancelId:
                        if (!ValidateUtils.isNullStr(dialog)) {
                            dialog.cancel();
                            // Cancelling resumes playback only when the recommend tab is still
                            // checked, mirroring the pause at the top of the method.
                            if (mainRecommend.isChecked()) {
                                setVideoPlay();
                            }
                        }
                        break;
                }
            }
        };
        noticeReturnBtn.setOnClickListener(clickListener);
        noticeCycleBtn.setOnClickListener(clickListener);
        // Both advert requests are sent before the dialog is shown. Their replies arrive later in
        // mResponseBack and write into the views this dialog has just assigned.
        getExitAdTxtAndImg(); //广告语和广告图片
        dialog.setContentView(view);
        // Showing a dialog for a finishing activity can throw a BadTokenException, so it is only
        // shown while the activity is alive.
        if (!isFinishing()) {
            dialog.show();
        }
        // Passes the full screen width and height to DialogManager along with the dialog, after
        // show.
        int width = ScreenUtils.getInstance().getScreenWidth(mMain);
        int height = ScreenUtils.getInstance().getScreenHeight(mMain);
        DialogManager.getInstance().setDialogScreen(this, dialog, width, height);
    }

    /**
     * 获取广告语和广告图片
     */
    private void getExitAdTxtAndImg() {
        //获取网络广告
        if (util.checkNet(mMain)) {
            // One empty form map serves as the body for both advert requests.
            Map<String, String> map = new HashMap<>();
            //广告语
            Log.e(TAG, "start request exit ad word");
            NetRequest.okhttpFormPost(mResponseBack, "http://api.example/getNewAdvertisementWords", map, EXIT_AD_WORD, mMain);
            //广告图片
            Log.e(TAG, "start request exit ad img");
            NetRequest.okhttpFormPost(mResponseBack, "http://api.example/getNewAdvertisementUrl", map, EXIT_AD_IMG, mMain);
        } else {
            util.showToast(mMain, "网络在开小差,请检查网络!");
        }
    }

    /**
     * 视频记录配置
     */
    private void recordConfigParse(String res) {
        Log.e(TAG, "日志配置---res" + res);
        if (!ValidateUtils.isNullStr(res)) {
            String[] key = {"record_space_time"};
            // Reads the "data" value. When it is numeric it is scaled by 1000 into
            // OtherConstant.record_space_time, so "30" becomes 30000. Empty, missing or
            // non-numeric data leaves the previous value unchanged.
            Map<String, Object> map = DataParse.getJsonNoClass(res, key);
            if (map != null) {
                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    if (ValidateUtils.isNumeric("" + data)) {
                        OtherConstant.record_space_time = Integer.parseInt("" + data) * 1000;
                    }
                }
            }
        }
    }

    /**
     * 解析广告语
     */
    private void adWordParse(String res) {
        // An empty or missing content string clears the text, so a dialog never shows stale advert
        // wording. dialogAdTxt is null when no exit dialog has been inflated yet.
        if (!ValidateUtils.isNullStr(res)) {
            Object data = DataParse.getJsonNoList(res, HomeBean.class).get("data");
            if (!ValidateUtils.isNullStr(data)) {
                HomeBean homeBean = (HomeBean) data;
                if (!ValidateUtils.isNullStr(homeBean)) {
                    String content = homeBean.getContent();
                    if (!ValidateUtils.isNullStr(dialogAdTxt)) {
                        if (!ValidateUtils.isNullStr(content)) {
                            dialogAdTxt.setText(content);
                        } else {
                            dialogAdTxt.setText("");
                        }
                    }
                }
            }
        }
    }

    /**
     * 解析广告图片
     */
    private void adImgParse(String res) {
        // The image loads only when the reply has a URL and a dialog view exists. With no URL the
        // view is left as inflated.
        if (!ValidateUtils.isNullStr(res)) {
            Object data = DataParse.getJsonNoList(res, HomeBean.class).get("data");
            if (!ValidateUtils.isNullStr(data)) {
                HomeBean homeBean = (HomeBean) data;
                if (!ValidateUtils.isNullStr(homeBean)) {
                    String url = homeBean.getUrl();
                    if (!ValidateUtils.isNullStr(url) && !ValidateUtils.isNullStr(dialogAdImg)) {
                        FrescoLoadImageUtils.loadWebPic(mMain, dialogAdImg, url);
                    }
                }
            }
        }
    }

    /**
     * Only the first back event is handled (repeat count 0), so holding the key opens one dialog
     * rather than stacking several. The key is consumed, so the activity only finishes through the
     * dialog's exit button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //退出界面
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*焦点监听*/
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // When a header button gains focus, playback pauses and the last tab gets its Selected
        // look, which neither checks it nor switches fragments. A tab that gains focus gets its
        // Checked variant, which swaps the fragment. Playback is resumed only for the recommend
        // tab, and only when OtherConstant.isStartPlay is false.
        switch (view.getId()) {
            /*身份*/
            case R.id.mainIdentityId:
            case R.id.mainIdentityGradeId:
            case R.id.mainOpenVipId:
            case R.id.mainMyStudyRecordId:
            case R.id.mainPhoneLoginId:
                if (hasFocus) {
                    recommendFragment.playCourseware(true);
                    //点击身份、年级、开通vip等状态
                    if (lastSelectedRadioButtonId == R.id.mainPersonalCenterId) {
                        setMainPersonalCenterSelected();
                    } else if (lastSelectedRadioButtonId == R.id.mainNewsActiveId) {
                        setMainNewsActiveSelected();
                    } else if (lastSelectedRadioButtonId == R.id.mainRecommendId) {
                        setMainRecommendSelected();
                    } else if (lastSelectedRadioButtonId == R.id.mainVipCourseId) {
                        setMainVipCourseSelected();
                    } else if (lastSelectedRadioButtonId == R.id.mainHomeworkGuidanceId) {
                        setMainHomeworkGuidanceSelected();
                    }
                }
                break;
            /*底部菜单：个人中心*/
            case R.id.mainPersonalCenterId:
                if (hasFocus) {
                    setMainPersonalCenterChecked();
                    recommendFragment.playCourseware(true);
                }
                break;
            /*底部菜单：新学动态*/
            case R.id.mainNewsActiveId:
                if (hasFocus) {
                    setMainNewsActiveChecked();
                    recommendFragment.playCourseware(true);
                }
                break;
            /*底部菜单：首页*/
            case R.id.mainRecommendId:
                if (hasFocus) {
                    //获取焦点
                    setMainRecommendChecked();
                    if (recommendFragment != null && !OtherConstant.isStartPlay) {
                        //恢复播放
                        Log.d(TAG, "recommendFragment-----play");
                        recommendFragment.playCourseware(false);
                    }
                } else {
                    //暂停播放
                    if (recommendFragment != null && !(currentFragment instanceof RecommendFragment)) {
                        recommendFragment.playCourseware(true); //暂停播放
                    }
                }
                break;
            /*VIP课程：VIP分类*/
            case R.id.mainVipCourseId:
                if (hasFocus) {
                    setMainVipCourseChecked();
                    recommendFragment.playCourseware(true);
                }
                break;
            /*底部菜单：作业辅导*/
            case R.id.mainHomeworkGuidanceId:
                if (hasFocus) {
                    setMainHomeworkGuidanceChecked();
                    recommendFragment.playCourseware(true);
                }
                break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Returning true consumes the key, which stops the default focus search from moving.
        // Returning false lets the framework move focus. Several header cases have no break and
        // continue into the next case.
        switch (view.getId()) {
            /*身份*/
            case R.id.mainIdentityId:
                // Left from identity is blocked. A single right press is left to the default focus
                // search. Any other event continues into the Open VIP check: a held right key is
                // consumed there, and a down press falls further into the down handling below.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DPAD_LEFT == keyEvent.getKeyCode()) {
                    return true;
                } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0
                        && KeyEvent.KEYCODE_DPAD_RIGHT == keyEvent.getKeyCode()) {
                    return false;
                }
            /*开通VIP*/
            case R.id.mainOpenVipId:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DPAD_RIGHT == keyEvent.getKeyCode()) {
                    return true;
                }
            /*年级、我的学习记录、手机登录*/
            case R.id.mainIdentityGradeId:
            case R.id.mainMyStudyRecordId:
            case R.id.mainPhoneLoginId:
                // Down from any header button (identity and Open VIP reach here by falling
                // through) re-checks the last tab through its Checked variant and consumes the
                // key. The tab is checked again, and its fragment is shown through the listener.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0
                        && KeyEvent.KEYCODE_DPAD_DOWN == keyEvent.getKeyCode()) {
                    if (lastSelectedRadioButtonId == R.id.mainPersonalCenterId) {
                        setMainPersonalCenterChecked();
                    } else if (lastSelectedRadioButtonId == R.id.mainNewsActiveId) {
                        setMainNewsActiveChecked();
                    } else if (lastSelectedRadioButtonId == R.id.mainRecommendId) {
                        setMainRecommendChecked();
                    } else if (lastSelectedRadioButtonId == R.id.mainVipCourseId) {
                        setMainVipCourseChecked();
                    } else if (lastSelectedRadioButtonId == R.id.mainHomeworkGuidanceId) {
                        setMainHomeworkGuidanceChecked();
                    }
                    return true;
                }
                return false;
            /*个人中心*/
            case R.id.mainPersonalCenterId:
                // Left is consumed on the personal center tab, so focus cannot move left from it.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DPAD_LEFT == keyEvent.getKeyCode()) {
                    return true;
                }
                return false;
            /*首页*/
            case R.id.mainRecommendId:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0
                        && KeyEvent.KEYCODE_DPAD_DOWN == keyEvent.getKeyCode()) {
                }
                return false;
            /*VIP分类*/
            case R.id.mainVipCourseId:
                // Right is consumed on the VIP tab, so focus cannot move right from it.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DPAD_RIGHT == keyEvent.getKeyCode()) {
                    return true;
                }
                return false;
            /*作业辅导*/
            case R.id.mainHomeworkGuidanceId: //作业辅导
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0
                        && KeyEvent.KEYCODE_DPAD_RIGHT == keyEvent.getKeyCode()) {
                    return true;
                } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0
                        && KeyEvent.KEYCODE_DPAD_DOWN == keyEvent.getKeyCode()) {
                    // Down from the homework tab focuses the fragment's fgHomeworkMathImg field
                    // directly. The key is consumed even when the fragment is missing or the
                    // activity is finishing.
                    if (!ValidateUtils.isNullStr(homeWorkGuidanceFragment) && !isFinishing()) {
                        homeWorkGuidanceFragment.fgHomeworkMathImg.requestFocus();
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * 更新开通VIP按钮上的VIP剩余天数
     */
    @Override
    public void updateTextViewContent(final String vipDay) {
        // Null or empty input, "-1" and "0" all show the default button text. Any other value is
        // wrapped between the two day strings, so "15" becomes the VIPDays text, then 15, then the
        // day text.
        if (!ValidateUtils.isNullStr(vipDay) && !"-1".equals(vipDay) && !"0".equals(vipDay)) {
            String vipDaysText = getString(R.string.VIPDays) + vipDay + getString(R.string.day);
            mainOpenVip.setText(vipDaysText);
        } else {
            String defaultText = getString(R.string.main_open_vip);
            mainOpenVip.setText(defaultText);
        }
    }

    @Override
    public void updataMobile(final String mobile) {
        // A stored mobile number replaces the login label and hides the tip. An empty one restores
        // the label and shows the tip.
        if (!ValidateUtils.isNullStr(mobile)) {
            mainPhoneLogin.setText(mobile);
            mainLoginTip.setVisibility(View.INVISIBLE);
        } else {
            mainPhoneLogin.setText(getString(R.string.main_login_mobile));
            mainLoginTip.setVisibility(View.VISIBLE);
        }
        Log.e(TAG, "请求刷新身份数据......refreshRecommend=" + OtherConstant.refreshRecommend);
        // refreshRecommend is reset to 0 before the 1000 ms identity request is scheduled. This
        // way one flag value produces one request even if the callback fires again. Any value
        // other than 1 or 2 schedules nothing.
        if (OtherConstant.refreshRecommend == 1
                || OtherConstant.refreshRecommend == 2) {
            OtherConstant.refreshRecommend = 0;
            mHandler.sendEmptyMessageDelayed(REQUEST_USER_IDENTITY_WHAT, 1000);
        }
    }

    /**
     * 刷新数据
     */
    private void requestUserIdentity() {
        String uid = MyUserUtil.getInstance().getUid(mMain);
        Log.d(TAG, "uid=" + uid + ", lastUniqueId=" + OtherConstant.lastUniqueId);
        // A null uid, or the uid already requested, stops here. lastUniqueId is set before the
        // post so a second trigger for the same uid is skipped. Failure paths reset it to "" so a
        // retry can go through.
        if (uid == null || OtherConstant.lastUniqueId.equals(uid)) {
            return;
        }
        OtherConstant.lastUniqueId = uid;
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        Log.e(TAG, "start request user identity");
        NetRequest.okhttpFormPost(mResponseBack, "http://api.example/identity/getUserIdentity", map, SYNC_IDENTITY_REQUEST_WHAT, mMain);
    }

    private void identityParse(String res) {
        // UserIdentity stays null unless a bean was parsed, and the check at the end relies on
        // that to clear lastUniqueId after any failed parse.
        UserIdentityBean UserIdentity = null;
        if (!ValidateUtils.isNullStr(res)) {
            Object data = DataParse.getJsonNoList(res, UserIdentityBean.class).get("data");
            if (!ValidateUtils.isNullStr(data)) {
                UserIdentity = (UserIdentityBean) data;
                if (!ValidateUtils.isNullStr(UserIdentity)) {
                    //保存身份信息
                    saveIdentityInfo(UserIdentity);
                    //设置身份
                    String identityName = UserIdentity.getParentIdentityName();
                    String gradeName = UserIdentity.getIdentityName();
                    if (!ValidateUtils.isNullStr(gradeName)) {
                        mainIdentityGrade.setText(gradeName);
                    }
                    if (!ValidateUtils.isNullStr(identityName)) {
                        mainIdentity.setText(identityName);
                    }
                    Log.i(TAG, "recommendFragment___" + recommendFragment);
                    // Asks RecommendFragment, through its handler, to refresh with the new
                    // identity. Nothing is asked if the recommend tab was never created.
                    if (recommendFragment != null) {
                        Log.i(TAG, "recommendFragment___开始刷新推荐数据");
                        recommendFragment.handler.sendEmptyMessage(RecommendFragment.REFRESH_RECOMMEND_WHAT);
                    }
                }
            }
        }
        if (UserIdentity == null) {
            OtherConstant.lastUniqueId = "";
            Log.e(TAG, "刷新身份数据失败");
        }
    }

    /**
     * The parent fields are written under the identity keys and the bean's own fields under the
     * grade keys. onStart reads the names back, and the grade click reads identityurl,
     * identityname and identityid.
     */
    private void saveIdentityInfo(UserIdentityBean UserIdent) {
        if (!ValidateUtils.isNullStr(UserIdent)) {
            SharedData.addString(mMain, "identityid", UserIdent.getParentIdentityId());
            SharedData.addString(mMain, "identityname", UserIdent.getParentIdentityName());
            SharedData.addString(mMain, "identityurl", UserIdent.getParentIdentityImgUrl());
            SharedData.addString(mMain, "gradeid", UserIdent.getIdentityId());
            SharedData.addString(mMain, "gradename", UserIdent.getIdentityName());
            SharedData.addString(mMain, "gradeurl", UserIdent.getIdentityImgUrl());
        }
    }

    private void setUpdate(Message msg) {
        // The version checker's message carries its response text in msg.obj, and the literal
        // "error" means the check failed.
        String result = msg.obj.toString();
        //是否有新版本
        boolean isUpdata;
        if (result != null && !"error".equals(result)) {
            Object data = DataParse.getJsonNoList(result, VersionUpdateBean.class).get("data");
            if (!ValidateUtils.isNullStr(data)) {
                VersionUpdateBean bean = (VersionUpdateBean) data;
                isUpdata = bean.getNewVersion();
                // Only a reply whose bean reports a new version leads to an update:
                // uVersion.deleteDir runs first, then the update starts with that bean.
                if (isUpdata) {
                    uVersion.deleteDir();
                    uVersion.updateVersion(bean, mMain);
                }
            }
        }
    }
}
