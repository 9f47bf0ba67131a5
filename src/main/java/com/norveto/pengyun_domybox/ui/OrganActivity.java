/*
 * Shows one organisation's course list in a grid with six courses per page, and the D-pad turns
 * the pages. Courses come from the server in batches of 36 and are appended to allBeanList.
 * setGridData then cuts the page that curPageActive points at out of that cache and gives it to
 * the adapter. Down on the bottom row turns forward, first from the cache and, once the cache runs
 * out, by requesting the next batch; that response passes through mResponseBack and parseJson
 * before the page is drawn. Up on the top row turns back or closes the screen, and a delayed
 * handler message restores the focused column after a page turn.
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
import android.widget.GridView;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewNetCourseBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.OrganAdapter;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * The anonymous listeners and the handler use this as the Context for toasts, strings and the
     * page label.
     */
    private OrganActivity mMain = this;
    private TextView titleType;
    private OrganAdapter gridAdapter = null; // 组合的网格的适配器
    private int mUpGridPosition = -1; // 网格选项卡的位置
    private GridView organInfo;
    private String organId;
    private String organName;
    /**
     * Number of the 36-item batch last requested from the server. It only grows when a Down turn
     * runs past the cached items, and rollBackPage lowers it again when that batch brings nothing.
     */
    private int index = 0;
    /**
     * Passed as the page size of each request, so with pageSize 6 one batch fills six grid pages.
     */
    private int limit = 36;
    public int curPageActive = 0; // 当前页
    private int pageSize = 6; // 每页数量
    private TextView courseListBottomTxt;
    private TextView courseListBottomFirstTxt;
    private TextView courseListBottomNextTxt;
    private TextView courseListBottomPage;
    private TextView courseListTopBeforeTxt;

    /**
     * Start and end of the current page inside allBeanList. Both are recomputed before use, so
     * their stored values only matter between calls.
     */
    private int fromIndex = 0;
    private int toIndex = 0;

    //所有的课程
    private List<NewNetCourseBean> allBeanList = new ArrayList<NewNetCourseBean>();
    //显示在当前页面上的课程bean列表,最多6条
    private List<NewNetCourseBean> curBeanList = new ArrayList<NewNetCourseBean>();
    protected Map<String, String> portMap = new HashMap<String, String>();
    /****** 标志值 ********/
    private final int WHAT_COURSE = 1;
    private int total_count = -1; // 数据总个数
    private final int GRID_UP_DOWN_WHAT = 9;//上下键
    /**
     * Column (0 to 2) that should get the selection after a page turn, or -1 for none. The handler
     * reads it and then resets it to -1.
     */
    private int pageTurnColumn = -1;

    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init must find the views before setListener and setContent use them,
        // and the intent extras must be read before setContent shows the organisation name.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organ);
        getIntentParams();
        init();
        setListener();
        setContent();
        /**
         * 加载课程列表显示在organInfoId gridView上
         * */
        updateGridViewData(index, limit);
    }

    protected void onStart() {
        super.onStart();
        SharedData.readString(this, "mobile");
    }

    @Override
    public void init() {
        titleType = (TextView) findViewById(R.id.includeTitleId);
        organInfo = (GridView) findViewById(R.id.OrganInfoId);
        courseListBottomTxt = (TextView) findViewById(R.id.courseListBottomTxtId);
        courseListBottomFirstTxt = (TextView) findViewById(R.id.courseListBottomFirstTxtId);
        courseListBottomPage = (TextView) findViewById(R.id.courseListBottomPageId);
        courseListTopBeforeTxt = (TextView) findViewById(R.id.courseListTopBeforeTxtId);
        courseListBottomNextTxt = (TextView) findViewById(R.id.courseListBottomNextTxtId);
    }

    @Override
    public void getIntentParams() {
        Intent intent = getIntent();
        organId = intent.getStringExtra("organId");
        organName = intent.getStringExtra("organName");
    }

    @Override
    public void setListener() {
        organInfo.setOnItemClickListener(clickListener);
        organInfo.setOnItemSelectedListener(selectedListener);
        organInfo.setOnKeyListener(keyListener);
        organInfo.setOnFocusChangeListener(this);
    }

    @Override
    public void setContent() {
        titleType.setText(organName);

        // The adapter starts empty and gets items only from setGridData, after the first batch has
        // been parsed.
        gridAdapter = new OrganAdapter(this, true);
        organInfo.setAdapter(gridAdapter);
    }

    /**
     * 加载课程列表显示
     *
     * @param index
     * @param limit
     */
    private void updateGridViewData(int index, int limit) {
        // The response comes back through mResponseBack, tagged WHAT_COURSE so that it is routed
        // to parseJson.
        request(mResponseBack,
                organId,
                index,
                limit,
                WHAT_COURSE);
    }

    /**
     * PageNumber and pageSize go to the request in reverse order (size first). Without network,
     * a toast is shown, no callback arrives and the page counters are moved back.
     */
    private void request(NetRequest.ResponseBack mResponse, String organ_id, int PageNumber, int pageSize, int what) {

        if (util.checkNet(this)) {
            // The dialog is closed later in parseJson or in onResponseError, whichever callback
            // arrives.
            progressDialog = util.showProgressDialog(progressDialog, "正在加载...", this);
            RequestData.requestVipNetCourse(mResponse,
                    this,
                    "",
                    "",
                    organ_id,
                    "",
                    "",
                    pageSize,
                    PageNumber,
                    what);
        } else {
            util.showToast(this, "网络在开小差,请检查网络!");
            rollBackPage();
        }

    }

    private void parseJson(String str) {
        // This runs on every success callback, so the loading dialog closes even when the body is
        // empty or carries an error code.
        util.closeProgressDialog(progressDialog);
        if (!ValidateUtils.isNullStr(str)) {
            Map<String, Object> map;
            map = DataParse.getJsonNewList(str, NewNetCourseBean.class);
            String code = (String) map.get("code");
            // Only code 10000 counts as success. total_count must then hold an Integer; it decides
            // whether more batches may be requested and how many pages the label shows.
            if ("10000".equals(code)) {

                total_count = (Integer) map.get("total_count");

                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    List<NewNetCourseBean> beanList = (List<NewNetCourseBean>) map.get("data");
                    if (beanList != null && beanList.size() > 0) {
                        // The batch is appended rather than replacing the list, so earlier pages
                        // stay cached for Up turns without another request.
                        allBeanList.addAll(beanList);
                        notifyDownLoadGrid();
                    } else {
                        util.showToast(this, "暂无更多课程");

                    }
                }
            } else {
                // With an error code or an empty response the adapter is only refreshed and the
                // cached list kept; rollBackPage below moves the page counters back.
                if (gridAdapter == null) {
                    gridAdapter = new OrganAdapter(this, true);
                }
                gridAdapter.notifyDataSetChanged();

                util.showToast(this, "暂无更多课程");
            }
        } else {
            if (gridAdapter == null) {
                gridAdapter = new OrganAdapter(this, true);
            }
            gridAdapter.notifyDataSetChanged();
        }
        // Called on every path. After a batch that filled the requested page, the check in
        // rollBackPage fails and nothing moves.
        rollBackPage();
    }

    /**
     * A page request that brought no items for the page curPageActive points at moves index and
     * curPageActive back, so the next Down asks for the same batch again.
     */
    private void rollBackPage() {
        // index > 0 keeps the first batch from ever being rolled back. Example: with 36 cached
        // items, a Down from page 5 sets index 1 and curPageActive 6. If nothing arrives, 6 * 6 =
        // 36 >= 36, so both drop back to 0 and 5.
        if (index > 0 && curPageActive * pageSize >= allBeanList.size()) {
            index -= 1;
            curPageActive -= 1;
        }
    }

    /**
     * 设置键盘的监听器
     **/
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the first press counts. Key releases and held keys with a repeat count above
            // zero fall through unhandled.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                switch (v.getId()) {

                    case R.id.OrganInfoId:
                        return setKeyListener(keyCode, mUpGridPosition);
                    default:
                        break;

                }
            }
            return false;
        }
    };


    /**
     * 设置键盘的监听器
     *
     * @param keyCode,       键盘上到键值
     * @param keyActive,选项卡的位置
     **/
    private boolean setKeyListener(int keyCode, int keyActive) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Positions 0 to 2 are treated as the top row. mUpGridPosition is -1 before any
                // item is selected, which also passes this check.
                if (mUpGridPosition < 3) {
                    if (curPageActive > 0) {
                        // The column is remembered so that the same column is selected on the
                        // previous page.
                        pageTurnColumn = mUpGridPosition % 3;
                        notifyUpLoadGrid();
                        return true;
                    }
                    // On the first page, Up on the top row closes the screen with a slide
                    // animation instead of turning the page.
                    finish();
                    overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:

                // Positions from 3 up form the bottom row of a six-item page. Down anywhere else
                // is left to the grid.
                if (mUpGridPosition > 2) {
                    if (!ValidateUtils.isNullStr(allBeanList)) {
                        // First item of the next page; for example, going from page 0 to page 1
                        // gives 6.
                        fromIndex = (curPageActive + 1) * pageSize;
                        int allSize = allBeanList.size();
                        if (fromIndex >= allSize) {
                            // More items exist on the server. Only the page counter moves here;
                            // parseJson appends the new batch and calls notifyDownLoadGrid, which
                            // then shows the page that curPageActive points to (rollBackPage moves
                            // both counters back when no batch comes).
                            if (allSize < total_count) {
                                // Example: with 36 items cached and total_count 50, Down from page
                                // 5 gives fromIndex 36, so index becomes 1 and page 6 waits for
                                // items 36 to 49.
                                index += 1;
                                curPageActive += 1;
                                // Example: leaving from position 4 gives (4 - 3) % 3 = 1, the
                                // middle column.
                                pageTurnColumn = (mUpGridPosition - 3) % 3;
                                updateGridViewData(index, limit);
                                // Every Down case returns false, so after the turn the key event
                                // still reaches the grid's own handling.
                                return false;
                            } else {
                                if (mMain != null) {
                                    // Reached when all total_count items are already cached and
                                    // the current page is the last one.
                                    util.showToast(mMain, mMain.getString(R.string.my_collect_no_more_courses));
                                }

                                return false;
                            }
                        } else {
                            // The next page lies in the cache, so it is shown at once without a
                            // request.
                            curPageActive += 1;
                            pageTurnColumn = (mUpGridPosition - 3) % 3;
                            notifyDownLoadGrid();//加载下一页
                            return false;
                        }

                    }


                }
                break;
        }
        return false;
    }

    /**
     * gridView选项卡的被选中的监听器
     **/
    private AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            switch (parent.getId()) {
                case R.id.OrganInfoId:
                    // Tracks the selected position for the key logic and tells the adapter which
                    // item to draw highlighted.
                    mUpGridPosition = pos;
                    if (!ValidateUtils.isNullStr(gridAdapter)) {
                        gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
                    }
                    break;
                default:
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * 设置gridView的点击监听器
     **/
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            switch (parent.getId()) {
                case R.id.OrganInfoId:
                    // The adapter holds only the current page, as filled by setGridData, so
                    // position indexes that page and not allBeanList.
                    openCourse(gridAdapter, position);
                    break;
            }
        }
    };

    /**
     * 通过选中课程项获取课程id和科目名称，跳转到课程详情
     *
     * @param adapter
     * @param position
     */
    private void openCourse(OrganAdapter adapter, int position) {
        NewNetCourseBean bean = adapter.getItem(position);
        String courseId = bean.getId();
        String subjectName = bean.getSubject_name();
        startActivity(courseId, subjectName);

    }

    /**
     * 课程详情
     *
     * @param courseId    课程id
     * @param subjectName 科目名称
     */
    private void startActivity(String courseId, String subjectName) {
        // The detail screen receives the course id, the subject name, the organisation name as
        // vipType and a flag for the VIP view.
        Intent intent = new Intent();
        intent.setClass(OrganActivity.this, CourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("isVipView", true);
        intent.putExtra("vipType", organName);
        intent.putExtra("subjectName", subjectName);
        startActivity(intent);
    }

    /**
     * 只要被点击就触发
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void startActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(OrganActivity.this, cls);
        intent.putExtra("isVipView", true);
        startActivity(intent);
    }


    /**
     * Shared by every request this screen makes; the what code picks the handler.
     */
    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String response, int what) {
            switch (what) {
                case WHAT_COURSE:
                    parseJson(response);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResponseError(Object object, int what) {
            // A failed request gets the same cleanup as an empty one: the dialog closes and the
            // counters of a pending forward turn move back.
            util.closeProgressDialog(progressDialog);
            rollBackPage();
        }
    };
    /**
     * request shows this dialog; parseJson and onResponseError close it.
     */
    private CustomProgressDialog progressDialog;
    private MyUtils util = MyUtils.getInstance();

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.OrganInfoId:
                // The adapter gets the current position in both branches, so the selected item is
                // drawn highlighted only while the grid has focus.
                if (hasFocus) {
                    if (!ValidateUtils.isNullStr(gridAdapter)) {
                        gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
                    }
                } else {
                    if (!ValidateUtils.isNullStr(gridAdapter)) {
                        gridAdapter.notifyDataSetChanged(false, mUpGridPosition);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * 下一页
     */
    public void notifyDownLoadGrid() {
        setGridData();
        // The page number shown counts from 1, while curPageActive counts from 0.
        int pageCount = util.getPageCount(pageSize, total_count);
        int curPageSizeNum = curPageActive + 1;
        util.setPageInfo(mMain, curPageSizeNum, pageCount, courseListBottomPage);
        // The next-page hint hides once this page reaches total_count. Example: total_count 14 and
        // curPageActive 2 give 6 * 3 = 18 >= 14, so the hint is hidden.
        if ((pageSize * curPageSizeNum) >= total_count) {
            courseListBottomNextTxt.setVisibility(View.INVISIBLE);
        } else {
            courseListBottomNextTxt.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 上一页
     */
    public void notifyUpLoadGrid() {
        // The counter is lowered before the page is cut, so callers only call this when
        // curPageActive is above 0.
        curPageActive -= 1;
        setGridData();
        int curPageSizeNum = curPageActive + 1;
        int pageCount = util.getPageCount(pageSize, total_count);
        util.setPageInfo(mMain, curPageSizeNum, pageCount, courseListBottomPage);
        if ((pageSize * curPageSizeNum) >= total_count) {
            courseListBottomNextTxt.setVisibility(View.INVISIBLE);
        } else {
            courseListBottomNextTxt.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 每页填充数据
     */
    private void setGridData() {
        Log.i("XXX", "进入setGridData---------pageTurnColumn----------" + pageTurnColumn);
        // The page is a window of pageSize items, for example page 2 covers items 12 to 18.
        // toIndex is clamped to the list size. fromIndex is not, so it must not exceed the list
        // size when this runs.
        fromIndex = curPageActive * pageSize;
        toIndex = fromIndex + pageSize;
        if (!ValidateUtils.isNullStr(allBeanList)) {
            int allSize = allBeanList.size();
            if (toIndex > allSize) {
                toIndex = allSize;
            }
        }
        // subList returns a view over allBeanList, not a separate list.
        curBeanList = allBeanList.subList(fromIndex, toIndex);
        if (ValidateUtils.isNullStr(gridAdapter)) {
            gridAdapter = new OrganAdapter(mMain, true);
            organInfo.setAdapter(gridAdapter);
            organInfo.setFocusable(true);
        }
        if (gridAdapter != null) {
            // The adapter is emptied and refilled with this page alone, so its positions run from
            // 0 to at most 5.
            gridAdapter.removeAll();
            gridAdapter.addData(curBeanList);
            // After a key turn, the handler sets the remembered column 100 ms later. Otherwise,
            // such as on the first load or after Back, the first item is selected at once.
            if (pageTurnColumn == 0 || pageTurnColumn == 1 || pageTurnColumn == 2) {
                mHandler.sendEmptyMessageDelayed(GRID_UP_DOWN_WHAT, 100);

            } else {
                organInfo.setSelection(0);
                organInfo.requestFocus();
            }
        }
        // The first-page link and the bottom hint are shown only after page 0.
        if (curPageActive > 0) {
            courseListTopBeforeTxt.setVisibility(View.VISIBLE);
            courseListTopBeforeTxt.setText(mMain.getString(R.string.beforePage));
            courseListBottomTxt.setVisibility(View.VISIBLE);
            courseListBottomFirstTxt.setVisibility(View.VISIBLE);
        } else {
            courseListBottomTxt.setVisibility(View.INVISIBLE);
            courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
        }
        courseListBottomPage.setVisibility(View.VISIBLE);

    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GRID_UP_DOWN_WHAT://上下键
                    if (!ValidateUtils.isNullStr(curBeanList)) {
                        if (organInfo != null) {
                            int size = curBeanList.size();
                            Log.i("GGG", "进入上下选择Handler---size-----" + size + "------pageTurnColumn------" + pageTurnColumn);
                            // With three or more items, the remembered column is used as is. With
                            // two items, columns 1 and 2 map to item 1 and column 0 to item 0.
                            // With a single item, only column 0 changes the selection.
                            if (size >= 3) {
                                organInfo.setSelection(pageTurnColumn);
                            } else if (size == 2 && (pageTurnColumn == 2 || pageTurnColumn == 1)) {
                                organInfo.setSelection(1);
                            } else if ((size == 2 || size == 1) && pageTurnColumn == 0) {
                                organInfo.setSelection(0);
                            }
                            organInfo.requestFocus();
                        }

                    }
                    // Reset on every message, so later page fills that are not key turns select
                    // item 0.
                    pageTurnColumn = -1;
                    break;
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back after the first page jumps straight to page 0: curPageActive is set to
                    // 1 and notifyUpLoadGrid lowers it to 0. On page 0, the default Back handling
                    // applies.
                    if (curPageActive > 0) {
                        curPageActive = 1;
                        notifyUpLoadGrid();
                        return true;
                    }
                    break;
                default:
                    break;
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
