/*
 * Binds a one-text list item and forwards its key presses and focus changes to listeners set
 * through setOnKeyListener and setOnFocusChangeListener. Both wrappers read the listener fields
 * when the event arrives, so setting them after construction works; with no key listener the key
 * returns false and is left to default handling, and with no focus listener the change is ignored.
 */
package com.norveto.pengyun_domybox.utils.adapter.viewholder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

public class SubjectViewHolder extends BaseRecyclerViewHolder{

    public TextView itemSelectList;

    private OnKeyListener mOnKeyListener;//控件按键监听
    private OnFocusChangeListener mOnFocusChangeListener;//焦点变化事件监听

    public SubjectViewHolder(View itemView) {
        super(itemView);
        itemSelectList = (TextView)itemView.findViewById(R.id.itemSelectListId);

        itemSelectList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return !ValidateUtils.isNullStr(mOnKeyListener) ? mOnKeyListener.onkey(view, keyCode, keyEvent) : false;
            }
        });
        itemSelectList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if(!ValidateUtils.isNullStr(mOnFocusChangeListener)){
                    mOnFocusChangeListener.onFocusChange(view, isFocus);
                }
            }
        });
    }

    /**
     * Return true to consume the key on the text view, false to let it pass on.
     */
    public interface OnKeyListener {
        boolean onkey(View view, int keyCode, KeyEvent keyEvent);
    }

    public void setOnKeyListener(OnKeyListener onKeyListener){
        mOnKeyListener = onKeyListener;
    }

    public interface OnFocusChangeListener {
        void onFocusChange(View view, boolean hasFocus);
    }

    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener){
        mOnFocusChangeListener = onFocusChangeListener;
    }
}
