/*
 * Shows one course's detail screen, driven by focus and D-pad keys: course info, a grid of
 * courseware videos, a recommendation line, and praise and favourite buttons. onCreate binds the
 * views and fires three form POSTs (detail, courseware list, recommendation tip). Every reply
 * arrives in mResponseBack, which closes the progress dialog and routes the body to a parser by
 * its request code. The parsed course is kept in bean and the videos in videoBeans; the buttons
 * and item clicks read bean and do nothing until the detail reply has filled it. Clicking a video
 * fetches its play addresses, refreshing the token on code 10001, then opens CoursePlayActivity; a
 * result of 152 from it leads to a VIP purchase dialog.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NetCourseBean;
import com.norveto.pengyun_domybox.bean.NewVideoBean;
import com.norveto.pengyun_domybox.bean.TokenBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.NewVideoAdapter;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.BaseDialogManager;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;
import com.norveto.pengyun_domybox.utils.manager.RefreshTokenManager;
import com.norveto.pengyun_domybox.utils.manager.VipManager;
import com.norveto.pengyun_domybox.utils.manager.VipRelationPhoneManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.norveto.pengyun_domybox.view.MyCourseGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = CourseDetailActivity.class.getSimpleName();
    /**
     * Same object as this, so the anonymous listeners below can pass it as the Context.
     */
    private CourseDetailActivity mMain = this;

    private TextView courseDetailTitle;
    private SimpleDraweeView courseDetailCourseImg;
    private ImageView courseDetailUpdateImg;
    private TextView courseDetailCourseTitle;
    private TextView courseDetailEducationBrand;
    private TextView courseDeatilTeacher;
    private TextView courseDetailContent;
    private Button courseDetailSupportBtn;
    private Button courseDetailCollectBtn;
    private TextView courseDetailVideoNum;
    private MyCourseGridView courseDetailVideosGridView;
    private TextView courseDetailBottomMoreTxt;

    private CustomProgressDialog progressDialog;
    /**
     * Replaced in getIntentParams by the courseId extra, which is null when that extra is absent.
     */
    private String courseId = "";

    private String vipTypeName = null;
    private boolean isTheme = false;
    /**
     * Added to the praise and favourite requests only when non-empty, and passed on to the play
     * and video list screens.
     */
    private String theme_id = null;

    /**
     * Request codes given to NetRequest and handed back as what; onResponseSuccess picks the
     * parser by this value alone, so these and REFRESH_TOKEN_WHAT must stay distinct.
     */
    private final int DETAIL_WHAT = 1;
    private final int SUPPORT_WHAT = 2;
    private final int COLLECT_WHAT = 3;
    private final int CANCEL_COLLECT_WAHT = 4;
    private final int VIDEOS_WHAT = 6;
    private final int VIDEO_URL_WHAT = 7;
    private final int VIDEO_RECOMMEND_WHAT = 8;

    private NetCourseBean bean;
    /**
     * While this is true and bean is still null, setVideosNumAndWatchNum reschedules itself every
     * 200 ms so the watch count can fill in once the detail arrives; both success and error clear
     * it.
     */
    private boolean isDetailLoading = true;//课程详情请求未返回
    private List<NewVideoBean> videoBeans = new ArrayList<NewVideoBean>();
    private NewVideoAdapter adapter = null;
    /**
     * Video last clicked; the token-refresh retry and myStartActivity read its id, name and learn
     * status, so it must be set before a play address is requested.
     */
    private NewVideoBean curVideoBean = null;
    /**
     * Index reported by onItemSelected; the key listener uses it to decide when DOWN opens the
     * full list, and the focus listener compares against it.
     */
    private int curGridPosition;
    private int lastGridPosition;

    /**
     * Index of the last clicked cell, -1 before any click; sent to the play screen as its
     * position.
     */
    private int mClickPosition = -1;
    /**
     * Never reassigned in this class, so the play screen's position equals the clicked index.
     */
    private int vipPosition = 0;
    /**
     * Set true by itemClick when util.getVip reports VIP; nothing here sets it back to false.
     */
    private boolean isLoginAndVip = false;
    private VipManager vipManager = VipManager.getInstance();
    /**
     * onActivityResult reacts only to this request; a result code of 152 makes it show the VIP
     * purchase dialog.
     */
    private final int PLAY_REQUESTCODE = 153;

    private final int REFRESH_TOKEN_WHAT = 9;
    /**
     * Selects what the shared dialog's OK button does: 1 opens login, 2 starts the VIP purchase.
     * One listener serves every dialog, so this must be set before each baseDialog call.
     */
    private int DIALOG_WHAT = 0;

    private VipRelationPhoneManager vipRelationPhoneManager = VipRelationPhoneManager.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);

        // Views are bound before setContent starts the requests whose parsers write into them.
        init();
        setContent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached on every onStart rather than once; setting a listener again
        // replaces the previous one.
        setListener();
    }

    /**
     * Absent extras give null for the strings and false for isTheme.
     */
    @Override
    protected void getIntentParams() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");

        vipTypeName = intent.getStringExtra("vipType");
        isTheme = intent.getBooleanExtra("isTheme", false);
        theme_id = intent.getStringExtra("theme_id");
    }

    @Override
    protected void init() {
        courseDetailTitle = (TextView) findViewById(R.id.courseDetailTitleId);

        courseDetailCourseImg = (SimpleDraweeView) findViewById(R.id.courseDetailCourseImgId);
        courseDetailUpdateImg = (ImageView) findViewById(R.id.courseDetailUpdateImgId);

        courseDetailCourseTitle = (TextView) findViewById(R.id.courseDetailCourseTitleId);
        courseDetailEducationBrand = (TextView) findViewById(R.id.courseDetailEducationBrandId);
        courseDeatilTeacher = (TextView) findViewById(R.id.courseDeatilTeacherId);
        courseDetailContent = (TextView) findViewById(R.id.courseDetailContentId);
        courseDetailSupportBtn = (Button) findViewById(R.id.courseDetailSupportBtnId);
        courseDetailCollectBtn = (Button) findViewById(R.id.courseDetailCollectBtnId);

        courseDetailVideoNum = (TextView) findViewById(R.id.courseDetailVideoNumId);
        courseDetailVideosGridView = (MyCourseGridView) findViewById(R.id.courseDetailVideosGridViewId);
        courseDetailBottomMoreTxt = (TextView) findViewById(R.id.courseDetailBottomMoreTxtId);
    }

    @Override
    protected void setListener() {
        courseDetailSupportBtn.setOnClickListener(this);
        courseDetailCollectBtn.setOnClickListener(this);

        courseDetailSupportBtn.setOnFocusChangeListener(onFocusChangeListener);
        courseDetailCollectBtn.setOnFocusChangeListener(onFocusChangeListener);
        courseDetailVideosGridView.setOnFocusChangeListener(onFocusChangeListener);
        courseDetailVideosGridView.setOnItemSelectedListener(onItemSelectedListener);
        courseDetailVideosGridView.setOnItemClickListener(onItemClickListener);
        courseDetailVideosGridView.setOnKeyListener(onKeyListener);
    }

    @Override
    protected void setContent() {
        // The three requests run in parallel and may return in any order; only getNetData shows
        // the progress dialog, but every reply calls closeProgressDialog, so it can close before
        // the detail has arrived.
        getNetData();
        getNetVideos();
        getRecommend();
    }

    /*
     * 课程详情网络请求
     */
    private void getNetData() {
        // The returned dialog is kept so later replies can close it and supportorCollectClick can
        // reuse it.
        progressDialog = util.showProgressDialog(progressDialog, "请稍后...", mMain);

        String userId = MyUserUtil.getInstance().getUid(mMain);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", userId);
        map.put("course_id", courseId);

        // The reply comes back as DETAIL_WHAT into detailParse, which fills bean.
        NetRequest.okhttpFormPost(mResponseBack, "http://api.example/getCourseInfo", map, DETAIL_WHAT, mMain);
    }


    /*
     * 课程Video网络请求
     */
    private void getNetVideos() {
        Map<String, String> map = new HashMap<String, String>();
        String uid = MyUserUtil.getInstance().getUid(mMain);
        map.put("uid", uid);
        map.put("course_id", courseId);
        String url = "http://api.example/getCoursewareList";

        // The reply comes back as VIDEOS_WHAT into videoParse, which fills videoBeans and the
        // grid.
        NetRequest.okhttpFormPost(mResponseBack, url, map, VIDEOS_WHAT, mMain);
    }

    /**
     * 兴趣推荐
     */
    private void getRecommend() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("courseId", courseId);
        String url = "http://api.example/getBoxCourseDetailMoreTips";

        // The reply comes back into recommentParse, which reads the tipText field.
        NetRequest.okhttpFormPost(mResponseBack, url, map, VIDEO_RECOMMEND_WHAT, mMain);
    }

    /**
     * 获取播放地址参数服务
     *
     * @param courseware_id
     */
    private void getPlayUrl(String courseware_id) {
        // Sends the stored access token with the courseware id; a 10001 reply triggers a token
        // refresh, and a successful refresh calls this again with curVideoBean's id.
        Map<String, String> map = new HashMap<String, String>();
        String access_token = MyUserUtil.getInstance().getAccessToken(mMain);
        map.put("access_token", access_token);
        String uid = MyUserUtil.getInstance().getUid(mMain);
        map.put("uid", uid);
        map.put("courseware_id", courseware_id);
        map.put("platform_type", "1");
        String url = "http://api.example/getCoursewareInfo";

        NetRequest.okhttpFormPost(mResponseBack, url, map, VIDEO_URL_WHAT, mMain);
    }


    /**
     * 获取播放地址参数数据解析
     *
     * @param res
     */
    private void coursewareUrlParse(String res) {
        // Success is matched on the string form of code, so a numeric or string 10000 both pass;
        // only the first element of data is used, and it carries the three quality URLs. When code
        // is 10000 but data is empty, nothing is shown.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNewList(res, NewVideoBean.class);
            Object code = map.get("code");

            if (("" + code).equals("10000")) {
                Object data = map.get("data");

                if (!ValidateUtils.isNullStr(data)) {
                    List<NewVideoBean> videoUrlbeans = (List<NewVideoBean>) data;

                    if (!ValidateUtils.isNullStr(videoUrlbeans) && videoUrlbeans.size() > 0) {
                        myStartActivity(videoUrlbeans.get(0));
                    } else {
                        util.showToast(mMain, "获取播放地址失败,请稍后尝试");
                    }
                }
            } else if ("10001".equals(code)) {
                // The refresh reply returns under REFRESH_TOKEN_WHAT, where new tokens are saved
                // and the play address is requested again.
                RefreshTokenManager.refreshToken(mMain, mResponseBack, REFRESH_TOKEN_WHAT);
            } else {
                util.showToast(mMain, "获取播放地址失败,请再次尝试");
            }
        } else {
            util.showToast(mMain, "获取播放地址失败,请再次尝试");
        }
    }

    /**
     * 跳转页面
     *
     * @param videoBean
     */
    private void myStartActivity(NewVideoBean videoBean) {
        // The quality URLs are sent under shifted names: fhd as videoUrl, hd as videoSdUrl, sd as
        // videoLdUrl. The whole videoBeans list travels as vipBean; as an ArrayList it is
        // Serializable.
        Intent intent = new Intent();
        intent.setClass(mMain, CoursePlayActivity.class);
        intent.putExtra("videoUrl", videoBean.getFhd_url());
        intent.putExtra("videoSdUrl", videoBean.getHd_url());
        intent.putExtra("videoLdUrl", videoBean.getSd_url());
        intent.putExtra("videoId", curVideoBean.getId());
        intent.putExtra("VIDEO_NAME", curVideoBean.getName());
        intent.putExtra("courseId", courseId);
        // With vipPosition at 0, clicking the fourth cell (index 3) sends position 3.
        intent.putExtra("position", vipPosition + mClickPosition);
        // organId is null when the detail reply never filled bean.
        intent.putExtra("organId", ValidateUtils.isNullStr(bean) ? null : bean.getOrgan_id());
        intent.putExtra("vipBean", (Serializable) videoBeans);
        intent.putExtra("isLoginAndVip", isLoginAndVip);
        intent.putExtra("coursewarePlayStatus", curVideoBean.getLearn_status());
        intent.putExtra("theme_id", theme_id);
        intent.putExtra("activityName", CourseDetailActivity.class.getSimpleName());
        // The result is handled in onActivityResult under PLAY_REQUESTCODE.
        startActivityForResult(intent, PLAY_REQUESTCODE);
    }

    /**
     * 取消收藏数据解析
     *
     * @param res
     */
    private void cancelCollectParse(String res) {
        // On 10000 the button returns to its uncollected state and bean's is_favor becomes 0; any
        // other reply keeps the state and shows the same failure toast as favouriting.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNewList(res, null);
            Object code = map.get("code");

            if ("10000".equals(code)) {
                util.showToast(mMain, "取消收藏");
                isCollect(0);
            } else {
                util.showToast(mMain, "收藏失败,请您再次尝试");
            }
        } else {
            util.showToast(mMain, "收藏失败,请您再次尝试");
        }
    }

    /**
     * 收藏数据解析
     *
     * @param res
     */
    private void collectParse(String res) {
        // On 10000 the button switches to its collected state and bean's is_favor becomes 1;
        // otherwise the state is kept.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNewList(res, null);
            Object code = map.get("code");

            if ("10000".equals(code)) {
                util.showToast(mMain, "收藏成功");
                isCollect(1);
            } else {
                util.showToast(mMain, "收藏失败,请您再次尝试");
            }
        } else {
            util.showToast(mMain, "收藏失败,请您再次尝试");
        }
    }

    /**
     * 点赞数据解析
     *
     * @param res
     */
    private void supportParse(String res) {
        // On 10000 the praise button is locked in its praised state; this screen offers no way to
        // undo a praise.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNewList(res, null);
            Object code = map.get("code");

            if ("10000".equals(code)) {
                util.showToast(mMain, "点赞成功");
                isSupport(1);
            } else {
                util.showToast(mMain, "提交失败");
            }
        } else {
            util.showToast(mMain, "提交失败");
        }
    }

    /**
     * 更多推荐内容
     *
     * @param res
     */
    private void recommentParse(String res) {
        // A non-empty tip is shown in courseDetailTitle, an empty one hides it, and any code other
        // than 10000 leaves the view as it was.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNoClass(res, "tipText");
            Object code = map.get("code");

            if ("10000".equals(code)) {
                Object content = map.get("data");

                if (!ValidateUtils.isNullStr(content)) {
                    courseDetailTitle.setVisibility(View.VISIBLE);
                    courseDetailTitle.setText(content + "");
                } else {
                    courseDetailTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 课程Video网络请求数据解析
     *
     * @param res
     */
    private void videoParse(String res) {
        // Items are appended to videoBeans, the list shared by the adapter, the play screen and
        // the key listener, and a fresh adapter is built over it.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> videoMap = DataParse.getJsonNewList(res, NewVideoBean.class);
            Object data = videoMap.get("data");

            if (!ValidateUtils.isNullStr(data)) {
                List<NewVideoBean> videoListBean = (List<NewVideoBean>) data;
                if (!ValidateUtils.isNullStr(videoListBean) && videoListBean.size() > 0) {
                    videoBeans.addAll(videoListBean);
                    adapter = new NewVideoAdapter(mMain, videoBeans, false);
                    courseDetailVideosGridView.setAdapter(adapter);

                    int size = videoBeans.size();
                    // The count line is drawn now even if the detail is not back;
                    // setVideosNumAndWatchNum then schedules its own redraw.
                    setVideosNumAndWatchNum(size);
                    // More than six videos shows the more hint, the same threshold the DOWN key
                    // uses to open VideosListActivity.
                    if (size > 6) {
                        courseDetailBottomMoreTxt.setVisibility(View.VISIBLE);
                    }

                    // Focus goes to the grid only once it has items.
                    courseDetailVideosGridView.requestFocus();
                }
            }
        }
    }

    /**
     * 课程详情网络请求数据解析
     *
     * @param res
     */
    private void detailParse(String res) {
        // Only the first course in data is kept; a missing or empty list leaves bean null, so the
        // buttons and item clicks stay inert.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNewList(res, NetCourseBean.class);
            Object msg = map.get("data");

            if (!ValidateUtils.isNullStr(msg)) {
                ArrayList<NetCourseBean> list = (ArrayList<NetCourseBean>) msg;
                if (list.size() > 0) {
                    bean = list.get(0);
                    setDetailContent(bean);
                }
            }
        }
    }

    /**
     * 设置课程内容
     *
     * @param bean
     */
    private void setDetailContent(NetCourseBean bean) {
        String content = bean.getName();
        // The course name is rendered as HTML.
        courseDetailCourseTitle.setText(Html.fromHtml(content + ""));

        content = getString(R.string.educationBrand) + bean.getOrgan_name();
        if (!ValidateUtils.isNullStr(content)) {
            courseDetailEducationBrand.setText(content);
        } else {
            courseDetailEducationBrand.setText("");
        }

        content = bean.getSpeaker_name();
        if (!ValidateUtils.isNullStr(content)) {
            content = "　" + getString(R.string.teacher) + content;
            courseDeatilTeacher.setText(content);
        } else {
            courseDeatilTeacher.setText("");
        }

        content = bean.getSummary();
        if (!ValidateUtils.isNullStr(content)) {
            courseDetailContent.setText(Html.fromHtml(content));
        } else {
            courseDetailContent.setText("");
        }

        // bean is set by now, which isCollect needs because it writes is_favor without a null
        // check.
        isCollect(bean.getIs_favor());
        isSupport(bean.getIs_praised());

        content = bean.getImg_url();
        FrescoLoadImageUtils.loadWebPic(null, courseDetailCourseImg, content);

        // 1 shows the update badge; any other value hides it with INVISIBLE, so it keeps its
        // layout space.
        int update = bean.getUpdate();
        if (1 == update) {
            courseDetailUpdateImg.setVisibility(View.VISIBLE);
        } else {
            courseDetailUpdateImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置课件目录、播放次数
     *
     * @param videoNum
     */
    private void setVideosNumAndWatchNum(int videoNum) {
        String content = "";
        int watchCount = 0;

        Log.i("CourseDetailActivity", "加载播放次数");
        if (!ValidateUtils.isNullStr(bean)) {
            Log.i("CourseDetailActivity", "加载更新状态");
            content += bean.getUpdate_status();
            if ("1".equals(content)) {
                content = "，更新完成";
            } else if ("2".equals(content)) {
                content = "，持续完成";
            } else {
                content = "";
            }

            watchCount = bean.getWatch_count();
        } else if (isDetailLoading) {
            // Message 1 redraws this line after 200 ms; the loop ends once bean is set or the
            // detail request has finished. If the detail failed, the line keeps a zero count and
            // no status.
            handler.sendEmptyMessageDelayed(1, 200);
        }

        content = "课件目录（" + videoNum + "个" + content + "）　　播放次数：" + watchCount;
        courseDetailVideoNum.setText(content);
    }

    /**
     * 设置收藏按钮状态
     *
     * @param flag 1 已收藏
     */
    private void isCollect(int flag) {
        // dp is the screen width in pixels scaled by 160/dpi with integer division. Example: 1920
        // px at 320 dpi gives 960, inside the 960 to 1280 band, so padding becomes 52/36 when
        // collected and 72/36 otherwise; 1920 px at 240 dpi gives 1280 and keeps 32/32.
        int left = 32;
        int right = 32;
        // 按屏幕宽度(dp)调整按钮内边距
        int dp = util.getScreenWidth(this) * 160 / util.getScreenDpi(this);
        if (1 == flag) {
            // Only flag 1 counts as collected; any other value is treated as not collected and
            // writes 0 into bean.
            bean.setIs_favor(1);
            courseDetailCollectBtn.setText("已收藏");
            courseDetailCollectBtn.setBackgroundResource(R.drawable.collected_btn_selector);
            if (dp >= 960 && dp < 1280) {
                left = 52;
                right = 36;
            }
        } else {
            courseDetailCollectBtn.setText("收藏");
            courseDetailCollectBtn.setBackgroundResource(R.drawable.exit_btn_selector);
            bean.setIs_favor(0);
            if (dp >= 960 && dp < 1280) {
                left = 72;
                right = 36;
            }
        }
        courseDetailCollectBtn.setPadding(left, 0, right, 0);
    }

    /**
     * 设置点赞按钮状态
     *
     * @param flag 1 已点赞
     */
    private void isSupport(int flag) {
        // Flag 1 makes the button neither focusable nor enabled, so it cannot be pressed again.
        // Other values only set padding and leave the text and background unchanged. The same dp
        // band as isCollect picks the padding.
        int left = 32;
        int right = 32;
        // 按屏幕宽度(dp)调整按钮内边距
        int dp = util.getScreenWidth(this) * 160 / util.getScreenDpi(this);
        if (1 == flag) {
            courseDetailSupportBtn.setFocusable(false);
            courseDetailSupportBtn.setEnabled(false);
            if (!ValidateUtils.isNullStr(bean)) {
                bean.setIs_praised(1);
            }
            courseDetailSupportBtn.setText("已点赞");
            courseDetailSupportBtn.setBackgroundResource(R.drawable.icon_gray);
            if (dp >= 960 && dp < 1280) {
                left = 52;
                right = 36;
            }
        } else {
            if (dp >= 960 && dp < 1280) {
                left = 72;
                right = 36;
            }
        }
        courseDetailSupportBtn.setPadding(left, 0, right, 0);
    }

    /**
     * Handles only message 1, posted by setVideosNumAndWatchNum; it redraws the count line with
     * the current list size, which may post the message again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    if (!ValidateUtils.isNullStr(videoBeans)) {
                        int size = videoBeans.size();
                        setVideosNumAndWatchNum(size);
                    }
                    break;
            }
        }
    };

    /**
     * Every reply first closes the progress dialog unless the activity is finishing, then is
     * routed by what.
     */
    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String response, int what) {
            if (!ValidateUtils.isNullStr(mMain)) {
                if (!mMain.isFinishing()) {
                    progressDialog = util.closeProgressDialog(progressDialog);
                }
            }

            switch (what) {
                case DETAIL_WHAT:
                    // Cleared before parsing, so the count-line redraw loop stops even if the body
                    // cannot be parsed.
                    isDetailLoading = false;
                    detailParse(response);
                    break;
                case SUPPORT_WHAT:
                    supportParse(response);
                    break;
                case COLLECT_WHAT:
                    collectParse(response);
                    break;
                case CANCEL_COLLECT_WAHT:
                    cancelCollectParse(response);
                    break;
                case VIDEOS_WHAT:
                    videoParse(response);
                    break;
                case VIDEO_URL_WHAT:
                    coursewareUrlParse(response);
                    break;
                case VIDEO_RECOMMEND_WHAT:
                    recommentParse(response);
                    break;
                case REFRESH_TOKEN_WHAT:
                    // Texts for the login dialog shown when the token cannot be refreshed.
                    String titleHint = getString(R.string.titleHint);
                    String loginExpired = getString(R.string.loginExpired);
                    String loginInvalid = getString(R.string.loginInvalid);
                    String cancelTxt = getString(R.string.button_cancel);
                    String okTxt = getString(R.string.loginAgain);
                    if (!ValidateUtils.isNullStr(response)) {
                        Map<String, Object> map = DataParse.getJsonNoList(response, TokenBean.class);
                        Object code = map.get("code");

                        // 2002 carries new tokens: both are saved to SharedData and the play
                        // address is requested again for curVideoBean.
                        if ("2002".equals(code)) {
                            Object data = map.get("data");
                            if (!ValidateUtils.isNullStr(data)) {
                                TokenBean bean = (TokenBean) data;
                                if (!ValidateUtils.isNullStr(bean)) {
                                    SharedData.addString(mMain, "accessToken", bean.getAccess_token());
                                    SharedData.addString(mMain, "refreshToken", bean.getRefresh_token());
                                    getPlayUrl(curVideoBean.getId());
                                }
                            }
                        } else if ("5002".equals(code)) {
                            DIALOG_WHAT = 1;
                            dialogManager.baseDialog(mMain, dialogClickListener, titleHint, loginExpired, okTxt, cancelTxt, true);
                        } else if ("5003".equals(code)) {
                            DIALOG_WHAT = 1;
                            dialogManager.baseDialog(mMain, dialogClickListener, titleHint, loginInvalid, okTxt, cancelTxt, true);
                        }
                    }
                    break;
            }
        }

        // Errors show no message; only the dialog is closed and, for the detail request, the count
        // redraw loop is stopped.
        @Override
        public void onResponseError(Object object, int what) {
            if (!ValidateUtils.isNullStr(mMain)) {
                if (!mMain.isFinishing()) {
                    progressDialog = util.closeProgressDialog(progressDialog);
                }
            }
            if (what == DETAIL_WHAT) {
                isDetailLoading = false;
            }
        }
    };

    /**
     * DIALOG_WHAT 2 makes OK start the VIP purchase.
     */
    private void mVipLoginOrBuy(String buyMsg) {
        DIALOG_WHAT = 2;
        dialogManager.baseDialog(mMain, dialogClickListener, "提示", buyMsg, "激　活", "取　消", true);
    }

    private BaseDialogManager dialogManager = new BaseDialogManager();
    private BaseDialogManager.DialogClickListener dialogClickListener = new BaseDialogManager.DialogClickListener() {
        @Override
        public void onOkClick(View v) {
            // OK acts on DIALOG_WHAT; login is opened only while the activity is not finishing.
            switch (DIALOG_WHAT) {
                case 1:
                    if (!ValidateUtils.isNullStr(mMain)) {
                        if (!mMain.isFinishing()) {
                            vipRelationPhoneManager.startLoginActivity(mMain);
                        }
                    }
                    break;
                case 2:
                    vipManager.buyVip(mMain);
                    break;
            }
        }

        @Override
        public void onCancleClick(View v) {
            // Cancel only closes the dialog; no state here is changed.
            if (!ValidateUtils.isNullStr(dialogManager)) {
                dialogManager.closeBaseDialog();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLAY_REQUESTCODE) {
            switch (resultCode) {
                // 152 from the play screen shows the trial-ended message with a VIP purchase
                // option.
                case 152:
                    mVipLoginOrBuy("试播结束,购买VIP后可继续观看");
                    break;
            }
        }
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemSelected");

            // The selected index is recorded and the adapter is notified with true while the grid
            // holds the selection.
            curGridPosition = position;
            if (!ValidateUtils.isNullStr(adapter)) {
                adapter.notifyDataSetChanged(adapter, position, true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // When either button's focus changes, the adapter is told the current cell with false.
            // When the grid's focus changes and its selected item still matches curGridPosition,
            // it is told with true.
            switch (v.getId()) {
                case R.id.courseDetailSupportBtnId://点赞
                case R.id.courseDetailCollectBtnId://收藏
                    if (!ValidateUtils.isNullStr(adapter)) {
                        adapter.notifyDataSetChanged(adapter, curGridPosition, false);
                    }
                    break;
                case R.id.courseDetailVideosGridViewId://课程目录gridview
                    Log.d(TAG, "onFocusChange");
                    lastGridPosition = courseDetailVideosGridView.getSelectedItemPosition();
                    if (curGridPosition == lastGridPosition) {
                        if (!ValidateUtils.isNullStr(adapter)) {
                            adapter.notifyDataSetChanged(adapter, curGridPosition, true);
                        }

                        curGridPosition = lastGridPosition;
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored for myStartActivity, which sends it as the play position.
            mClickPosition = position;
            itemClick(position);
        }
    };

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (v.getId()) {
                case R.id.courseDetailVideosGridViewId:
                    // Only the first ACTION_DOWN of a press counts, so holding DOWN does not open
                    // the list again and again.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                // With more than six videos, DOWN from index 4 or 5 opens the full
                                // list at that index; other cases fall through to the grid.
                                if (!ValidateUtils.isNullStr(videoBeans) && videoBeans.size() > 6 && (5 == curGridPosition || 4 == curGridPosition)) {
                                    if (!isFinishing()) {
                                        Intent videosListIntent = new Intent(mMain, VideosListActivity.class);
                                        videosListIntent.putExtra("courseId", courseId);
                                        videosListIntent.putExtra("theme_id", theme_id);
                                        // Defaults used when the detail has not filled bean: -1
                                        // for the update status and an empty organ id.
                                        String updateStatus = "-1";
                                        String organId = "";
                                        if (!ValidateUtils.isNullStr(bean)) {
                                            updateStatus = "" + bean.getUpdate_status();
                                            organId = bean.getOrgan_id();
                                        }
                                        videosListIntent.putExtra("organId", organId);
                                        videosListIntent.putExtra("updateStatus", updateStatus);
                                        videosListIntent.putExtra("curSelectPosition", curGridPosition);

                                        startActivity(videosListIntent);
                                        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                                    }
                                }
                                break;
                        }
                    }
                    break;
            }

            // Returns false so the grid still handles every key, including the DOWN that opened
            // the list.
            return false;
        }
    };


    @Override
    public void onClick(View v) {
        // Praise goes straight to supportorCollectClick. Favourite first requires a uid other than
        // null or "0", then removes or adds the favourite according to bean's is_favor.
        switch (v.getId()) {
            case R.id.courseDetailSupportBtnId:
                supportorCollectClick("praiseCourse", SUPPORT_WHAT);
                break;
            case R.id.courseDetailCollectBtnId:
                if (!ValidateUtils.isNullStr(mMain)) {
                    if (!mMain.isFinishing()) {
                        String userId = MyUserUtil.getInstance().getUid(mMain);
                        // A uid of "0" counts as logged out here, while supportorCollectClick
                        // relies on isNullUserId instead.
                        if (userId == null || "0".equals(userId)) {
                            DIALOG_WHAT = 1;
                            dialogManager.baseDialog(mMain, dialogClickListener, getString(R.string.titleHint), getString(R.string.loginNeed), getString(R.string.login), getString(R.string.button_cancel), true);
                        } else {
                            if (!ValidateUtils.isNullStr(bean)) {
                                int is_favor = bean.getIs_favor();
                                if (1 == is_favor) {
                                    deleteSelectedItem();
                                } else {
                                    supportorCollectClick("favorCourse", COLLECT_WHAT);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    private void itemClick(int position) {
        // Needs a network and a loaded detail; while bean is null the click is ignored.
        if (!util.checkNet(mMain)) {
            util.showToast(mMain, "网络在开小差,请检查网络");
        } else if (bean != null) {
            if (adapter != null) {
                curVideoBean = adapter.getItem(position);
            }

            if (!ValidateUtils.isNullStr(curVideoBean)) {
                // view_type 1 plays for every user, with isLoginAndVip recording whether the user
                // is VIP; any other type plays only for VIP users and otherwise shows the
                // activation dialog.
                int type = curVideoBean.getView_type();

                boolean boo = util.getVip(mMain);
                if (1 == type) {
                    if (boo) {
                        isLoginAndVip = true;
                    }
                    getPlayUrl(curVideoBean.getId());
                } else {
                    if (boo) {
                        isLoginAndVip = true;
                        getPlayUrl(curVideoBean.getId());
                    } else {
                        mVipLoginOrBuy("您还未激活VIP");
                    }
                }
            }
        }
    }

    /**
     * 删除收藏
     */
    public void deleteSelectedItem() {
        // Sends "2" with the uid and course id through RequestData; the reply comes back as
        // CANCEL_COLLECT_WAHT into cancelCollectParse.
        String uid = MyUserUtil.getInstance().getUid(mMain);
        progressDialog = util.showProgressDialog(progressDialog, getResources()
                .getString(R.string.submiting), mMain);
        RequestData.deleteSelectedFavorCourse(uid, "2", courseId,
                mMain, mResponseBack, CANCEL_COLLECT_WAHT);
    }

    /**
     * 点赞、收藏
     */
    private void supportorCollectClick(String port, int what) {
        // port is appended to the base address, so praiseCourse goes out under SUPPORT_WHAT and
        // favorCourse under COLLECT_WHAT; nothing is sent while bean is null.
        if (bean != null) {
            if (!isNullUserId(mMain)) {
                progressDialog = util.showProgressDialog(progressDialog, "正在提交...", mMain);

                String userId = MyUserUtil.getInstance().getUid(mMain);
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", userId);
                map.put("course_id", courseId);
                if (!ValidateUtils.isNullStr(theme_id)) {
                    map.put("theme_id", theme_id);
                }

                NetRequest.okhttpFormPost(mResponseBack, "http://api.example/" + port, map, what, mMain);
            } else {
                util.showToast(mMain, "未获取到用户信息");
            }
        }
    }

    /**
     * True when the stored uid is empty as judged by ValidateUtils.isNullStr.
     */
    public boolean isNullUserId(Context context) {
        boolean isNull = false;

        String userId = MyUserUtil.getInstance().getUid(context);
        if (ValidateUtils.isNullStr(userId)) {
            isNull = true;
        }

        return isNull;
    }
}
