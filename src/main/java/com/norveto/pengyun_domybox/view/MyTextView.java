package com.norveto.pengyun_domybox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不获取焦点也能跑马灯滚动的TextView
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
