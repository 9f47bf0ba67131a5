package com.norveto.pengyun_domybox.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norveto.pengyun_domybox.utils.MyUtils;

/**
 * Fragment基类：onCreate中读取参数，子类在onCreateView中调用init、setContent、setListener
 */
public abstract class BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    protected MyUtils utils = MyUtils.getInstance();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getParams();
    }

    /**
     * 使控件可获得遥控器焦点
     */
    protected void initViewFocusable(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    /**
     * 获取传递的参数
     */
    protected abstract void getParams();

    /**
     * 初始化控件
     */
    protected abstract void init(View view);

    /**
     * 为界面设置内容
     */
    protected abstract void setContent();

    /**
     * 添加监听器
     */
    protected abstract void setListener();
}
