/*
 * Shows one category's courses as a paged grid driven by D-pad keys, under a horizontal strip of
 * subjects whose first entry is a locally added recommend item. The subject response builds the
 * strip; focusing a subject, or pressing left/right at a grid edge, resets paging and fetches
 * courses in chunks of 36 into allBeanList, from which setGridData cuts six-item pages for the
 * adapter. Up/down at the grid's top or bottom row pages through them, fetching another chunk when
 * the cache runs out. Menu opens sort and filter dialogs. Boolean flags and delayed Handler
 * messages debounce keys and steer focus, so their set/clear order matters.
 */
package com.norveto.pengyun_domybox.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewConditionBean;
import com.norveto.pengyun_domybox.bean.NewFilterBean;
import com.norveto.pengyun_domybox.bean.NewLabelBean;
import com.norveto.pengyun_domybox.bean.NewNetCourseBean;
import com.norveto.pengyun_domybox.bean.SubjectBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ScreenUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.FilterSelectAdapter;
import com.norveto.pengyun_domybox.utils.adapter.NetCourseAdapter;
import com.norveto.pengyun_domybox.utils.adapter.SubjectAdapter;
import com.norveto.pengyun_domybox.utils.adapter.itemdecoration.CustomItemDecoration;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.manager.DialogManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.norveto.pengyun_domybox.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 课程列表
 */

public class CourseListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Category name from the launch intent; it is only forwarded to the detail screen as the
     * vipType extra.
     */
    private String classifyName;
    private TextView courseListTopFirstTxt;                //GridView列表第一页前显示“第一页”字样
    /**
     * Category id read from the launch intent; it is sent with every subject, course, filter and
     * count request this screen makes.
     */
    private String cid;
    private RecyclerView courseListRecyclerView;
    /**
     * Label id of the condition column last read in requestFilter; reset to -1 before each
     * rebuild, and a value of -1 means that column adds nothing to the condition string.
     */
    private int label = -1;
    /**
     * Remembers the filter dialog's choices: key "subject" holds the subject column row, and every
     * other key is a condition id as text mapped to the chosen label row, so filter(NewFilterBean)
     * can restore the rows when the dialog is reopened on the same subject.
     */
    private Map<String, Integer> currentSelectMap = new HashMap<>();
    /**
     * Besides its own comment, requestFilter compares it with the newly found strip position to
     * decide whether focus must first move to a different subject item.
     */
    private int lastPosition = 0;              //点击列表框 判断是否加载数据 返回 请求刷新
    private NetCourseAdapter gridAdapter = null;       //主页面 右边适配器
    /**
     * Also tracks the grid item that is currently selected; -1 means nothing is selected, and the
     * code paths that need a real position treat -1 as 0.
     */
    private int mUpGridPosition = -1;         //GridView向上移动键 进入上一个GridView 重新获得焦点.上次的pos
    private boolean isListFocus = true;//为true时 是列表获得焦点进行的事件处理.为false是右边GridView获得焦点进行的事件处理
    private int lastPositionGridView = 0;      //GridView上一次得到焦点的位置
    /**
     * Total number of courses the server reports for the current query; stays -1 from reLoad until
     * the first successful course response arrives.
     */
    private int total_count = -1;
    /**
     * Also sent as page_number, so each step asks the server for the next block of limit items.
     */
    private int index = 0;     //当前页
    private int limit = 36;   //    一页请求的个数
    private int page = 1;      //操作界面时 第几页
    /**
     * Zero-based index of the six-item slice on screen; slice n covers allBeanList positions n*6
     * up to n*6+6.
     */
    private int curPageActive = 0;      //操作界面时 集合第几页
    private int pageSize = 6;   //集合第几页操作的page _size 每页展示6个
    private int fromIndex = 0;  //集合集合开始索引
    private int toIndex = 0;    //结束索引
    private TextView courseListTopBeforeTxt;         //按下上键返回之前
    private TextView courseListBottomTxt;                 //按下下键 出现全部课程
    private TextView courseListBottomFirstTxt;                 //第一页 出现全部课程
    private TextView courseListTitleHint;                  //当前分类 提示
    private GridView courseLIstGridView;
    private TextView courseListBottomPage;             //页码
    /**
     * Every course fetched so far for the current subject, sort and condition, appended chunk by
     * chunk; it is emptied only in reLoad and never replaced.
     */
    private List<NewNetCourseBean> allBeanList = new ArrayList<>();   //总的集合
    private TextView courseListTopTxtHint;                 //请按位置选择
    /**
     * Wrapped as a synchronized list, yet compound steps such as clear-then-addAll or
     * size-then-compare are still guarded by synchronized blocks, because the wrapper locks only
     * single calls.
     */
    private List<NewNetCourseBean> curBeanList = Collections.synchronizedList(new ArrayList<NewNetCourseBean>());  //切片后集合
    private boolean isCurBeanListLoding = false;
    private TextView courseListBottomNextTxt;   //下一页
    /**
     * Sort code sent with course requests; getSortData replaces it with "1", "2" or "3".
     */
    private String sort = "1";        //主页设计界面 当前显示1.综合排序
    /**
     * Request tags handed back by mResponseBack as what; they reuse the numbers of Handler message
     * codes, but the two paths never exchange values.
     */
    private final int LIVE_COURSE = 1;      //网络课程
    private final int WHAT_LIST = 2;
    /**
     * True for five seconds after a sort or filter choice, until Handler message 4 clears it;
     * while true, mGridFocus leaves the grid focusable, and a failed network check in request
     * clears it early.
     */
    private boolean inSortFilterWindow;
    private LinearLayoutManager layoutManager = null;
    /**
     * Subject strip data; parseSubjectList replaces this list with the parsed one, then setRecyclerView
     * inserts the recommend item at index 0 before handing it to the adapter.
     */
    private List<SubjectBean> subjectList = new ArrayList<>();
    private SubjectAdapter subjectAdapter;
    private String subjectId;  //课程科目id
    private Timer timer = null;      //监听焦点的变化
    private MyTimerTask task = null;
    /**
     * Armed by Handler message 3 about 500 ms after a subject focus change; the timer task posts a
     * reload only while it is true, so fast focus moves that keep resetting it never fetch the
     * subjects passed over.
     */
    private boolean reloadArmed = false;
    /**
     * Created on the activity's thread, so UI work posted from the timer thread or by delay runs
     * there. Codes: 1 restores grid focusability, 2 runs the debounced reload, 3 arms reloadArmed, 4 ends
     * the sort/filter window, 5 reports no more data, 7 shows the first-time tip, 8 ends key
     * debounce, 9 restores the column after paging, 10 returns focus to the grid.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    courseLIstGridView.setFocusable(true);
                    break;
                case 2:
                    stopTask();
                    reLoad();
                    break;
                case 3:
                    reloadArmed = true;
                    break;
                case 4:
                    inSortFilterWindow = false;
                    break;
                case 5:
                    clickDelayed = false;
                    // After a reload emptied the adapter and no data came back, the adapter is
                    // redrawn once here so stale courses do not stay on screen.
                    if (isReLoad) {
                        isReLoad = false;
                        if (gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                    util.showToast(CourseListActivity.this, "暂无更多课程");
                    // The page label is refreshed again so it still matches curPageActive after a
                    // request that brought nothing.
                    int allPage = util.getPageCount(pageSize, total_count);
                    int cur = curPageActive + 1;
                    util.setPageInfo(CourseListActivity.this, cur, allPage, courseListBottomPage);
                    break;
                case 6:
                    View view = layoutManager.findViewByPosition(3);
                    if (!ValidateUtils.isNullStr(view)) {
                        TextView txt = (TextView) view.findViewById(R.id.itemSelectListId);
                        txt.requestFocus();
                    }
                    break;
                case 7:
                    tipDialog();
                    break;
                case 8:
                    clickDelayed = false;
                    break;
                case 9:
                    // Restores the column the user was in after a page change, clamped to how many
                    // items the new top row has: with two items, column 2 becomes 1; with one item
                    // only column 0 is reapplied. pageTurnColumn is then reset so later pages do not
                    // reuse it.
                    if (!ValidateUtils.isNullStr(curBeanList)) {
                        int size = curBeanList.size();
                        Log.i("GGG", "进入上下选择Handler---9---size-------" + size + "------pageTurnColumn------" + pageTurnColumn);
                        if (size >= 3) {
                            courseLIstGridView.setSelection(pageTurnColumn);
                        } else if (size == 2 && (pageTurnColumn == 2 || pageTurnColumn == 1)) {
                            courseLIstGridView.setSelection(1);
                        } else if ((size == 2 || size == 1) && pageTurnColumn == 0) {
                            courseLIstGridView.setSelection(0);
                        }
                        courseLIstGridView.requestFocus();
                    }
                    pageTurnColumn = -1;
                    break;
                case 10:
                    // Sent 400 ms after the subject strip takes focus during a grid left/right
                    // switch; it puts focus back on the grid at the remembered item so the switch
                    // does not strand the user in the strip.
                    isGridChildLeftRight = false;
                    courseLIstGridView.setSelection(mUpGridPosition);
                    courseLIstGridView.requestFocus();
                    break;
            }
        }
    };
    /**
     * Set by requestFilter just before reLoad so that reLoad keeps the built condition string;
     * reLoad clears it again, so it affects exactly one reload.
     */
    private boolean isFilter = false;    //筛选
    private boolean isFilter2 = false;
    private TextView filterBtn;  //确定
    private TextView filterListOneTitle;
    private TextView filterListTwoTitle;
    private TextView filterListThreeTitle;
    private TextView filterListFourTitle;
    private TextView filterListFiveTitle;
    private MyListView filterOneList;
    private MyListView filterTwoList;
    private MyListView filterThreeList;
    private MyListView filterFourList;
    private MyListView filterFiveList;
    private RelativeLayout filterListOneRl;
    private RelativeLayout filterListTwoRl;
    private RelativeLayout filterListThreeRl;
    private RelativeLayout filterListFourRl;
    private RelativeLayout filterListFiveRl;
    /**
     * Turns true once the user presses down on the filter dialog's subject column; until then,
     * pressing up from the button or a later column makes the subject column unfocusable.
     */
    private boolean isFirstFilterMove = false;  //筛选中的第一项是否进行状态判断

    private boolean isReLoad = false;            //流程结束的判断   滑动加载更多false.加载数据后true.让其强制刷新list
    private TextView filterResult;                   //筛选结果
    private List<NewFilterBean> filterBeanList;
    private Dialog tipDialog;
    private final int WHAT_FILTER = 3;
    private final int WHAT_COUNT = 4;
    private CustomProgressDialog progressDialog;
    private Dialog filterDialog;
    private List<NewConditionBean> conditionList;  //加个"科目" 组成完整label
    private List<NewLabelBean> labelList;
    private RelativeLayout dialogSortMenuRl;
    private Button dialogSortingBtn;
    private Button dialognewBtn;
    private Button dialogpopBtn;
    /**
     * When set, the next grid focus change is ignored by focusListener, which then clears it; the
     * up and right key paths set it so that moving focus away does not overwrite the position
     * bookkeeping.
     */
    private boolean isGridViewLoadOnKey = false;
    private Dialog searchSortDialog;

    /**
     * Index 0 holds the subject column's adapter and index i the adapter of listArray[i]; setConditionColumn
     * depends on appending in column order so these indexes stay aligned with the columns.
     */
    private List<FilterSelectAdapter> adapterList;  //筛选适配器 集合
    private String condition;
    private RelativeLayout[] rlArray;
    private MyListView[] listArray;
    /**
     * 1 after a left-edge subject switch, 2 after a right-edge one; setGridData uses it once to
     * select the matching side of the new subject's first page, then resets it to -1.
     */
    private int edgeSwitchSide = -1;         //判断点击左右键移动跳转列表
    /**
     * Column 0 to 2 to select on the top row after a page change, or -1 for none; Handler message
     * 9 applies it.
     */
    private int pageTurnColumn = -1;            //判断点击上下键移动跳转列表
    /**
     * Kept one-hot by setFocus; setSelectedAction passes the moved column's flag so only the
     * focused column is drawn highlighted.
     */
    private boolean[] focuseBoolean;     //判断焦点没获得不进行item移动
    private TextView[] titleArray;
    private TextView includeTitle;
    /**
     * Snapshot of subjectId and condition taken when the filter dialog opens, put back if the
     * dialog is closed with Back.
     */
    private String curSubjectId;
    private String curCodition;
    /**
     * While true, further left/right subject switches from the grid edges are ignored; Handler
     * message 8 clears it 400 ms after the last press, and a successful course response clears it
     * too.
     */
    private boolean clickDelayed = false;  //点击延迟
    /**
     * Time of the last accepted right press at the grid's right edge; presses within 150 ms of it
     * are swallowed.
     */
    private long mLastKeyDownTime = 0;
    /**
     * It also tells the strip's focus callback that focus arrived through a grid left/right
     * switch, in which case focus is sent back to the grid instead of loading.
     */
    private boolean isGridChildLeftRight = false;  //只要进入右边GridView 即作为true
    /**
     * Lets the strip skip clearing its item background once when focus leaves it through the down
     * key, which has already set that background.
     */
    private boolean isRecyclerViewDown = false;  //右边GridView没有条目,RecyclerView向下操作.请求最新数据

    /**
     * Starts a daemon timer only when none is running: first tick after 600 ms, then every 500 ms.
     * A running timer is reused, so repeated focus changes only reset reloadArmed rather than stacking
     * timers.
     */
    private void openTimer() {
        if (timer == null) {
            timer = new Timer(true);
            task = new MyTimerTask();
            timer.schedule(task, 600, 500);
        }
    }


    /**
     * Runs on the timer thread and only posts message 2; the reload itself happens on the
     * handler's thread.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (reloadArmed) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Cancels and drops both the task and the timer so the next openTimer call starts a fresh
     * schedule; message 2 calls it before reloading, so one settled focus change yields one
     * request.
     */
    private void stopTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The subject request is sent from setContent, but the strip's listeners can only be attached
     * once its response creates subjectAdapter, which is why setRecyclerView calls setListener a
     * second time.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        init();
        setContent();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTask();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Reads the category id and name from the launching intent; cid feeds every request and
     * classifyName goes on to the detail screen.
     */
    @Override
    protected void getIntentParams() {
        Intent intent = getIntent();
        cid = intent.getStringExtra("classifyId");
        classifyName = intent.getStringExtra("classifyName");
    }

    /**
     * Binds the views of activity_course_list; setContent and setListener rely on these fields
     * being set.
     */
    @Override
    protected void init() {
        courseListRecyclerView = (RecyclerView) findViewById(R.id.courseListRecyclerViewId);
        courseListTopTxtHint = (TextView) findViewById(R.id.courseListTopTxtHintId);
        courseListTopFirstTxt = (TextView) findViewById(R.id.courseListTopFirstTxtId);
        courseListBottomTxt = (TextView) findViewById(R.id.courseListBottomTxtId);
        courseListBottomFirstTxt = (TextView) findViewById(R.id.courseListBottomFirstTxtId);
        courseLIstGridView = (GridView) findViewById(R.id.courseLIstGridViewId);
        courseListBottomPage = (TextView) findViewById(R.id.courseListBottomPageId);
        courseListTitleHint = (TextView) findViewById(R.id.courseListTitleHintId);
        courseListTopBeforeTxt = (TextView) findViewById(R.id.courseListTopBeforeTxtId);
        courseListBottomNextTxt = (TextView) findViewById(R.id.courseListBottomNextTxtId);
    }

    /**
     * The grid adapter exists before any data so later removeAll and addData calls have a target;
     * the subject request is tagged WHAT_LIST so its response reaches parseSubjectList.
     */
    @Override
    protected void setContent() {
        gridAdapter = new NetCourseAdapter(this, true);
        courseLIstGridView.setAdapter(gridAdapter);
        RequestData.requestVipSubject(this, mResponseBack, cid, WHAT_LIST);
    }

    /**
     * Grid listeners are attached on every call; the strip listeners only when subjectAdapter
     * already exists, which holds only for the call made from setRecyclerView.
     */
    @Override
    protected void setListener() {
        courseLIstGridView.setOnItemClickListener(clickListerer);
        courseLIstGridView.setOnItemSelectedListener(selectedListener);
        courseLIstGridView.setOnFocusChangeListener(focusListener);
        courseLIstGridView.setOnKeyListener(keyListener);
        if (!ValidateUtils.isNullStr(subjectAdapter)) {   //焦点变化的时候执行的动画
            subjectAdapter.setOnFocusChangeListener(new SubjectAdapter.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View itemView, boolean hasFocus, int position, List<SubjectBean> datas, SubjectBean itemData) {
                    if (hasFocus) {
                        Log.i("GGG", "RecyclerView————onFocusChange——获得焦点——" + hasFocus);
                        if (isGridChildLeftRight) {//右边的GridView没有数据 向下 请求最新的数据 获得焦点之后  如果向右不执行"获得焦点"的动画事件
                            handler.removeMessages(10);
                            handler.sendEmptyMessageDelayed(10, 400);
                            Log.i("GGG", "RecyclerView————onFocusChange——获得焦点没有进行事件处理——" + hasFocus);
                            return;
                        }
                        Log.i("GGG", "RecyclerView————onFocusChange——获得焦点进行事件处理——" + hasFocus);
                        isListFocus = true;  //获得焦点
                        // Because && binds tighter than ||, this reduces to position being exactly
                        // one step from mListPosition. Example: on first load mListPosition is -1
                        // and position 0 gives 0 - 1 == -1, so the recommend item loads; a jump
                        // from 1 to 4 does not load here.
                        if (position != mListPosition && (position + 1 == mListPosition) || (position - 1 == mListPosition)) {
                            mListPosition = position;
                            lastPosition = position;
                            getCourseListData(position, itemData);
                        }
                        if (position > 0) {    //  第一次加载忽略
                            // The tip dialog appears the first time focus reaches a real subject;
                            // tipDialog stores the flag, so it is not shown again while that
                            // stored value remains.
                            boolean tip = SharedData.readBoolean(CourseListActivity.this, "courseListTip");
                            if (!tip) {
                                handler.sendEmptyMessageDelayed(7, 100);
                            }
                        }
                        ((TextView) itemView).setBackgroundResource(R.drawable.txt_short_checked);
                    } else {
                        Log.i("GGG", "RecyclerView————onFocusChange——失去焦点——" + hasFocus);
                        if (isRecyclerViewDown) {   //右边的GridView没有数据 向下 请求最新的数据 失去焦点之后  为false
                            isRecyclerViewDown = false;
                            return;
                        }
                        ((TextView) itemView).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                    // Runs on both focus gain and loss: the bottom hints are hidden on the
                    // recommend item and shown for real subjects.
                    if (position == 0) {
                        courseListBottomTxt.setVisibility(View.INVISIBLE);
                        courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
                    } else {
                        courseListBottomTxt.setVisibility(View.VISIBLE);
                        courseListBottomFirstTxt.setVisibility(View.VISIBLE);
                    }
                }
            });

            subjectAdapter.setOnKeyListener(new SubjectAdapter.OnKeyListener() {
                @Override
                public boolean onKey(View view, int position, KeyEvent keyEvent) {
                    switch (keyEvent.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            // Only the first press of a held key is handled.
                            if (keyEvent.getRepeatCount() == 0) {
                                switch (keyEvent.getKeyCode()) {
                                    case KeyEvent.KEYCODE_DPAD_DOWN:  //针对右边GridView没有数据  显示最新状态
                                        Log.i("GGG", "RecyclerView————setOnKeyListener——KEYCODE_DPAD_DOWN——");
                                        isRecyclerViewDown = true;
                                        mListPosition = position;
                                        if (!ValidateUtils.isNullStr(view)) {
                                            ((TextView) view.findViewById(R.id.itemSelectListId)).setBackgroundResource(R.drawable.line_short);
                                            if (!ValidateUtils.isNullStr(gridAdapter) && gridAdapter.getCount() > 0) {
                                                // With nothing selected yet, focus goes to the first
                                                // grid item; the adapter is told to draw it
                                                // highlighted before focus moves.
                                                if (mUpGridPosition == -1) {
                                                    mUpGridPosition = 0;
                                                }
                                                gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
                                                courseLIstGridView.requestFocus();
                                            }
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                    // Returns false so the default focus search still runs after this handling.
                    return false;
                }
            });
        }
    }

    /**
     * Opens the detail screen for the clicked course; other AdapterViews sharing this listener are
     * ignored.
     */
    private AdapterView.OnItemClickListener clickListerer = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.courseLIstGridViewId:
                    Log.i("GGG", "课程列表OnItemClickListener————onItemClick");
                    openCourse(gridAdapter, position);
                    break;
            }
        }
    };

    /**
     * Keeps mUpGridPosition in step with the grid's selection. While focus is still on the subject
     * strip the item is drawn without highlight; once the grid owns focus, the highlight is drawn
     * and isGridChildLeftRight is set.
     */
    private AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.courseLIstGridViewId:
                    mUpGridPosition = position;
                    Log.i("GGG", "课程列表OnItemSelectedListener——————onItemSelected————mUpGridPosition————" + mUpGridPosition + "————isListFocus————" + isListFocus + "_________isGridChildLeftRight____" + isGridChildLeftRight);
                    if (isListFocus) {
                        gridAdapter.notifyDataSetChanged(false, mUpGridPosition);
                    } else {
                        isGridChildLeftRight = true;
                        gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Handles only the first ACTION_DOWN of each key on the grid; the result of setKeyListener
     * decides whether default navigation is suppressed.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                switch (v.getId()) {
                    case R.id.courseLIstGridViewId:
                        return setKeyListener(keyCode);
                }
            }
            return false;
        }
    };

    /**
     * Stores the seen flag before showing, so the tip appears only once; any key event cancels the
     * dialog and is consumed. The dialog is sized to the full screen through DialogManager.
     */
    private void tipDialog() {
        SharedData.addBoolean(this, "courseListTip", true);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_course_list_tip, null);
        tipDialog = new Dialog(this, R.style.DialogTheme2);
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                boolean isKey = false;
                if (!ValidateUtils.isNullStr(dialogInterface)) {
                    dialogInterface.cancel();
                    isKey = true;
                }
                return isKey;
            }
        });
        tipDialog.setContentView(view);
        tipDialog.show();
        int width = ScreenUtils.getInstance().getScreenWidth(this);
        int height = ScreenUtils.getInstance().getScreenHeight(this);
        DialogManager.getInstance().setDialogScreen(this, tipDialog, width, height);
    }

    /**
     * Subject changes from focus are debounced: message 3 re-arms reloadArmed 500 ms later and the timer
     * then posts the reload, so only a subject that keeps focus gets fetched. Right after a filter
     * is applied the reload runs at once. subjectId is left as it was for the recommend item
     * because its request does not send it.
     */
    private void getCourseListData(int position, SubjectBean itemData) {
        handler.removeMessages(3);
        mListPosition = position;
        if (position > 0) {  //第一项不做请求
            subjectId = itemData.getId();
        }
        reloadArmed = false;
        if (!isFilter) {     // 清空数据
            handler.sendEmptyMessageDelayed(3, 500);
            openTimer();
        } else {
            reLoad();
        }
    }

    /**
     * Resets paging state and the cached list, then requests chunk 0 with the current subject,
     * sort and condition. The condition survives only when isFilter was set by requestFilter;
     * otherwise it is dropped, so switching subjects always starts unfiltered.
     */
    private void reLoad() {
        isReLoad = true;
        if (!ValidateUtils.isNullStr(gridAdapter)) {
            gridAdapter.removeAll();
        }
        // Emptied in place rather than replaced, so the same list object keeps serving
        // setGridData.
        allBeanList.removeAll(allBeanList);
        mUpGridPosition = -1;
        curPageActive = 0;
        index = 0;
        page = 1;
        total_count = -1;
        if (!isFilter) {   //不是筛选清空
            condition = null;
        } else {
            isFilter = false;
        }
        updateGridViewData(index, limit);  //发送请求
    }

    /**
     * Builds the horizontal subject strip. A local item named from R.string.recommend is inserted
     * at index 0, so strip position p maps to server subject p - 1; that offset is why several
     * methods treat position 0 as the recommend list and compare positions using +1.
     */
    private void setRecyclerView() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        courseListRecyclerView.setLayoutManager(layoutManager);
        courseListRecyclerView.addItemDecoration(new CustomItemDecoration().dividerHeight(4).dividerColor(getResources().getColor(android.R.color.transparent)));//间距
        SubjectBean bean = new SubjectBean();
        bean.setName(getResources().getString(R.string.recommend));
        subjectList.add(0, bean);
        subjectAdapter = new SubjectAdapter(this, subjectList);
        courseListRecyclerView.setAdapter(subjectAdapter);
        // Called again here because subjectAdapter now exists and its focus and key listeners must
        // be attached.
        setListener();
    }

    /**
     * Strip position of the subject whose courses are shown or being loaded; -1 until the first
     * focus, so the adjacency test in the strip's focus callback accepts position 0.
     */
    private int mListPosition = -1;

    /**
     * Returns true when the grid should consume the key. The grid is treated as two rows of three:
     * positions 0–2 form the top row, 3–5 the bottom row, positions 0 and 3 the left edge and 2
     * and 5 the right edge of each six-item page.
     */
    private boolean setKeyListener(int keyCode) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:  // 点上   移动课程列表
                Log.i("XXX", "GridView————KEYCODE_DPAD_UP");
                // On the top row: go back one slice keeping the column when there is an earlier
                // slice, otherwise hand focus back to the current subject in the strip.
                if (mUpGridPosition < 3) {
                    isGridChildLeftRight = false;
                    if (curPageActive > 0) {
                        pageTurnColumn = mUpGridPosition % 3;
                        Log.i("XXX", "GridView————pageTurnColumn----" + pageTurnColumn);
                        notifyUpLoadGrid();
                        consumed = true;
                    } else {
                        // Suppresses the grid's own focus bookkeeping for the focus loss that
                        // follows.
                        isGridViewLoadOnKey = true;
                        if (!ValidateUtils.isNullStr(gridAdapter)) {
                            gridAdapter.notifyDataSetChanged(false, mUpGridPosition);
                        }
                        View view = layoutManager.findViewByPosition(mListPosition);
                        if (!ValidateUtils.isNullStr(view)) {
                            TextView txt = (TextView) view.findViewById(R.id.itemSelectListId);
                            txt.setBackgroundResource(R.drawable.txt_top_short_select);
                            txt.requestFocus();
                        }
                        consumed = true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:// 点下   移动课程列表    第一页不是完全显示
                Log.i("GGG", "GridView————KEYCODE_DPAD_DOWN");
                // On the bottom row: show the next slice from the cache, or fetch the next chunk
                // when the cache is used up. Example: 36 cached, total_count 50, curPageActive 5
                // give fromIndex 36, not below 36, and 36 < 50, so chunk index 1 is requested and
                // slice 6 is shown when it arrives.
                if (mUpGridPosition > 2 && !ValidateUtils.isNullStr(allBeanList)) {
                    fromIndex = (curPageActive + 1) * pageSize;
                    int size = allBeanList.size();
                    if (fromIndex >= size) {
                        if (size < total_count) {
                            index++;
                            curPageActive++;
                            // Column of the pressed bottom-row item, e.g. position 4 gives column
                            // 1, to be restored on the new page's top row.
                            pageTurnColumn = (mUpGridPosition - 3) % 3;
                            updateGridViewData(index, limit);
                            page++;
                        } else {
                            // Everything has already been shown; message 5 tells the user there is
                            // nothing more.
                            handler.removeMessages(5);
                            handler.sendEmptyMessageDelayed(5, 200);
                        }
                    } else {
                        curPageActive++;
                        pageTurnColumn = (mUpGridPosition - 3) % 3;
                        notifyDownLoadGrid();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:  //点左   移动课程分类列表
                Log.i("GGG", "GridView————KEYCODE_DPAD_LEFT");
                isGridChildLeftRight = true; //第一项向右
                // Left edge of either row: switch to the previous subject unless already on the
                // recommend item. clickDelayed blocks repeats until message 8 clears it 400 ms
                // later, and each press pushes that moment back.
                if (mUpGridPosition % 6 == 0 || mUpGridPosition % 6 == 3) {
                    handler.removeMessages(8);
                    if (!clickDelayed) {   //处理过快请求
                        clickDelayed = true;
                        if (mListPosition > 0) {  //只有第一项展示 不进行左
                            View view = layoutManager.findViewByPosition(mListPosition);
                            if (!ValidateUtils.isNullStr(view)) {
                                TextView txt = (TextView) view.findViewById(R.id.itemSelectListId);
                                txt.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            }
                            // The old strip item loses its background and the one to its left gets
                            // the underline while the new subject's data is fetched.
                            mListPosition--;
                            View curView = layoutManager.findViewByPosition(mListPosition);
                            if (!ValidateUtils.isNullStr(curView)) {
                                ((TextView) curView.findViewById(R.id.itemSelectListId)).setBackgroundResource(R.drawable.line_short);
                            }
                            if (!ValidateUtils.isNullStr(subjectList) && subjectList.size() > mListPosition) {
                                // Tells setGridData to select the rightmost available item on the
                                // new page, matching the direction of movement.
                                edgeSwitchSide = 1;
                                SubjectBean itemData = subjectList.get(mListPosition);
                                getCourseListData(mListPosition, itemData);
                            }
                        }
                    }
                    handler.sendEmptyMessageDelayed(8, 400);
                    consumed = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:  //点右   移动课程分类列表
                Log.i("GGG", "GridView————KEYCODE_DPAD_RIGHT" + "_____" + "isGridChildLeftRight" + "--------" + isGridChildLeftRight + "科目当前位置---" + mListPosition);
                isGridChildLeftRight = true;
                isGridViewLoadOnKey = true;
                // Right edge of either row: switch to the next subject unless already on the last
                // one, guarded by a 150 ms key gap plus the same 400 ms clickDelayed debounce as
                // the left key.
                if (mUpGridPosition % 6 == 2 || mUpGridPosition % 6 == 5) {
                    long current = System.currentTimeMillis();
                    if (current - mLastKeyDownTime < 150) {
                        consumed = true;
                        break;
                    } else {
                        mLastKeyDownTime = current;
                        handler.removeMessages(8);
                        if (!clickDelayed) {    //处理过快请求
                            clickDelayed = true;
                            if (!ValidateUtils.isNullStr(subjectList)) {
                                int size = subjectList.size();
                                if (mListPosition < size - 1) {  //最后一项最右  不下移
                                    View view = layoutManager.findViewByPosition(mListPosition);
                                    if (!ValidateUtils.isNullStr(view)) {
                                        TextView txt = (TextView) view.findViewById(R.id.itemSelectListId);
                                        txt.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                    }
                                    mListPosition++;
                                    View curView = layoutManager.findViewByPosition(mListPosition);
                                    if (!ValidateUtils.isNullStr(curView)) {
                                        ((TextView) curView.findViewById(R.id.itemSelectListId)).setBackgroundResource(R.drawable.line_short);
                                    }
                                    if (!ValidateUtils.isNullStr(subjectList) && subjectList.size() > mListPosition) {
                                        // The new subject's first page will be selected from its
                                        // leftmost item.
                                        edgeSwitchSide = 2;
                                        SubjectBean itemData = subjectList.get(mListPosition);
                                        getCourseListData(mListPosition, itemData);
                                    }
                                }
                            }
                        }
                        handler.sendEmptyMessageDelayed(8, 400);
                        consumed = true;
                    }
                } else {
                    // Away from the right edge: the key is consumed on the last item of a short
                    // page so focus does not leave the grid; with a single item the position is
                    // forced to 0.
                    if (curBeanList != null) {
                        synchronized (curBeanList) {
                            Log.i("XXX", "---------------------进入最后一个-----------------------------------------------");
                            int size = curBeanList.size();
                            Log.i("XRG", "最后一个====mUpGridPosition-----" + mUpGridPosition + "-----curBeanList-size_____" + size);
                            if (mUpGridPosition == size - 1 || size == 1) {
                                if (size == 1) {
                                    mUpGridPosition = 0;
                                }
                                consumed = true;
                            }
                        }
                    }
                }
                break;
        }
        return consumed;
    }


    /**
     * Strip position 0 uses a separate POST carrying page_number, page_size and the category as
     * type, and shows its progress dialog only once the tip flag is stored; every other subject
     * goes through request with sort and condition. The POST reads index and limit directly, the
     * same values callers pass in.
     */
    private void updateGridViewData(int page_number, int page_size) {
        if (mListPosition != 0) {
            request(cid, subjectId, sort, condition, page_number, page_size, mResponseBack, LIVE_COURSE);
        } else if (mListPosition == 0) {
            boolean tip = SharedData.readBoolean(this, "courseListTip");
            if (tip) {
                progressDialog = util.showProgressDialog(progressDialog, "正在加载...", this);
            }
            Map<String, String> map = new HashMap<>();  //推荐没有科目id
            map.put("page_number", index + "");
            map.put("page_size", limit + "");
            map.put("type", cid);
            NetRequest.okhttpFormPost(mResponseBack, "http://api.course-host.example/getCategoryCourseList/" + cid, map, LIVE_COURSE, this);
        }
    }

    /**
     * Sends the course request only when the network check passes; otherwise it ends the
     * sort/filter window early, shows a toast and moves the page counters back.
     */
    private void request(String cid, String subject_id, String sort, String condition, int page_number, int page_size, NetRequest.ResponseBack mResponse, int what) {
        if (util.checkNet(this)) {
            progressDialog = util.showProgressDialog(progressDialog, "正在加载...", this);
            RequestData.requestVipNetCourse(mResponse, this, cid, subject_id, "", sort, condition, page_size, page_number, what);
        } else {
            inSortFilterWindow = false;
            util.showToast(this, "网络在开小差,请检查网络!");
            rollBackPage();
        }
    }

    /**
     * A chunk request that brought no items for the slice curPageActive points at moves index,
     * curPageActive and page back, so the next down press asks for the same chunk again.
     */
    private void rollBackPage() {
        if (index > 0 && curPageActive * pageSize >= allBeanList.size()) {
            index--;
            curPageActive--;
            page--;
        }
    }

    /**
     * Shared by all requests; the tag in what selects the parser, and every response, success or
     * error, closes the progress dialog first.
     */
    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String response, int what) {
            progressDialog = util.closeProgressDialog(progressDialog);
            switch (what) {
                default:
                    break;
                case LIVE_COURSE://网络课程
                    parseJson(response);
                    break;
                case WHAT_FILTER:   //筛选条件列表
                    parseFilter(response);
                    break;
                case WHAT_COUNT:
                    parseCount(response);
                    break;
                case WHAT_LIST://左边列表数据
                    parseSubjectList(response);
                    break;
            }
        }

        @Override
        public void onResponseError(Object object, int what) {
            progressDialog = util.closeProgressDialog(progressDialog);
            if (what == LIVE_COURSE) {
                rollBackPage();
            }
        }
    };

    /**
     * Shows in filterResult how many courses match the filter dialog's current choices, with the
     * count drawn in the yellow text color. The parsed map must hold an Integer under total_count.
     */
    private void parseCount(String str) {
        util.closeProgressDialog(progressDialog);
        if (!ValidateUtils.isNullStr(str)) {
            Map<String, Object> map = DataParse.getJsonNewList(str, null);
            int count = (int) map.get("total_count");
            String text = "当前条件下剩余" + count + "个结果";
            SpannableStringBuilder ssb = util.getSpannableTextColor(this, text, count + "", R.color.colorTxtYellow);
            filterResult.setText(ssb);
        }
    }

    /**
     * The dialog's subject column is built only when the code equals "10000" and the data list is
     * non-empty; otherwise the dialog stays without columns.
     */
    private void parseFilter(String str) {
        util.closeProgressDialog(progressDialog);
        if (!ValidateUtils.isNullStr(str)) {
            Map<String, Object> map = DataParse.getJsonNewList(str, NewFilterBean.class);
            Object code = map.get("code");
            if ("10000".equals(code)) {
                if (!ValidateUtils.isNullStr(map.get("data"))) {
                    List<NewFilterBean> filterBeanList = (List<NewFilterBean>) map.get("data");
                    if (filterBeanList.size() > 0) {
                        filter(filterBeanList);
                    }
                }
            }
        }
    }

    /**
     * Fills column 0 with subjects and preselects the row matching subjectId, or row 0 when none
     * matches. With no subject chosen yet, it falls back to the first row's subject and an empty
     * condition, then requests the matching count.
     */
    private void filter(List<NewFilterBean> filterBeanList) {
        this.filterBeanList = filterBeanList;
        rlArray[0].setVisibility(View.VISIBLE);
        titleArray[0].setText("科目");
        adapterList.add(new FilterSelectAdapter(this, filterBeanList, true));
        listArray[0].setAdapter(adapterList.get(0));
        int pos = 0;
        if (!ValidateUtils.isNullStr(filterBeanList) && filterBeanList.size() > 0) {
            for (int i = 0; i < filterBeanList.size(); i++) {
                NewFilterBean bean = filterBeanList.get(i);
                if (!ValidateUtils.isNullStr(subjectId) && subjectId.equals(bean.getSubject_id())) {
                    pos = i;
                    break;
                }
            }
        }
        listArray[0].setSelection(pos);
        listArray[0].setOnItemSelectedListener(filterSelectedListener);
        listArray[0].setOnFocusChangeListener(filterFocusListener);
        listArray[0].setOnKeyListener(filterKeyListener);
        filterBtn.setOnFocusChangeListener(filterFocusListener);
        filterBtn.setOnKeyListener(filterKeyListener);
        filterBtn.setOnClickListener(this);
        filterOneList.requestFocus();
        if (ValidateUtils.isNullStr(subjectId)) {
            subjectId = ((NewFilterBean) adapterList.get(0).getItem(0)).getSubject_id();
            condition = "";
        }
        getCourseCount(subjectId, condition);
    }

    /**
     * Rebuilds condition columns 1..n for the chosen subject: all are hidden first, conditionList
     * is refilled in place, and adapterList is cut back to the subject adapter so setConditionColumn can
     * append in column order. A subject can bring at most four conditions, since only five columns
     * exist.
     */
    private void filter(NewFilterBean filterBean) {
        int subjectPos;
        int mPos = -1;
        if (currentSelectMap != null && currentSelectMap.size() > 0) {
            subjectPos = currentSelectMap.get("subject");
        } else {
            subjectPos = -1;
        }
        for (int i = 1; i < rlArray.length; i++) {
            rlArray[i].setVisibility(View.GONE);
        }
        if (!ValidateUtils.isNullStr(filterBean)) {
            if (!ValidateUtils.isNullStr(conditionList) && conditionList.size() > 0) {
                conditionList.removeAll(conditionList);
                conditionList.addAll(filterBean.getConditions());
            } else {
                conditionList.addAll(filterBean.getConditions());
            }
            List<FilterSelectAdapter> list = new ArrayList<>();
            if (!ValidateUtils.isNullStr(adapterList) && adapterList.size() > 1) {
                list.add(adapterList.get(0));
                adapterList.removeAll(adapterList);
                adapterList.add(list.get(0));
            }
            int size = conditionList.size();
            for (int j = 0; j < size; j++) {
                rlArray[j + 1].setVisibility(View.VISIBLE);
                // Saved rows are restored only when reopening on the same subject: the strip
                // starts with the recommend item, so filter subject row p corresponds to strip
                // position p + 1. Otherwise each condition column starts with selection -1.
                if (mListPosition == subjectPos + 1) {  //在同一个科目分类下进行筛选
                    if (currentSelectMap != null && currentSelectMap.size() > 0) {
                        Object pos = currentSelectMap.get("" + conditionList.get(j).getCondition_id());
                        if (!ValidateUtils.isNullStr(pos)) {
                            mPos = (int) pos;
                        }
                    } else {
                        mPos = -1;
                    }
                } else {
                    mPos = -1;
                }
                setConditionColumn(conditionList.get(j), j + 1, mPos);
            }
        }
    }

    /**
     * Column i gets the condition's labels; adapterList.get(i) returns the new adapter only
     * because exactly i adapters were present before the add.
     */
    private void setConditionColumn(NewConditionBean conditionBean, int i, int mPos) {
        if (!ValidateUtils.isNullStr(conditionBean)) {
            titleArray[i].setText(conditionBean.getCondition_name());
            adapterList.add(new FilterSelectAdapter(this, conditionBean.getLabels(), false));
            listArray[i].setAdapter(adapterList.get(i));
            listArray[i].setSelection(mPos);
            listArray[i].setOnItemSelectedListener(filterSelectedListener);
            listArray[i].setOnFocusChangeListener(filterFocusListener);
            listArray[i].setOnKeyListener(filterKeyListener);
        }
    }

    /**
     * Drives D-pad movement between the filter columns and the confirm button, moving the
     * highlight by hand because each column keeps its own selection. Right, up and down on the
     * button are consumed so focus cannot leave the dialog that way.
     */
    private View.OnKeyListener filterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    switch (v.getId()) {
                        case R.id.filterBtn:
                            consumed = true;
                            break;
                        case R.id.filterOneList:
                            setRightKeyListener(0);
                            break;
                        case R.id.filterTwoList:
                            setRightKeyListener(1);
                            break;
                        case R.id.filterThreeList:
                            setRightKeyListener(2);
                            break;
                        case R.id.filterFourList:
                            setRightKeyListener(3);
                            break;
                        case R.id.filterFiveList:
                            setRightKeyListener(4);
                            break;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    switch (v.getId()) {
                        case R.id.filterBtn:
                            // Left from the button returns to the last visible column: with n
                            // conditions that is column n, since column 0 holds subjects. The
                            // button is then made unfocusable so later left/right moves stay among
                            // the columns.
                            int i = conditionList.size();
                            if (i <= 0) {
                                i = 0;
                            }
                            if (!ValidateUtils.isNullStr(adapterList) && adapterList.size() > i && !ValidateUtils.isNullStr(listArray) && listArray.length > i) {
                                listArray[i].setNextFocusLeftId(listArray[i].getId());
                                FilterSelectAdapter adapter = adapterList.get(i);
                                MyListView list = listArray[i];
                                if (!ValidateUtils.isNullStr(adapter) && !ValidateUtils.isNullStr(list)) {
                                    adapter.notifyDataSetChanged(adapter, list.getSelectedItemPosition(), true);
                                }
                                listArray[i].requestFocus();
                                filterBtn.setFocusable(false);
                            }
                            break;
                        case R.id.filterOneList:
                            filterOneList.setFocusable(true);
                            setLeftKeyListener(1);
                            break;
                        case R.id.filterTwoList:
                            filterOneList.setFocusable(true);
                            setLeftKeyListener(1);
                            break;
                        case R.id.filterThreeList:
                            setLeftKeyListener(2);
                            break;
                        case R.id.filterFourList:
                            setLeftKeyListener(3);
                            break;
                        case R.id.filterFiveList:
                            setLeftKeyListener(4);
                            break;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    switch (v.getId()) {
                        case R.id.filterBtn:
                            consumed = true;
                            // Until the subject column has been entered with down, up on the
                            // button also makes the subject column unfocusable.
                            if (!isFirstFilterMove) {
                                filterOneList.setFocusable(false);
                            }
                            break;
                        case R.id.filterOneList:
                            consumed = setUpKeyListener(filterOneList, 0);
                            break;
                        case R.id.filterTwoList:
                            consumed = setUpKeyListener(filterTwoList, 1);
                            break;
                        case R.id.filterThreeList:
                            consumed = setUpKeyListener(filterThreeList, 2);
                            break;
                        case R.id.filterFourList:
                            consumed = setUpKeyListener(filterFourList, 3);
                            break;
                        case R.id.filterFiveList:
                            consumed = setUpKeyListener(filterFiveList, 4);
                            break;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (v.getId() == R.id.filterBtn) {
                        consumed = true;
                    } else if (v.getId() == R.id.filterOneList) {
                        isFirstFilterMove = true;
                    }
                }
            }
            return consumed;
        }
    };

    /**
     * Moves the highlight from column i to column i - 1 and points column i's left focus at it; it
     * acts only for 1 ≤ i ≤ number of conditions. The button is made unfocusable first so the
     * leftward move cannot land on it.
     */
    private void setLeftKeyListener(int i) {
        if (!ValidateUtils.isNullStr(conditionList)) {
            filterBtn.setFocusable(false);
            if (conditionList.size() >= i && i >= 1) {
                if (!ValidateUtils.isNullStr(listArray) && listArray.length > i) {
                    listArray[i].setNextFocusLeftId(listArray[i - 1].getId());
                }
                if (!ValidateUtils.isNullStr(adapterList) && adapterList.size() > i && !ValidateUtils.isNullStr(listArray) && listArray.length > i) {
                    FilterSelectAdapter adapter1 = adapterList.get(i);
                    FilterSelectAdapter adapter2 = adapterList.get(i - 1);
                    MyListView list1 = listArray[i];
                    MyListView list2 = listArray[i - 1];
                    if (!ValidateUtils.isNullStr(adapter1) && !ValidateUtils.isNullStr(list1)) {
                        adapter1.notifyDataSetChanged(adapter1, list1.getSelectedItemPosition(), false);
                    }
                    if (!ValidateUtils.isNullStr(adapter2) && !ValidateUtils.isNullStr(list2)) {
                        adapter2.notifyDataSetChanged(adapter2, list2.getSelectedItemPosition(), true);
                    }
                }
            }
        }
    }

    /**
     * Consumes up on a column's first row; for columns other than the subject column it also makes
     * the subject column unfocusable until that column has been entered with down.
     */
    private boolean setUpKeyListener(MyListView view, int i) {
        boolean consumed = false;
        if (!ValidateUtils.isNullStr(listArray) && listArray.length > i)
            if (view.getSelectedItemPosition() == 0) {
                if (!isFirstFilterMove) {
                    if (view.getId() != R.id.filterOneList) {
                        filterOneList.setFocusable(false);
                    }
                }
                consumed = true;
            }
        return consumed;
    }

    /**
     * Moves the highlight from column i to column i + 1 when one exists; from the last condition
     * column (i equal to the number of conditions) the highlight is cleared and focus goes to the
     * confirm button. Example: two conditions give columns 0–2, so right on column 2 reaches the
     * button.
     */
    private void setRightKeyListener(int i) {
        if (!ValidateUtils.isNullStr(conditionList))
            if (conditionList.size() > i) {
                if (!ValidateUtils.isNullStr(listArray) && listArray.length > i + 1) {
                    listArray[i].setNextFocusRightId(listArray[i + 1].getId());
                }
                if (!ValidateUtils.isNullStr(adapterList) && adapterList.size() > i + 1 && !ValidateUtils.isNullStr(listArray) && listArray.length > i + 1) {
                    FilterSelectAdapter adapter1 = adapterList.get(i);
                    FilterSelectAdapter adapter2 = adapterList.get(i + 1);
                    MyListView list1 = listArray[i];
                    MyListView list2 = listArray[i + 1];
                    if (!ValidateUtils.isNullStr(adapter1) && !ValidateUtils.isNullStr(list1)) {
                        adapter1.notifyDataSetChanged(adapter1, list1.getSelectedItemPosition(), false);
                    }
                    if (!ValidateUtils.isNullStr(adapter2) && !ValidateUtils.isNullStr(list2)) {
                        adapter2.notifyDataSetChanged(adapter2, list2.getSelectedItemPosition(), true);
                    }
                }
            } else {
                if (conditionList.size() == i) {
                    if (!ValidateUtils.isNullStr(adapterList) && adapterList.size() > i && !ValidateUtils.isNullStr(listArray) && listArray.length > i) {
                        FilterSelectAdapter adapter1 = adapterList.get(i);
                        MyListView list1 = listArray[i];
                        if (!ValidateUtils.isNullStr(adapter1) && !ValidateUtils.isNullStr(list1)) {
                            adapter1.notifyDataSetChanged(adapter1, list1.getSelectedItemPosition(), false);
                            filterBtn.setFocusable(true);
                            filterBtn.requestFocus();
                        }
                    }
                }
            }
    }

    /**
     * Runs on both focus gain and loss and only records, through setFocus, which column reported
     * last.
     */
    private View.OnFocusChangeListener filterFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.filterOneList:
                    setFocus(0);
                    break;
                case R.id.filterTwoList:
                    setFocus(1);
                    break;
                case R.id.filterThreeList:
                    setFocus(2);
                    break;
                case R.id.filterFourList:
                    setFocus(3);
                    break;
                case R.id.filterFiveList:
                    setFocus(4);
                    break;
            }
        }
    };

    /**
     * Leaves exactly one flag set, the one for column i.
     */
    private void setFocus(int i) {
        for (int j = 0; j < focuseBoolean.length; j++) {
            if (i == j) {
                focuseBoolean[j] = true;
            } else {
                focuseBoolean[j] = false;
            }
        }
    }

    /**
     * A new subject row rebuilds the condition columns, updates subjectId and recounts with the
     * current condition string; a new row in any other column recounts through setSelectedAction.
     */
    private AdapterView.OnItemSelectedListener filterSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.filterOneList:
                    setSelectedAction(0, position);
                    FilterSelectAdapter filterAdapter = adapterList.get(0);
                    NewFilterBean bean = (NewFilterBean) filterAdapter.getItem(position);
                    filter(bean);
                    subjectId = bean.getSubject_id();
                    getCourseCount(subjectId, condition);
                    break;
                case R.id.filterTwoList:
                    setSelectedAction(1, position);
                    break;
                case R.id.filterThreeList:
                    setSelectedAction(2, position);
                    break;
                case R.id.filterFourList:
                    setSelectedAction(3, position);
                    break;
                case R.id.filterFiveList:
                    setSelectedAction(4, position);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Requests the result count for the given subject and condition, tagged WHAT_COUNT; nothing is
     * sent when offline.
     */
    private void getCourseCount(String subjectId, String conditionStr) {
        if (util.checkNet(CourseListActivity.this)) {
            RequestData.getCourseCount(cid, subjectId, "cn", conditionStr, this, mResponseBack, WHAT_COUNT);
        }
    }

    /**
     * Redraws column i with the new selection, highlighted only if that column holds focus;
     * condition columns also rebuild the condition string and request a new count without applying
     * it.
     */
    private void setSelectedAction(int i, int position) {
        if (!ValidateUtils.isNullStr(adapterList) && adapterList.size() > i) {
            if (i == 0) {
                FilterSelectAdapter<NewFilterBean> adapter1 = adapterList.get(i);
                if (!ValidateUtils.isNullStr(adapter1)) {
                    adapter1.notifyDataSetChanged(adapter1, position, focuseBoolean[i]);
                }
            } else {
                FilterSelectAdapter<NewLabelBean> adapter1 = adapterList.get(i);
                if (!ValidateUtils.isNullStr(adapter1)) {
                    adapter1.notifyDataSetChanged(adapter1, position, focuseBoolean[i]);
                }
                requestFilter(true);
            }
        }
    }

    /**
     * Handles the subject list response: on success the parsed list replaces subjectList and the
     * strip is built; an empty list or another code only shows a toast.
     */
    private void parseSubjectList(String str) {
        if (!ValidateUtils.isNullStr(str)) {
            Map<String, Object> map = DataParse.getJsonNewList(str, SubjectBean.class);
            Object code = map.get("code");
            if ("10000".equals(code)) {
                Object data = map.get("data");   //请求成功
                if (!ValidateUtils.isNullStr(data)) {
                    subjectList = (List<SubjectBean>) data;
                    if (!ValidateUtils.isNullStr(subjectList) && subjectList.size() > 0) {
                        setRecyclerView();
                    } else {
                        util.showToast(this, "暂无列表数据");
                    }
                }
            } else {
                util.showToast(CourseListActivity.this, "暂无列表数据");
            }
        }
    }

    /**
     * Handles a chunk of courses: total_count is refreshed on every success, items are appended
     * and the current slice redrawn. Empty data or another code defers message 5 by 200 ms,
     * replacing any pending one; a null response clears the debounce, redraws, shows a toast and
     * briefly blocks grid focus. Without items the page counters move back.
     */
    private void parseJson(String str) {
        if (!ValidateUtils.isNullStr(str)) {
            Map<String, Object> map = DataParse.getJsonNewList(str, NewNetCourseBean.class);
            Object code = map.get("code");
            if ("10000".equals(code)) {
                total_count = (int) map.get("total_count");
                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    List<NewNetCourseBean> beanList = (List<NewNetCourseBean>) data;
                    if (beanList.size() > 0) {
                        allBeanList.addAll(beanList);
                        // The chunk extends the cache, and the slice shown is the one
                        // curPageActive already points at, since the down key advanced it before
                        // requesting.
                        notifyDownLoadGrid();
                        clickDelayed = false;
                    } else {
                        handler.removeMessages(5);
                        handler.sendEmptyMessageDelayed(5, 200);
                    }
                } else {
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, 200);
                }
            } else {
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 200);
            }
        } else {
            clickDelayed = false;
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
            util.showToast(this, "请求失败");
            mGridFocus();
        }
        rollBackPage();
    }

    /**
     * Redraws the current slice and the page label, and hides the next-page hint on the last page.
     * Example: total_count 14 and curPageActive 2 give cur 3, and 6 × 3 = 18 ≥ 14 hides the hint.
     */
    private void notifyDownLoadGrid() {
        setGridData();
        int allPage = util.getPageCount(pageSize, total_count);
        int cur = curPageActive + 1;
        util.setPageInfo(this, cur, allPage, courseListBottomPage);
        if (pageSize * cur >= total_count) {
            courseListBottomNextTxt.setVisibility(View.INVISIBLE);
        } else {
            courseListBottomNextTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps back one slice; callers must ensure curPageActive is above 0, otherwise the slice
     * start would be negative.
     */
    private void notifyUpLoadGrid() {
        curPageActive--;
        setGridData();
        int cur = curPageActive + 1;
        int allPage = util.getPageCount(pageSize, total_count);
        util.setPageInfo(this, cur, allPage, courseListBottomPage);
        if (pageSize * cur >= total_count) {
            courseListBottomNextTxt.setVisibility(View.INVISIBLE);
        } else {
            courseListBottomNextTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the slice from curPageActive × 6 to min(that + 6, size) into curBeanList and the
     * adapter. Example: 14 cached and curPageActive 2 give indexes 12 to 14, a two-item page.
     * fromIndex must not exceed the cached size.
     */
    private void setGridData() {
        Log.i("XXX", "进入setGridData---------pageTurnColumn----------" + pageTurnColumn);
        fromIndex = curPageActive * pageSize;
        toIndex = fromIndex + pageSize;
        if (allBeanList != null) {
            int size = allBeanList.size();
            // Clamps the slice end on the last, shorter page.
            toIndex = (toIndex > size) ? size : toIndex;
        }
        // Clearing and refilling under one lock keeps the right-key handler from reading a
        // half-built slice.
        synchronized (curBeanList) {
            Log.i("XXX", "---------------------刷新当前集合-----------------------------------------------");
            if (curBeanList != null) {
                curBeanList.clear();
            }
            curBeanList.addAll(allBeanList.subList(fromIndex, toIndex));
        }
        if (!ValidateUtils.isNullStr(gridAdapter)) {
            gridAdapter.removeAll();
            gridAdapter.addData(curBeanList);
            // After a subject switch from a grid edge, selects the item on the matching side: left
            // picks position 2, or the last item of a shorter page; right picks position 0.
            if (edgeSwitchSide == 1 || edgeSwitchSide == 2) {  //向左 有可能只有2个 1个 向右 只有一个
                if (!ValidateUtils.isNullStr(curBeanList)) {
                    int size = curBeanList.size();
                    if (edgeSwitchSide == 1) {
                        if (size >= 3) {
                            mUpGridPosition = 2;
                            courseLIstGridView.setSelection(2);
                        } else if (size == 2) {
                            mUpGridPosition = 1;
                            courseLIstGridView.setSelection(1);
                        } else if (size == 1) {
                            mUpGridPosition = 0;
                            courseLIstGridView.setSelection(0);
                        }
                    } else if (edgeSwitchSide == 2) {
                        if (size > 0) {
                            mUpGridPosition = 0;
                            courseLIstGridView.setSelection(0);
                        }
                    }
                    courseLIstGridView.requestFocus();
                }
                edgeSwitchSide = -1;
            }
            // A pending column from an up/down page change is applied 100 ms later by message 9,
            // after the adapter holds the new items.
            if (pageTurnColumn == 0 || pageTurnColumn == 1 || pageTurnColumn == 2) {
                handler.sendEmptyMessageDelayed(9, 100);
            }
        }

        // Beyond the first slice the subject strip is hidden and the subject's name is shown as a
        // title instead, so up on the top row only pages back.
        if (curPageActive > 0) {
            courseListRecyclerView.setVisibility(View.INVISIBLE);
            courseListTopBeforeTxt.setVisibility(View.VISIBLE);
            if (!ValidateUtils.isNullStr(subjectList) && subjectList.size() > mListPosition) {
                SubjectBean bean = subjectList.get(mListPosition);
                if (!ValidateUtils.isNullStr(bean)) {
                    String name = bean.getName();
                    if (!ValidateUtils.isNullStr(name)) {
                        courseListTitleHint.setText(name);
                    } else {
                        courseListTitleHint.setText("");
                    }
                }
            }
            courseListTitleHint.setVisibility(View.VISIBLE);
            courseListTopTxtHint.setVisibility(View.VISIBLE);
            courseListTopFirstTxt.setVisibility(View.VISIBLE);
        } else {
            courseListRecyclerView.setVisibility(View.VISIBLE);
            courseListTopBeforeTxt.setVisibility(View.INVISIBLE);
            courseListTitleHint.setVisibility(View.INVISIBLE);
            courseListTopTxtHint.setVisibility(View.INVISIBLE);
            courseListTopFirstTxt.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Makes the grid unfocusable for 500 ms after a failed load, unless a sort or filter happened
     * in the last five seconds; message 1 always restores focusability.
     */
    private void mGridFocus() {
        if (!inSortFilterWindow) {
            courseLIstGridView.setFocusable(false);
        }
        handler.sendEmptyMessageDelayed(1, 500);
    }


    /**
     * Opens the course only when the network check passes; otherwise a toast is shown.
     */
    private void openCourse(NetCourseAdapter adapter, int position) {
        if (util.checkNet(this)) {
            NewNetCourseBean bean = adapter.getItem(position);
            startActivity(bean.getId());
        } else {
            util.showToast(this, "网络在开小差,请检查网络");
        }
    }

    /**
     * Overload taking a course id; passes the id and the category name to the detail screen.
     */
    private void startActivity(String courseId) {
        Intent intent = new Intent();
        intent.setClass(this, CourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("vipType", classifyName);
        startActivity(intent);
    }


    /**
     * Back on a later slice jumps straight to the first: curPageActive is set to 1 so
     * notifyUpLoadGrid lowers it to 0, and column 0 is selected. Menu opens the sort dialog except
     * on the recommend item, where it is consumed. Other keys, and Back on the first slice, reach
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:   //当前列表页集合 一切为满足刷新 向上按键的判断  当前集合页数大于第一页开始执行"返回"
                    if (curPageActive > 0) {
                        curPageActive = 1;
                        pageTurnColumn = 0;
                        notifyUpLoadGrid();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    if (mListPosition != 0) {
                        dialogSearchSort();
                    } else {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the sort/search dialog anew on each open; focusing the sort button reveals the three
     * sort options and focusing the search button hides them.
     */
    private void dialogSearchSort() {   //筛选 排序选择弹框
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_search_sort, null);
        searchSortDialog = new Dialog(this, R.style.DialogTheme2);
        includeTitle = (TextView) view.findViewById(R.id.includeTitleId);
        dialogSearchBtn = (Button) view.findViewById(R.id.dialogSearchBtnId);
        dialogSortBtn = (Button) view.findViewById(R.id.dialogSortBtnId);
        dialogSortMenuRl = (RelativeLayout) view.findViewById(R.id.dialogSortMenuRlId);
        dialogSortingBtn = (Button) view.findViewById(R.id.dialogSortingBtnId);
        dialognewBtn = (Button) view.findViewById(R.id.dialognewBtnId);
        dialogpopBtn = (Button) view.findViewById(R.id.dialogpopBtnId);

        dialogSearchBtn.setOnClickListener(sortingClickListener);
        dialogSearchBtn.setOnFocusChangeListener(focusListener);
        dialogSortBtn.setOnFocusChangeListener(focusListener);
        dialogSortingBtn.setOnClickListener(sortingClickListener);
        dialognewBtn.setOnClickListener(sortingClickListener);
        dialogpopBtn.setOnClickListener(sortingClickListener);
        includeTitle.setText(getString(R.string.quickSearch));
        searchSortDialog.setContentView(view);
        searchSortDialog.show();
        int width = ScreenUtils.getInstance().getScreenWidth(this);
        int height = ScreenUtils.getInstance().getScreenHeight(this);
        DialogManager.getInstance().setDialogScreen(this, searchSortDialog, width, height);
    }

    /**
     * Every choice starts the five-second sort/filter window; message 4 is re-sent so the window
     * restarts from the latest click.
     */
    private View.OnClickListener sortingClickListener = new View.OnClickListener() {  //排序获取数据
        @Override
        public void onClick(View v) {
            handler.removeMessages(4);
            inSortFilterWindow = true;
            handler.sendEmptyMessageDelayed(4, 5000);
            switch (v.getId()) {
                case R.id.dialogSearchBtnId:
                    // Saves the current subject and condition so Back in the filter dialog can
                    // undo choices made there.
                    curSubjectId = subjectId;
                    curCodition = condition;
                    setFilterDialog();
                    if (!ValidateUtils.isNullStr(searchSortDialog) && !CourseListActivity.this.isFinishing()) {
                        searchSortDialog.dismiss();
                    }
                    break;
                case R.id.dialogSortingBtnId:
                    getSortData("1");
                    break;
                case R.id.dialognewBtnId:
                    getSortData("2");
                    break;
                case R.id.dialogpopBtnId:
                    getSortData("3");
                    break;
            }
        }
    };

    /**
     * For the grid, on focus gain or loss not caused by a key handler, records the selected
     * position as mUpGridPosition and redraws the highlight when it is unchanged; the skip flag is
     * then cleared so only one event is ignored.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.courseLIstGridViewId:
                    Log.i("GGG", "GridView————OnFocusChangeListener————onfocus");
                    if (!isGridViewLoadOnKey) {
                        isListFocus = false;
                        lastPositionGridView = courseLIstGridView.getSelectedItemPosition();
                        Log.i("GGG", "GridView————OnFocusChangeListener————lastPositionGridView————" + lastPositionGridView + "————mUpGridPosition————" + mUpGridPosition);
                        if (mUpGridPosition == lastPositionGridView) {
                            gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
                        }
                        mUpGridPosition = lastPositionGridView;
                    }
                    isGridViewLoadOnKey = false;
                    break;
                case R.id.dialogSearchBtnId:
                    if (hasFocus) {
                        dialogSortMenuRl.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.dialogSortBtnId:
                    if (hasFocus) {
                        dialogSortMenuRl.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    private Button dialogSearchBtn;
    private Button dialogSortBtn;

    /**
     * Any sort choice restarts the course list from chunk 0 with the new sort code.
     */
    private void getSortData(String sort) {   //综合 new pop
        this.sort = sort;
        if (!ValidateUtils.isNullStr(searchSortDialog) && !CourseListActivity.this.isFinishing()) {
            searchSortDialog.dismiss();
        }
        reLoad();
    }


    /**
     * Opens the filter dialog: initFilter resets the columns before the condition list is
     * requested, and its response fills them later. Back restores the saved subject and condition,
     * and returning false lets the dialog handle the key as well.
     */
    private void setFilterDialog() {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);
        filterDialog = new Dialog(this, R.style.DialogTheme2);
        initFilter(view);
        getFilterConditionList(cid);
        filterDialog.setContentView(view);
        filterDialog.show();
        filterDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    subjectId = curSubjectId;  //返回不保留数据
                    condition = curCodition;
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
                return false;
            }
        });
        int width = ScreenUtils.getInstance().getScreenWidth(this);
        int height = ScreenUtils.getInstance().getScreenHeight(this);
        DialogManager.getInstance().setDialogScreen(this, filterDialog, width, height);
    }

    /**
     * Only the filter dialog's confirm button is handled here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterBtn:
                requestFilter(false);    //确认加载数据
                break;
        }
    }

    /**
     * Rebuilds the condition string from every visible condition column: each selected label other
     * than -1 adds a quoted conditionId:labelId pair, comma-separated. Example: label 12 under
     * condition 5 and label 3 under condition 7 give "5:12","7:3". With isCount the string feeds
     * only a count request; otherwise it becomes the active filter.
     */
    private void requestFilter(boolean isCount) {
        condition = null;    //拼补   //不管是点击的确认按钮还是点击的筛选框 都需要拼补
        label = -1;
        MyListView list = listArray[0];
        int subjectPos = list.getSelectedItemPosition();
        FilterSelectAdapter<NewFilterBean> adapter = adapterList.get(0);
        String subjectId = adapter.getItem(subjectPos).getSubject_id();
        // The saved selections are rebuilt from scratch so they always match the columns just
        // read.
        if (currentSelectMap != null && currentSelectMap.size() > 0) {
            currentSelectMap.clear();
        }
        currentSelectMap.put("subject", subjectPos);   //记住当前科目焦点
        for (int i = 1; i < adapterList.size(); i++) {
            if (listArray.length > i && conditionList.size() > 0) {
                MyListView list2 = listArray[i];
                int pos = list2.getSelectedItemPosition();
                NewConditionBean bean = conditionList.get(i - 1);
                FilterSelectAdapter<NewLabelBean> adapter2 = adapterList.get(i);
                int conditionId = bean.getCondition_id();
                label = adapter2.getItem(pos).getLabel_id();
                currentSelectMap.put(conditionId + "", pos);
                if (label != -1) {
                    if (i == 1) {
                        condition = "\"" + conditionId + ":" + label + "\"";
                    } else {
                        if (!ValidateUtils.isNullStr(condition)) {
                            condition = condition + ",\"" + conditionId + ":" + label + "\"";
                        } else {
                            condition = "\"" + conditionId + ":" + label + "\"";
                        }
                    }
                }
            }
        }
        if (isCount) {
            getCourseCount(subjectId, condition);
        } else {
            this.subjectId = subjectId;
            // Finds the strip position of the chosen subject; each mismatch resets mListPosition
            // to 0, so a subject missing from the strip falls back to the recommend item.
            if (!ValidateUtils.isNullStr(subjectAdapter) && subjectAdapter.getItemCount() > 0) {
                for (int i = 0; i < subjectAdapter.getItemCount(); i++) {
                    SubjectBean bean = subjectList.get(i);
                    if (!ValidateUtils.isNullStr(subjectId) && subjectId.equals(bean.getId())) {
                        mListPosition = i;
                        break;
                    } else {
                        mListPosition = 0;
                    }
                }
            }
            filterDialog.dismiss();
            index = 0;
            isFilter = true;
            isFilter2 = true;
            handler.removeMessages(4);
            inSortFilterWindow = true;
            handler.sendEmptyMessageDelayed(4, 5000);
            // isFilter is true here, so reLoad keeps the condition; when the subject differs from
            // the last one loaded through focus, its strip item is highlighted and focused first.
            if (mListPosition == lastPosition) {
                reLoad();
            } else {
                View view = layoutManager.findViewByPosition(mListPosition);
                if (!ValidateUtils.isNullStr(view)) {
                    TextView txt = (TextView) view.findViewById(R.id.itemSelectListId);
                    txt.setBackgroundResource(R.drawable.txt_top_short_select);
                    txt.requestFocus();
                }
                reLoad();
            }
        }
    }

    /**
     * Requests the filter conditions for this category and the current user, tagged WHAT_FILTER so
     * parseFilter receives them; nothing is sent when offline.
     */
    private void getFilterConditionList(String cid) {
        if (util.checkNet(this)) {
            String uid = MyUserUtil.getInstance().getUid(this);
            RequestData.getFilterConditionList(cid, uid, this, mResponseBack, WHAT_FILTER);
        }
    }

    /**
     * Empties the lists shared with the previous dialog in place, or creates them, then binds the
     * new dialog's five columns into arrays indexed by column, which the key, focus and selection
     * handlers all use.
     */
    private void initFilter(View view) {
        isFirstFilterMove = false;
        if (!ValidateUtils.isNullStr(conditionList)) {
            conditionList.removeAll(conditionList);
        } else {
            conditionList = new ArrayList<>();
        }
        if (!ValidateUtils.isNullStr(labelList)) {
            labelList.removeAll(labelList);
        } else {
            labelList = new ArrayList<>();
        }
        if (!ValidateUtils.isNullStr(filterBeanList)) {
            filterBeanList.removeAll(filterBeanList);
        } else {
            filterBeanList = new ArrayList<>();
        }
        if (!ValidateUtils.isNullStr(adapterList)) {
            adapterList.removeAll(adapterList);
        } else {
            adapterList = new ArrayList<>();
        }
        // No column counts as focused until one reports a focus change.
        focuseBoolean = new boolean[]{false, false, false, false, false};
        includeTitle = (TextView) view.findViewById(R.id.includeTitleId);
        includeTitle.setText(getString(R.string.quickSearch));

        filterResult = (TextView) view.findViewById(R.id.filterResult);
        filterBtn = (TextView) view.findViewById(R.id.filterBtn);
        filterListOneRl = (RelativeLayout) view.findViewById(R.id.filterListOneRl);
        filterListTwoRl = (RelativeLayout) view.findViewById(R.id.filterListTwoRl);
        filterListThreeRl = (RelativeLayout) view.findViewById(R.id.filterListThreeRl);
        filterListFourRl = (RelativeLayout) view.findViewById(R.id.filterListFourRl);
        filterListFiveRl = (RelativeLayout) view.findViewById(R.id.filterListFiveRl);
        rlArray = new RelativeLayout[]{filterListOneRl, filterListTwoRl, filterListThreeRl, filterListFourRl, filterListFiveRl};

        filterListOneTitle = (TextView) view.findViewById(R.id.filterListOneTitle);
        filterListTwoTitle = (TextView) view.findViewById(R.id.filterListTwoTitle);
        filterListThreeTitle = (TextView) view.findViewById(R.id.filterListThreeTitle);
        filterListFourTitle = (TextView) view.findViewById(R.id.filterListFourTitle);
        filterListFiveTitle = (TextView) view.findViewById(R.id.filterListFiveTitle);
        titleArray = new TextView[]{filterListOneTitle, filterListTwoTitle, filterListThreeTitle, filterListFourTitle, filterListFiveTitle};

        filterOneList = (MyListView) view.findViewById(R.id.filterOneList);
        filterTwoList = (MyListView) view.findViewById(R.id.filterTwoList);
        filterThreeList = (MyListView) view.findViewById(R.id.filterThreeList);
        filterFourList = (MyListView) view.findViewById(R.id.filterFourList);
        filterFiveList = (MyListView) view.findViewById(R.id.filterFiveList);
        listArray = new MyListView[]{filterOneList, filterTwoList, filterThreeList, filterFourList, filterFiveList};
    }
}
