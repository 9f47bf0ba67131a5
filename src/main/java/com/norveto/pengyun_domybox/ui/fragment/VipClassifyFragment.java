/*
 * Loads course categories with one form POST when the view is created, parses the reply in
 * parseJson and fills the grid through HomeTypeAdapter. The adapter is told the current position
 * through notifyDataSetChanged(position), or -1 when focus leaves the grid. Clicking a cell opens
 * CourseListActivity with that category's id and name. The key and focus listeners share
 * curPosition, isUp, isLeftOrRight and leftCurSelectPosition. D-pad presses at the top, left or
 * right edge hand focus to the MainFragmentActivity, and the focus listener reads the flags those
 * presses leave to restore or clear the highlight when focus returns. The child argument and
 * setChild ask for selection and focus to move into the grid, and parseJson applies this if the
 * data arrives later.
 */
package com.norveto.pengyun_domybox.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.VipClassifyBean;
import com.norveto.pengyun_domybox.ui.CourseListActivity;
import com.norveto.pengyun_domybox.ui.MainFragmentActivity;
import com.norveto.pengyun_domybox.ui.base.BaseFragment;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.HomeTypeAdapter;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：大分类
 */

public class VipClassifyFragment extends BaseFragment {

    /**
     * Set in onAttach from the hosting context; each listener checks it is non-null and not
     * finishing before using it.
     */
    private MainFragmentActivity mainFragmentActivity;
    /**
     * Tag passed with the category request and matched in onResponseSuccess to route the reply to
     * parseJson.
     */
    private final int TYPE_WHAT = 1;
    private GridView fgVipClassifyGrid;
    private List<VipClassifyBean> beanList = new ArrayList<>();
    private HomeTypeAdapter typeAdapter;
    /**
     * Last selected grid position; it is -1 until the first selection, so onItemSelected skips the
     * adapter refresh that first time.
     */
    private int curPosition = -1;
    /**
     * Set when D-pad up leaves the top row, so the next focus change leaves the highlight alone
     * once and then clears the flag.
     */
    private boolean isUp = false;
    /**
     * When true, parseJson moves selection and focus into the grid once the adapter is set, then
     * clears it.
     */
    private boolean isChild = false;
    /**
     * Set by setChild; if the data arrives after that call, parseJson selects the last item
     * instead of the first.
     */
    private boolean endPositon = false;
    private int size = 0;
    /**
     * Set when left or right leaves the grid; together with leftCurSelectPosition it lets the
     * focus listener put curPosition back on the cell that was left.
     */
    private boolean isLeftOrRight = false;
    private int leftCurSelectPosition = -1;

    /**
     * Must be called after onCreateView, since the grid is used directly. isChild and endPositon
     * are also kept for parseJson, which selects the last item if the categories arrive after this
     * call.
     */
    public void setChild(boolean isChild, int curPosition) {
        this.isChild = isChild;
        endPositon = isChild;
        // Any non-zero curPosition selects the last cell of the first row: index 2 with three or
        // more items, else itemCount - 1, so 2 items give index 1.
        if (curPosition != 0) {
            int itemCount = getSize();
            if (itemCount >= 3) {
                fgVipClassifyGrid.setSelection(2);
            } else if (itemCount > 0 && itemCount < 3) {
                fgVipClassifyGrid.setSelection(itemCount - 1);
            }
        } else {
            fgVipClassifyGrid.setSelection(0);
        }
        fgVipClassifyGrid.requestFocus();
    }

    /**
     * Recomputes size on each call; a null list gives 0.
     */
    public int getSize() {
        size = 0;
        if (!ValidateUtils.isNullStr(beanList)) {
            size = beanList.size();
        }
        return size;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainFragmentActivity; any other context makes this cast throw
        // ClassCastException.
        mainFragmentActivity = (MainFragmentActivity) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vip_classify, container, false);
        // Read before setContent starts the request, so isChild is already set when the reply
        // reaches parseJson.
        Bundle mBundle = getArguments();
        if (!ValidateUtils.isNullStr(mBundle)) {
            isChild = mBundle.getBoolean("child");
        }
        // The grid must be found before setListener attaches the listeners to it.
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
        fgVipClassifyGrid = (GridView) view.findViewById(R.id.fgVipClassifyGridId);
    }

    @Override
    protected void setContent() {
        getVipCourseCategories();
    }

    @Override
    protected void setListener() {
        fgVipClassifyGrid.setOnItemSelectedListener(onItemSelectedListener);
        fgVipClassifyGrid.setOnItemClickListener(onItemClickListener);
        fgVipClassifyGrid.setOnKeyListener(onKeyListener);
        fgVipClassifyGrid.setOnFocusChangeListener(onFocusChangeListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores clicks while the host is finishing, and positions beyond the loaded list.
            if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                if (!ValidateUtils.isNullStr(beanList) && beanList.size() > position) {
                    startActivity(CourseListActivity.class, beanList.get(position));
                }
            }
        }
    };

    private void startActivity(Class<?> clazz, VipClassifyBean bean) {
        Intent intent = new Intent();
        intent.setClass(mainFragmentActivity, clazz);
        // Without a bean id, CourseListActivity starts with no category extras.
        if (!ValidateUtils.isNullStr(bean) && !ValidateUtils.isNullStr(bean.getId())) {
            intent.putExtra("classifyId", bean.getId());
            intent.putExtra("classifyName", bean.getName());
        }
        startActivity(intent);
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (curPosition != -1) {
                if (!ValidateUtils.isNullStr(typeAdapter) && !ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                    // Tells the adapter the newly selected position; skipped while the host is
                    // finishing.
                    typeAdapter.notifyDataSetChanged(position);
                }
            }
            curPosition = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the first press of a key acts here. Repeats from holding the key, and key-up
            // events, fall through to the grid's own handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                switch (v.getId()) {
                    case R.id.fgVipClassifyGridId:
                        if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                            switch (event.getKeyCode()) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                    // Positions 0 to 2 are treated as the top row, so up from
                                    // there goes to the host's VIP course entry. Returning true
                                    // stops the grid from handling the key.
                                    if (!ValidateUtils.isNullStr(typeAdapter) && curPosition < 3) {
                                        isUp = true;
                                        mainFragmentActivity.setMainVipCourseChecked();
                                        if (!ValidateUtils.isNullStr(typeAdapter)) {
                                            typeAdapter.notifyDataSetChanged(-1);
                                        }
                                        return true;
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    // Right leaves the grid from column 2 (curPosition % 3 == 2)
                                    // or from the last item: with 5 items, curPosition 4 matches
                                    // because getCount() is 5. The key is consumed even when
                                    // isEasyConfigOn is false, so focus then stays where it is.
                                    if (curPosition % 3 == 2 || (!ValidateUtils.isNullStr(typeAdapter) && typeAdapter.getCount() == curPosition + 1)) {
                                        if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                                            if (utils.isEasyConfigOn(mainFragmentActivity)) {
                                                if (!ValidateUtils.isNullStr(typeAdapter)) {
                                                    typeAdapter.notifyDataSetChanged(-1);
                                                    leftCurSelectPosition = curPosition;
                                                    isLeftOrRight = true;
                                                }
                                                mainFragmentActivity.setMainHOmeworkGuidanceChild();
                                            }
                                        }
                                        return true;
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    // Left leaves from column 0, for example positions 0, 3 and 6.
                                    // It clears the highlight and remembers the cell before
                                    // handing focus to the host.
                                    if (curPosition % 3 == 0) {
                                        if (!ValidateUtils.isNullStr(typeAdapter)) {
                                            typeAdapter.notifyDataSetChanged(-1);
                                            leftCurSelectPosition = curPosition;
                                            isLeftOrRight = true;
                                        }
                                        mainFragmentActivity.setMainRecommendChild(6);
                                        return true;
                                    }
                                    break;
                            }
                        }
                        break;
                }
            }
            return false;
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on both gaining and losing focus; nothing happens until the adapter exists.
            if (!ValidateUtils.isNullStr(typeAdapter)) {
                if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                    if (!ValidateUtils.isNullStr(typeAdapter) && curPosition < 3 ) {
                        mainFragmentActivity.setMainVipCourseSelected();
                    }
                }
                // After an up exit the highlight is left as it is. After a left or right exit it
                // is cleared and curPosition goes back to the cell that was left. Otherwise
                // curPosition is highlighted again.
                if (!isUp) {
                    if (isLeftOrRight) {
                        typeAdapter.notifyDataSetChanged(-1);
                        curPosition = leftCurSelectPosition;
                        isLeftOrRight = false;
                    } else {
                        typeAdapter.notifyDataSetChanged(curPosition);
                    }
                }
                isUp = false;
            }
        }
    };

    private void getVipCourseCategories() {
        // The request sends an empty form; the reply comes back through mResponseBack tagged with
        // TYPE_WHAT.
        Map<String, String> map = new HashMap<String, String>();
        String url = "http://api2.service.example/getVipCourseCategories";
        NetRequest.okhttpFormPost(mResponseBack, url, map, TYPE_WHAT, mainFragmentActivity);
    }

    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {

        @Override
        public void onResponseSuccess(String result, int what) {
            switch (what) {
                case TYPE_WHAT:
                    parseJson(result);
                    break;
            }
        }

        @Override
        public void onResponseError(Object call, int what) {

        }
    };

    // 解析json
    private void parseJson(String json) {
        if (!ValidateUtils.isNullStr(json)) {
            Map<String, Object> map = DataParse.getJsonNewList(json, VipClassifyBean.class);
            Object code = map.get("code");
            // Only a code equal to the string "10000" counts as success; any other reply, or an
            // empty one, leaves the grid unchanged.
            if (!ValidateUtils.isNullStr(code) && "10000".equals(code)) {
                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    // data is cast unchecked to the bean list that DataParse built.
                    beanList = (List<VipClassifyBean>) data;
                    // The adapter is created once for each grid: a grid made again with a new view
                    // gets a new adapter over the new beanList.
                    if (ValidateUtils.isNullStr(typeAdapter) || fgVipClassifyGrid.getAdapter() != typeAdapter) {
                        if (!ValidateUtils.isNullStr(beanList) && beanList.size() > 0) {
                            if (!ValidateUtils.isNullStr(getActivity())) {
                                typeAdapter = new HomeTypeAdapter(beanList, getActivity());
                                fgVipClassifyGrid.setAdapter(typeAdapter);

                                // Selection and focus move into the grid only once for each
                                // request to enter it. An empty list skips this and leaves isChild
                                // set.
                                if (isChild) {
                                    isChild = false;
                                    if (endPositon) {
                                        // With 5 categories this selects index 4 and makes it
                                        // curPosition.
                                        curPosition = beanList.size() - 1;
                                        fgVipClassifyGrid.setSelection(curPosition);
                                        endPositon = false;
                                    } else {
                                        fgVipClassifyGrid.setSelection(0);
                                    }
                                    fgVipClassifyGrid.requestFocus();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
