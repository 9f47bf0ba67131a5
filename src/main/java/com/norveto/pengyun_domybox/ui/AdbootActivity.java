/*
 * Startup screen that shows an optional advertisement before moving on to MainFragmentActivity. On
 * creation it fires several network requests: autoplay config, user identity, easy config, the
 * advertisement and contact info. All of their results arrive through the single mResponse
 * callback, keyed by the request code in what. Most results are only parsed into SharedData
 * preferences, but the advertisement result decides whether to show the ad overlay or go straight
 * to the main screen. When the ad's is_close is 1, a Timer posts a tick to the Handler once a
 * second until the countdown reaches zero and the handler moves on. Clicking the ad stops that
 * countdown and opens content chosen by content_type, and several failure paths start it again.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.HomeBean;
import com.norveto.pengyun_domybox.bean.KeFuBean;
import com.norveto.pengyun_domybox.bean.NewsActiveBean;
import com.norveto.pengyun_domybox.bean.UserIdentityBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;
import com.norveto.pengyun_domybox.utils.manager.InitWorkManager;
import com.norveto.pengyun_domybox.utils.manager.VipRelationPhoneManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdbootActivity extends BaseActivity {

    private final String TAG = AdbootActivity.class.getSimpleName();
    /**
     * Self reference used as the Context for every request, preference write and Intent in this
     * class.
     */
    private AdbootActivity mMain = AdbootActivity.this;

    /**
     * One dialog shared by all the requests; any success or error response closes it, even while
     * other requests are still pending.
     */
    private CustomProgressDialog progressDialog;

    //广告页组件
    private RelativeLayout dialogIntoAdRl;
    private SimpleDraweeView dialogIntoAdImg;
    /**
     * Menu bar shown when the ad does not close by itself (is_close is not 1); the AutoBack bar
     * below is its counterpart that carries the countdown.
     */
    private RelativeLayout dialogMenuNoAutoBackRl;
    private TextView dialogAutoOkMenuText;
    private TextView dialogAutoOkMenuAnText;
    private TextView dialogShuXian;
    private TextView dialogOkMenuText;
    private TextView dialogOkMenuAnText;
    private RelativeLayout dialogMenuAutoBackRl;
    private TextView dialogAutoShuXian;
    private TextView dialogAutoBackMenuSecondText;
    //计时器
    private Timer dialogAutoTimer;
    private TimerTask dialogAutoTimerTask;

    /**
     * Stays null until adIntoParse receives ad data; the click, resume, back-key and failure paths
     * all check is_close on it.
     */
    private HomeBean adIntoHomeBean;
    private UserIdentityBean identityBean;

    /**
     * These codes serve as request codes that come back as what in mResponse, and as Handler
     * message codes, so they must stay distinct within each switch.
     */
    private final int INTO_AD_REQUEST_WHAT = 1;//进入界面广告
    private final int INTO_AD_AUTO_CANCEL_WHAT = 2;//自动消失
    private final int INTO_AD_CLOSE_WHAT = 3;//手动关闭
    private final int NEWS_ACTIVE_DETAIL_WHAT = 4;//文章和活动
    private final int IDENTITY_REQUEST_WHAT = 5;//身份
    private final int ENTER_NEXT_ACTIVITY_WHAT = 6;//进入下一页面
    private final int AUTOPLAY_CONFIG_WHAT = 7;//自动播放配置
    private final int EASY_CONFIG_WHAT = 9;//易教空间开关
    private final int KEFU_WHAT = 10;//客服信息

    /**
     * Mutated by each timer tick and never reset, so a countdown restarted after a pause continues
     * from the remaining seconds.
     */
    private int countdownInitialValue = 5;//自动倒计时时长，默认为5秒
    private VipRelationPhoneManager vipRelationPhoneManager = VipRelationPhoneManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adboot);

        InitWorkManager.getInstance().initWork(mMain);

        // Views must be looked up before setContent starts requests whose callbacks touch them.
        init();
        setListener();
        setContent();
    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    public void init() {
        dialogIntoAdRl = (RelativeLayout) findViewById(R.id.dialogIntoAdRlId);
        dialogIntoAdImg = (SimpleDraweeView) findViewById(R.id.dialogIntoAdImgId);
        dialogMenuNoAutoBackRl = (RelativeLayout) findViewById(R.id.dialogMenuNoAutoBackRlId);
        dialogShuXian = (TextView) findViewById(R.id.dialogShuXianId);
        dialogOkMenuText = (TextView) findViewById(R.id.dialogOkMenuTextId);
        dialogOkMenuAnText = (TextView) findViewById(R.id.dialogOkMenuAnTextId);
        dialogMenuAutoBackRl = (RelativeLayout) findViewById(R.id.dialogMenuAutoBackRlId);
        dialogAutoShuXian = (TextView) findViewById(R.id.dialogAutoShuXianId);
        dialogAutoOkMenuText = (TextView) findViewById(R.id.dialogAutoOkMenuTextId);
        dialogAutoOkMenuAnText = (TextView) findViewById(R.id.dialogAutoOkMenuAnTextId);
        dialogAutoBackMenuSecondText = (TextView) findViewById(R.id.dialogAutoBackMenuSecondTextId);

        // The overlay and both menu bars stay hidden until an ad response is parsed.
        dialogIntoAdRl.setVisibility(View.GONE);
        dialogMenuNoAutoBackRl.setVisibility(View.GONE);
        dialogMenuAutoBackRl.setVisibility(View.GONE);

    }

    @Override
    public void setListener() {

    }

    @Override
    protected void setContent() {
        // The autoplay config is fetched only while manualPlayBeenSet is false in SharedData.
        boolean manualPlayBeenSet = SharedData.readBoolean(mMain, "manualPlayBeenSet");
        if (!manualPlayBeenSet) {
            requestAutoplayConfig();
        }
        requestUserIdentity();
        requestEasyConfig();
        // All requests run at the same time and their responses may arrive in any order; only the
        // ad response leads to navigation.
        requestIntoAd();
        getKeFuInfo();
    }

    private void getKeFuInfo() {
        Map<String, Object> map = new HashMap<>();
        // Sends an empty map as a JSON post; the answer is handled by kefuParse under KEFU_WHAT.
        NetRequest.okhttpJsonPost(mResponse, "http://api.tvlearn.example/interface/EduInterface.php", map, KEFU_WHAT, "getContactInfo", "boxLogin");
    }

    /*****
     * request network data
     **********************************************************************/

    /**
     * 请求首页广告
     */
    private void requestIntoAd() {
        // Shows, or reuses, the shared loading dialog and stores the returned dialog back in the
        // field.
        progressDialog = util.showProgressDialog(progressDialog, getResources().getString(R.string.loading), mMain);
        Map<String, String> map = new HashMap<>();
        Log.e(TAG, "start request ad word");
        NetRequest.okhttpFormPost(mResponse, "http://api2.tvlearn.example/getNewAdvertisement", map, INTO_AD_REQUEST_WHAT, mMain);
    }

    /**
     * 请求用户身份
     */
    private void requestUserIdentity() {
        progressDialog = util.showProgressDialog(progressDialog, getResources().getString(R.string.loading), mMain);
        Map<String, String> map = new HashMap<>();
        String uid = MyUserUtil.getInstance().getUid(mMain);
        // A missing uid and a uid of "0" are both sent as "-1".
        if (!ValidateUtils.isNullStr(uid) && !"0".equals(uid)){
            map.put("uid", uid);
            Log.e(TAG, "start request user identity");
        }else {
            map.put("uid", "-1");
        }
        NetRequest.okhttpFormPost(mResponse, "http://api2.tvlearn.example/identity/getUserIdentity", map, IDENTITY_REQUEST_WHAT, mMain);
    }

    /**
     * 根据Name请求配置
     * 自动播放配置
     */
    private void requestAutoplayConfig() {
        Log.d(TAG, "start request app config for autoplay");
        // Asks for the config named "autoplay"; the answer is handled by autoplayConfigParse.
        RequestData.getAppConfig("autoplay", mMain, mResponse, AUTOPLAY_CONFIG_WHAT);
    }

    /**
     * 易教空间入口，查看是否开启
     */
    private void requestEasyConfig() {
        Log.d(TAG, "start request easy config");
        // The answer is handled by easyConfigParse, which stores the easyConfig flag.
        RequestData.getEasyConfig(mMain, mResponse, EASY_CONFIG_WHAT);
    }

    /**
     * 设置广告页弹框信息
     */
    private void setADIntoDialog(){
        // Content and listener are set before focus is requested, so the focused ad image receives
        // the remote's centre-key press as a click.
        setAdIntoDialogContent();
        setAdIntoDialogListener();
        dialogIntoAdImg.setFocusable(true);
        dialogIntoAdImg.setFocusableInTouchMode(true);
        dialogIntoAdImg.requestFocus();
    }

    /**
     * 设置广告页信息
     */
    private void setAdIntoDialogContent(){
        // When is_close is 1, the countdown bar is shown with the starting seconds and the timer
        // starts; otherwise the static bar is shown and there is no auto-advance.
        if (adIntoHomeBean.getIs_close() == 1){
            dialogMenuNoAutoBackRl.setVisibility(View.GONE);
            dialogMenuAutoBackRl.setVisibility(View.VISIBLE);
            dialogAutoBackMenuSecondText.setText(countdownInitialValue + "");
            //开启定时器
            scheduleAdIntoDialogAutoTimer();
        }else {
            dialogMenuNoAutoBackRl.setVisibility(View.VISIBLE);
            dialogMenuAutoBackRl.setVisibility(View.GONE);
        }

        dialogIntoAdRl.setVisibility(View.VISIBLE);

        // Content type 7 has no click target in setAdIntoDialogListener (it falls to default), so
        // the OK prompt texts and separators are hidden in both bars.
        if (adIntoHomeBean.getContent_type() == 7){
            dialogShuXian.setVisibility(View.GONE);
            dialogOkMenuText.setVisibility(View.GONE);
            dialogOkMenuAnText.setVisibility(View.GONE);
            dialogAutoShuXian.setVisibility(View.GONE);
            dialogAutoOkMenuText.setVisibility(View.GONE);
            dialogAutoOkMenuAnText.setVisibility(View.GONE);
        }else {
            dialogShuXian.setVisibility(View.VISIBLE);
            dialogOkMenuText.setVisibility(View.VISIBLE);
            dialogOkMenuAnText.setVisibility(View.VISIBLE);
            dialogAutoShuXian.setVisibility(View.VISIBLE);
            dialogAutoOkMenuText.setVisibility(View.VISIBLE);
            dialogAutoOkMenuAnText.setVisibility(View.VISIBLE);
        }

        // The image is loaded only when a TV image URL is present; otherwise the overlay shows
        // without a picture.
        String adIntoImgUrl = adIntoHomeBean.getImg_url_tv();
        if (!ValidateUtils.isNullStr(adIntoImgUrl)){
            FrescoLoadImageUtils.loadWebPic(mMain, dialogIntoAdImg, adIntoImgUrl);
        }
    }

    /**
     * 广告页监听
     */
    private void setAdIntoDialogListener() {
        dialogIntoAdImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int content_type = adIntoHomeBean.getContent_type();
                // Stops pending ticks and the timer before leaving for a target screen, so the
                // countdown cannot navigate away underneath it. Type 7 is excluded, so its timer
                // keeps running and the default branch's schedule call does nothing.
                if (content_type != 7 && adIntoHomeBean.getIs_close() == 1){
                    handler.removeMessages(INTO_AD_AUTO_CANCEL_WHAT);
                    cancelAdIntoDialogAutoTimer();
                }
                switch (content_type) {
                    case 0:
                        //课程
                        homeStartActivity(adIntoHomeBean);
                        break;
                    case 1:
                        //产品列表
                        homeStartActivity(adIntoHomeBean);
                        break;
                    case 3:
                        //专题
                        themeStartActivity(adIntoHomeBean);
                        break;
                    case 4:
                        //机构
                        siteStartActivity(adIntoHomeBean);
                        break;
                    case 5:
                        //广告html
                        webStartActivity(adIntoHomeBean);
                        break;
                    case 6:
                        //奖币大放送和活动
                        newsAndActiveStartActivity(adIntoHomeBean);
                        break;
                    default:
                        // Reached for type 2, type 7 and any unknown type. For type 2 with
                        // is_close 1, the timer was just cancelled and set to null, so a new
                        // countdown starts from the remaining value.
                        if (adIntoHomeBean.getIs_close() == 1){
                            scheduleAdIntoDialogAutoTimer();
                        }
                        break;
                }
            }
        });

    }

    /**
     * 关闭广告页
     */
    private void closeAdIntoDialog() {
        // Cancels the countdown unless the screen is already finishing, then queues exactly one
        // navigate message, because any earlier pending one is removed first.
        Log.d(TAG, "closeAdIntoDialog and timer");
        //关闭广告弹窗
        if (!isFinishing()){
            cancelAdIntoDialogAutoTimer();
        }
        if (handler != null) {
            handler.removeMessages(ENTER_NEXT_ACTIVITY_WHAT);
            handler.sendEmptyMessage(ENTER_NEXT_ACTIVITY_WHAT);
        }

    }

    private void scheduleAdIntoDialogAutoTimer(){
        // Schedules only when no timer exists, so the repeated calls from onResume, the click path
        // and the failure paths don't stack timers. The first tick comes after 1000 ms and then
        // every 1000 ms.
        if(ValidateUtils.isNullStr(dialogAutoTimer)){
            dialogAutoTimer = new Timer();
            dialogAutoTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // run executes on the Timer thread, so it only posts a message; the handler
                    // becomes null in onDestroy, and this check stops posts after that.
                    if (handler != null){
                        handler.sendEmptyMessage(INTO_AD_AUTO_CANCEL_WHAT);
                    }
                }
            };
            dialogAutoTimer.schedule(dialogAutoTimerTask, 1000, 1000);
        }
    }

    private void cancelAdIntoDialogAutoTimer(){
        // The timer is cancelled and cleared only while the screen is not finishing; the task is
        // cancelled separately. Clearing the field lets a later schedule call create a fresh
        // timer.
        if (!ValidateUtils.isNullStr(dialogAutoTimer) && !isFinishing()){
            dialogAutoTimer.cancel();
            dialogAutoTimer = null;
        }
        if (!ValidateUtils.isNullStr(dialogAutoTimerTask)){
            dialogAutoTimerTask.cancel();
            dialogAutoTimerTask = null;
        }
    }

    /*****
     * Handler and callback
     *************************************************************************************************************/

    // 初始化handler，获取主线程的handler
    private Handler handler = new Handler() {
        // Runs on the main thread and performs the UI work posted by timer ticks and by
        // closeAdIntoDialog.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INTO_AD_AUTO_CANCEL_WHAT:
                    //自动取消弹框
                    countdownInitialValue--;
                    // Starting from 5, the first four ticks show 4, 3, 2 and 1, and the fifth tick
                    // reaches 0 and closes, about five seconds after scheduling.
                    if (countdownInitialValue <= 0){
                        closeAdIntoDialog();
                    }else {
                        dialogAutoBackMenuSecondText.setText(countdownInitialValue + "");
                    }
                    break;
                case INTO_AD_CLOSE_WHAT:
                    //手动关闭
                    closeAdIntoDialog();
                    break;
                case ENTER_NEXT_ACTIVITY_WHAT:
                    //进入下一Activity
                    Intent intent = new Intent();
                    intent.setClass(mMain, MainFragmentActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so the main screen is not followed by the ad
                    // again.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The single callback for every request started here; what identifies which request answered.
     */
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

        /***
         * * request the data success
         * * @param jsonString
         */
        @Override
        public void onResponseSuccess(String jsonString, int what) {
            // Closes the shared dialog on the first response of any kind, whichever request it
            // belongs to.
            util.closeProgressDialog(progressDialog);
            switch (what) {
                case INTO_AD_REQUEST_WHAT:
                    //初始化图片广告页
                    Log.e(TAG, "进入界面广告——————————" + jsonString);
                    adIntoParse(jsonString);
                    break;
                case NEWS_ACTIVE_DETAIL_WHAT:
                    //文章与活动
                    newsActiveDetailParse(jsonString);
                    break;
                case IDENTITY_REQUEST_WHAT:
                    //身份信息
                    identityParse(jsonString);
                    break;
                case AUTOPLAY_CONFIG_WHAT:
                    //自动播放配置
                    autoplayConfigParse(jsonString);
                    break;
                case EASY_CONFIG_WHAT:
                    //易教空间配置接口
                    easyConfigParse(jsonString);
                    break;
                case KEFU_WHAT:
                    kefuParse(jsonString);
                    break;
                default:
                    break;
            }
        }

        /**
         * request the data error
         *
         * @param object
         */
        @Override
        public void onResponseError(Object object, int what) {
            util.closeProgressDialog(progressDialog);
            if (what == INTO_AD_REQUEST_WHAT) {
                // A failed ad request is treated like an empty answer: adIntoParse(null) goes
                // straight to the main screen unless a bean was already stored. A failed news
                // lookup restarts the countdown that the click had stopped.
                adIntoParse(null);
            } else if (what == NEWS_ACTIVE_DETAIL_WHAT && adIntoHomeBean != null && adIntoHomeBean.getIs_close() == 1) {
                scheduleAdIntoDialogAutoTimer();
            }
        }
    };

    /*****
     * Data Parse
     *************************************************************************************************************/

    private void kefuParse(String res) {
        // Success is the code "2002". QQ is stored only when present, while an empty hotline or
        // address is replaced by the matching string resource.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNoList(res, KeFuBean.class);
            Object code = map.get("code");
            if ("2002".equals(code)) {
                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    KeFuBean infoBean = (KeFuBean) data;
                    String qq = infoBean.getQQ();
                    String hotLine = infoBean.getHotline();
                    String address = infoBean.getAddress();
                    if (!ValidateUtils.isNullStr(qq)) {
                        SharedData.addString(mMain, "kefuQQ", qq);
                    }
                    if (!ValidateUtils.isNullStr(hotLine)) {
                        SharedData.addString(mMain, "kefuHotLine", hotLine);
                    } else {
                        SharedData.addString(mMain, "kefuHotLine", getString(R.string.hotLine));
                    }
                    if (!ValidateUtils.isNullStr(address)) {
                        SharedData.addString(mMain, "kefuAddress", address);
                    } else {
                        SharedData.addString(mMain, "kefuAddress", getString(R.string.address));
                    }
                }

            }
        }
    }

    /**
     * 广告页数据解析
     *
     * @param res
     */
    private void adIntoParse(String res) {
        // Only non-empty data replaces the stored bean. The decision below uses whatever bean is
        // stored, so with no bean the screen opens MainFragmentActivity and finishes without
        // showing anything.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNoList(res, HomeBean.class);
            Object dataObj = map.get("data");
            if (!ValidateUtils.isNullStr(dataObj)) {
                adIntoHomeBean = (HomeBean) dataObj;
            }
        }
        if (!ValidateUtils.isNullStr(adIntoHomeBean)){
            setADIntoDialog();
        }else {
            Intent intent = new Intent();
            intent.setClass(mMain, MainFragmentActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void identityParse(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNoList(res, UserIdentityBean.class);
            // Success is the code "10000"; any other code leaves the identity preferences
            // unchanged.
            String code = (String) map.get("code");

            if ("10000".equals(code)) {
                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    identityBean = (UserIdentityBean) data;
                    if (!ValidateUtils.isNullStr(identityBean)) {
                        saveIdentityInfo(identityBean);
                    }
                }
            }

        }
    }

    private void autoplayConfigParse(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            // With code "10000", data "on" (any case) stores isManualPlay false and any other
            // non-empty value stores true. Empty data stores nothing, and any other code stores
            // true.
            Map<String, Object> map = DataParse.getJsonNoClass(res, "confValue");//解析JsonObject对象
            String code = (String) map.get("code");
            if ("10000".equals(code)) {
                String data = (String) map.get("data");//第二层不用实体接收，直接解析
                if (!ValidateUtils.isNullStr(data)) {
                    if ("on".equalsIgnoreCase(data)) {
                        SharedData.addBoolean(mMain, "isManualPlay", false);
                        Log.i("XRGG", "添加默认播放on");
                    } else {
                        SharedData.addBoolean(mMain, "isManualPlay", true);
                        Log.i("XRGG", "添加默认播放off");
                    }
                }
            } else {
                Log.i("XRGG", "添加默认播放___" + code);
                SharedData.addBoolean(mMain, "isManualPlay", true);
            }

        }
    }

    /**
     * The flag is true only when the code is "10000", whatever data holds; an empty response
     * stores false.
     */
    private void easyConfigParse(String res){
        boolean easyConfigOn = false;
        if (!ValidateUtils.isNullStr(res)){
            Map<String,Object> map = DataParse.getJsonNoClass(res,"confValue");//解析JsonObject对象
            String code = (String)map.get("code");
            if ("10000".equals(code)){
                easyConfigOn = true;
            }
            Log.d(TAG,"易教空间模块___"+map.get("data")+", easyConfigOn="+easyConfigOn);
        }
        SharedData.addBoolean(mMain,"easyConfig",easyConfigOn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // After the user returns from a screen opened by the ad, the stopped countdown restarts
        // from its remaining value. On the first resume the bean is still null, so nothing starts.
        if (adIntoHomeBean != null && adIntoHomeBean.getIs_close() == 1){
            scheduleAdIntoDialogAutoTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued ticks and navigate messages; setting the handler to null then makes the
            // timer task and closeAdIntoDialog skip posting.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * 跳转课程详情页面
     */
    private void homeStartActivity(HomeBean homeBean) {
        // Only content type 0 opens CourseDetailActivity; other types restart the countdown when
        // is_close is 1, and a null bean shows a toast.
        if (!ValidateUtils.isNullStr(homeBean)) {
            int courseType = homeBean.getContent_type();
            if (courseType == 0) {
                //课程详情
                startActivity(homeBean, CourseDetailActivity.class, true);
            } else if (homeBean.getIs_close() == 1) {
                scheduleAdIntoDialogAutoTimer();
            }
        } else {
            util.showToast(mMain, "暂无数据");
        }
    }

    /**
     * 页面跳转
     *
     * @param homeBean
     * @param activity
     */
    private void startActivity(HomeBean homeBean, Class<?> activity, boolean isVipView) {
        // Passes the ad's content as courseId, with isLogin fixed to false and isVipView as given.
        if (!ValidateUtils.isNullStr(homeBean)) {
            Intent intent = new Intent();
            intent.setClass(mMain, activity);
            intent.putExtra("courseId", homeBean.getContent());
            intent.putExtra("isLogin", false);
            intent.putExtra("isVipView", isVipView);
            startActivity(intent);
        }
    }


    /**
     * 专题相关的Activity开启
     */
    private void themeStartActivity(HomeBean homeBean) {
        if (!ValidateUtils.isNullStr(homeBean)) {
            Intent intent = new Intent();
            intent.setClass(mMain, ThemeActivity.class);
            // The ad's content is passed as the theme id, together with its background image URL.
            intent.putExtra("themeId", homeBean.getContent());
            intent.putExtra("themeBgImgUrl", homeBean.getBackground_img_url());
            startActivity(intent);
        }
    }

    /**
     * 机构相关的Activity开启
     */
    private void siteStartActivity(HomeBean homeBean) {
        if (!ValidateUtils.isNullStr(homeBean)) {
            Intent intent = new Intent();
            intent.setClass(mMain, OrganActivity.class);
            // The ad's content is passed as the organisation id, together with the organisation
            // name.
            intent.putExtra("organId", homeBean.getContent());
            intent.putExtra("organName", homeBean.getOrganName());
            startActivity(intent);
        }
    }

    /**
     * web相关的Activity开启
     */
    private void webStartActivity(HomeBean homeBean) {
        if (!ValidateUtils.isNullStr(homeBean)) {
            Intent intent = new Intent();
            intent.setClass(mMain, WebViewActivity.class);
            // The ad's content is used directly as the page URL.
            intent.putExtra("url", homeBean.getContent());
            startActivity(intent);
        } else {
            util.showToast(mMain, "暂无数据");
        }
    }

    /**
     * 文章（活动)相关的Activity开启
     *
     * @param adBean
     */
    private void newsAndActiveStartActivity(HomeBean adBean) {
        if (!ValidateUtils.isNullStr(adBean)) {
            String id = adBean.getContent();
            // Shows the loading dialog only while the screen is still alive. With an empty content
            // id no request is sent and the countdown restarts instead.
            if (!isFinishing()) {
                progressDialog = util.showProgressDialog(progressDialog, getString(R.string.loading), mMain);
            }
            Map<String, String> map = new HashMap<>();
            if (!ValidateUtils.isNullStr(id)) {
                map.put("id", id);
                // Adds this class's simple name under the extraStr key, alongside the id.
                map.put("extraStr", TAG);
                NetRequest.okhttpFormPost(mResponse, "http://api2.tvlearn.example/getActivityInfo", map, NEWS_ACTIVE_DETAIL_WHAT, mMain);
            } else {
                if (adIntoHomeBean != null && adIntoHomeBean.getIs_close() == 1){
                    scheduleAdIntoDialogAutoTimer();
                }
            }
        }
    }

    /**
     * 文章或活动详情的解析
     *
     * @param res
     */
    private void newsActiveDetailParse(String res) {
        // Type 1 opens the native detail by id, and type 2 opens the web page at one_url. Any
        // other type, empty data or a code other than "10000" restarts the countdown when is_close
        // is 1; an empty response does nothing.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNoList(res, NewsActiveBean.class);
            String code = (String) map.get("code");
            if ("10000".equals(code)) {
                Object obj = map.get("data");
                if (!ValidateUtils.isNullStr(obj)) {
                    NewsActiveBean newsActiveBean = (NewsActiveBean) obj;
                    if (!ValidateUtils.isNullStr(newsActiveBean)) {
                        int type = newsActiveBean.getType();
                        if (type == 1) {
                            String id = newsActiveBean.getId();
                            Intent intent = new Intent();
                            intent.setClass(mMain, NewsActiveDetailActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        } else if (type == 2) {
                            String url = newsActiveBean.getOne_url();
                            Intent intent = new Intent();
                            intent.setClass(mMain, NewsActiveWebActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else if (adIntoHomeBean != null && adIntoHomeBean.getIs_close() == 1) {
                            scheduleAdIntoDialogAutoTimer();
                        }
                    }
                } else {
                    if (adIntoHomeBean != null && adIntoHomeBean.getIs_close() == 1){
                        scheduleAdIntoDialogAutoTimer();
                    }
                }
            } else {
                if (adIntoHomeBean != null && adIntoHomeBean.getIs_close() == 1){
                    scheduleAdIntoDialogAutoTimer();
                }
            }
        }
    }

    /**
     * 保存用户身份信息
     *
     * @param userInfo
     */
    private void saveIdentityInfo(UserIdentityBean userInfo) {
        // The parent identity is stored under the identity* keys, and the user's own identity
        // under the grade* keys.
        if (!ValidateUtils.isNullStr(userInfo)) {
            SharedData.addString(mMain, "identityid", userInfo.getParentIdentityId());
            SharedData.addString(mMain, "identityname", userInfo.getParentIdentityName());
            SharedData.addString(mMain, "identityurl", userInfo.getParentIdentityImgUrl());
            SharedData.addString(mMain, "gradeid", userInfo.getIdentityId());
            SharedData.addString(mMain, "gradename", userInfo.getIdentityName());
            SharedData.addString(mMain, "gradeurl", userInfo.getIdentityImgUrl());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here. With is_close 1 the press is consumed, so the
        // countdown must run out; otherwise the press leads on to the main screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            int is_close = adIntoHomeBean == null ? 0 : adIntoHomeBean.getIs_close();
            if (is_close == 1) {
                return true;
            } else {
                closeAdIntoDialog();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press of back is consumed as well, so it cannot skip the ad either.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽掉 默认的长按返回键效果
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }
}
