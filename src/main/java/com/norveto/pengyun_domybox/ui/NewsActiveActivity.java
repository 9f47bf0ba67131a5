/*
 * Shows a paged grid of news and activity rows fetched from a list endpoint, three cells at a
 * time. Each fetch appends its rows to allBeanList. setGridData copies the slice for curPageActive
 * into curBeanList and hands it to the adapter. D-pad down either pages through rows already held
 * or advances page_number and curPageActive and posts a new request. The response callback parses,
 * appends and renders, then calls rollBackPage, which undoes the advance if no rows arrived. D-pad
 * up pages back, or closes the screen from the first page, and a click opens a detail or web
 * screen by row type.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewsActiveBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.NewsActiveAdapter;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心
 */

public class NewsActiveActivity extends BaseActivity implements View.OnFocusChangeListener {
    private final String TAG = NewsActiveActivity.class.getSimpleName();
    /**
     * Activity reference passed as the Context for intents, toasts, the progress dialog and the
     * request.
     */
    private NewsActiveActivity mMain = NewsActiveActivity.this;
    public TextView courseListTopBeforeTxt, courseListBottomNextTxt;
    public TextView courseListBottomTxt, courseListBottomFirstTxt, courseListBottomPage;
    private TextView titleType;
    private GridView newsActiveGrid;
    private NewsActiveAdapter newsActiveAdapter;
    private LinearLayout newsActiveBackLayout;

    private CustomProgressDialog progressDialog;
    /**
     * Request code passed to NetRequest and matched in onResponseSuccess.
     */
    private final int AD_NEWS_ACTIVE = 1;
    /**
     * total_count stays -1 until the first successful response; page_size is sent with every
     * request.
     */
    private int page_number = 0, page_size = 36, total_count = -1;
    /**
     * Cells per visible page; only the first fetch skips IGNORE_COUNT (3) rows, so it keeps 33 rows
     * (11 pages of 3) and each later fetch keeps all 36 (12 pages).
     */
    private int pageSize = 3;
    /**
     * Zero-based index of the visible page within allBeanList; setGridData reads it to pick the
     * slice.
     */
    public int curPageActive = 0;
    /**
     * Every row kept so far, across all fetches, in arrival order; pages are cut from it and it is
     * never cleared.
     */
    private List<NewsActiveBean> allBeanList = new ArrayList<NewsActiveBean>();
    /**
     * The rows of the visible page only; setGridData refills it and the adapter is given this
     * list.
     */
    private List<NewsActiveBean> curBeanList = Collections.synchronizedList(new ArrayList<NewsActiveBean>());
    /**
     * The first IGNORE_COUNT rows of the first response are dropped, so every page-count check uses
     * total_count - IGNORE_COUNT.
     */
    private static final int IGNORE_COUNT = 3;   //消息请求到之后需要忽略的个数   request -> response 发送的去掉前IGNORE_COUNT

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_active);

        // Views must be found before listeners attach and before setContent fires the request
        // whose callback draws into them.
        init();
        setListener();
        setContent();
    }

    @Override
    protected void getIntentParams() {

    }

    public void init() {
        titleType = (TextView) findViewById(R.id.includeTitleId);
        newsActiveGrid = (GridView) findViewById(R.id.newsActiveGridId);
        courseListBottomTxt = (TextView) findViewById(R.id.courseListBottomTxtId);
        courseListBottomFirstTxt = (TextView) findViewById(R.id.courseListBottomFirstTxtId);
        courseListBottomPage = (TextView) findViewById(R.id.courseListBottomPageId);
        courseListTopBeforeTxt = (TextView) findViewById(R.id.courseListTopBeforeTxtId);
        courseListBottomNextTxt = (TextView) findViewById(R.id.courseListBottomNextTxtId);
        newsActiveBackLayout = (LinearLayout) findViewById(R.id.newsActiveBackLayoutId);
    }

    protected void setContent() {
        titleType.setText(getString(R.string.newsActive));

        requestNewsAndActive();
    }

    public void setListener() {

        newsActiveGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                startNewsActiveDetailOrWebActivity(position);
            }
        });
        // The selected grid position is stored and handed to the adapter's
        // notifyDataSetChanged(int) overload so the adapter can redraw around it.
        newsActiveGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUpGridPosition = position;
                if (!ValidateUtils.isNullStr(newsActiveAdapter)) {
                    newsActiveAdapter.notifyDataSetChanged(mUpGridPosition);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        newsActiveGrid.setOnFocusChangeListener(this);

        // All paging is done by this key listener, so paging works only while the grid has focus.
        newsActiveGrid.setOnKeyListener(newsActiveListener);
    }

    /**
     * 根据消息类型调用不同的Activity
     *
     * @param position 三种消息对应的是哪个item
     */
    private void startNewsActiveDetailOrWebActivity(int position) {
        // Position indexes the adapter's current-page slice, not allBeanList. Type 1 opens
        // NewsActiveDetailActivity with the row id, type 2 opens NewsActiveWebActivity with
        // one_url, and any other type does nothing.
        if (!ValidateUtils.isNullStr(newsActiveAdapter)) {
            NewsActiveBean bean = newsActiveAdapter.getItem(position);
            int type = bean.getType();
            if (type == 1) {
                String id = bean.getId(); //获取到当前点击的哪一个的id
                Intent intent = new Intent();
                intent.setClass(mMain, NewsActiveDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            } else if (type == 2) {
                String oneUrl = bean.getOne_url();
                Intent intent = new Intent();
                intent.setClass(mMain, NewsActiveWebActivity.class);
                intent.putExtra("url", oneUrl);
                startActivity(intent);
            }
        }
    }

    /**
     * Both callbacks close the dialog opened by requestNewsAndActive. The error path also calls
     * rollBackPage, so a failed page fetch undoes the page_number and curPageActive advance made
     * by the down key.
     */
    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String response, int what) {
            switch (what) {
                case AD_NEWS_ACTIVE:
                    progressDialog = util.closeProgressDialog(progressDialog);
                    Log.e(TAG, "消息活动列表—————" + what + "__" + response);
                    newsActiveParse(response);
                    break;
            }
        }

        @Override
        public void onResponseError(Object object, int what) {
            progressDialog = util.closeProgressDialog(progressDialog);
            Log.e(TAG, "消息活动列表请求错误——————————" + what + "____" + object.toString());
            rollBackPage();

        }
    };

    /**
     * Each call sends the current page_number, so a caller that wants the next batch must raise
     * page_number first.
     */
    private void requestNewsAndActive() {
        progressDialog = util.showProgressDialog(progressDialog, getString(R.string.loading), mMain);

        Map<String, String> map = new HashMap<>();
        Log.e(TAG, "start request ad list");
        map.put("page_number", "" + page_number);
        map.put("page_size", "" + page_size);
        NetRequest.okhttpFormPost(mResponseBack, "http://api.example/getActivityList", map, AD_NEWS_ACTIVE, mMain);
    }

    /**
     * Needs code "10000"; rows are then appended, the first response's after skipping IGNORE_COUNT.
     * A response with no rows left adds nothing and shows the empty toast instead; without rows
     * the page counters move back.
     */
    private void newsActiveParse(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNewList(res, NewsActiveBean.class);
            final String code = (String) map.get("code");
            if ("10000".equals(code)) {

                total_count = (int) map.get("total_count");
                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    List<NewsActiveBean> beanList = (List<NewsActiveBean>) data;
                    int skip = page_number == 0 ? IGNORE_COUNT : 0;
                    if (beanList.size() > skip) {
                        // subList is a view over the parsed list; addAll copies its rows into
                        // allBeanList. notifyDownLoadGrid then renders whatever page curPageActive
                        // already points at.
                        beanList = beanList.subList(skip, beanList.size());
                        allBeanList.addAll(beanList);
                        notifyDownLoadGrid();
                    } else {
                        util.showToast(mMain, getString(R.string.haveNoNewsActive));
                    }
                } else {
                    util.showToast(mMain, getString(R.string.haveNoNewsActive));
                }

            }
        }
        // This runs on every path, success included. After a good append, curPageActive * pageSize
        // is below the list size, so nothing moves. For example, page 11 after rows grow from 33
        // to 69 gives 33 < 69. A wrong code or an empty batch leaves the size unchanged, so the
        // counters step back.
        rollBackPage();
    }

    /**
     * A page request that brought no rows for the page curPageActive points at moves page_number
     * and curPageActive back, so the next down press asks for the same page again.
     */
    private void rollBackPage() {
        // Worked case: page_number 1, curPageActive 11, and 33 rows held give 11 * 3 = 33 >= 33,
        // so both drop back to 0 and 10. The page_number > 0 test keeps a failed first load from
        // driving the counters negative.
        if (page_number > 0 && curPageActive * pageSize >= allBeanList.size()) {
            page_number--;
            curPageActive--;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {

        }
    }

    /**
     * 向下切页
     */
    public void notifyDownLoadGrid() {
        // Callers must have set curPageActive to the target page before this runs; the method
        // itself does not move it.
        setGridData();
        // Page count and the end test both exclude the IGNORE_COUNT rows dropped from the first
        // response, so they count the rows that can actually be shown.
        int allPage = util.getPageCount(pageSize, total_count - IGNORE_COUNT);
        int cur = curPageActive + 1;
        util.setPageInfo(mMain, cur, allPage, courseListBottomPage);
        // The next-page marker hides once this page reaches the last usable row. With total_count
        // 40, 37 rows count: page 12 ends at 36 < 37, so the marker stays visible, and page 13
        // ends at 39 >= 37, so it hides.
        if (pageSize * cur >= (total_count - IGNORE_COUNT)) {
            courseListBottomNextTxt.setVisibility(View.INVISIBLE);
        } else {
            courseListBottomNextTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 向上切页
     */
    public void notifyUpLoadGrid() {
        // Unlike the down path, this method steps curPageActive itself, so callers must first
        // check that it is above zero; the key listener does.
        curPageActive--;
        setGridData();

        int cur = curPageActive + 1;
        int allPage = util.getPageCount(pageSize, total_count - IGNORE_COUNT);
        util.setPageInfo(mMain, cur, allPage, courseListBottomPage);
        if (pageSize * cur >= (total_count - IGNORE_COUNT)) {
            courseListBottomNextTxt.setVisibility(View.INVISIBLE);
        } else {
            courseListBottomNextTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * fromIndex also serves the key listener as the start of the next page, so the two methods
     * share it.
     */
    private int fromIndex = 0;
    private int toIndex = 0;
    /**
     * Last selected grid position, -1 until the grid reports a selection.
     */
    private int mUpGridPosition = -1;

    private void setGridData() {
        // The window is [page * 3, page * 3 + 3), clipped to the list size. With 35 rows, page 11
        // gives 33..35. fromIndex must not exceed the size, or subList throws.
        fromIndex = curPageActive * pageSize;
        toIndex = fromIndex + pageSize;
        if (!ValidateUtils.isNullStr(allBeanList)) {
            int size = allBeanList.size();
            toIndex = toIndex > size ? size : toIndex;
        }
        // The lock makes the clear and the refill one step for any code that also synchronizes on
        // curBeanList.
        synchronized (curBeanList) {
            if (curBeanList != null) {
                curBeanList.clear();
            }
            curBeanList.addAll(allBeanList.subList(fromIndex, toIndex));
        }
        // The adapter is built once, on the first render, and after that it is emptied and
        // refilled with the new slice.
        if (!ValidateUtils.isNullStr(newsActiveAdapter)) {
            newsActiveAdapter.removeAll();
            newsActiveAdapter.addData(curBeanList);
        } else {
            newsActiveAdapter = new NewsActiveAdapter(curBeanList, mMain);
            newsActiveGrid.setAdapter(newsActiveAdapter);
        }

        // Past the first page, the top label reads as a previous-page hint and the back layout
        // shows. On the first page the label shows the screen title and the back layout is hidden.
        if (curPageActive > 0) {//说明不是在第一页
            courseListTopBeforeTxt.setVisibility(View.VISIBLE);
            courseListTopBeforeTxt.setText(getString(R.string.beforePage));
            newsActiveBackLayout.setVisibility(View.VISIBLE);
        } else  //在第一页
        {
            courseListTopBeforeTxt.setVisibility(View.VISIBLE);
            courseListTopBeforeTxt.setText(getString(R.string.newsActive));
            newsActiveBackLayout.setVisibility(View.INVISIBLE);
        }
        courseListBottomPage.setVisibility(View.VISIBLE);
    }

    private View.OnKeyListener newsActiveListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only the first down event of a press acts; auto-repeat events fall through
            // unhandled.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {

                switch (v.getId()) {
                    case R.id.newsActiveGridId:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                // Up is always consumed; from the first page it closes the screen
                                // with the same animation as back.
                                if (curPageActive > 0) {//当前处于第二页及其以上
                                    notifyUpLoadGrid();
                                } else {
                                    finish();
                                    overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                                }
                                return true;

                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                if (!ValidateUtils.isNullStr(allBeanList)) {
                                    // Start index of the next page, used to decide whether that
                                    // page is already held locally.
                                    fromIndex = (curPageActive + 1) * pageSize;
                                    int size = allBeanList.size();
                                    if (fromIndex >= size) {//如果已经超出本地列表
                                        // More rows exist on the server. curPageActive is advanced
                                        // before the fetch, so the parse callback renders the new
                                        // page. If the request fails or brings no rows,
                                        // rollBackPage moves both back.
                                        if (size < (total_count - IGNORE_COUNT)) {
                                            page_number++;
                                            curPageActive++;
                                            requestNewsAndActive();
                                        } else {
                                            if (mMain != null) {
                                                util.showToast(mMain, getString(R.string.haveNoNewsActive));
                                            }
                                        }
                                    } else {
                                        curPageActive++;
                                        notifyDownLoadGrid();
                                    }
                                }
                                // Down returns false after paging, so the grid still gets the key
                                // and can move its own selection.
                                break;

                            default:
                                break;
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
        // Back closes the screen with the slide animation, and the event still goes on to the
        // superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    overridePendingTransition(R.anim.top_in, R.anim.bottom_out);

                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
