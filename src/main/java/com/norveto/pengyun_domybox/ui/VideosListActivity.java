/*
 * Shows a course's courseware list on a remote-driven screen. It posts the course id, keeps the
 * returned items in videoBeans and shows them twelve at a time in videosListVideosGridView, while
 * videosListVideosNumGrid shows page-range labels such as "1-12", at most six at once. The
 * callback mResponseBack routes each reply by its request code to videoParse, coursewareUrlParse
 * or the token-refresh branch. The key, focus and selection listeners share timePage,
 * mTimePosition, vipPosition and the two direction flags to turn D-pad moves into page changes. A
 * click checks view_type and VIP status, fetches the play URLs and starts CoursePlayActivity for a
 * result, and onActivityResult then moves both grids to the position that playback returned.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewVideoBean;
import com.norveto.pengyun_domybox.bean.TokenBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.NewVideoAdapter;
import com.norveto.pengyun_domybox.utils.adapter.VideoTimeAdapter;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.BaseDialogManager;
import com.norveto.pengyun_domybox.utils.manager.RefreshTokenManager;
import com.norveto.pengyun_domybox.utils.manager.VipManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.norveto.pengyun_domybox.view.MyCourseGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件名：VideosListActivity
 * 类的介绍：分级课件列表
 *
 */
public class VideosListActivity extends BaseActivity {

    /**
     * Held so anonymous listeners and callbacks can pass the activity as a context without writing
     * VideosListActivity.this.
     */
    private VideosListActivity mMain = this;
    private final String TAG = VideosListActivity.class.getSimpleName();
    private TextView videosListNumTxt;
    private MyCourseGridView videosListVideosNumGrid;
    private MyCourseGridView videosListVideosGridView;

    /**
     * Course id read from the launching Intent in getIntentParams and sent both with the list request
     * and in the player Intent.
     */
    private String courseId;
    private String updateStatus = "-1";//课程更新状态,1:更新完成；2:持续完成
    /**
     * Item index that videoParse selects in the first loaded page once the list arrives; it
     * defaults to 0 when the Intent has no such extra.
     */
    private int curSelectPosition = 0;
    private String organId;
    private String theme_id;

    //课件列表
    private final int VIDEOS_WHAT = 6;
    private final int VIDEO_URL_WHAT = 7;
    /**
     * Full courseware list from the last list reply. It is null until videoParse runs and is
     * passed whole to the player as "vipBean".
     */
    private List<NewVideoBean> videoBeans = null;
    /**
     * Items of the page currently shown, at most PAGE_COUNT. getMvideoBeans clears and refills
     * this same list object rather than replacing it.
     */
    private List<NewVideoBean> mVideoBeans = new ArrayList<>();
    private NewVideoAdapter adapter = null;
    /**
     * Item chosen by the last click. myStartActivity and the token-refresh retry read its id, name
     * and learn status, so both rely on itemClick having set it first.
     */
    private NewVideoBean curVideoBean = null;

    /**
     * Set to true once a click finds util.getVip true, and forwarded to the player.
     */
    private boolean isLoginAndVip = false;

    //VIP管理类
    private VipManager vipManager = VipManager.getInstance();

    /**
     * Request code for CoursePlayActivity. onActivityResult shows the trial-ended dialog only for
     * this code combined with result 152.
     */
    private final int PLAY_REQUESTCODE = 153;

    /****** 课件列表相关变量 *****/
    //每页最多课件个数
    private final int PAGE_COUNT = 12;

    //分级每行
    private int NUM_COLUMNS = 6;
    //分级个数
    private int jiHeCnt = 0;
    //分页集合
    private List<String> timeList = new ArrayList<>();
    /**
     * Visible window of page labels, at most NUM_COLUMNS long, taken from timeList starting at
     * timePage * timeLimit. Like mVideoBeans, it is refilled in place.
     */
    private List<String> mTimeList = new ArrayList<>();

    private VideoTimeAdapter timeAdapter = null;

    /**
     * Item position last reported by onItemSelected in the courseware grid; the focus listener
     * compares it with the grid's current selection.
     */
    private int curGridPosition = 0;
    /**
     * Grid selection read when the courseware grid's focus changes, used only for that comparison.
     */
    private int lastGridPosition;

    //课件列表点击position
    private int mClickPosition = -1;

    //分级当前位置
    private int mPos = -1;
    //分级集合位置
    private int mTimePosition = 0;
    //时间集合当前页
    private int timePage = 0;

    //每次滑动的分级个数
    private final int timeLimit = 1;
    //当前页起始位置
    private int vipPosition = 0;

    //是否是最后一页
    private boolean isLast = false;
    //是否是第一页
    private boolean isFirst = true;
    //课件向上
    private boolean isCourseWare_UP = false;
    //课件分级向下
    private boolean isCourseWareNum_Down = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init so that findViewById can find the two grids and the
        // count text.
        setContentView(R.layout.activity_videos_list);

        //初始化
        init();
        //设置监听
        setListener();
        //设置内容
        setContent();
    }

    @Override
    protected void getIntentParams() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        // Extras are read as they are; a missing updateStatus becomes null, which
        // setVideosNumAndWatchNum treats like any other unknown status.
        updateStatus = intent.getStringExtra("updateStatus");
        organId = intent.getStringExtra("organId");
        theme_id = intent.getStringExtra("theme_id");
        curSelectPosition = intent.getIntExtra("curSelectPosition", 0);
    }

    @Override
    protected void init() {
        videosListNumTxt = (TextView) findViewById(R.id.videosListNumTxtId);
        videosListVideosNumGrid = (MyCourseGridView) findViewById(R.id.videosListVideosNumGridId);
        videosListVideosGridView = (MyCourseGridView) findViewById(R.id.videosListVideosGridViewId);
    }

    @Override
    protected void setListener() {
        // Both grids share the same listeners, which branch on the view id. Only the courseware
        // grid gets a click listener, so clicks on page labels do nothing.
        videosListVideosNumGrid.setOnFocusChangeListener(onFocusChangeListener);
        videosListVideosNumGrid.setOnItemSelectedListener(onItemSelectedListener);
        videosListVideosNumGrid.setOnKeyListener(onKeyListener);
        //课件列表
        videosListVideosGridView.setOnFocusChangeListener(onFocusChangeListener);
        videosListVideosGridView.setOnItemSelectedListener(onItemSelectedListener);
        videosListVideosGridView.setOnItemClickListener(onItemClickListener);
        videosListVideosGridView.setOnKeyListener(onKeyListener);

    }

    @Override
    protected void setContent() {
        //获取网络列表
        getNetVideos();
    }

    /****** 获取视频列表 *****/
    private void getNetVideos() {
        //课件列表
        Map<String, String> map = new HashMap<>();
        String uid = MyUserUtil.getInstance().getUid(mMain);
        map.put("uid", uid);
        map.put("course_id", courseId);
        String url = "https://api2.course-service.example/getCoursewareList";
        // The reply returns to mResponseBack with VIDEOS_WHAT and goes to videoParse.
        NetRequest.okhttpFormPost(mResponseBack, url, map, VIDEOS_WHAT, mMain);
    }


    /****** 课件播放地址 *****/
    private void coursewareUrlParse(String res) {
        // Empty replies, and codes other than "10000" and "10001", end in a toast. A "10000" reply
        // with an empty list also toasts, but a null data value does nothing. "10001" starts a
        // token refresh whose reply comes back under REFRESH_TOKEN_WHAT.
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNewList(res, NewVideoBean.class);
            Object code = map.get("code");
            // The code is compared as text through code + "", so this check matches whether the
            // parser produced a String or an Integer.
            if ("10000".equals(code + "")) {
                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    List<NewVideoBean> videoUrlbeans = (List<NewVideoBean>) data;
                    if (!ValidateUtils.isNullStr(videoUrlbeans) && videoUrlbeans.size() > 0) {
                        //页面跳转
                        myStartActivity(videoUrlbeans.get(0));
                    } else {
                        //提示框
                        util.showToast(mMain, "获取播放地址失败,请稍后尝试");
                    }
                }
            } else if ("10001".equals(code)) {
                //token超时,刷新token
                RefreshTokenManager.refreshToken(mMain, mResponseBack, REFRESH_TOKEN_WHAT);
            } else {
                util.showToast(mMain, "获取播放地址失败,请再次尝试");
            }
        } else {
            util.showToast(mMain, "获取播放地址失败,请再次尝试");
        }
    }

    /**
     * Combines the play URLs from the reply bean with the clicked item's metadata from
     * curVideoBean. The three URL getters go to videoUrl, videoSdUrl and videoLdUrl in that order.
     */
    private void myStartActivity(NewVideoBean videoBean) {
        Intent intent = new Intent();
        intent.setClass(mMain, CoursePlayActivity.class);
        intent.putExtra("videoUrl", videoBean.getFhd_url());
        intent.putExtra("videoSdUrl", videoBean.getHd_url());
        intent.putExtra("videoLdUrl", videoBean.getSd_url());
        intent.putExtra("videoId", curVideoBean.getId());//课件ID
        intent.putExtra("VIDEO_NAME", curVideoBean.getName());
        intent.putExtra("courseId", courseId);//课程ID
        intent.putExtra("isVipView", true);
        // Absolute index in videoBeans, found as page start plus clicked slot. For example,
        // vipPosition 24 and mClickPosition 3 give 27. onActivityResult compares the returned
        // "position" against this same sum.
        intent.putExtra("position", vipPosition + mClickPosition);//播放时的位置
        intent.putExtra("organId", organId);
        // The whole list is sent, not only the visible page. The cast selects the Serializable
        // overload of putExtra, so the runtime list must be serializable.
        intent.putExtra("vipBean", (Serializable) videoBeans);
        intent.putExtra("isLoginAndVip", isLoginAndVip);
        intent.putExtra("coursewarePlayStatus", curVideoBean.getLearn_status());
        intent.putExtra("theme_id", theme_id);
        intent.putExtra("activityName", CourseDetailActivity.class.getSimpleName());
        // Started for a result so onActivityResult can realign the grids with where playback
        // ended.
        startActivityForResult(intent, PLAY_REQUESTCODE);
    }

    /****** 集合 *****/
    private void videoParse(String res) {
        // Only data is read here; the reply code is not checked. When there are more than
        // PAGE_COUNT items, only the first page goes into mVideoBeans.
        if (!ValidateUtils.isNullStr(res)) {
            int size = 0;
            Map<String, Object> map = DataParse.getJsonNewList(res, NewVideoBean.class);
            Object data = map.get("data");
            if (!ValidateUtils.isNullStr(data)) {
                videoBeans = (List<NewVideoBean>) data;
                // A null list fails this test and goes to getMvideoBeans, which skips null and
                // leaves mVideoBeans empty.
                if (!ValidateUtils.isNullStr(videoBeans) && videoBeans.size() <= PAGE_COUNT) {
                    mVideoBeans.addAll(videoBeans);
                } else {
                    //获取的视频大于1页数据
                    getMvideoBeans(0);
                }
                // The adapter is built over mVideoBeans. Later page changes refill that list and
                // call notifyDataSetChanged instead of building a new adapter.
                adapter = new NewVideoAdapter(mMain, mVideoBeans, true);
                videosListVideosGridView.setAdapter(adapter);
                //设置当前选中item
                Log.e("焦点", "课件请求返回————————curSelectPosition————————" + curSelectPosition);
                videosListVideosGridView.setSelection(curSelectPosition);
                // Labels are built from videoBeans and then windowed, so this must run after
                // videoBeans is set. For example, 30 items give "1-12", "13-24" and "25-30", and
                // all three fit in mTimeList.
                setJiHeCnt();
                setMtimeList();
                timeAdapter = new VideoTimeAdapter(mMain, mTimeList);
                videosListVideosNumGrid.setAdapter(timeAdapter);
                //此种情况直接请求焦点给videosListVideosGridView
                videosListVideosGridView.requestFocus();
            }
            //视频个数
            if (!ValidateUtils.isNullStr(videoBeans))
                size = videoBeans.size();
            // The header shows the full list size, or 0 when data was missing.
            setVideosNumAndWatchNum(size);
        }
    }

    /**
     * 获取当前页集合
     *
     * @param index 当前页的起始位置
     */
    private void getMvideoBeans(int index) {
        // Copies videoBeans from index up to min(index + 12, size) into mVideoBeans. For example,
        // index 24 with 30 items copies items 24 to 29. The index must not exceed size, which
        // toPage ensures by checking page * PAGE_COUNT < size.
        if (videoBeans != null) {
            int size = videoBeans.size();
            int count = index + PAGE_COUNT;
            if (count > size)
                count = size;
            if (mVideoBeans != null)
                mVideoBeans.removeAll(mVideoBeans);
            mVideoBeans.addAll(videoBeans.subList(index, count));
        }
    }

    //设置分级个数
    private void setJiHeCnt() {
        // The page count is the ceiling of size / 12: 30 items give 2, plus 1 for the remainder of
        // 6, so 3. Each label runs from (i-1)*12+1 to min(i*12, size).
        if (videoBeans != null) {
            int size = videoBeans.size();
            if (size > PAGE_COUNT) {
                jiHeCnt = size / PAGE_COUNT;
                if (size % PAGE_COUNT > 0)
                    jiHeCnt++;
            } else if (size > 0 && size <= PAGE_COUNT) {
                jiHeCnt = 1;
            } else {
                // An empty list gets the single label "0-0" and no pages.
                jiHeCnt = 0;
                timeList.add("0-0");
            }
            for (int i = 1; i <= jiHeCnt; i++) {
                //集合名称计算
                int start = (i - 1) * PAGE_COUNT + 1;//起始
                int end = i * PAGE_COUNT;
                if (end > size)
                    end = size;
                String result;
                if (start == end) {
                    // A last page holding one item shows a single number; for example, 13 items
                    // give "1-12" and "13".
                    result = start + "";
                } else {
                    result = start + "-" + end;
                }
                // Labels are appended, so timeList grows with each call.
                timeList.add(result);
            }
        }
    }

    private void setMtimeList() {
        // Six or fewer labels are all shown; a longer list is cut to the first window of
        // NUM_COLUMNS labels.
        if (timeList != null && timeList.size() <= NUM_COLUMNS) {
            mTimeList.addAll(timeList);
        } else {
            getMTimeList(0);
        }
    }

    /**
     * Fills mTimeList with up to NUM_COLUMNS labels starting at index. For example, 8 labels and
     * index 2 give labels 2 to 7. The index must not exceed timeList.size().
     */
    private void getMTimeList(int index) {
        if (timeList != null) {
            int size = timeList.size();
            int count = index + NUM_COLUMNS;
            if (count > size)
                count = size;
            if (mTimeList != null)
                mTimeList.removeAll(mTimeList);
            mTimeList.addAll(timeList.subList(index, count));
        }
    }

    /**
     * 设置课件个数和所学个数
     *
     * @param videoNum 视频总数
     */
    private void setVideosNumAndWatchNum(int videoNum) {
        // Builds text such as "课件目录（30个，更新完成）" for status "1". Other statuses, including null,
        // close the bracket without a suffix. The trailing full-width spaces are part of the text.
        String content = "";
        if ("1".equals(updateStatus)) {
            content = "，更新完成）　　";
        } else if ("2".equals(updateStatus)) {
            content = "，持续完成）　　";
        } else {
            content = "）　　";
        }
        content = "课件目录（" + videoNum + "个" + content;
        videosListNumTxt.setText(content);
    }

    /**
     * Focus changes only redraw highlights through the adapters' notifyDataSetChanged overloads.
     * The boolean passed depends on which direction flag the key listener set before focus moved.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.videosListVideosNumGridId:
                    Log.e("焦点", "进入课件导航焦点事件--------isCourseWareNum_Down---" + isCourseWareNum_Down);
                    // After DOWN on the label grid, its selected label is redrawn with false. Any
                    // other focus change, whether gaining or losing, passes true.
                    if (isCourseWareNum_Down) {
                        if (!ValidateUtils.isNullStr(videosListVideosNumGrid)) {
                            mPos = videosListVideosNumGrid.getSelectedItemPosition();
                            if (!ValidateUtils.isNullStr(timeAdapter)) {
                                Log.e("焦点", "课件导航焦点事件选中--------mPos---" + mPos);
                                timeAdapter.notifyDataSetChanged(mPos, false);
                            }
                        }
                    } else {
                        mPos = videosListVideosNumGrid.getSelectedItemPosition();
                        if (!ValidateUtils.isNullStr(timeAdapter))
                            timeAdapter.notifyDataSetChanged(mPos, true);
                    }
                    break;
                case R.id.videosListVideosGridViewId:
                    Log.e("焦点", "进入课件焦点事件--------isCourseWare_UP---" + isCourseWare_UP);
                    // After UP from the top row of the courseware grid, the grid is redrawn at
                    // curGridPosition with false.
                    if (isCourseWare_UP) {
                        if (!ValidateUtils.isNullStr(adapter)) {
                            // The page start is the absolute page index times 12. For example, a
                            // window at timePage 2 with label slot 1 gives (1 + 2) * 12 = 36.
                            adapter.setCurPageIndex((mTimePosition + timePage * timeLimit) * PAGE_COUNT);
                            adapter.notifyDataSetChanged(adapter, curGridPosition, false);
                        }
                    } else {
                        lastGridPosition = videosListVideosGridView.getSelectedItemPosition();
                        Log.e("焦点", "获取课件选中lastGridPosition---" + lastGridPosition);
                        // Redraws with true only when the selection has not moved since the last
                        // onItemSelected.
                        if (curGridPosition == lastGridPosition) {
                            //进入课件
                            if (!ValidateUtils.isNullStr(adapter)) {
                                adapter.setCurPageIndex((mTimePosition + timePage * timeLimit) * PAGE_COUNT);
                                adapter.notifyDataSetChanged(adapter, curGridPosition, true);
                            }
                            curGridPosition = lastGridPosition;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The tapped slot is stored before itemClick, because myStartActivity and onActivityResult use
     * it as the offset within the page.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //点击课件
            mClickPosition = position;
            itemClick(position);
        }
    };

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selecting a label changes the shown page. Selecting a courseware item records it and
            // redraws it, passing false while the up flag is set and true otherwise.
            switch (parent.getId()) {
                case R.id.videosListVideosNumGridId:
                    Log.e("焦点", "课件导航进入onItemSelected");
                    // mTimePosition is the label's slot in the visible window, from 0 to
                    // NUM_COLUMNS - 1, not the absolute page.
                    mTimePosition = position;
                    getInfo(position);
                    if (isCourseWare_UP && !ValidateUtils.isNullStr(timeAdapter))
                        timeAdapter.notifyDataSetChanged(position, true);
                    break;
                case R.id.videosListVideosGridViewId:
                    Log.e("焦点", "课件进入onItemSelected");
                    curGridPosition = position;
                    if (!ValidateUtils.isNullStr(adapter)) {
                        Log.e("焦点", "课件进入onItemSelected——————————count——————————" + adapter.getCount());
                        adapter.setCurPageIndex((mTimePosition + timePage * timeLimit) * PAGE_COUNT);
                        if (isCourseWare_UP)
                            adapter.notifyDataSetChanged(adapter, position, false);
                        else
                            adapter.notifyDataSetChanged(adapter, position, true);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * 获取起始位置
     *
     * @param position 分级位置
     */
    private void getInfo(int position) {
        // Turns a window slot into an absolute page as timePage * timeLimit + position; for
        // example, timePage 2 and slot 3 give page 5. Slots with empty labels are ignored.
        if (timeAdapter != null) {
            String str = timeAdapter.getItem(position);
            if (!ValidateUtils.isNullStr(str))
                toPage(timePage * timeLimit + position);
        }
    }

    private void toPage(int page) {
        if (videoBeans != null) {
            int size = videoBeans.size();
            // Pages beyond the list are ignored; 30 items accept pages 0 to 2 only.
            if ((page * PAGE_COUNT) < size) {
                //当前页的起始位置
                vipPosition = page * PAGE_COUNT;
                getMvideoBeans(page * PAGE_COUNT);
                if (adapter != null) {
                    Log.e(TAG, "当前页的起始位置------" + (page * PAGE_COUNT) + "----isLast---" + isLast +
                            "=----isFirst====" + isFirst);
                    adapter.setCurPageIndex((page * PAGE_COUNT));
                    adapter.notifyDataSetChanged();
                    // The grid jumps to its first item only when neither isLast nor isFirst is
                    // set. isFirst is cleared after the first call, so that call leaves the
                    // selection made in videoParse.
                    if (!isLast && !isFirst)
                        videosListVideosGridView.setSelection(0);
                    isFirst = false;
                }
            }
        }
    }

    /**
     * Shifts the label window back by timeLimit and loads the page in the window's first slot. At
     * timePage 0 it only shows a toast.
     */
    private void toTimeBeforePage() {
        if (timePage == 0) {
            util.showToast(mMain, "已是第一页");
        } else {
            timePage--;
            getMTimeList(timePage * timeLimit);
            if (timeAdapter != null) {
                timeAdapter.notifyDataSetChanged();
            }
            getInfo(0);
        }
    }

    /**
     * Moves the window forward only if its last slot still holds a label. With 8 labels, timePage
     * 2 checks 2 + 5 = 7 < 8 and passes, while timePage 3 checks 8 < 8, fails and is undone. On
     * success the page in slot 5 is loaded.
     */
    private void toTimeNextPage() {
        if (timeList != null) {
            int size = timeList.size();
            timePage++;
            if ((timePage * timeLimit + NUM_COLUMNS - 1) < size) {
                getMTimeList(timePage * timeLimit);
                if (timeAdapter != null) {
                    timeAdapter.notifyDataSetChanged();
                }
                getInfo(5);
            } else {
                timePage--;
                // The end-of-list toast is suppressed while isLast is set.
                if (!isLast)
                    util.showToast(mMain, "已是最后一页");
            }
        }
    }

    /**
     * activity界面跳转时页面移动
     *
     * @param page 分页值
     */
    private void OnActivityToTimeNextPage(int page) {
        // Moves the window forward by page labels and loads the page in the last slot. The step
        // comes from onActivityResult, and timeAdapter is not notified here.
        if (timeList != null) {
            timePage += page;
            getMTimeList(timePage * timeLimit);
            getInfo(5);
        }
    }

    /**
     * Moves the window back by move labels and loads the page in slot 0. getMTimeList receives
     * timePage directly, which equals timePage * timeLimit while timeLimit is 1.
     */
    private void onActivityToTimeBeforePage(int move) {
        if (timeList != null) {
            timePage -= move;
            getMTimeList(timePage);
            getInfo(0);
        }
    }

    /**
     * Handles only the first ACTION_DOWN of each press. Returning true consumes the key so the
     * grid does not move by itself; returning false lets normal navigation happen.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                switch (v.getId()) {
                    case R.id.videosListVideosNumGridId:  //课件导航
                        // DOWN records the direction for the focus listener and clears the up
                        // flag.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            isCourseWareNum_Down = true;
                            isCourseWare_UP = false;
                        } else {
                            isCourseWareNum_Down = false;
                        }

                        int selectedPosition = videosListVideosNumGrid.getSelectedItemPosition();
                        if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                            // RIGHT inside the window checks the next slot's label; an empty label
                            // means no more pages, so the key is consumed with a toast. RIGHT on
                            // the last slot scrolls the window instead.
                            if (selectedPosition < (NUM_COLUMNS - 1)) {
                                String str = timeAdapter.getItem(selectedPosition + 1);
                                if (ValidateUtils.isNullStr(str)) {
                                    util.showToast(mMain, "已是最后一页");
                                    return true;
                                }
                            } else if (selectedPosition == (NUM_COLUMNS - 1)) {
                                toTimeNextPage();
                                return true;
                            }
                        } else {
                            // LEFT on the first slot scrolls the window back.
                            if (selectedPosition == 0 && KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                                toTimeBeforePage();
                                return true;
                            }
                        }
                        break;
                    case R.id.videosListVideosGridViewId:  //课件列表
                        int selectedP = videosListVideosGridView.getSelectedItemPosition();
                        // Slots 0 and 1 act as the top row; UP there marks the move toward the
                        // labels.
                        if ((selectedP == 0 || selectedP == 1) && KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                            isCourseWare_UP = true;
                            isCourseWareNum_Down = false;
                        } else {
                            isCourseWare_UP = false;
                        }


                        // The absolute index of the selected item is the page start plus
                        // selectedP. RIGHT on the very last item of the list is consumed.
                        if (!ValidateUtils.isNullStr(videoBeans)) {
                            if ((((mTimePosition + timePage * timeLimit) * PAGE_COUNT + selectedP) ==
                                    (videoBeans.size() - 1)) && KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                                util.showToast(mMain, "已是最后一页");
                                return true;
                            }
                        }

                        // Odd slots are treated as the right column. RIGHT there selects the next
                        // label, or scrolls the window from the last slot, instead of leaving the
                        // grid.
                        if ((selectedP % 2) == 1 && KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {//右
                            if (mTimePosition < (NUM_COLUMNS - 1)) {  //分级
                                if (mTimePosition == timeList.size() - 1) {
                                    util.showToast(mMain, "已是最后一页");
                                    return true;
                                }
                                videosListVideosNumGrid.setSelection(mTimePosition + 1);
                                if (!ValidateUtils.isNullStr(timeAdapter))
                                    timeAdapter.notifyDataSetChanged(mTimePosition + 1, false);
                                return true;
                            } else {
                                if (!ValidateUtils.isNullStr(timeList)) {
                                    // Scrolling is allowed only if the next window's last slot
                                    // exists, the same test that toTimeNextPage applies.
                                    if ((timePage + 1) * timeLimit + NUM_COLUMNS - 1 >= timeList.size()) {
                                        util.showToast(mMain, "已是最后一页");
                                    } else {
                                        toTimeNextPage();
                                    }
                                }
                                return true;
                            }
                        } else if ((selectedP % 2) == 0 && KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {//左
                            if (mTimePosition > 0) {
                                videosListVideosNumGrid.setSelection(mTimePosition - 1);
                                if (!ValidateUtils.isNullStr(timeAdapter))
                                    timeAdapter.notifyDataSetChanged(mTimePosition - 1, false);
                                return true;
                            } else if (timePage == 0) {
                                util.showToast(mMain, "已是第一页");
                                return true;
                            } else {
                                toTimeBeforePage();
                                // After scrolling back, the first slot is selected and
                                // highlighted, matching the page that toTimeBeforePage loaded
                                // through getInfo(0).
                                videosListVideosNumGrid.setSelection(0);
                                if (!ValidateUtils.isNullStr(timeAdapter))
                                    timeAdapter.notifyDataSetChanged(0, false);
                                return true;
                            }
                        }
                        break;
                }
            }
            return false;
        }
    };

    //点击课件跳转
    private void itemClick(int position) {
        // Without a network only a toast is shown. Items with view_type 1 play for anyone, while
        // other types need util.getVip; both paths fetch the URL through getPlayUrl.
        if (!util.checkNet(mMain)) {
            util.showToast(mMain, "网络在开小差,请检查网络");
        } else {
            if (adapter != null)
                curVideoBean = adapter.getItem(position);
            if (!ValidateUtils.isNullStr(curVideoBean)) {
                int type = curVideoBean.getView_type();//0 试播，1免费
                boolean boo = util.getVip(mMain);
                if (1 == type) {
                    if (boo)
                        isLoginAndVip = true;
                    //免费
                    getPlayUrl(curVideoBean.getId());
                } else {  //试播：需VIP
                    if (boo) {
                        isLoginAndVip = true;
                        getPlayUrl(curVideoBean.getId());
                    } else {
                        //提示信息
                        mVipLoginOrBuy("您还未激活VIP");
                    }
                }
            }
        }
    }

    //获取视频Url
    private void getPlayUrl(String courseware_id) {
        // Sends the access token, uid, courseware id and platform_type "1". The reply returns
        // under VIDEO_URL_WHAT to coursewareUrlParse, and the token-refresh branch calls this
        // again with the new token.
        Map<String, String> map = new HashMap<>();
        String access_token = MyUserUtil.getInstance().getAccessToken(mMain);
        map.put("access_token", access_token);
        String uid = MyUserUtil.getInstance().getUid(mMain);
        map.put("uid", uid);
        map.put("courseware_id", courseware_id);
        map.put("platform_type", "1");
        String url = "https://api2.course-service.example/getCoursewareInfo";
        NetRequest.okhttpFormPost(mResponseBack, url, map, VIDEO_URL_WHAT, mMain);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK finishes with its own transition, and the event still goes to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                finish();
                overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 152 from the player started with PLAY_REQUESTCODE shows the VIP dialog with the
        // trial-ended message.
        if (requestCode == PLAY_REQUESTCODE && resultCode == 152) {
            mVipLoginOrBuy("试播结束,购买VIP后可继续观看");
        }
        // For results 152 and 153 that carry data, both grids move to the returned "position" when
        // it differs from the launched vipPosition + mClickPosition.
        if ((resultCode == 152 || resultCode == 153) && !ValidateUtils.isNullStr(data)) {
            int playPosition = data.getIntExtra("position", 0);
            Log.e("定位", "playPosition_____" + playPosition);
            Log.e("定位", "vipPosition————————" + vipPosition + "------mClickPosition----" + mClickPosition);
            if (playPosition != (vipPosition + mClickPosition)) {
                if (playPosition > (vipPosition + mClickPosition)) {
                    // Forward case, for example launched at 3 (vipPosition 0, slot 3) and returned
                    // 40. Here num is 3, curPage 0 and jumpPage 3; since 0 + 3 ≤ 5, label slot 3
                    // and item 40 % 12 = 4 are selected.
                    int num = playPosition / PAGE_COUNT;
                    Log.e("定位", "num_____" + num);
                    int curPage = vipPosition / PAGE_COUNT;
                    Log.e("定位", "curPage_____" + curPage);
                    int curTimePosition = mTimePosition;
                    Log.e("定位", "curTimePosition_____" + curTimePosition);
                    int jumpPage = num - curPage;
                    Log.e("定位", "jumpPage_____" + jumpPage);
                    // Past the window, for example returned 90: num is 7, which from slot 0 needs
                    // slot 7. isLast is set and the window advances from timePage 0 to 7 - 5 = 2,
                    // putting page 7 in slot 5. Within the window isLast is cleared and isFirst
                    // keeps the item selected below.
                    if ((curTimePosition + jumpPage) > 5) {
                        isLast = true;
                        int from = num - 5 - timePage;
                        OnActivityToTimeNextPage(from);
                    } else {
                        isLast = false;
                        isFirst = true;
                    }

                    if (isLast) {
                        //分级定位
                        videosListVideosNumGrid.setSelection(5);
                    } else {
                        videosListVideosNumGrid.setSelection(curTimePosition + jumpPage);
                    }
                    if (!ValidateUtils.isNullStr(timeAdapter))
                        timeAdapter.notifyDataSetChanged(isLast ? 5 : curTimePosition + jumpPage, false);
                    //课件定位
                    int weizhi = playPosition % PAGE_COUNT;
                    videosListVideosGridView.setSelection(weizhi);
                } else {
                    // Backward case, for example page 5 shown in slot 1 (timePage 4, vipPosition
                    // 60) and returned 14. Here num is 1 and jumpPage 4; since 1 - 4 < 0, the
                    // window moves back by 3 to timePage 1 and slot 0 shows page 1, with item 14 %
                    // 12 = 2.
                    int num = playPosition / PAGE_COUNT;
                    int curPage = vipPosition / PAGE_COUNT;
                    int curTimePosition = mTimePosition;
                    int jumpPage = curPage - num;
                    boolean isZero = false;
                    if (curTimePosition - jumpPage < 0) {
                        isZero = true;
                        int move = jumpPage - curTimePosition;
                        onActivityToTimeBeforePage(move);
                    }
                    if (isZero) {
                        isLast = false;
                        isFirst = false;
                        //分级定位
                        videosListVideosNumGrid.setSelection(0);
                    } else {
                        // Within the window, the label slot simply moves back by jumpPage.
                        isFirst = true;
                        videosListVideosNumGrid.setSelection(curTimePosition - jumpPage);
                    }
                    if (!ValidateUtils.isNullStr(timeAdapter))
                        timeAdapter.notifyDataSetChanged(curTimePosition - jumpPage, false);
                    int weizhi = playPosition % PAGE_COUNT;
                    videosListVideosGridView.setSelection(weizhi);
                }
            }
        }
    }

    /**********登录 购买对话框***********/
    private BaseDialogManager dialogManager = new BaseDialogManager();
    /**
     * All dialogs share this listener: OK opens the VIP purchase flow through VipManager, and
     * cancel closes the dialog.
     */
    private BaseDialogManager.DialogClickListener dialogClickListener =
            new BaseDialogManager.DialogClickListener() {

                @Override
                public void onOkClick(View v) {
                    //购买
                    vipManager.buyVip(VideosListActivity.this.mMain);
                }

                @Override
                public void onCancleClick(View v) {
                    if (!ValidateUtils.isNullStr(dialogManager))
                        dialogManager.closeBaseDialog();
                }
            };


    /**
     * Shows the activation prompt with the given message. It is used when a non-free item is
     * clicked without VIP and when playback ends with result 152.
     */
    private void mVipLoginOrBuy(String buyMsg) {
        dialogManager.baseDialog(mMain, dialogClickListener, "提示",
                buyMsg, "激　活", "取　消", true);
    }

    private CustomProgressDialog progressDialog;
    /**
     * Request code handed to RefreshTokenManager so that its reply lands in the matching branch of
     * mResponseBack.
     */
    private final int REFRESH_TOKEN_WHAT = 9;
    //网络请求回调
    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String response, int what) {
            // The progress dialog is closed only while the activity is not finishing.
            if (!ValidateUtils.isNullStr(mMain) && !mMain.isFinishing()) {
                progressDialog = util.closeProgressDialog(progressDialog);
            }
            switch (what) {
                case VIDEOS_WHAT:  //获取课件列表
                    videoParse(response);
                    break;
                case VIDEO_URL_WHAT:  //获取课件播放地址
                    coursewareUrlParse(response);
                    break;
                case REFRESH_TOKEN_WHAT: //刷新token返回
                    String titleHint = getString(R.string.titleHint);
                    String loginExpired = getString(com.norveto.pengyun_domybox.R.string.loginExpired);
                    String loginInvalid = getString(com.norveto.pengyun_domybox.R.string.loginInvalid);
                    String cancelTxt = getString(com.norveto.pengyun_domybox.R.string.button_cancel);
                    String okTxt = getString(com.norveto.pengyun_domybox.R.string.loginAgain);
                    if (!ValidateUtils.isNullStr(response)) {
                        Map<String, Object> map = DataParse.getJsonNoList(response, TokenBean.class);
                        Object code = map.get("code");
                        // "2002" stores the new tokens in SharedData and retries getPlayUrl for
                        // curVideoBean. "5002" and "5003" show the login-expired or login-invalid
                        // dialog, while other codes and empty replies do nothing.
                        if ("2002".equals(code)) {
                            //成功,将返回的token值存入本地
                            Object data = map.get("data");
                            if (!ValidateUtils.isNullStr(data)) {
                                TokenBean bean = (TokenBean) data;
                                if (!ValidateUtils.isNullStr(bean)) {
                                    SharedData.addString(mMain, "accessToken", bean.getAccess_token());
                                    SharedData.addString(mMain, "refreshToken", bean.getRefresh_token());
                                    //再次获取视频播放地址
                                    getPlayUrl(curVideoBean.getId());
                                }
                            }
                        } else if ("5002".equals(code)) {
                            dialogManager.baseDialog(mMain, dialogClickListener,
                                    titleHint, loginExpired, okTxt, cancelTxt, true);
                        } else if ("5003".equals(code)) {
                            dialogManager.baseDialog(mMain, dialogClickListener,
                                    titleHint, loginInvalid, okTxt, cancelTxt, true);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onResponseError(Object object, int what) {
            if (!ValidateUtils.isNullStr(mMain) && !mMain.isFinishing()) {
                progressDialog = util.closeProgressDialog(progressDialog);
            }
        }
    };
}
