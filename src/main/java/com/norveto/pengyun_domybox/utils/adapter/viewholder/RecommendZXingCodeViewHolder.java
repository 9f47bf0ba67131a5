/*
 * Binds the QR-code list item, made of three buttons and a QR image, and forwards key presses on
 * the three buttons to one listener the adapter sets with setOnKeyListener. The QR image gets no
 * key or click handling here. Each wrapper reads mOnKeyListener when the key arrives and returns
 * false when none is set, so the key stays unconsumed and default focus handling goes on.
 */
package com.norveto.pengyun_domybox.utils.adapter.viewholder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

/**
 * 碎片管理RecyclerView的Viewholder控件
 */
public class RecommendZXingCodeViewHolder extends BaseRecyclerViewHolder{

    private OnKeyListener mOnKeyListener;//控件按键监听

    public RecommendZXingCodeViewHolder(View itemView){
        super(itemView);
        recommendWXACGroup = (Button)itemView.findViewById(R.id.recommendWXACGroupId);
        recommendWXPublicNumber = (Button)itemView.findViewById(R.id.recommendWXPublicNumberId);
        recommendApp = (Button)itemView.findViewById(R.id.recommendAppId);
        recommendZXingCode = (SimpleDraweeView)itemView.findViewById(R.id.recommendZXingCodeId);

        recommendWXACGroup.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // All three buttons feed the same listener, so the callback tells them apart by
                // the view argument.
                return !ValidateUtils.isNullStr(mOnKeyListener) ? mOnKeyListener.onkey(view, keyCode, keyEvent) : false;
            }
        });
        recommendWXPublicNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return !ValidateUtils.isNullStr(mOnKeyListener) ? mOnKeyListener.onkey(view, keyCode, keyEvent) : false;
            }
        });
        recommendApp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return !ValidateUtils.isNullStr(mOnKeyListener) ? mOnKeyListener.onkey(view, keyCode, keyEvent) : false;
            }
        });
    }

    public interface OnKeyListener {
        boolean onkey(View view, int keyCode, KeyEvent keyEvent);
    }

    public void setOnKeyListener(OnKeyListener onKeyListener){
        mOnKeyListener = onKeyListener;
    }
}
