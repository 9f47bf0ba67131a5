/*
 * Lists the videos of a course as numbered rows, each with a name, a free marker and a finished
 * label. It shows at most 6 rows normally, or 12 on the all-videos page. Each row's number is
 * curPageIndex plus the row position plus one, so callers that page through videos set the offset
 * with setCurPageIndex before refreshing. The outlined row is chosen by the index and focus flag
 * passed to notifyDataSetChanged(adapter, index, isFocus), which stores them and then refreshes
 * the adapter it is given.
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewVideoBean;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

import java.util.List;

public class NewVideoAdapter extends BaseAdapter {
    /**
     * Applies to the context field, which keeps the Context as passed rather than its application
     * context.
     */
    @SuppressWarnings("unused")

    private Context context;
    private List<NewVideoBean> list;
    private LayoutInflater inflater;
    private int curPosition = -1;
    private boolean isFocus = false;
    private boolean isAllVideos = false;//用于视频列表页的显示

    /**
     * Offset added to every row number; with 0, the first row is numbered 1.
     */
    private int curPageIndex = 0;//当前视频序号的开始


    public NewVideoAdapter(Context context, List<NewVideoBean> list, boolean isAllVideos) {
        this.context = context;
        // Held by reference, so changes the caller makes to this list appear after a refresh.
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.isAllVideos = isAllVideos;


    }

    public void setCurPageIndex(int curPageIndex) {
        this.curPageIndex = curPageIndex;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (list != null) {
            size = list.size();

            //--是否是查看视频集合页
            if (!isAllVideos) {
                if (size > 6) {
                    size = 6;
                }
            } else {
                if (size > 12) {
                    size = 12;
                }
            }
        }
        return size;
    }

    @Override
    public NewVideoBean getItem(int i) {
        NewVideoBean bean = null;
        if (list != null) {
            // Positions past the list size return null, and getView then blanks the row.
            if (list.size() > i) {
                bean = list.get(i);
            }
        }
        return bean;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_detail_videos, null);
            holder.itemVideosRelative = (RelativeLayout) view.findViewById(R.id.itemVideosRelativeId);
            holder.itemVideosNum = (TextView) view.findViewById(R.id.itemVideosNumId);
            holder.itemVideoName = (TextView) view.findViewById(R.id.itemVideoNameId);
            holder.itemVideoStudyed = (TextView) view.findViewById(R.id.itemVideoStudyedId);
            //顺便将免费图片填充
            holder.itemVideoFreeImg = (ImageView) view.findViewById(R.id.itemVideoFreeImgId);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        NewVideoBean item = getItem(i);
        if (!ValidateUtils.isNullStr(item)) {

            String name = item.getName();
            int type = item.getView_type();

            // view_type 1 shows the free marker. Any other value hides it with INVISIBLE, so the
            // name keeps its place.
            if (type == 1) {
                holder.itemVideoFreeImg.setVisibility(View.VISIBLE);
            } else {
                holder.itemVideoFreeImg.setVisibility(View.INVISIBLE);
            }


            //--是否已学完
            int learn_status = item.getLearn_status();
            // Only status 1 counts as finished; any other value clears the label, so a recycled
            // row does not keep it.
            if (1 == learn_status) {
                holder.itemVideoStudyed.setText("已学完");
            } else {
                holder.itemVideoStudyed.setText("");
            }

            if (!ValidateUtils.isNullStr(name)) {
                holder.itemVideoName.setText(Html.fromHtml(name));
            }

            // Example: with curPageIndex 12, row 0 shows 13 and row 11 shows 24.
            String num = (curPageIndex + i + 1) + "";
            holder.itemVideosNum.setText(num);

        } else {
            // A row with no item hides the marker with GONE and clears the name and finished
            // texts.
            holder.itemVideoFreeImg.setVisibility(View.GONE);
            holder.itemVideoName.setText("");
            holder.itemVideoStudyed.setText("");
        }

        // The matching row gets edge_checked only while focus is set; in every other case the row
        // is reset to edge_def.
        if (curPosition == i) {
            //是否被选中
            if (isFocus) {
                holder.itemVideosRelative.setBackgroundResource(R.drawable.edge_checked);
            } else {
                holder.itemVideosRelative.setBackgroundResource(R.drawable.edge_def);
            }

        } else {
            holder.itemVideosRelative.setBackgroundResource(R.drawable.edge_def);

        }

        return view;
    }

    /**
     * The refresh is sent to the adapter passed in; pass this adapter so that its own rows redraw
     * with the new index and focus.
     */
    public void notifyDataSetChanged(BaseAdapter adapter, int currentIndex, boolean isFocus) {
        this.curPosition = currentIndex;
        this.isFocus = isFocus;

        adapter.notifyDataSetChanged();

    }


    private class ViewHolder {
        RelativeLayout itemVideosRelative;
        TextView itemVideosNum;//视频序号
        TextView itemVideoName;//视频的名字
        TextView itemVideoStudyed;// 视频是否已学完
        ImageView itemVideoFreeImg;//免费图片


    }
}
