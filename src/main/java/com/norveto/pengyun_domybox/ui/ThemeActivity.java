/*
 * Shows one theme screen: it reads a theme id from the launching intent and sends form POSTs for
 * the theme's info, its course list, its related themes and, on request, a favorite action. Every
 * request carries a distinct what code and reports to the single mResponseBack, which uses that
 * code to pick the parser that fills the lists, adapters, counters and favorite button. Focus and
 * selection listeners share the position and focus-flag fields to keep the "n/total" counters and
 * the adapters' highlighted row in step with the list that holds focus. Clicking a course opens
 * CourseDetailActivity, while clicking a related theme replaces curThemeId and reloads the info,
 * course and related requests. The info request is sent from getIntentParams, before init binds
 * the views.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewNetCourseBean;
import com.norveto.pengyun_domybox.bean.NewThemeBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.ThemeAdapter;
import com.norveto.pengyun_domybox.utils.adapter.ThemeCourseAdapter;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.norveto.pengyun_domybox.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Reference to this activity, used as the Context for network checks, requests, toasts and the
     * progress dialog.
     */
    private ThemeActivity mMain = this;
    private MyUserUtil userUtil = MyUserUtil.getInstance();
    private CustomProgressDialog progressDialog;

    private SimpleDraweeView backgroundImg;
    private TextView courseNumTxt;
    private MyListView courseList;
    private Button favorBtn;
    private Button relativeBtn;
    private RelativeLayout relativeRl;
    private TextView relativeNumTxt;
    private MyListView relativeList;

    // 统一接口返回
    private final int THEME_FAVOR_WHAT = 1; // 收藏专题
    private final int THEME_COURSE_LIST_WHAT = 2; // 专题下的课程列表
    private final int THEME_RELATIVE_WHAT = 3; // 相关专题
    private final int THEME_INFO = 4; // 专题信息

    /**
     * Filled from the "themeId" intent extra and replaced by themeClick; every request sends it as
     * theme_id, and it stays null when the extra is missing.
     */
    private String curThemeId = null;

    // 相关专题
    private List<NewThemeBean> themeList = new ArrayList<NewThemeBean>();
    private ThemeAdapter themeAdapter = null;

    // 课程
    private List<NewNetCourseBean> themeCourseList = new ArrayList<NewNetCourseBean>();
    private ThemeCourseAdapter themeCourseAdapter;
    /**
     * Stays -1 until the course list reports a selection; it is passed to the adapter as the row
     * to draw as selected or unselected.
     */
    private int mThemeCoursePosition = -1; // 当前选中的position
    /**
     * Set from courseList.getSelectedItemPosition() each time the course list's focus changes.
     */
    private int lastThemeCoursePosition = 0; // 记录上一次焦点position
    /**
     * Chooses whether onItemSelected shows "position+1/total" or "0/total" for the course list.
     */
    private boolean isThemeCourseFocus = false;
    private int themeCourseTotalCount = 0; // 课程总个数

    /**
     * The related-theme fields follow the same rules as the course fields above, applied to
     * relativeList and themeAdapter.
     */
    private int mThemeRelativePosition = -1; // 当前选中的position
    private int lastThemeRelativePosition = 0; // 记录上一次焦点position
    private boolean isThemeRelativeFocus = false; // 相关推荐焦点状态
    private int themeRelativeTotalCount = 0; // 相关推荐专题总个数

    private boolean isThemeCourseLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        getIntentParams();
        init();
        setListener();

        // Listeners are attached before these two requests go out, and the info request has
        // already been sent from getIntentParams.
        getThemeCourseList(curThemeId);
        getRelativeTheme(curThemeId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void getIntentParams() {
        // The id must be read before any request is built, because every request map takes it as
        // theme_id.
        curThemeId = getIntent().getStringExtra("themeId");
        getThemeInfo(curThemeId);
    }

    @Override
    protected void setContent() {

    }

    /**
     * 设置背景图片
     */
    private void setThemeBackgroundImg(String img_url) {
        // An empty or null URL leaves whatever image is already shown, so after switching themes
        // the previous background stays in that case.
        if (!ValidateUtils.isNullStr(img_url)) {
            FrescoLoadImageUtils.loadWebPic(mMain, backgroundImg, img_url);
        }
    }

    /**
     * 获取专题信息
     */
    private void getThemeInfo(String theme_id) {
        // Sends uid and theme_id; the reply comes back with THEME_INFO and reaches themeInfoParse.
        // With no network it closes the progress dialog and shows a toast instead.
        if (util.checkNet(mMain)) {
            Map<String, String> map = new HashMap<>();
            String uid = userUtil.getUid(mMain);
            map.put("uid", uid);
            map.put("theme_id", theme_id);
            NetRequest.okhttpFormPost(mResponseBack, "http://api.theme-box.example/getThemeInfo", map, THEME_INFO, mMain);
        } else {
            util.closeProgressDialog(progressDialog);
            util.showToast(mMain, "网络在开小差,请检查网络");
        }
    }

    /**
     * 获取专题下面课程列表
     */
    private void getThemeCourseList(String theme_id) {
        // The reply comes back with THEME_COURSE_LIST_WHAT and reaches themeCourseParse, which
        // also closes the dialog that themeClick opens.
        if (util.checkNet(mMain)) {
            Map<String, String> map = new HashMap<>();
            String uid = userUtil.getUid(mMain);
            map.put("uid", uid);
            map.put("theme_id", theme_id);
            NetRequest.okhttpFormPost(mResponseBack, "http://api.theme-box.example/getThemeCourseList", map, THEME_COURSE_LIST_WHAT, mMain);
        } else {
            util.closeProgressDialog(progressDialog);
            util.showToast(mMain, "网络在开小差,请检查网络");
        }
    }

    /**
     * 获取专题相关推荐
     */
    private void getRelativeTheme(String theme_id) {
        // The reply comes back with THEME_RELATIVE_WHAT and reaches themeRelativeParse; on the
        // offline path this method only shows a toast and leaves the progress dialog as it is.
        if (util.checkNet(mMain)) {
            Map<String, String> map = new HashMap<>();
            String uid = userUtil.getUid(mMain);
            map.put("uid", uid);
            map.put("theme_id", theme_id);
            NetRequest.okhttpFormPost(mResponseBack, "http://api.theme-box.example/getRelativeTheme", map, THEME_RELATIVE_WHAT, mMain);
        } else {
            util.showToast(mMain, "网络在开小差,请检查网络");
        }
    }


    @Override
    public void init() {
        backgroundImg = (SimpleDraweeView) findViewById(R.id.themeBackgroundId);
        courseNumTxt = (TextView) findViewById(R.id.themeCourseNumId);
        courseList = (MyListView) findViewById(R.id.themeCourseListId);
        favorBtn = (Button) findViewById(R.id.themeFavorId);
        relativeBtn = (Button) findViewById(R.id.themeRelativeId);
        relativeRl = (RelativeLayout) findViewById(R.id.themeRelativeRlId);
        relativeNumTxt = (TextView) findViewById(R.id.themeRelativeNumId);
        relativeList = (MyListView) findViewById(R.id.themeRelativeListId);

        // The related-themes button stays hidden until themeRelativeParse receives a non-empty
        // list.
        relativeBtn.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        // Only the favorite button gets a click listener. Both buttons and both lists report focus
        // changes to this activity. Both lists share one selection listener and one click
        // listener, each of which branches on the parent view's id.
        favorBtn.setOnClickListener(this);
        relativeBtn.setOnFocusChangeListener(this);
        favorBtn.setOnFocusChangeListener(this);
        courseList.setOnFocusChangeListener(this);
        relativeList.setOnFocusChangeListener(this);
        courseList.setOnItemSelectedListener(itemSelectedListener);
        relativeList.setOnItemSelectedListener(itemSelectedListener);
        courseList.setOnItemClickListener(itemClickListener);
        relativeList.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Records the new row for the list that fired. The counter counts from 1 only while
            // that list has focus, e.g. row index 2 of 8 shows "3/8"; without focus it shows "0/8"
            // and the adapter is told to draw no selection.
            switch (parent.getId()) {
                case R.id.themeCourseListId:
                    mThemeCoursePosition = position;
                    if (isThemeCourseFocus) {
                        courseNumTxt.setText((mThemeCoursePosition + 1) + "/" + themeCourseTotalCount);
                        themeCourseAdapter.notifyDataSetChanged(true, mThemeCoursePosition);
                    } else {
                        courseNumTxt.setText("0/" + themeCourseTotalCount);
                        themeCourseAdapter.notifyDataSetChanged(false, mThemeCoursePosition);
                    }
                    break;
                case R.id.themeRelativeListId:
                    mThemeRelativePosition = position;
                    if (isThemeRelativeFocus) {
                        relativeNumTxt.setText((mThemeRelativePosition + 1) + "/" + themeRelativeTotalCount);
                        themeAdapter.notifyDataSetChanged(true, mThemeRelativePosition);
                    } else {
                        relativeNumTxt.setText("0/" + themeRelativeTotalCount);
                        themeAdapter.notifyDataSetChanged(false, mThemeRelativePosition);
                    }
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Course rows open course details; related-theme rows reload this screen's data for
            // the chosen theme.
            switch (parent.getId()) {
                case R.id.themeCourseListId:
                    startActivity(position);
                    break;
                case R.id.themeRelativeListId:
                    themeClick(position);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the favorite button is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.themeFavorId:
                themeFavorClick(curThemeId);
                break;

            default:
                break;
        }
    }

    /**
     * 跳转到详情页面
     */
    private void startActivity(int position) {
        // Positions at or beyond the list size are ignored, so a click during a reload that has
        // shrunk the list opens nothing.
        if (!ValidateUtils.isNullStr(themeCourseList) && themeCourseList.size() > position) {
            NewNetCourseBean courseBean = themeCourseList.get(position);
            Intent intent = new Intent();
            intent.setClass(mMain, CourseDetailActivity.class);
            intent.putExtra("courseId", courseBean.getId());
            intent.putExtra("theme_id", curThemeId);

            // Type 1 sends isTheme false, and any other type value sends true.
            int type = courseBean.getType();
            if (type == 1)
                intent.putExtra("isTheme", false);// 是否是专题跳转过去
            else
                intent.putExtra("isTheme", true);
            startActivity(intent);
        }
    }

    /**
     * 重新获取相关专题
     */
    private void themeClick(int position) {
        // Makes the clicked theme current, opens the progress dialog and sends the info, related
        // and course requests again. The dialog is closed by themeCourseParse or by
        // onResponseError.
        if (!ValidateUtils.isNullStr(themeList) && themeList.size() > position) {
            NewThemeBean bean = themeList.get(position);
            curThemeId = bean.getId();
            progressDialog = util.showProgressDialog(progressDialog, "请稍后...", mMain);
            // 重新获取数据
            getThemeInfo(curThemeId);
            getRelativeTheme(curThemeId);
            // Hides the related panel while the new theme's data loads.
            relativeRl.setVisibility(View.GONE);
            getThemeCourseList(curThemeId);
        }
    }

    /**
     * 收藏事件
     */
    private void themeFavorClick(String theme_id) {
        // Sends uid and theme_id with THEME_FAVOR_WHAT, so the reply reaches favorParse.
        if (util.checkNet(mMain)) {
            Map<String, String> map = new HashMap<>();
            String uid = userUtil.getUid(mMain);
            map.put("uid", uid);
            map.put("theme_id", theme_id);
            NetRequest.okhttpFormPost(mResponseBack, "http://api.theme-box.example/favorTheme", map, THEME_FAVOR_WHAT, mMain);
        } else {
            util.showToast(mMain, "网络在开小差,请检查网络");
        }
    }

    /**
     * Only a reply whose code is "10000" is used, and only the first bean of its data list is
     * applied, to the background image and the favorite button. Any other code shows a toast, and
     * empty data shows a server-error toast.
     */
    private void themeInfoParse(String data) {
        if (!ValidateUtils.isNullStr(data)) {
            String code;
            Map<String, Object> dataMap = DataParse.getJsonNewList(data, NewThemeBean.class);
            code = (String) dataMap.get("code");
            if ("10000".equals(code)) {
                Object obj = dataMap.get("data");
                if (!ValidateUtils.isNullStr(obj)) {
                    List<NewThemeBean> themeBeanList = (List<NewThemeBean>) obj;
                    if (!ValidateUtils.isNullStr(themeBeanList) && themeBeanList.size() > 0) {
                        NewThemeBean themeBean = themeBeanList.get(0);
                        setThemeBackgroundImg(themeBean.getBackground_img_url());
                        String favor = themeBean.getFavor();// 是否收藏
                        setFavor(favor);
                    }
                }
            } else {
                util.showToast(mMain, "未获取到相关专题,请稍后再次尝试");
            }
        } else {
            util.showToast(mMain, "服务器异常,请稍后再次尝试");
        }
    }

    private void setFavor(String favor) {
        // The value "1" marks the theme as favorited; the button then becomes non-focusable so
        // directional navigation skips it. Any other value, null included, makes it focusable
        // again.
        if ("1".equals(favor)) {
            // 已经收藏
            favorBtn.setFocusable(false);
            favorBtn.setText("已收藏");
        } else {
            favorBtn.setFocusable(true);
            favorBtn.setText("收藏专题");
        }
    }

    /**
     * 收藏解析,根据返回code值
     */
    private void favorParse(String data) {
        // No bean class is passed because only the reply code is read. On success the button
        // switches to the favorited state locally, without asking for the theme info again.
        String code;
        if (!ValidateUtils.isNullStr(data)) {
            Map<String, Object> dataMap = DataParse.getJsonNewList(data, null);
            code = (String) dataMap.get("code");
            if ("10000".equals(code)) {
                util.showToast(mMain, "收藏成功");
                setFavor("1");
            } else {
                util.showToast(mMain, "收藏失败,请您再次尝试");
            }
        } else {
            util.showToast(mMain, "收藏失败,请您再次尝试");
        }
    }

    /**
     * 解析相关专题
     */
    private void themeRelativeParse(String data) {
        if (!ValidateUtils.isNullStr(data)) {
            String code;
            Map<String, Object> dataMap = DataParse.getJsonNewList(data, NewThemeBean.class);
            code = (String) dataMap.get("code");
            if ("10000".equals(code)) {
                Object obj = dataMap.get("data");
                if (!ValidateUtils.isNullStr(obj)) {
                    // The list is emptied in place rather than replaced, because the existing
                    // adapter still holds this instance.
                    if (!ValidateUtils.isNullStr(themeList)) {
                        if (themeList.size() > 0) {
                            themeList.removeAll(themeList);
                        }
                    }
                    List<NewThemeBean> themeBeanList = (List<NewThemeBean>) obj;
                    // An empty parsed list hides the related button; a non-empty one shows it.
                    if (!ValidateUtils.isNullStr(themeBeanList) && themeBeanList.size() == 0) {
                        relativeBtn.setVisibility(View.GONE);
                    } else {
                        relativeBtn.setVisibility(View.VISIBLE);
                    }
                    themeList.addAll(themeBeanList);
                    // 总个数
                    themeRelativeTotalCount = themeList.size();
                    relativeNumTxt.setText("0/" + themeRelativeTotalCount);

                    // The first reply creates the adapter on the shared list; later replies only
                    // notify it, with no row highlighted.
                    if (!ValidateUtils.isNullStr(themeAdapter)) {
                        themeAdapter.notifyDataSetChanged(false, mThemeRelativePosition);
                    } else {
                        themeAdapter = new ThemeAdapter(getApplicationContext(), themeList);
                        relativeList.setAdapter(themeAdapter);
                    }
                }
            } else {
                util.showToast(mMain, "未获取到相关专题,请稍后再次尝试");
            }

        } else {
            util.showToast(mMain, "服务器异常,请稍后再次尝试");
        }
    }

    /**
     * 专题下的课程解析
     */
    private void themeCourseParse(String data) {
        // The dialog is closed first, so it closes on every outcome of this reply, including an
        // empty reply or a failure code.
        util.closeProgressDialog(progressDialog);
        if (!ValidateUtils.isNullStr(data)) {
            String code;
            Map<String, Object> dataMap = DataParse.getJsonNewList(data, NewNetCourseBean.class);
            code = (String) dataMap.get("code");
            if ("10000".equals(code)) {
                Object obj = dataMap.get("data");
                if (!ValidateUtils.isNullStr(obj)) {
                    if (!ValidateUtils.isNullStr(themeCourseList)) {
                        if (themeCourseList.size() > 0) {
                            themeCourseList.removeAll(themeCourseList);
                        }
                    }
                    List<NewNetCourseBean> courseBeanList = (List<NewNetCourseBean>) obj;
                    themeCourseList.addAll(courseBeanList);
                    // 总个数
                    themeCourseTotalCount = themeCourseList.size();
                    courseNumTxt.setText("0/" + themeCourseTotalCount);

                    if (!ValidateUtils.isNullStr(themeCourseAdapter)) {
                        // A reload tells the existing adapter to highlight row 0; the first load
                        // instead creates the adapter and attaches it to the list.
                        themeCourseAdapter.notifyDataSetChanged(true, 0);
                    } else {
                        themeCourseAdapter = new ThemeCourseAdapter(getApplicationContext(), themeCourseList);
                        courseList.setAdapter(themeCourseAdapter);
                    }

                    // Moving focus to the course list runs the course case of onFocusChange, which
                    // replaces "0/total" with the selected row's counter.
                    courseList.requestFocus();

                }
            } else {
                util.showToast(mMain, "未获取到相关专题课程,请稍后再次尝试");
            }

        } else {
            util.showToast(mMain, "服务器异常,请稍后再次尝试");
        }

    }

    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {

        @Override
        public void onResponseSuccess(String data, int what) {
            // Routes each reply by the what code given when its request was sent; unknown codes
            // are ignored.
            switch (what) {
                case THEME_FAVOR_WHAT:// 收藏专题
                    favorParse(data);
                    break;
                case THEME_COURSE_LIST_WHAT:// 专题下课程列表
                    themeCourseParse(data);
                    break;
                case THEME_RELATIVE_WHAT:// 专题相关推荐
                    themeRelativeParse(data);
                    break;
                case THEME_INFO:// 专题信息
                    themeInfoParse(data);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResponseError(Object response, int what) {
            // Any failed request closes the progress dialog and shows the same network toast,
            // whichever request it was.
            util.closeProgressDialog(progressDialog);
            util.showToast(mMain, "网络在开小差,请检查网络");
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Keeps the related panel, both focus flags, both counters and both adapter highlights
        // consistent with the view whose focus changed.
        switch (v.getId()) {
            // When the favorite button gains focus, neither list counts as focused, so both
            // counters drop to "0/total" and both adapters draw no selection.
            case R.id.themeFavorId:
                if (hasFocus) {
                    relativeRl.setVisibility(View.GONE);
                    isThemeCourseFocus = false;
                    isThemeRelativeFocus = false;

                    relativeNumTxt.setText("0/" + themeRelativeTotalCount);
                    courseNumTxt.setText("0/" + themeCourseTotalCount);

                    if (!ValidateUtils.isNullStr(themeAdapter)) {
                        themeAdapter.notifyDataSetChanged(false, mThemeRelativePosition);
                    }
                    if (!ValidateUtils.isNullStr(themeCourseAdapter)) {
                        themeCourseAdapter.notifyDataSetChanged(false, mThemeCoursePosition);
                    }

                }
                break;
            case R.id.themeCourseListId:
                // This case runs on focus loss as well as gain. The counter is built from the
                // list's current selection, e.g. selection 4 of 10 shows "5/10", while no
                // selection (-1) shows "0/10".
                relativeRl.setVisibility(View.GONE);
                isThemeCourseFocus = true;
                isThemeRelativeFocus = false;

                // 课程焦点状态获取上一个选择的tab
                lastThemeCoursePosition = courseList.getSelectedItemPosition();
                courseNumTxt.setText((lastThemeCoursePosition + 1) + "/" + themeCourseTotalCount);
                // The adapter is redrawn here only when the stored position already matches;
                // otherwise only the stored position is updated.
                if (mThemeCoursePosition == lastThemeCoursePosition) {
                    themeCourseAdapter.notifyDataSetChanged(true, mThemeCoursePosition);
                }
                mThemeCoursePosition = lastThemeCoursePosition;

                if (!ValidateUtils.isNullStr(themeAdapter)) {
                    relativeNumTxt.setText("0/" + themeRelativeTotalCount);
                }
                break;

            // Focusing the related button reveals the related panel but leaves both lists
            // unfocused, so both counters show "0/total".
            case R.id.themeRelativeId:
                if (hasFocus) {
                    relativeRl.setVisibility(View.VISIBLE);
                    isThemeCourseFocus = false;
                    isThemeRelativeFocus = false;
                    relativeNumTxt.setText("0/" + themeRelativeTotalCount);
                    courseNumTxt.setText("0/" + themeCourseTotalCount);
                    if (!ValidateUtils.isNullStr(themeAdapter)) {
                        themeAdapter.notifyDataSetChanged(false, mThemeRelativePosition);
                    }
                    if (!ValidateUtils.isNullStr(themeCourseAdapter)) {
                        themeCourseAdapter.notifyDataSetChanged(false, mThemeCoursePosition);
                    }
                }
                break;

            case R.id.themeRelativeListId:// 相关专题焦点状态获取上一个选择的tab
                // Mirrors the course case for the related list: it shows the panel, marks only
                // this list as focused, and resets the course counter and course highlight.
                relativeRl.setVisibility(View.VISIBLE);
                isThemeCourseFocus = false;
                isThemeRelativeFocus = true;

                lastThemeRelativePosition = relativeList.getSelectedItemPosition();
                relativeNumTxt.setText((lastThemeRelativePosition + 1) + "/" + themeRelativeTotalCount);
                if (mThemeRelativePosition == lastThemeRelativePosition) {
                    themeAdapter.notifyDataSetChanged(true, mThemeRelativePosition);
                }
                mThemeRelativePosition = lastThemeRelativePosition;

                if (!ValidateUtils.isNullStr(themeCourseAdapter)) {
                    courseNumTxt.setText("0/" + themeCourseTotalCount);
                    themeCourseAdapter.notifyDataSetChanged(false, mThemeCoursePosition);
                }
                break;

            default:
                // Any other view id hides the related panel.
                relativeRl.setVisibility(View.GONE);
                break;
        }
    }
}
