/*
 * Supplies a list or grid with news-activity image tiles and draws a highlighted border around one
 * selected position. The constructor and addData copy beans into the adapter's own list. getView
 * inflates item_news_active only when no recycled view is given, and keeps a ViewHolder in the
 * view's tag. The image view's own tag remembers the last URL shown, so a recycled tile skips
 * reloading an unchanged picture. The selection is changed either by setCurselectPosition, which
 * does not redraw, or by notifyDataSetChanged(int), which stores the position and redraws.
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewsActiveBean;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsActiveAdapter extends BaseAdapter {
    /**
     * Elements are copied in with addAll, so later changes to the caller's list don't reach the
     * adapter until addData is called.
     */
    private List<NewsActiveBean> dataList = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first tile is drawn highlighted until another position is set.
     */
    private int curselectPosition = 0;

    public NewsActiveAdapter(List<NewsActiveBean> dataList, Context context) {
        if (dataList!=null){
            this.dataList.addAll(dataList);
        }
        this.context = context;
        // getView inflates with this inflater, so a context that fails the check leaves it unset.
        if(!ValidateUtils.isNullStr(context)){
            inflater = LayoutInflater.from(context);
        }
    }


    /**
     * 移除全部
     */
    public void removeAll() {
        if (!ValidateUtils.isNullStr(dataList)) {
            if (dataList.size() > 0) {
                dataList.clear();
            }
        }
    }

    /**
     * 追加数据并刷新
     */
    public void addData(List<NewsActiveBean> data) {
        // A null argument adds nothing but still triggers a redraw.
        if (dataList != null && data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the position; the border changes on the next getView, so call
     * notifyDataSetChanged afterwards or use notifyDataSetChanged(int) instead.
     */
    public void setCurselectPosition(int position){
        this.curselectPosition = position;
    }
    @Override
    public int getCount() {
        return !ValidateUtils.isNullStr(dataList) ? dataList.size() : 0;
    }

    @Override
    public NewsActiveBean getItem(int position) {
        // Positions at or past the end give null, which getView treats as "no URL" and shows the
        // local default picture.
        return !ValidateUtils.isNullStr(dataList) && dataList.size() > position ? dataList.get(position) : null;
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
            convertView = inflater.inflate(R.layout.item_news_active, parent, false);
            holder.newsActiveRl = (RelativeLayout) convertView
                    .findViewById(R.id.itemNewsActiveRlId);
            holder.newsActiveImg = (SimpleDraweeView) convertView
                    .findViewById(R.id.itemNewsActiveImgId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewsActiveBean newsActiveBean = getItem(position);
        String newsActiveImgUrl = null;
        // Read before the tag is overwritten, so it holds the URL this recycled view last
        // displayed.
        Object tagUrl = holder.newsActiveImg.getTag();
        if (!ValidateUtils.isNullStr(newsActiveBean)){
            newsActiveImgUrl = newsActiveBean.getTitle_url();
            holder.newsActiveImg.setTag(newsActiveImgUrl);
        }

        //本地资源
        if (ValidateUtils.isNullStr(newsActiveImgUrl)){//本地一个图片
            FrescoLoadImageUtils.loadResPic(context,holder.newsActiveImg,R.mipmap.icon_news_active_def);
        }else{//网络图片
            // Example: a tile last showed URL A and is rebound to a bean with URL A; the tag
            // equals the URL, so Fresco is not asked to reload.
            if (ValidateUtils.isNullStr(tagUrl) || !tagUrl.equals(newsActiveImgUrl)){
                FrescoLoadImageUtils.loadWebPic(context,holder.newsActiveImg,newsActiveImgUrl);
            }
        }

        Log.i("XXX", "刷新布局Strat--------" + position);
        // Each redraw sets the border of every bound tile, so exactly the tile at
        // curselectPosition gets edge_checked.
        if (curselectPosition == position){
            holder.newsActiveRl.setBackgroundResource(R.drawable.edge_checked);
        }else {
            Log.i("XXX", "刷新默认布局" + position);
            holder.newsActiveRl.setBackgroundResource(R.drawable.edge_def);
        }

        return convertView;
    }

    public void notifyDataSetChanged(int curPosition) {
        curselectPosition = curPosition;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        SimpleDraweeView newsActiveImg;
        RelativeLayout newsActiveRl;
    }
}
