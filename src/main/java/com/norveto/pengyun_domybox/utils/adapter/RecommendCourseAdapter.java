/*
 * Backs a list of recommended courses: getView inflates item_organ_course only when no view is
 * passed in for reuse, keeps its child views in a ViewHolder stored as the view's tag, shows the
 * name rendered from HTML and loads the cover image. The adapter keeps its own list, filled from
 * the constructor and addData and emptied by removeAll. One row can get a focus border, chosen
 * through notifyDataSetChanged(boolean, int).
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
import com.norveto.pengyun_domybox.bean.RecommendCourseBean;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐课程列表适配器
 */
public class RecommendCourseAdapter extends BaseAdapter{

    private List<RecommendCourseBean> dataList = new ArrayList<RecommendCourseBean>();
    private Context context =null;
    private LayoutInflater inflater = null;
    /**
     * Index of the row that gets the checked border while isFocus is true; -1 marks no row.
     */
    private int mPosition = -1;
    private boolean isFocus = false; //为true时在mPosition项显示选中边框


    /**
     * Copies the given items into the adapter's own list. The inflater is created only when
     * context is non-null, and getView relies on it.
     */
    public RecommendCourseAdapter(List<RecommendCourseBean> dataList, Context context) {
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }

        this.context = context;
        if (this.context != null) {
            inflater = LayoutInflater.from(this.context);
        }

    }

    public void removeAll() {
        if (!ValidateUtils.isNullStr(dataList) && dataList.size() > 0) {
            dataList.clear();
        }
        notifyDataSetChanged();
    }

    public void addData(List<RecommendCourseBean> courseList) {

        if (courseList != null) {
            dataList.addAll(courseList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public RecommendCourseBean getItem(int position) {
        return  dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vHolder;

        if (null == convertView) {

            vHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_organ_course, parent, false);

            vHolder.relative = (RelativeLayout)convertView.findViewById(R.id.itemOrganCourseimageId);
            vHolder.netCourseImage = (SimpleDraweeView) convertView.findViewById(R.id.itemOrganCourseImageId);
            vHolder.courseName = (TextView) convertView.findViewById(R.id.courseOrganNameId);
            vHolder.watchRl = (RelativeLayout) convertView.findViewById(R.id.countRlId);
            vHolder.allWatchTxt = (TextView) convertView.findViewById(R.id.itemOrganCourseWatchCountAllId);
            vHolder.watchedTxt = (TextView) convertView.findViewById(R.id.itemOrganCourseWatchCountId);

            convertView.setTag(vHolder);
        }else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // With isFocus true and mPosition 3, only row 3 gets the checked edge; with isFocus false
        // every row gets the default edge.
        if (!isFocus) {
            vHolder.relative.setBackgroundResource(R.drawable.edge_def);
        } else {
            if (mPosition == position) {
                vHolder.relative.setBackgroundResource(R.drawable.edge_checked);
            } else {
                vHolder.relative.setBackgroundResource(R.drawable.edge_def);
            }
        }

        RecommendCourseBean bean = getItem(position);

        // A null bean or a null name shows an empty name, since "" is passed to Html.fromHtml
        // instead of null.
        vHolder.courseName.setText(Html.fromHtml(bean == null || bean.getName() == null ? "" : bean.getName()));
        // The watch-count area is always hidden; its two text views are never filled.
        vHolder.watchRl.setVisibility(View.GONE);

        Object tag = vHolder.netCourseImage.getTag(); //取tag看之前是否和这次的一样，一样则不需要重新加载图片
        String url = null;

        if (!ValidateUtils.isNullStr(bean)) {
            url = bean.getImg_url();
            vHolder.netCourseImage.setTag(url);
        }
        // An empty URL shows the default course image; otherwise the image is loaded only when the
        // URL differs from the one held in the previous tag.
        if (ValidateUtils.isNullStr(url)) {
            vHolder.netCourseImage.setImageResource(R.mipmap.course_detail_def);
        } else if(ValidateUtils.isNullStr(tag) || !tag.equals(url)){
            FrescoLoadImageUtils.loadWebPic(context, vHolder.netCourseImage, url);
        }

        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout relative;
        private SimpleDraweeView netCourseImage;
        private TextView courseName;
        private RelativeLayout watchRl;
        private TextView allWatchTxt;
        private TextView watchedTxt;
        private TextView isBuy;
    }



    /**
     * Stores the focus state and row, then redraws every row so that the border moves.
     */
    public void notifyDataSetChanged(boolean isFocus, int position) {
        this.isFocus = isFocus;
        mPosition = position;
        notifyDataSetChanged();
    }

    public boolean isFocused() {
        return isFocus;
    }
}
