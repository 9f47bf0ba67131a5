/*
 * Binds subject names into RecyclerView rows and turns each row's key and focus events into
 * adapter-level callbacks that also carry the row position. onCreateViewHolder inflates a row and
 * wraps it in a SubjectViewHolder, and onBindViewHolder sets the text and installs listeners on
 * the holder. Those listeners forward to whatever was registered through setOnKeyListener and
 * setOnFocusChangeListener. The registered listeners are read when an event arrives, so they may
 * be set before or after binding.
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.SubjectBean;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.viewholder.SubjectViewHolder;

import java.util.List;

/**
 * RecyclerView的适配器
 */

public class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {

    //上下文
    private Context context;
    //显示数据源
    private List<SubjectBean> subjectList = null;


    //是否获取到焦点
    private boolean isFocus = false;
    private int curPosition = 0;


    /**
     * 数据源
     *
     * @param subjectList 数据源
     */
    public SubjectAdapter(Context context, List<SubjectBean> subjectList) {
        this.context = context;
        this.subjectList = subjectList;
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving the attaching to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_list, parent, false);
        //创建ViewHolder
        return new SubjectViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SubjectViewHolder holder, final int position) {

        // A bind for a position past the list end leaves the holder's text and listeners as they
        // were.
        if (!(ValidateUtils.isNullStr(subjectList)) && subjectList.size() > position) {
            final SubjectBean subjectBean = subjectList.get(position);
            String subjectName = subjectBean.getName();
            if (!(ValidateUtils.isNullStr(subjectName))) {
                holder.itemSelectList.setText(subjectName);
            } else {
                holder.itemSelectList.setText("");
            }

            // Each bind installs a new listener that carries the position captured at that bind,
            // e.g. 3 for the fourth row, as the position argument.
            holder.setOnKeyListener(new SubjectViewHolder.OnKeyListener() {
                @Override
                public boolean onkey(View view, int keyCode, KeyEvent event) {
                    if (!(ValidateUtils.isNullStr(mOnKeyListener))) {
                        mOnKeyListener.onKey(view, position, event);
                    }
                    // Whatever the registered listener returns is dropped, and false is always
                    // handed back to the holder.
                    return false;
                }
            });

            holder.setOnFocusChangeListener(new SubjectViewHolder.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!(ValidateUtils.isNullStr(mOnFocusChangeListener))) {
                        // Besides the position, the listener receives the whole list and the bound
                        // bean, so it can inspect neighbouring items too.
                        mOnFocusChangeListener.onFocusChange(v, hasFocus, position, subjectList, subjectBean);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Zero rows when the list is absent.
        return !(ValidateUtils.isNullStr(subjectList)) ? subjectList.size() : 0;
    }

    //自定义的键盘监听事件类
    public interface OnKeyListener {
        boolean onKey(View view, int position, KeyEvent event);
    }

    private OnKeyListener mOnKeyListener;

    public void setOnKeyListener(OnKeyListener onKeyListener) {
        this.mOnKeyListener = onKeyListener;
    }


    //自定义的焦点变化监听事件类
    public interface OnFocusChangeListener {
        //参数：视图，是否获取焦点，当前position，数据源，数据实体
        void onFocusChange(View view, boolean hasFocus, int position, List<SubjectBean> lists, SubjectBean dataBean);
    }

    private OnFocusChangeListener mOnFocusChangeListener;

    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.mOnFocusChangeListener = onFocusChangeListener;
    }
}
