package com.norveto.pengyun_domybox.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 课程网格：测量阶段置isOnMeasure（适配器此时不绑定数据），重新获得焦点时保持上次选中项
 */
public class MyCourseGridView extends GridView {
    public boolean isOnMeasure;

    public MyCourseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isOnMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        isOnMeasure = false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        int position = getSelectedItemPosition();
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && position >= 0) {
            setSelection(position);
        }
    }
}
