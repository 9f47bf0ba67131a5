/*
 * Fills a course grid with tiles from item_organ_course, each showing an HTML-rendered course name
 * and a cover image. When built with isVip true, each tile also shows the course's watch count. A
 * tile gets the checked border only when the adapter is marked focused and its position equals
 * mPosition; notifyDataSetChanged(boolean, int) sets both values and redraws. Like
 * NewsActiveAdapter, it stores the last loaded URL in the image view's tag to skip repeated loads
 * on recycled tiles. removeAll and addData each redraw after changing the list.
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewNetCourseBean;
import com.norveto.pengyun_domybox.utils.IntUtils;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

import java.util.ArrayList;
import java.util.List;

public class OrganAdapter extends BaseAdapter {
    private List<NewNetCourseBean> list = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * -1 matches no position, so no tile is highlighted until notifyDataSetChanged(boolean, int)
     * supplies a real one.
     */
    private int mPosition = -1;
    private boolean isFocus = false;//是否拥有焦点
    /**
     * Set once in the constructor; it decides for the adapter's whole life whether the watch-count
     * row is shown.
     */
    private boolean isVipView = false;
    private MyUtils util;

    public OrganAdapter(Context context, boolean isVip) {
        // Only the application context is kept, so the adapter does not hold on to the context it
        // was given.
        this.context = context.getApplicationContext();
        this.isVipView = isVip;
        // Created here and never replaced, so list is non-null for the adapter's lifetime.
        list = new ArrayList<>();
        this.inflater = LayoutInflater.from(this.context);
        util = MyUtils.getInstance();
    }

    /**
     * 移除全部
     */
    public void removeAll() {
        if (!ValidateUtils.isNullStr(list)) {
            if (list.size() > 0) {
                list.clear();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据并刷新
     */
    public void addData(List<NewNetCourseBean> data) {
        if (!ValidateUtils.isNullStr(list)) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return !ValidateUtils.isNullStr(list)
                && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public NewNetCourseBean getItem(int position) {
        // Returns null only for an empty list; otherwise position goes straight to list.get.
        return !ValidateUtils.isNullStr(list)
                && list.size() > 0 ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_organ_course,
                    parent, false);
            vHolder.relative = (RelativeLayout) convertView
                    .findViewById(R.id.itemOrganCourseimageId);
            vHolder.netCourseImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.itemOrganCourseImageId);
            vHolder.couseName = (TextView) convertView
                    .findViewById(R.id.courseOrganNameId);
            vHolder.watchRl = (RelativeLayout) convertView.findViewById(R.id.countRlId);
            vHolder.allWatchTxt = (TextView)convertView.findViewById(R.id.itemOrganCourseWatchCountAllId);
            vHolder.watchedTxt = (TextView)convertView.findViewById(R.id.itemOrganCourseWatchCountId);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        //隐藏全部
        vHolder.allWatchTxt.setVisibility(View.GONE);


        // The count is passed through IntUtils.fomatInt and wrapped in the "已有…人观看" text. The
        // watch row's visibility is set on every bind, because a recycled view may come from
        // either branch.
        if (isVipView){
            vHolder.watchRl.setVisibility(View.VISIBLE);
            vHolder.watchedTxt.setVisibility(View.VISIBLE);

            //已有多少人观看
            int watchCnt = getItem(position).getWatch_count();
            vHolder.watchedTxt.setText("已有"+IntUtils.fomatInt(watchCnt)+"人观看");
        }else{
            vHolder.watchRl.setVisibility(View.GONE);
            vHolder.watchedTxt.setVisibility(View.GONE);
        }

        String couseName = null;
        String url = null;
        NewNetCourseBean bean = getItem(position);

        // Taken before setTag below, so it still holds the URL this recycled view last loaded.
        Object tag = vHolder.netCourseImage.getTag();
        if (!ValidateUtils.isNullStr(bean)) {

            couseName = bean.getName();

            url = bean.getImg_url();
            vHolder.netCourseImage.setTag(url);
        }

        // A null bean or a null name shows an empty title, since Html.fromHtml can't take null.
        vHolder.couseName.setText(Html
                .fromHtml(couseName == null ? "" : couseName));
        // With no URL the placeholder resource is set directly on the view, without going through
        // Fresco.
        if (ValidateUtils.isNullStr(url)) {
            vHolder.netCourseImage
                    .setImageResource(R.mipmap.course_detail_def);
        } else {//网络图片
            // Fresco is called only when the tag is empty or differs. For example, if tag "a.png"
            // and url "b.png" differ, the image reloads; if both are "a.png", it does not.
            if (ValidateUtils.isNullStr(tag) || !tag.equals(url)) {
                FrescoLoadImageUtils.loadWebPic(context, vHolder.netCourseImage, url);
            }
        }


        // An unfocused adapter draws every tile with edge_def, whatever mPosition holds, so focus
        // can leave the grid without forgetting the position.
        if (!isFocus) {
            vHolder.relative.setBackgroundResource(R.drawable.edge_def);
        } else {
            if (mPosition == position) {
                vHolder.relative
                        .setBackgroundResource(R.drawable.edge_checked);
            } else {
                vHolder.relative.setBackgroundResource(R.drawable.edge_def);
            }
        }

        return convertView;
    }

    /**
     * Call this when focus or selection changes; setting the fields without redrawing would leave
     * the old borders on screen.
     */
    public void notifyDataSetChanged(boolean focus, int position) {
        isFocus = focus;
        mPosition = position;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private RelativeLayout relative;
        private SimpleDraweeView netCourseImage;
        private TextView couseName;
        private RelativeLayout watchRl;
        private TextView allWatchTxt;
        private TextView watchedTxt;
    }
}
