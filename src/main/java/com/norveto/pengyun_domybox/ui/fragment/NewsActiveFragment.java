/*
 * Shows up to three news and activity entries in a grid, fetched from the server when the view is
 * created, and moves D-pad focus between this grid and the host MainFragmentActivity. onCreateView
 * reads the entry flags, binds the views, attaches listeners, then posts the request. The response
 * callback parses the reply, replaces the shared item list and creates or refreshes the adapter.
 * The key, selection and focus listeners share curselectPosition and the isUp/isRight flags to
 * decide when focus leaves the grid and which item is highlighted when it returns. Clicking an
 * item opens a detail screen or a web page, depending on its type.
 */
package com.norveto.pengyun_domybox.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewsActiveBean;
import com.norveto.pengyun_domybox.ui.MainFragmentActivity;
import com.norveto.pengyun_domybox.ui.NewsActiveActivity;
import com.norveto.pengyun_domybox.ui.NewsActiveDetailActivity;
import com.norveto.pengyun_domybox.ui.NewsActiveWebActivity;
import com.norveto.pengyun_domybox.ui.base.BaseFragment;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.NewsActiveAdapter;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActiveFragment extends BaseFragment {
    private TextView fgNewsActiveMoreTxt;
    private GridView fgNewsActiveGrid;

    private MainFragmentActivity mainFragmentActivity;
    private NewsActiveAdapter newsActiveAdapter;
    private CustomProgressDialog progressDialog;
    /**
     * Only ever sent as 0 in this class, so each request fetches the first page.
     */
    private int page_number=0;
    /**
     * Also the column count behind the LEFT/RIGHT checks: position % 3 gives the column, so
     * position 2 is the last column.
     */
    private final int page_size=3;
    private final int AD_NEWS_ACTIVE=1;
    /**
     * Stays -1 until a successful reply sets it, so DOWN cannot open the full list before data
     * arrives.
     */
    private int total_count=-1;
    /**
     * -1 means no item selected yet; the selection listener skips the adapter update while it
     * holds -1.
     */
    private int curselectPosition=-1;
    private int rightCurSelectPosition=-1;//向右移出时选中的位置，焦点回到列表时用来恢复选中位置
    private boolean isRight=false;//判断焦点是否是按右键移出列表
    private List<NewsActiveBean> allNewsActiveBeans=new ArrayList<>();
    private boolean isUp=false;//判断焦点是否是按上键移出列表
    private boolean isChild=false;//判断是否是从个人中心向下钻到信息活动
    private boolean endPositon=false;//判断是否是从个人中心的列表的最后一个item向下钻到信息和活动
    private int size=0;


    /**
     * Dereferences the grid, so onCreateView must already have run. Any non-zero curPosition is
     * replaced by the last index: with 3 items, curPosition 5 becomes 2, while 0 stays 0. Both
     * flags take the value of child.
     */
    public void setChild(boolean child,int curPosition) {
        this.isChild = child;
        this.endPositon = child;

        if (curPosition!=0){
            int size = getSize();
            curPosition=size-1;
        }
        curselectPosition=curPosition;
        fgNewsActiveGrid.setSelection(curPosition);
        fgNewsActiveGrid.requestFocus();
    }

    /**
     * Returns 0 unless ValidateUtils.isNullStr accepts the list, otherwise its size; the result is
     * also kept in the size field.
     */
    public int getSize() {
        size=0;
        if (!ValidateUtils.isNullStr(allNewsActiveBeans)){
            size = allNewsActiveBeans.size();
        }
        return size;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a MainFragmentActivity; every navigation call below
        // goes through this reference.
        mainFragmentActivity = (MainFragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("XRG","消息活动onCreateView");
        View v=inflater.inflate(R.layout.fragment_news_active, container, false);
        Bundle mBundle = getArguments();
        // getBoolean gives false for a missing key, so absent arguments mean a normal entry.
        if (!ValidateUtils.isNullStr(mBundle)){
            isChild = mBundle.getBoolean("child");
            endPositon = mBundle.getBoolean("endPositon");
        }

        // Views must be bound before listeners are attached, and setContent starts the request
        // whose reply uses both.
        init(v);
        setListener();
        setContent();
        return v;
    }

    @Override
    protected void getParams() {

    }

    @Override
    protected void init(View view) {
        fgNewsActiveMoreTxt = (TextView) view.findViewById(R.id.fgNewsActiveMoreTxtId);
        fgNewsActiveGrid = (GridView) view.findViewById(R.id.fgNewsActiveGridId);
    }

    @Override
    protected void setContent() {
        requestNewsAndActive();//请求信息及活动数据
    }

    @Override
    protected void setListener() {
        fgNewsActiveGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击进入对应详情页面或者加载网页
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                startNewsActiveDetailOrWebActivity(position);
            }
        });

        fgNewsActiveGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the first press counts, so holding a key does not repeat an exit; returning
                // true below consumes the key so the grid does not move focus itself.
                if (event.getAction()==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){
                    switch(view.getId()){
                        case R.id.fgNewsActiveGridId:
                            switch(event.getKeyCode()) {
                                // Column 0 (positions 0 and 3) hands focus to the personal centre;
                                // the starting -1 gives -1 % 3 = -1 in Java, so it never matches.
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    if (curselectPosition % page_size == 0) {//上下左右控制，让焦点不消失
                                        if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                                            mainFragmentActivity.setMainPersonalCenterChild();
                                            if (!ValidateUtils.isNullStr(newsActiveAdapter))
                                                newsActiveAdapter.notifyDataSetChanged(-1);
                                        }
                                        return true;
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    // Leaves from the last column or the last item: with 2 items
                                    // at position 1, getCount() 2 equals 1 + 1. When the host is
                                    // usable the position is saved for the focus listener, and the
                                    // host's result decides whether the key is consumed.
                                    if (curselectPosition % page_size == page_size - 1 ||
                                            (!ValidateUtils.isNullStr(newsActiveAdapter)&&newsActiveAdapter.getCount()==curselectPosition+1)) {
                                        if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                                            if (!ValidateUtils.isNullStr(newsActiveAdapter)){
                                                newsActiveAdapter.notifyDataSetChanged(-1);
                                                rightCurSelectPosition = curselectPosition;
                                                isRight = true;
                                            }
                                            return mainFragmentActivity.setMainRecommendChild(0);
                                        }
                                        return true;
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_UP:
                                    // With at most three items every position is in the first row;
                                    // isUp is set before the host moves focus so the focus
                                    // listener skips its highlight.
                                    if (!ValidateUtils.isNullStr(newsActiveAdapter)&&curselectPosition<3){
                                        isUp=true;
                                        if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()){
                                            mainFragmentActivity.setMainNewsActiveChecked();
                                            if (!ValidateUtils.isNullStr(newsActiveAdapter))
                                                newsActiveAdapter.notifyDataSetChanged(-1);
                                        }
                                        return true;
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    // Opens the full list only when the server reports more than
                                    // three entries; the key is still not consumed, since control
                                    // falls through to return false.
                                    if (total_count>3&&!ValidateUtils.isNullStr(mainFragmentActivity)&&
                                            !mainFragmentActivity.isFinishing()){
                                        Intent intent = new Intent();
                                        intent.setClass(mainFragmentActivity, NewsActiveActivity.class);
                                        startActivity(intent);
                                        mainFragmentActivity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                                    }
                                    break;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        fgNewsActiveGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Skipped while no position has been recorded, so the first selection only stores
                // the position.
                if (curselectPosition!=-1&&!ValidateUtils.isNullStr(newsActiveAdapter)){
                    newsActiveAdapter.notifyDataSetChanged(position);
                }
                curselectPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        fgNewsActiveGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!ValidateUtils.isNullStr(newsActiveAdapter)){
                    // Gaining focus while on the first row calls setMainNewsActiveSelected on the
                    // host.
                    if (hasFocus && !ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()&&
                        !ValidateUtils.isNullStr(newsActiveAdapter)&&curselectPosition<3){
                        mainFragmentActivity.setMainNewsActiveSelected();
                    }

                    // The highlight is skipped when focus changes because of UP, and when focus
                    // leaves. After RIGHT, the saved position is restored and the highlight is
                    // cleared.
                    if (!isUp) {
                        if (isRight) {
                            newsActiveAdapter.notifyDataSetChanged(-1);
                            curselectPosition = rightCurSelectPosition;
                            isRight = false;
                        } else if (hasFocus) {
                            newsActiveAdapter.notifyDataSetChanged(curselectPosition);
                        }
                    }
                    // Cleared on every focus change, so an UP exit only affects the one change
                    // that follows it.
                    isUp=false;
                }
            }
        });
    }

    /**
     * 跳转到信息详情或活动网页
     * @param position 列表中的位置
     */
    private void startNewsActiveDetailOrWebActivity(int position) {
        // Type 1 opens the detail screen with the item id, type 2 opens the web screen with the
        // item's URL; any other type does nothing.
        if (!ValidateUtils.isNullStr(newsActiveAdapter)){
            NewsActiveBean bean = newsActiveAdapter.getItem(position);
            int type = bean.getType();
            if (type==1){//信息
                String id = bean.getId();
                Intent intent = new Intent();
                intent.setClass(mainFragmentActivity, NewsActiveDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }else if(type==2){//活动
                String oneUrl = bean.getOne_url();
                Intent intent = new Intent();
                intent.setClass(mainFragmentActivity, NewsActiveWebActivity.class);
                intent.putExtra("url", oneUrl);
                startActivity(intent);
            }
        }
    }


    /*----------------获取信息及活动数据---------------*/

    private void requestNewsAndActive(){
        // The dialog is closed in both response callbacks; the flag AD_NEWS_ACTIVE routes the
        // reply to the parser.
        progressDialog = utils.showProgressDialog(progressDialog, "正在加载...", mainFragmentActivity);
        Map<String,String> map = new HashMap<>();
        // Both values are sent as strings, page_number "0" and page_size "3".
        map.put("page_number",""+page_number);
        map.put("page_size",""+page_size);
        NetRequest.okhttpFormPost(mResponseBack, "http://api.service.example/getActivityList", map, AD_NEWS_ACTIVE, mainFragmentActivity);
    }

    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String response, int flag) {
            // Only AD_NEWS_ACTIVE is handled; a reply with any other flag leaves the dialog open.
            switch(flag){
                case AD_NEWS_ACTIVE://获取信息活动列表成功
                    progressDialog = utils.closeProgressDialog(progressDialog);
                    newsActiveParse(response);
                    break;
            }
        }

        @Override
        public void onResponseError(Object error, int flag) {
            // On failure the dialog is closed and the grid keeps whatever it showed before;
            // nothing is retried.
            progressDialog = utils.closeProgressDialog(progressDialog);
        }
    };

    private void newsActiveParse(String res) {
        // Replies whose code is not 10000, or that carry no data, change nothing on screen.
        if (!ValidateUtils.isNullStr(res)){
            Map<String, Object> map = DataParse.getJsonNewList(res, NewsActiveBean.class);
            String code = (String) map.get("code");
            if ("10000".equals(code)){//10000为服务器成功执行
                // The cast needs the parser to store total_count as an Integer.
                total_count = (int)map.get("total_count");
                if (total_count>3){//大于三条就显示更多按钮
                    fgNewsActiveMoreTxt.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the text's space in the layout.
                    fgNewsActiveMoreTxt.setVisibility(View.INVISIBLE);
                }

                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)){
                    List<NewsActiveBean> newsActiveBeans = (List<NewsActiveBean>) data;
                    if (newsActiveBeans.size()>0){
                        // Even if the server returns more than page_size entries, only the first
                        // three are kept; five entries leave indexes 0 to 2.
                        if (newsActiveBeans.size()>3){
                            newsActiveBeans = newsActiveBeans.subList(0, 3);
                        }
                        // Every request asks for the first page, so the reply replaces the list the
                        // adapter holds.
                        allNewsActiveBeans.clear();
                        allNewsActiveBeans.addAll(newsActiveBeans);
                        // The adapter is created once per grid. Later responses for the same grid
                        // just refresh it; a new view's grid gets a new one, and the child-entry
                        // handling below runs again.
                        if (!ValidateUtils.isNullStr(newsActiveAdapter) && fgNewsActiveGrid.getAdapter() == newsActiveAdapter){
                            newsActiveAdapter.notifyDataSetChanged();
                        }else{
                            newsActiveAdapter = new NewsActiveAdapter(allNewsActiveBeans,mainFragmentActivity);

                            // Entering from the personal centre passes 0 to the adapter; otherwise
                            // -1 is passed.
                            if (isChild){//个人中心recommend往下点的时候
                                newsActiveAdapter.setCurselectPosition(0);
                            }else{
                                newsActiveAdapter.setCurselectPosition(-1);
                            }
                            fgNewsActiveGrid.setAdapter(newsActiveAdapter);

                            // With three items curselectPosition becomes 2, selecting the last
                            // one.
                            if (endPositon) {//个人中心recommend往下点的时候
                                int size = allNewsActiveBeans.size();
                                Log.i("XXX", "size------" + size);
                                curselectPosition = size - 1;
                                fgNewsActiveGrid.setSelection(curselectPosition);
                            }


                            // Both flags are reset so later refreshes of this grid do not take
                            // focus again.
                            if (isChild){//个人中心recommend往下点的时候
                                isChild = false;
                                if (endPositon){
                                    endPositon=false;
                                }
                                fgNewsActiveGrid.requestFocus();
                            }
                        }
                    }else{
                        // An empty list leaves the previous items in place and only shows a toast.
                        utils.showToast(mainFragmentActivity,getString(R.string.haveNoNewsActive));
                    }
                }
            }
        }
    }


}
