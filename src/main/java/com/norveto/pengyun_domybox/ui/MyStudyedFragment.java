/*
 * Shows the user's learned-course list as a D-pad driven grid of six items per page, two rows of
 * three. Rows are requested from the server with limit 36 through RequestData and appended to
 * allBeanList, and setGridData cuts the current page from that list into the adapter. The down key
 * on the bottom row moves to the next page and fetches another batch only when the loaded rows run
 * out. The up key on the top row moves back a page, or on the first page lets focus leave for the
 * host's tab buttons. The paging state (index, curPageActive, page, total_count) is shared by the
 * key listener, parseJson and rollBackBatch, and reLoad resets all of it; the host must be a
 * MyStudyFragmentActivity, whose paging texts and tab group this code shows and hides.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewMyStudyBean;
import com.norveto.pengyun_domybox.ui.base.BaseFragment;
import com.norveto.pengyun_domybox.ui.base.BaseFragmentActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.MyStudyAdapter;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.norveto.pengyun_domybox.view.MyCourseGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStudyedFragment extends BaseFragment {
    private MyCourseGridView grid = null;
    int flag = 1; //暂无用处
    /**
     * Position of the selected item within the current page, 0 to 5, or -1 for none, as after
     * reLoad. The key listener treats 0 to 2 as the top row and 3 to 5 as the bottom row.
     */
    public int mUpGridPosition = -1;
    private MyStudyAdapter gridAdapter = null;
    // 修改参数start
    private int index = 0;
    /**
     * Row count asked for in each server request; a full batch of 36 fills six pages of pageSize.
     */
    private int limit = 36;
    /**
     * Advanced and stepped back together with index; reLoad sets it back to 1.
     */
    private int page = 1;
    /**
     * Row count the server reports, set by parseJson on code 10000; it is -1 until the first such
     * reply and again after reLoad.
     */
    public int total_count = -1;
    /**
     * Zero-based page of pageSize rows in allBeanList that the grid shows; for example, page 2
     * holds rows 12 to 17.
     */
    public int curPageActive = 0;
    /**
     * Six items per page, matching the two rows of three that the key listener assumes.
     */
    private int pageSize = 6;
    /**
     * Bounds of the current slice, end exclusive; setGridData recomputes both, and the down key
     * reuses fromIndex to test where the next page would start.
     */
    private int fromIndex = 0, toIndex = 0;
    /**
     * Every row fetched since the last reLoad, in arrival order; each page is cut from it.
     */
    private List<NewMyStudyBean> allBeanList = new ArrayList<NewMyStudyBean>();
    /**
     * Rows of the current page as handed to the adapter, also read by the GRID_UP_DOWN_WHAT
     * handler case.
     */
    private List<NewMyStudyBean> curBeanList = new ArrayList<>();
    // 修改参数end
    protected Map<String, String> portMap = new HashMap<>();
    /**
     * Request codes passed to RequestData and handed back to mResponseBack to route each reply;
     * GRID_UP_DOWN_WHAT is instead a message code for mHandler.
     */
    private final int LIVE_COURSE_WHAT = 1;
    private final int DELETE_COURSE_WHAT = 2;
    private final int DELETE_ALL_COURSE_WHAT = 3;
    private final int GRID_UP_DOWN_WHAT = 9;
    private MyUtils util = MyUtils.getInstance();
    /**
     * Refreshed on every grid selection through getSelectedItemId, so it is null while the adapter
     * reports no focus.
     */
    public String selectedCourseId;
    /**
     * Lets the first onItemSelected pass without highlighting; the focus listener also clears it.
     */
    public boolean isFirstLoading = true;
    /**
     * 重置在线课程
     */
    private boolean isReLoad = false;
    /**
     * Shared by the loading and delete requests; util.showProgressDialog returns the dialog to
     * keep, and the reply handlers close it.
     */
    private CustomProgressDialog progressDialog;
    private BaseFragmentActivity mActivity;

    /**
     * Empty public constructor, which Android needs in order to recreate the fragment.
     */
    public MyStudyedFragment() {

    }

    @Override
    protected void getParams() {

    }

    /**
     * 重置上下切换Grid的位置
     */
    private int pageTurnPosition = -1;
    /**
     * Created without a Looper, so it runs on the thread that builds the fragment; onAttach also
     * gives it to the host activity.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //处理延迟重加载的耗时问题
                    // reLoad drops every fetched row and requests again from index 0.
                    reLoad();
                    break;
                // Sent by the down key when every row the server counts is already loaded. It also
                // ends a pending reload by clearing isReLoad and refreshing the adapter, then
                // tells the user there are no more records.
                case 5:
                    if (isReLoad) {
                        isReLoad = false;
                        if (gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                    if (mActivity != null) {
                        util.showToast(mActivity, "暂无更多学习记录");
                    }
                    break;
                case GRID_UP_DOWN_WHAT: /// 处理gridview上下部分切换的时候
                    if (!ValidateUtils.isNullStr(curBeanList) && grid != null) {
                        int size = curBeanList.size();
                        Log.i("GGG", "进入上下选择Handler---size-----" + size + "------pageTurnPosition------" + pageTurnPosition);
                        // With a full top row any column 0 to 2 exists, and the up key's bottom-row
                        // position 3 to 5 too, as every page before the last is full. With fewer
                        // items the wanted column may be missing, so column 1 or 2 falls back to
                        // the last item and column 0 stays at 0.
                        if (size >= 3) {
                            grid.setSelection(pageTurnPosition);
                        } else if (size == 2 && (pageTurnPosition == 2 || pageTurnPosition == 1)) {
                            grid.setSelection(1);
                        } else if (size == 1 || (size == 2 && pageTurnPosition == 0)) {
                            grid.setSelection(0);
                        }
                        // Focus goes back to the grid after the new selection, so the next key
                        // press is handled there.
                        grid.requestFocus();
                    }
                    // Cleared in every case, so a later setGridData from a reload or a fetch does
                    // not repeat the move.
                    pageTurnPosition = -1;
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Routes replies by request code. A list reply is parsed and shown, a delete success reloads
     * the list from the first batch, and a failed list request takes back the pending page step.
     */
    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {

        @Override
        public void onResponseSuccess(String response, int what) {
            switch (what) {
                case LIVE_COURSE_WHAT:  //获取Json数据
                    parseJson(response);
                    break;
                case DELETE_COURSE_WHAT: //删除某个
                    // reLoad refetches from index 0 and resets curPageActive, so the grid returns
                    // to the first page after a delete.
                    util.closeProgressDialog(progressDialog);
                    reLoad();
                    break;
                case DELETE_ALL_COURSE_WHAT:
                    util.closeProgressDialog(progressDialog);
                    reLoad();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResponseError(Object object, int what) {
            // Failed deletes only close the dialog and leave the list as it was.
            util.closeProgressDialog(progressDialog);
            if (what == LIVE_COURSE_WHAT) {
                rollBackBatch();
            }
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mActivity = (MyStudyFragmentActivity) activity;
        ((MyStudyFragmentActivity) mActivity).setHandler(mHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. init, setContent and setListener must run in this order,
        // since the later two use the grid that init looks up.
        View v = inflater.inflate(R.layout.fragment_mystudy, null);
        init(v);
        setContent();
        setListener();
        return v;
    }

    @Override
    public void init(View v) {
        // mActivity was set in onAttach, which runs before onCreateView.
        MyStudyFragmentActivity context = (MyStudyFragmentActivity) mActivity;
        grid = (MyCourseGridView) v.findViewById(R.id.grid_super_teacher_en);
        // The paging texts stay hidden until setGridData shows a page.
        context.courseListBottomPage.setVisibility(View.INVISIBLE);
        context.courseListTopBeforeTxt.setVisibility(View.INVISIBLE);
        context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
        context.courseListBottomTxt.setVisibility(View.INVISIBLE);
        context.courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setContent() {
        // The adapter is created for the finished list, STUDYED_INT.
        gridAdapter = new MyStudyAdapter(mActivity, MyStudyAdapter.STUDYED_INT);
        grid.setAdapter(gridAdapter);
    }

    @Override
    public void setListener() {
        grid.setOnItemClickListener(clickListerer);
        grid.setOnItemSelectedListener(selectedListener);
        grid.setOnFocusChangeListener(focuseListener);
        grid.setOnKeyListener(keyListener);
    }

    /**
     * 1.清空原来的遗留
     */
    private void reLoad() {
        // Resets all paging state and requests the first batch; message 1 and every successful
        // delete lead here.
        MyStudyFragmentActivity context = (MyStudyFragmentActivity) mActivity;
        if (context != null) {
            context.courseListBottomPage.setVisibility(View.INVISIBLE);
            context.courseListTopBeforeTxt.setVisibility(View.INVISIBLE);
            context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
            context.courseListBottomTxt.setVisibility(View.INVISIBLE);
            context.courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
        }
        // Marks a reload as pending; only message 5 clears it.
        isReLoad = true;
        if (!ValidateUtils.isNullStr(gridAdapter)) {
            gridAdapter.removeAll();
        }
        allBeanList.clear();
        mUpGridPosition = -1;
        curPageActive = 0;
        // With index and curPageActive at 0, the reply fills the first page, and rollBackBatch
        // leaves them unchanged if the request fails.
        index = 0;
        page = 1;
        total_count = -1;
        updateGridViewData(index, limit);
    }

    /**
     * 解析Json
     */
    private void parseJson(String str) {
        // The loading dialog is closed first, on every path.
        util.closeProgressDialog(progressDialog);
        if (!ValidateUtils.isNullStr(str)) {
            // The parsed map holds code as a String, total_count as an int and data as the bean
            // list.
            Map<String, Object> map = DataParse.getJsonNewList(str, NewMyStudyBean.class);
            String code = (String) map.get("code");
            // Only code 10000 counts as success; any other code or an empty body takes back the
            // page step through rollBackBatch.
            if ("10000".equals(code)) {
                // Refreshed on every successful reply, so the down key and the page texts use the
                // latest count.
                total_count = (int) map.get("total_count");
                if (!ValidateUtils.isNullStr(map.get("data"))) {
                    List<NewMyStudyBean> beanList = (List<NewMyStudyBean>) map.get("data");
                    if (!ValidateUtils.isNullStr(beanList) && beanList.size() > 0) {
                        // New rows go after those already loaded. notifyDownLoadGrid then shows
                        // page curPageActive, which the down key has already advanced or reLoad
                        // has set to 0.
                        allBeanList.addAll(beanList);
                        notifyDownLoadGrid();
                    } else {
                        rollBackBatch();
                        util.showToast(getActivity(), getString(R.string.my_study_no_more_finished));
                    }
                } else {
                    rollBackBatch();
                    util.showToast(getActivity(), getString(R.string.my_study_no_more_learning));
                }
            } else {
                rollBackBatch();
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
                util.showToast(getActivity(), getString(R.string.my_study_no_more_finished));
            }
        } else {
            rollBackBatch();
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
            util.showToast(getActivity(), "请求失败");
        }
    }

    /**
     * Takes back the down key's step to the next batch (index above 0) when that batch does not
     * arrive, so the page shown and a later down key ask for the same batch again.
     */
    private void rollBackBatch() {
        // index is 0 only for the first batch after reLoad, so a failed first load keeps
        // curPageActive at 0. Example: a down-key fetch that moved index 1 to 2, curPageActive 11
        // to 12 and page 2 to 3 sets them back to 1, 11 and 2.
        if (index > 0) {
            index--;
            curPageActive--;
            page--;
        }
    }

    /**
     * 请求当前页面的数据
     */
    private void updateGridViewData(int index, int limit) {
        // The index and limit parameters shadow the fields; reLoad and the down key pass the
        // fields' current values.
        progressDialog = util.showProgressDialog(
                progressDialog, getString(R.string.loading), getActivity());
        String userId = MyUserUtil.getInstance().getUid(mActivity);
        int type = 1;
        // The reply comes back to mResponseBack tagged LIVE_COURSE_WHAT, which sends it to
        // parseJson.
        RequestData.getLearnedCourseList(userId, "", type, index, limit, getActivity(), mResponseBack, LIVE_COURSE_WHAT);
    }

    /**
     * 过滤点击点击事件
     *
     * @param adapter MyStudyAdapter
     * @param position position
     */
    private void openCourse(MyStudyAdapter adapter, int position) {
        // position is within the current page, since the adapter holds only that page's rows; a
        // null bean opens nothing.
        NewMyStudyBean bean = adapter.getItem(position);
        if (!ValidateUtils.isNullStr(bean)) {
            String courseId = bean.getId();
            String cName = bean.getCategory_name();
            int type = bean.getType(); // 1:课程 2:专辑
            startActivity(courseId, type, cName);
        }
    }

    /**
     * @param type     1:单体课程 2:专辑
     */
    private void startActivity(String courseId, int type, String cName) {
        // Overloads Fragment.startActivity(Intent), which the last line of this method calls.
        Intent intent = new Intent();
        intent.setClass(mActivity, CourseDetailActivity.class);
        intent.putExtra("isLogin", true);
        intent.putExtra("courseId", courseId);
        // The category name is sent under the key vipType.
        intent.putExtra("vipType", cName);
        // Any type other than 1 is opened as an album, with isTheme true.
        if (type == 1) { //单体课程
            intent.putExtra("isTheme", false);
        } else { //专辑
            intent.putExtra("isTheme", true);
        }
        startActivity(intent);
    }

    /**
     * item被选择
     */
    private AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {

        // Records the page-local position of each selection. Every selection after the first one
        // since loading or focus tells the adapter to highlight that position.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.grid_super_teacher_en:
                    mUpGridPosition = position;
                    if (isFirstLoading) {
                        isFirstLoading = false;
                    } else {
                        gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
                    }
                    // Stays null while the adapter reports no focus, because getSelectedItemId
                    // requires it.
                    selectedCourseId = getSelectedItemId();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * item点击事件
     */
    private AdapterView.OnItemClickListener clickListerer = new AdapterView.OnItemClickListener() {
        // A click opens the course at that page-local position.
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            switch (parent.getId()) {
                case R.id.grid_super_teacher_en:
                    openCourse(gridAdapter, position);
                    break;
            }

        }
    };
    /**
     * Grid position read at the last focus change; when it and mUpGridPosition are both 0, the
     * focus listener selects the first item directly.
     */
    public int lastPositionGridView = 0;
    /**
     * 焦点改变监听器
     */
    private View.OnFocusChangeListener focuseListener = new View.OnFocusChangeListener() {

        // Runs both when the grid gains focus and when it loses it, since hasFocus is not read.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.grid_super_teacher_en:
                    isFirstLoading = false;
                    // When the up key on the top row moved focus out, the reselection and the tab
                    // update are skipped once; isOnkeyUP is cleared below either way.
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
                        MyStudyFragmentActivity activity = (MyStudyFragmentActivity) mActivity;
                        // Passes both tab buttons to the host's selectedChange whenever the grid's
                        // focus changes outside the up-key case.
                        activity.selectedChange(activity.finishedBtn, activity.learningBtn);
                    }
                    isOnkeyUP = false;
                    mActivity.isFragment = true;
                    break;
            }
        }
    };
    /**
     * Set by the up key on the top row and read once by the focus listener.
     */
    private boolean isOnkeyUP = false;
    /**
     * 按键监听器
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        // Only key-down events act. Returning true consumes the key, and false lets the grid move
        // the selection itself.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: //课程上移
                        // Top row only. On the first page, focus goes to the host's tab buttons
                        // and the adapter highlight is removed, and the key still reaches the
                        // grid; on later pages the previous page opens.
                        if (mUpGridPosition < 3) {
                            isOnkeyUP = true;
                            if (curPageActive > 0) {
                                // Positions 0 to 2 are the top row; keep the column so the upward
                                // move selects the same column in the bottom row (3 to 5) of the
                                // previous page.
                                pageTurnPosition = mUpGridPosition % 3 + 3;
                                notifyUpLoadGrid();
                                return true;
                            } else {
                                MyStudyFragmentActivity activity = (MyStudyFragmentActivity) getActivity();
                                if (activity != null) {
                                    activity.focusChange(activity.finishedBtn, activity.learningBtn);
                                }
                                if (!ValidateUtils.isNullStr(gridAdapter))
                                    gridAdapter.notifyDataSetChanged(false, mUpGridPosition);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN: //课程下移,从第三个循环到下三行
                        // Bottom row only, and only while some rows are loaded.
                        if (mUpGridPosition > 2) {
                            if (!ValidateUtils.isNullStr(allBeanList)) { // 当前页面有内容才能下一页
                                // Start of the next page within allBeanList. With pageSize 6 and
                                // curPageActive 1 this is 12; if allBeanList holds 12 or fewer
                                // rows the next page must come from the server first.
                                fromIndex = (curPageActive + 1) * pageSize;
                                int size = allBeanList.size();
                                if (fromIndex >= size) { // 从后台获取数据
                                    // Fetches another batch only while fewer rows are loaded than
                                    // the server counted. For example, with total_count 40 and 36
                                    // rows loaded, the down key on the sixth page asks for batch
                                    // 1.
                                    if (size < total_count) {
                                        index++;
                                        // curPageActive is advanced before the reply arrives;
                                        // parseJson then calls notifyDownLoadGrid, which shows
                                        // this new page from the appended rows, or rollBackBatch
                                        // takes the step back if no rows arrive.
                                        curPageActive++;
                                        // Keeps the column: bottom-row position 4 becomes 1 in the
                                        // new page's top row.
                                        pageTurnPosition = (mUpGridPosition - 3) % 3;
                                        updateGridViewData(index, limit);
                                        page++;
                                    } else { // 到此就为极大值，提示用户
                                        // Any message 5 still queued is dropped first, so quick
                                        // repeated presses queue only one toast.
                                        mHandler.removeMessages(5);
                                        mHandler.sendEmptyMessage(5);
                                    }
                                } else { // 从服务器那里获取的数据set到适配器
                                    // The next page is already in allBeanList, so it is shown
                                    // without a request.
                                    curPageActive++;
                                    pageTurnPosition = (mUpGridPosition - 3) % 3;
                                    notifyDownLoadGrid();
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // selectPosition is page-local and is compared with the adapter's count,
                        // which covers this page only.
                        int selectPosition = grid.getSelectedItemPosition();
                        if (selectPosition == (gridAdapter.getCount() - 1)) {
                            return true;//屏蔽右键到达最后一个item时键的继续点击及焦点
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * 下一页设置数据
     */
    public void notifyDownLoadGrid() {
        // Shows page curPageActive as it stands, so callers advance it first, then updates the
        // page indicator and the next-page text.
        MyStudyFragmentActivity context = (MyStudyFragmentActivity) mActivity;
        if (context != null) {
            setGridData();

            // The page count comes from util.getPageCount with six rows per page and the server's
            // count.
            int allPage = util.getPageCount(pageSize, total_count);

            int cur = curPageActive + 1;
            util.setPageInfo(mActivity, cur, allPage, context.courseListBottomPage);
            // Hides the next-page text once this page reaches the server count. With total_count
            // 20, page 4 gives 24 and the text is hidden; page 3 gives 18 and it stays shown.
            if (pageSize * cur >= total_count) {
                context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
            } else {
                context.courseListBottomNextTxt.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 上一页设置数据
     */
    public void notifyUpLoadGrid() {
        // Unlike notifyDownLoadGrid, this method steps curPageActive back itself before cutting
        // the slice, so the up key does not decrement it.
        MyStudyFragmentActivity context = (MyStudyFragmentActivity) mActivity;
        if (context != null) {
            curPageActive--;
            setGridData();
            int cur = curPageActive + 1;
            int allPage = util.getPageCount(pageSize, total_count);
            util.setPageInfo(mActivity, cur, allPage, context.courseListBottomPage);
            if (pageSize * cur >= total_count) {
                context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
            } else {
                context.courseListBottomNextTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setGridData() {
        Log.i("XXX", "进入setGridData---------pageTurnPosition----------" + pageTurnPosition);
        MyStudyFragmentActivity context = (MyStudyFragmentActivity) mActivity;
        if (context != null) {
            // Cuts page curPageActive from allBeanList, with the end clipped to its size. With 20
            // rows, page 3 spans 18 to 20 and shows two items.
            fromIndex = curPageActive * pageSize;
            toIndex = fromIndex + pageSize;
            if (!ValidateUtils.isNullStr(allBeanList)) {
                int size = allBeanList.size();
                toIndex = toIndex > size ? size : toIndex;
            }
            // Per the List contract, subList gives a view of allBeanList, not a copy.
            curBeanList = allBeanList.subList(fromIndex, toIndex);
            if (!ValidateUtils.isNullStr(gridAdapter)) {
                // The adapter is emptied before the new page is added, so it holds one page only
                // and its positions stay 0 to 5.
                gridAdapter.removeAll();
                gridAdapter.addData(curBeanList);
                // pageTurnPosition is -1 unless a page change came from the up or down key, so reloads
                // and first loads do not move the selection.
                if (pageTurnPosition >= 0) {
                    mHandler.sendEmptyMessageDelayed(GRID_UP_DOWN_WHAT, 100);
                }
            }
            // Past the first page, the tab group is hidden and the previous, first-page and bottom
            // texts are shown; on the first page it is the other way round.
            if (curPageActive > 0) {
                context.myStudyRadioGroup.setVisibility(View.INVISIBLE);
                context.courseListTopBeforeTxt.setVisibility(View.VISIBLE);
                context.courseListBottomTxt.setVisibility(View.VISIBLE);
                context.courseListBottomFirstTxt.setVisibility(View.VISIBLE);
            } else {
                context.myStudyRadioGroup.setVisibility(View.VISIBLE);
                context.courseListTopBeforeTxt.setVisibility(View.INVISIBLE);
                context.courseListBottomTxt.setVisibility(View.INVISIBLE);
                context.courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
            }
            context.courseListBottomPage.setVisibility(View.VISIBLE);
        }
    }

    public void onDetach() {
        super.onDetach();
        // After detaching, sets the support Fragment's private mChildFragmentManager field to null
        // by reflection. If that field is missing or cannot be written, the app stops with a
        // RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 获取当前选中item的id
     */
    public String getSelectedItemId() {
        // Returns null unless a position is recorded and the adapter reports focus; the position
        // is looked up in the current page only.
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
     * 删除某一个item
     */
    public void deleteSelectedItem() {
        // Sends the id that getSelectedItemId returns at call time, and only when the network
        // check passes; a successful reply reloads the list from the start.
        String uid = MyUserUtil.getInstance().getUid(mActivity);
        if (util.checkNet(mActivity)) {
            progressDialog = util.showProgressDialog(progressDialog, getResources().getString(R.string.submiting), mActivity);
            RequestData.deleteSelectedVipCourse(uid, "2", getSelectedItemId(), mActivity, mResponseBack, DELETE_COURSE_WHAT);
        } else {
            util.showToast(mActivity, "网络在开小差,请检查网络!");
        }
    }

    /**
     * 删除
     */
    public void deleteAll() {
        // Asks the server to delete every course in this list. Success reloads the list, and
        // failure only closes the dialog.
        String uid = MyUserUtil.getInstance().getUid(mActivity);
        if (util.checkNet(mActivity)) {
            progressDialog = util.showProgressDialog(progressDialog, getResources().getString(R.string.submiting), mActivity);
            RequestData.deleteAllVipCourse(uid, "2", mActivity, mResponseBack, DELETE_ALL_COURSE_WHAT);
        } else {
            util.showToast(mActivity, "网络在开小差,请检查网络!");
        }
    }
}
