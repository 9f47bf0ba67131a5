/*
 * Shows the user's watch history as a grid of six items, treated as two rows of three, paged with
 * the D-pad; the user can open an entry for playback or delete one entry or all of them. Each
 * onStart posts a delayed message whose handler resets paging and requests the first batch of up
 * to 36 entries. Every response comes back through one NetRequest.ResponseBack that dispatches on
 * a request code, and setGridData cuts the current six-item window out of allBeanList. Pressing
 * down on the second row advances a page and requests the next batch only when the loaded entries
 * run out; pressing up on the first row goes back a page or closes the screen. Playback is a chain
 * of requests: the course list, then the play address, then on code 10001 a token refresh that
 * retries the address. All of them fill the one shared intent field before CoursePlayActivity is
 * started.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewMyStudyBean;
import com.norveto.pengyun_domybox.bean.NewVideoBean;
import com.norveto.pengyun_domybox.bean.TokenBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.RecentStudyAdapter;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.BaseDialogManager;
import com.norveto.pengyun_domybox.utils.manager.RefreshTokenManager;
import com.norveto.pengyun_domybox.utils.manager.VipManager;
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

/**
 * @Description: 最近学习
 */
public class RecentPlayActivity extends BaseActivity {

    /**
     * Bottom and top hint views. setGridData and reLoad switch their visibility, and
     * courseListTopBeforeTxt shows either the previous-page text or the home text depending on
     * curPageActive.
     */
    public TextView courseListBottomFirstTxt, courseListBottomNextTxt, courseListBottomPage, courseListBottomTxt, courseListTopBeforeTxt;
    private Intent intent;
    private MyCourseGridView grid = null;
    /**
     * Position of the selected item within the grid's current page, 0 to 5, or -1 when nothing has
     * been selected since the last reload. The key listener uses it to tell the first row (0 to 2)
     * from the second (3 to 5), and getSelectedItemId uses it to find the entry to delete.
     */
    public int mUpGridPosition = -1;
    private RecentStudyAdapter gridAdapter = null;
    private TextView titleType;
    //当页数
    private int index = 0;
    //每页条数
    private int limit = 36;
    //页数(下一页)
    private int page = 1;
    //总条数
    public int total_count = -1;

    //点击上一页或下一页时
    public int curPageActive = 0; //当前活动页
    /**
     * pageSize items form one grid page, while each watch-history request asks for limit (36)
     * items, so one batch fills six pages. total_count stays -1 until the first successful
     * response and decides when the next-page hint is hidden.
     */
    private int pageSize = 6; //每页显示个数

    /**
     * Bounds of the current page inside allBeanList, recomputed by setGridData; the down-key
     * handler also overwrites fromIndex to test whether the next page is already loaded.
     */
    private int fromIndex = 0;
    private int toIndex = 0;
    /**
     * allBeanList holds every entry fetched since the last reload, in response order. curBeanList
     * is a List.subList view of it for the page on screen, not a separate list, so setGridData
     * reassigns it rather than editing it.
     */
    private List<NewMyStudyBean> allBeanList = new ArrayList<>();
    private List<NewMyStudyBean> curBeanList = new ArrayList<>();
    /**
     * Reused across loads: showProgressDialog receives it and returns it, and each parse or error
     * path closes it.
     */
    private CustomProgressDialog progressDialog;

    private MyUtils util = MyUtils.getInstance();
    private RecentPlayActivity mContext = this;
    /**
     * isFirstLoading lets the first item selection pass without the adapter highlight call.
     * isReLoad marks that a reload has happened, until the no-more-courses message refreshes the
     * adapter once.
     */
    public boolean isFirstLoading = true;
    private boolean isReLoad = false;

    /**
     * These codes serve both as Handler message codes and as NetRequest request codes, and
     * VIDEO_URL_WHAT means different things in each: in mHandler it shows the no-more-courses
     * toast, while in mResponseBack it carries the play-address response.
     */
    private final int RECENT_PLAY_COURSE_WHAT = 1;
    private final int DELETE_WATCH_HISTORY_WHAT = 2;
    private final int CLEAR_WATCH_HISTORY_WHAT = 3;
    private final int VIDEO_LIST_WHAT = 4;
    private final int VIDEO_URL_WHAT = 5;
    private final int GRID_UP_DOWN_WHAT = 9;
    //进入上下选择点
    private int pageTurnColumn = -1;//-1:初始化值，0/1/2：上下翻页时在当前行中的位置

    /**
     * Request code for the token refresh that starts when the play-address request answers 10001;
     * a successful refresh retries getPlayUrl with the stored videoId.
     */
    private final int REFRESH_TOKEN_WHAT = 7;//刷新access_token

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_recent);
        // init must run before setListener and setContent, since both use the views it looks up.
        init();
        setListener();
        setContent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is reloaded on every start, returns from the player included, after an 800 ms
        // delay; by then setContent has attached the empty adapter.
        mHandler.sendEmptyMessageDelayed(RECENT_PLAY_COURSE_WHAT, 800);
    }

    @Override
    protected void getIntentParams() {
    }

    @Override
    protected void init() {
        titleType = (TextView) findViewById(R.id.includeTitleId);
        grid = (MyCourseGridView) findViewById(R.id.grid_super_teacher_en);
        courseListBottomTxt = (TextView) findViewById(R.id.courseListBottomTxtId);
        courseListBottomFirstTxt = (TextView) findViewById(R.id.courseListBottomFirstTxtId);
        courseListBottomPage = (TextView) findViewById(R.id.courseListBottomPageId);
        courseListTopBeforeTxt = (TextView) findViewById(R.id.courseListTopBeforeTxtId);
        courseListBottomNextTxt = (TextView) findViewById(R.id.courseListBottomNextTxtId);
    }

    @Override
    protected void setListener() {
        grid.setOnItemClickListener(itemClickListener);
        grid.setOnItemSelectedListener(itemSelectedListener);
        grid.setOnFocusChangeListener(focusChangeListener);
        grid.setOnKeyListener(keyListener);

        // Kept in a field for the confirmation dialog opened by the menu key. The dialog is closed
        // before the request starts, and the inherited deleteAction chooses a single delete when
        // it is 1 and clear-all for any other value.
        confirmDialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.confirmDeleteBtnId:
                        closeConfirmDialog();
                        if (deleteAction == 1) {
                            deleteSelectedItem();
                        } else {
                            deleteAll();
                        }
                        break;
                    case R.id.cancelDeleteBtnId:
                        closeConfirmDialog();
                        break;
                }
            }
        };
    }

    @Override
    protected void setContent() {
        titleType.setText(getString(R.string.recent_play_title));
        courseListTopBeforeTxt.setVisibility(View.VISIBLE);
        courseListTopBeforeTxt.setText(getString(R.string.homeRecommend));
        // The adapter starts empty; rows arrive only through setGridData after the first response.
        gridAdapter = new RecentStudyAdapter(mContext);
        grid.setAdapter(gridAdapter);
    }

    /**
     * 重新加载数据：初始化
     */
    private void reLoad() {

        // Hides the paging hints until setGridData shows them for new data. It then resets every
        // paging counter, so the request asks for batch 0 and the parse step replaces the list
        // rather than appending to it.
        courseListBottomPage.setVisibility(View.INVISIBLE);
        courseListTopBeforeTxt.setVisibility(View.VISIBLE);
        courseListTopBeforeTxt.setText(getString(R.string.homeRecommend));
        courseListBottomNextTxt.setVisibility(View.INVISIBLE);
        courseListBottomTxt.setVisibility(View.INVISIBLE);
        courseListBottomFirstTxt.setVisibility(View.INVISIBLE);

        isReLoad = true;
        //刷新adapter
        util.closeProgressDialog(progressDialog);
        if (!ValidateUtils.isNullStr(gridAdapter)) {
            gridAdapter.removeAll();
        }
        allBeanList.clear();
        mUpGridPosition = -1;
        curPageActive = 0;
        index = 0;
        page = 1;
        total_count = -1;
        updateGridViewData();
    }

    /**
     * Besides reloading, this handler shows the no-more-courses toast for VIDEO_URL_WHAT. For
     * GRID_UP_DOWN_WHAT it restores the column that was selected before a page turn.
     */
    public Handler mHandler = new Handler() {
        // The delayed message sent from onStart is RECENT_PLAY_COURSE_WHAT, so every return to the
        // screen clears all paging state and fetches the first batch of the watch history again.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECENT_PLAY_COURSE_WHAT:
                    reLoad();
                    break;
                case VIDEO_URL_WHAT:
                    // Only the first no-more-courses message after a reload refreshes the adapter;
                    // later ones just show the toast.
                    if (isReLoad) {
                        isReLoad = false;
                        if (gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                    if (mContext!=null) {
                        util.showToast(mContext, "暂无更多课程");
                    }
                    break;
                case GRID_UP_DOWN_WHAT:
                    if (!ValidateUtils.isNullStr(curBeanList) && grid != null) {
                        int size = curBeanList.size();
                        Log.i("GGG", "进入上下选择Handler---size-----" + size + "------pageTurnColumn------" + pageTurnColumn);
                        // Picks the same column on the new page's first row, limited to the items
                        // present. With 2 items, column 1 or 2 becomes 1; with 1 item only column
                        // 0 is handled, so columns 1 and 2 keep the default selection. Focus is
                        // requested in every case.
                        if (size >= 3) {
                            grid.setSelection(pageTurnColumn);
                        } else if (size == 2 && (pageTurnColumn == 2 || pageTurnColumn == 1)) {
                            grid.setSelection(1);
                        } else if ((size == 2 || size == 1) && pageTurnColumn == 0) {
                            grid.setSelection(0);
                        }
                        grid.requestFocus();
                    }
                    // Reset so that later setGridData calls not caused by a page turn do not post
                    // this message.
                    pageTurnColumn = -1;
                    break;
            }
        }
    };

    /**
     * Every request of this screen reports here, dispatched by the request code it was sent with.
     */
    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String jsonString, int what) {
            switch (what) {
                case RECENT_PLAY_COURSE_WHAT:
                    recentPlayCourseParse(jsonString);
                    break;
                case DELETE_WATCH_HISTORY_WHAT:
                    // A successful single delete reloads the history from its first batch instead
                    // of removing the item locally.
                    reLoad();
                    break;
                case CLEAR_WATCH_HISTORY_WHAT:
                    clearWatchHistoryParse(jsonString);
                    break;
                case VIDEO_LIST_WHAT:
                    coursewareListParse(jsonString);
                    break;
                case VIDEO_URL_WHAT:
                    coursewareUrlParse(jsonString);
                    break;
                case REFRESH_TOKEN_WHAT:
                    String titleHint = getString(R.string.titleHint);
                    String loginExpired = getString(R.string.loginExpired);
                    String loginInvalid = getString(R.string.loginInvalid);
                    String cancelTxt = getString(R.string.button_cancel);
                    String okTxt = getString(R.string.loginAgain);

                    // Token refresh result: 2002 stores the new tokens and repeats the
                    // play-address request for videoId. 5002 and 5003 open the login dialog, whose
                    // OK runs the VIP purchase flow. Any other code, or an empty body, does
                    // nothing.
                    if (!ValidateUtils.isNullStr(jsonString)) {
                        Map<String, Object> map = DataParse.getJsonNoList(jsonString, TokenBean.class);
                        Object code = map.get("code");
                        if ("2002".equals(code)) {
                            Object data = map.get("data");
                            if (!ValidateUtils.isNullStr(data)) {
                                TokenBean bean = (TokenBean) data;
                                if (!ValidateUtils.isNullStr(bean)) {
                                    //更新令牌
                                    SharedData.addString(mContext, "accessToken", bean.getAccess_token());
                                    SharedData.addString(mContext, "refreshToken", bean.getRefresh_token());
                                    getPlayUrl(videoId);
                                }
                            }
                        } else if ("5002".equals(code)) {
                            dialogManager.baseDialog(mContext, dialogClickListener, titleHint, loginExpired, okTxt, cancelTxt, true);
                        } else if ("5003".equals(code)) {
                            dialogManager.baseDialog(mContext, dialogClickListener, titleHint, loginInvalid, okTxt, cancelTxt, true);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onResponseError(Object object, int what) {
            // Any failed request closes the progress dialog, but only a failed list request undoes
            // the step to the next batch.
            util.closeProgressDialog(progressDialog);
            if (what == RECENT_PLAY_COURSE_WHAT) {
                rollBackBatch();
            }
        }
    };

    /**
     * 解析最近学习列表
     */
    private void recentPlayCourseParse(String str) {
        // On code 10000, total_count is taken from the response even when data is absent; in that
        // case the grid is left as it is.
        util.closeProgressDialog(progressDialog);
        if (!ValidateUtils.isNullStr(str)) {
            Map<String, Object> map = DataParse.getJsonNewList(str, NewMyStudyBean.class);
            String code = (String) map.get("code");
            if ("10000".equals(code)) {
                // The cast unboxes the map value, so the parser must store total_count as an
                // Integer.
                total_count = (int) map.get("total_count");
                if (!ValidateUtils.isNullStr(map.get("data"))) {
                    List<NewMyStudyBean> beanList = (List<NewMyStudyBean>) map.get("data");
                    if (gridAdapter != null && beanList != null && beanList.size() > 0) {
                        // The first batch (index 0) replaces the whole list; a later batch is
                        // appended after the ones held, and the page window is cut from it
                        // again.
                        if (index == 0) {
                            allBeanList.removeAll(allBeanList);
                        }
                        allBeanList.addAll(beanList);
                        notifyDownLoadGrid();
                    } else {
                        // An empty batch is treated as the end of the history: the step to it is
                        // undone, so the previous page stays current.
                        rollBackBatch();
                        util.showToast(mContext, getString(R.string.recent_play_no_more_courses));
                    }
                }
            } else {
                // A non-10000 code and an empty body both undo the batch step and refresh the
                // adapter with what it already holds; they differ only in the toast text.
                rollBackBatch();
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
                util.showToast(mContext, getString(R.string.recent_play_no_more_courses));
            }
        } else {
            rollBackBatch();
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
            util.showToast(mContext, "请求失败");
        }
    }

    /**
     * Takes back the down key's step to the next batch (index above 0) when that batch does not
     * arrive, so the page shown and a later down key ask for the same batch again.
     */
    private void rollBackBatch() {
        // Batch 0 is never rolled back, since reLoad has already set index, curPageActive and page
        // to their starting values.
        if (index > 0) {
            index--;
            curPageActive--;
            page--;
        }
    }

    /**
     * Requests batch number index, of up to limit entries, for the current user; the answer
     * arrives in mResponseBack under RECENT_PLAY_COURSE_WHAT.
     */
    private void updateGridViewData() {
        progressDialog = util.showProgressDialog(progressDialog, getString(R.string.loading), mContext);
        String userId = MyUserUtil.getInstance().getUid(mContext);
        RequestData.getWatchHistory(userId, index, limit, mContext, mResponseBack, RECENT_PLAY_COURSE_WHAT);
    }

    //-----------------------------------------点击Grid item----------------------------------------------------
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.grid_super_teacher_en:
                    checkPlayable(gridAdapter, position);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Entries with view_type 1 play for everyone. Any other entry needs util.getVip to be true;
     * otherwise the VIP purchase flow starts and playback does not.
     */
    private void checkPlayable(RecentStudyAdapter adapter, int position) {
        NewMyStudyBean bean = adapter.getItem(position);
        String view_type = bean.getView_type();
        if ("1".equals(view_type)) {
            preparePlay(bean);
        } else {
            //判断是否是vip
            if (!util.getVip(mContext)) {
                VipManager vipManager = VipManager.getInstance();
                vipManager.buyVip(mContext);
                util.showToast(mContext, "您还未开通VIP");
            } else {
                preparePlay(bean);
            }
        }
    }

    private void preparePlay(NewMyStudyBean bean) {
        if (!ValidateUtils.isNullStr(bean)) {
            String courseId = bean.getId();
            String categoryName = bean.getCategory_name();
            int type = bean.getType();
            String videoId = bean.getCourseware_id();
            String videoName = bean.getCourseware_name();
            int point = bean.getCourseware_time_point();
            int learnStatus = bean.getLearn_status();

            setPlayParam(courseId, videoId, videoName, type, categoryName, point, learnStatus);
        }

    }

    /**
     * Builds the player intent but does not start it. intent and videoId are shared fields that
     * coursewareListParse and myStartActivity fill in later, so a second click before the chain
     * ends replaces both, and later responses go to the newer intent. isTheme is false only for
     * type 1.
     */
    private void setPlayParam(String courseId, String videoId, String videoName,
                              int type, String categoryName, int point, int learnStatus) {
        intent = new Intent();
        intent.setClass(mContext, CoursePlayActivity.class);

        intent.putExtra("courseId", courseId);
        if (type == 1) {
            intent.putExtra("isTheme", false);
        } else {
            intent.putExtra("isTheme", true);
        }
        intent.putExtra("videoId", videoId);
        intent.putExtra("VIDEO_NAME", videoName);
        intent.putExtra("courseId", courseId);
        //观看进度
        intent.putExtra("timePoint", point);
        //当前视频status状态
        intent.putExtra("coursewarePlayStatus", learnStatus);
        this.videoId = videoId;
        getNetVideos(courseId);
    }

    //------------------------------------------获取视频列表------------------------------------------------------
    private void getNetVideos(String courseId) {
        // Without a network the chain stops here with a toast, and no activity is started.
        if (util.checkNet(mContext)) {
            Map<String, String> map = new HashMap<>();
            String uid = MyUserUtil.getInstance().getUid(mContext);
            map.put("uid", uid);
            map.put("course_id", courseId);
            String url = "https://api2.course-host.example/getCoursewareList";
            NetRequest.okhttpFormPost(mResponseBack, url, map, VIDEO_LIST_WHAT, mContext);
        } else {
            util.showToast(mContext, "网络在开小差,请检查网络");
        }
    }

    /**
     * A body without data stops the chain silently. Otherwise the course list and the index of the
     * chosen courseware go into the intent before the play address is requested.
     */
    private void coursewareListParse(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNewList(res, NewVideoBean.class);
            Object data = map.get("data");
            if (!ValidateUtils.isNullStr(data)) {
                List<NewVideoBean> videoBeans = (List<NewVideoBean>) data;

                int position = getCurCoursewarePosition(videoBeans, videoId);

                intent.putExtra("position", position);
                intent.putExtra("vipBean", (Serializable) videoBeans);
                getPlayUrl(videoId);
            }
        }
    }

    /**
     * Counts the entries before the one whose id equals videoId; entries whose id
     * ValidateUtils.isNullStr flags are skipped without being counted. With ids a, (flagged), b, c
     * and videoId c, only a and b are counted, so 2 is returned although c sits at list index 3.
     * With no match, the count of all unflagged entries is returned; a flagged videoId gives 0.
     */
    private int getCurCoursewarePosition(List<NewVideoBean> beans, String videoId) {
        int position = 0;
        for (NewVideoBean newVideoBean : beans) {
            String vid = newVideoBean.getId();
            if (ValidateUtils.isNullStr(vid) || ValidateUtils.isNullStr(videoId)) {
                continue;
            }
            if (vid.equals(videoId)) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * Courseware id of the entry being opened. setPlayParam sets it, and it is read again when the
     * course list and the token refresh answer.
     */
    private String videoId;

    /**
     * The access token is read at call time, which is why the refresh path calls this method again
     * instead of resending an earlier request.
     */
    private void getPlayUrl(String courseware_id) {
        Map<String, String> map = new HashMap<>();
        String access_token = MyUserUtil.getInstance().getAccessToken(mContext);
        map.put("access_token", access_token);
        String uid = MyUserUtil.getInstance().getUid(mContext);
        map.put("uid", uid);
        map.put("courseware_id", courseware_id);
        map.put("platform_type", "1");
        String url = "https://api2.course-host.example/getCoursewareInfo";
        NetRequest.okhttpFormPost(mResponseBack, url, map, VIDEO_URL_WHAT, mContext);
    }


    /**
     * Success (10000) starts the player with the first returned entry. 10001 starts a token
     * refresh whose success calls getPlayUrl again, and anything else shows a retry toast.
     */
    private void coursewareUrlParse(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNewList(res, NewVideoBean.class);
            Object code = map.get("code");
            if ("10000".equals(code + "")) {
                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    List<NewVideoBean> videoUrlbeans = (List<NewVideoBean>) data;
                    if (!ValidateUtils.isNullStr(videoUrlbeans) && videoUrlbeans.size() > 0) {
                        myStartActivity(videoUrlbeans.get(0));
                    } else {
                        util.showToast(mContext, "获取播放地址失败,请稍后尝试");
                    }
                }
            } else if ("10001".equals(code)) {
                RefreshTokenManager.refreshToken(mContext, mResponseBack, REFRESH_TOKEN_WHAT);
            } else {
                util.showToast(mContext, "获取播放地址失败,请再次尝试");
            }
        } else {
            util.showToast(mContext, "获取播放地址失败,请再次尝试");
        }
    }


    /**
     * Puts fhd_url, hd_url and sd_url under videoUrl, videoSdUrl and videoLdUrl. It then starts
     * the intent prepared in setPlayParam, which already carries the position and course list from
     * coursewareListParse.
     */
    private void myStartActivity(NewVideoBean videoBean) {
        //视频播放地址
        intent.putExtra("videoUrl", videoBean.getFhd_url());
        intent.putExtra("videoSdUrl", videoBean.getHd_url());
        intent.putExtra("videoLdUrl", videoBean.getSd_url());
        intent.putExtra("isLoginAndVip", util.getVip(mContext));
        intent.putExtra("fragment", 1);
        intent.putExtra("activityName", RecentPlayActivity.class.getSimpleName());
        startActivity(intent);
    }

    /**
     * Shows the page curPageActive already points to. Example: with total_count 50 and
     * curPageActive 6 the page is 7, and 6 * 7 = 42 < 50 keeps the next-page hint visible; on page
     * 9, 54 >= 50 hides it.
     */
    public void notifyDownLoadGrid() {
        setGridData();
        int allPage = util.getPageCount(pageSize, total_count);
        int cur = curPageActive + 1;
        util.setPageInfo(mContext, cur, allPage, courseListBottomPage);
        if ((pageSize * cur) >= (total_count)) {
            courseListBottomNextTxt.setVisibility(View.INVISIBLE);
        } else {
            courseListBottomNextTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps curPageActive back itself before cutting the window, unlike notifyDownLoadGrid, whose
     * callers advance it. The previous page is always loaded already, because batches are only
     * ever appended.
     */
    public void notifyUpLoadGrid() {
        curPageActive--;
        setGridData();
        int cur = curPageActive + 1;
        int allPage = util.getPageCount(pageSize, total_count);
        util.setPageInfo(mContext, cur, allPage, courseListBottomPage);
        if ((pageSize * cur) >= (total_count)) {
            courseListBottomNextTxt.setVisibility(View.INVISIBLE);
        } else {
            courseListBottomNextTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires curPageActive * pageSize to be at most allBeanList.size(), since List.subList
     * rejects a start past the clamped end. With 50 entries and curPageActive 8 the window is 48
     * to 54, clamped to 48 to 50, so the page shows 2 items.
     */
    private void setGridData() {
        Log.i("XXX", "进入setGridData---------pageTurnColumn----------" + pageTurnColumn);
        fromIndex = curPageActive * pageSize;
        toIndex = fromIndex + pageSize;
        if (!ValidateUtils.isNullStr(allBeanList)) {
            int size = allBeanList.size();
            if (toIndex > size) {
                toIndex = size;
            }
        }
        curBeanList = allBeanList.subList(fromIndex, toIndex);
        if (!ValidateUtils.isNullStr(gridAdapter)) {
            gridAdapter.removeAll();
            gridAdapter.addData(curBeanList);
            if (pageTurnColumn == 0 || pageTurnColumn == 1 || pageTurnColumn == 2) {
                //当切换页时，需要延迟100ms，否则即使用requestFocus()，控件还没准备好
                mHandler.sendEmptyMessageDelayed(GRID_UP_DOWN_WHAT, 100);
            }
        }

        // The top hint offers the previous page on any page after the first and the home screen on
        // the first page, matching what the up key does on the first row.
        if (curPageActive > 0) {
            courseListTopBeforeTxt.setVisibility(View.VISIBLE);
            courseListTopBeforeTxt.setText(getString(R.string.beforePage));
        } else {
            courseListTopBeforeTxt.setVisibility(View.VISIBLE);
            courseListTopBeforeTxt.setText(getString(R.string.homeRecommend));
        }
        courseListBottomTxt.setVisibility(View.VISIBLE);
        courseListBottomFirstTxt.setVisibility(View.VISIBLE);
        courseListBottomPage.setVisibility(View.VISIBLE);
    }





    //-----------------------------------------清空观看历史记录----------------------------------------------------

    private void clearWatchHistoryParse(String str) {
        // Only code 10000 empties the screen, and index and page keep their values until the next
        // reLoad. Other codes leave the list as it is, with no toast.
        util.closeProgressDialog(progressDialog);
        if (!ValidateUtils.isNullStr(str)) {
            Map<String, Object> map = DataParse.getJsonNewList(str, null);
            String code = (String) map.get("code");
            if ("10000".equals(code)) {
                allBeanList.clear();
                curPageActive = 0;
                total_count = 0;
                if (gridAdapter != null) {
                    gridAdapter.removeAll();
                    gridAdapter.notifyDataSetChanged();
                    courseListBottomNextTxt.setVisibility(View.INVISIBLE);
                    courseListBottomPage.setVisibility(View.INVISIBLE);
                }
                util.showToast(mContext, getString(R.string.recent_play_no_more_courses));
            }
        }
    }

    //---------------------------------------------上下切换，监听器-----------------------------------------------
    /**
     * 当GridView获取焦点时，监听item条目的选中状态
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            switch (parent.getId()) {
                case R.id.grid_super_teacher_en:
                    // Every selection change records the position; after the first one, the
                    // adapter is also told which position is selected.
                    mUpGridPosition = position;
                    if (isFirstLoading) {
                        isFirstLoading = false;
                    } else {
                        gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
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
    //  这里记住行

    public int lastPositionGridView = 0;
    /**
     * Runs on both gaining and losing focus, since hasFocus is not checked. Unless the change
     * follows the up key on the first row, it copies the grid's selected position into
     * lastPositionGridView and mUpGridPosition, re-highlighting it when it matches the recorded
     * selection; when both are 0 it selects item 0 directly. isOnkeyUP is cleared by the change it
     * suppresses.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            switch (v.getId()) {

                case R.id.grid_super_teacher_en:
                    isFirstLoading = false;
                    if (!isOnkeyUP) {

                        if (lastPositionGridView == 0 && mUpGridPosition == 0) {
                            grid.setSelection(0);
                            gridAdapter.notifyDataSetChanged(true, 0);
                        } else {
                            lastPositionGridView = grid.getSelectedItemPosition();
                            if (mUpGridPosition == lastPositionGridView) {
                                gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
                            }
                        }

                        mUpGridPosition = lastPositionGridView;
                    }
                    isOnkeyUP = false;
                    break;
                default:
                    break;
            }
        }
    };
    //监听是否是上滑导致的 focus变化
    private boolean isOnkeyUP = false;
    /**
     * Acts only on key presses (ACTION_DOWN). Returning true consumes the key; returning false
     * lets the grid move the selection itself.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (mUpGridPosition > 2) {//在第二行向下，需要切页
                            if (!ValidateUtils.isNullStr(allBeanList)) {
                                // Start of the next page in allBeanList. Example: 36 entries
                                // loaded, total_count 50, down from position 4 on page 6
                                // (curPageActive 5). Since 36 >= 36 and 36 < 50, batch 1 is
                                // requested, curPageActive becomes 6 and pageTurnColumn is (4 - 3)
                                // % 3 = 1.
                                fromIndex = (curPageActive + 1) * pageSize;
                                int size = allBeanList.size();
                                if (fromIndex >= size) {
                                    if (size < total_count) {//下一页
                                        // index and curPageActive advance before the request, so
                                        // the response appends the batch and shows the new page;
                                        // rollBackBatch undoes this if the batch fails or comes
                                        // back empty.
                                        index++;
                                        curPageActive++;
                                        pageTurnColumn = (mUpGridPosition - 3) % 3;
                                        updateGridViewData();
                                        page++;
                                    } else {
                                        // Every entry is loaded. Removing any pending copy first
                                        // means repeated presses queue at most one no-more-courses
                                        // toast.
                                        mHandler.removeMessages(VIDEO_URL_WHAT);
                                        mHandler.sendEmptyMessage(VIDEO_URL_WHAT);
                                    }
                                } else {//下一页数据已经存在,
                                    // Example: 50 entries loaded, down from position 5 on page 8
                                    // (curPageActive 7). fromIndex is 48 < 50, so page 9 is cut
                                    // locally with pageTurnColumn 2, and GRID_UP_DOWN_WHAT selects
                                    // item 1 of its 2 items.
                                    curPageActive++;
                                    pageTurnColumn = (mUpGridPosition - 3) % 3;
                                    notifyDownLoadGrid();
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (mUpGridPosition < 3) {//在第一行时向上，需要上翻页
                            // Set before the page change, so the next focus change skips its
                            // re-sync of mUpGridPosition.
                            isOnkeyUP = true;
                            if (curPageActive > 0) {
                                // Keeps the column for the previous page; for example, position 2
                                // gives column 2, which is then selected on that page's first row.
                                pageTurnColumn = mUpGridPosition % 3;
                                notifyUpLoadGrid();
                            } else {
                                finish();
                                overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                            }
                            // The up key on the first row is always consumed, so the grid never
                            // handles it itself.
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:

                        // On the last item the right key is consumed, keeping focus inside the
                        // grid.
                        int selectPosition = grid.getSelectedItemPosition();
                        if (selectPosition == gridAdapter.getCount() - 1) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Activity-level keys, acted on only for the first press of a held key. Up matters here
        // when the list is empty, back closes with the same animation as up on the first page, and
        // menu opens the delete dialog. Every case except up on an empty list still reaches
        // super.onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (allBeanList.isEmpty()) {
                        finish();
                        overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                    break;
                case KeyEvent.KEYCODE_MENU:
                    if (gridAdapter != null && gridAdapter.getCount() != 0) {
                        // getSelectedItemId returns null unless an item is selected and the adapter
                        // reports focus; the dialog receives that value, which may be null.
                        showDeleteManageDialog(deleteDialogClickListener, getSelectedItemId());
                    } else {
                        util.showToast(this, getString(R.string.recent_play_no_more_courses));
                    }

                    break;
                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * mUpGridPosition indexes the adapter's current page, not allBeanList, so on the second page
     * position 0 is allBeanList entry 6.
     */
    public String getSelectedItemId() {
        String id = null;
        if (mUpGridPosition >= 0) {
            if (gridAdapter != null && gridAdapter.isFocused()) {
                NewMyStudyBean bean = gridAdapter.getItem(mUpGridPosition);
                if (bean != null) {
                    id = bean.getId();
                }
            }
        }
        return id;
    }

    /**
     * Reads the selected id again when confirm is pressed, so the entry deleted is whatever is
     * selected at that moment; success reloads the list from batch 0.
     */
    public void deleteSelectedItem() {
        String uid = MyUserUtil.getInstance().getUid(mContext);
        if (util.checkNet(mContext)) {
            progressDialog = util.showProgressDialog(progressDialog, getString(R.string.submiting), mContext);
            RequestData.clearWatchHistory(uid, getSelectedItemId(), mContext, mResponseBack, DELETE_WATCH_HISTORY_WHAT);
        } else {
            util.showToast(mContext, "网络在开小差,请检查网络!");
        }
    }

    /**
     * Uses the clearWatchHistory overload without an id; the answer goes to
     * clearWatchHistoryParse.
     */
    public void deleteAll() {
        String uid = MyUserUtil.getInstance().getUid(mContext);
        if (util.checkNet(mContext)) {
            progressDialog = util.showProgressDialog(progressDialog, getString(R.string.submiting), mContext);
            RequestData.clearWatchHistory(uid, mContext, mResponseBack, CLEAR_WATCH_HISTORY_WHAT);
        } else {
            util.showToast(mContext, "网络在开小差,请检查网络!");
        }
    }

    /**
     * Login dialog shown when the token refresh answers 5002 or 5003. OK starts the VIP purchase
     * flow through the static VipManager.vipManager instance, and cancel closes the dialog.
     */
    private BaseDialogManager dialogManager = new BaseDialogManager();
    private BaseDialogManager.DialogClickListener dialogClickListener = new BaseDialogManager.DialogClickListener() {
        @Override
        public void onOkClick(View v) {
            VipManager.vipManager.buyVip(mContext);
        }

        @Override
        public void onCancleClick(View v) {
            if (!ValidateUtils.isNullStr(dialogManager)) {
                dialogManager.closeBaseDialog();
            }
        }
    };
}
