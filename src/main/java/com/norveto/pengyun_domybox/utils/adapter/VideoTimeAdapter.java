/*
 * Lists video time labels as text rows. One of them is the current row, drawn with either a
 * checked or an underline background depending on whether the list is selected. getView recycles
 * rows through a tagged ViewHolder, writes the string from getItem, and picks the background from
 * mPosition and isSelect. notifyDataSetChanged(int, boolean) sets both values together before
 * redrawing.
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

import java.util.List;

/**
 * 视频的时间
 *
 */
public class VideoTimeAdapter extends BaseAdapter {

    private List<String> list = null;
    private LayoutInflater inflater = null;
    //是否获取焦点
    private boolean isSelect = false;
    private Context context;

    /**
     * Starts at 0, so the first row is the marked one until a caller says otherwise.
     */
    private int mPosition = 0;

    public VideoTimeAdapter(Context context, List<String> list) {
        this.list = list;
        // Keeps the application context so no Activity is held; it also supplies the transparent
        // colour for unmarked rows.
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return (!(ValidateUtils.isNullStr(list))) ? list.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Null past the list end, which getView turns into empty text.
        return (list != null && list.size() > position) ? list.get(position): null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_detail_videos_top, parent, false);
            holder.txtView = (TextView) convertView.findViewById(R.id.itemVideosTopId);
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.itemDetailVideosRlId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String res = getItem(position);
        if (!(ValidateUtils.isNullStr(res))) {
            holder.txtView.setText(res);
        } else {
            holder.txtView.setText("");//没有内容时清空文字
        }

        // For the current row, isSelect picks the checked background over the short line. Every
        // other row turns transparent, so a recycled row loses any older mark.
        if (position == mPosition) {
            if (isSelect) {
                //获得焦点的背景
                holder.rl.setBackgroundResource(R.drawable.txt_short_checked);
            } else {
                holder.rl.setBackgroundResource(R.drawable.line_short);
            }
        } else {
            if (!(ValidateUtils.isNullStr(context))) {
                holder.rl.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        }
        return convertView;
    }

    /**
     * Position and flag are stored before the redraw; e.g. (2, true) draws row 2 checked and the
     * others transparent.
     */
    public void notifyDataSetChanged(int position,boolean isSelect) {
        this.isSelect = isSelect;
        mPosition = position;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView txtView = null;
        RelativeLayout rl = null;
    }
}
