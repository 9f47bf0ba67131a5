/*
 * Fills a MyCourseGridView with recently studied courses, reusing the item_organ_course tile and
 * adding a text overlay. The overlay shows the last-watched courseware and time point, and appears
 * only on the selected tile while the adapter is focused. Data binding is skipped while the parent
 * grid reports isOnMeasure, so measuring passes only inflate views. notifyDataSetChanged(boolean,
 * int) sets focus and selection together, and isFocused reports the focus state. Neither removeAll
 * nor the single-item addData redraws, so callers follow them with notifyDataSetChanged.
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
import com.norveto.pengyun_domybox.bean.NewMyStudyBean;
import com.norveto.pengyun_domybox.utils.StringUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;
import com.norveto.pengyun_domybox.view.MyCourseGridView;

import java.util.ArrayList;
import java.util.List;

public class RecentStudyAdapter extends BaseAdapter {
    private List<NewMyStudyBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * -1 matches no position, so nothing is highlighted at first.
     */
    private int mPosition = -1;
    private boolean isFocus = false;

    public RecentStudyAdapter(Context context) {
        // Only the application context is kept; inflation and image loading both use it.
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * 移除全部
     */
    public void removeAll() {
        if (!ValidateUtils.isNullStr(list)) {
            if (list.size() > 0) {
                // Removing every element of the list from the list itself leaves it empty.
                list.removeAll(list);
            }
        }
    }

    /**
     * 追加数据并刷新
     */
    public void addData(List<NewMyStudyBean> data) {
        if (!ValidateUtils.isNullStr(list)) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds without redrawing, so several items can be appended before a single
     * notifyDataSetChanged.
     */
    public void addData(NewMyStudyBean data) {
        if (!ValidateUtils.isNullStr(list)) {
            list.add(data);
        }
    }


    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public NewMyStudyBean getItem(int position) {
        // position must lie within 0..size-1; there is no range check here.
        return list.get(position);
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
            vHolder.itemOrganCourseTxtBacId = (TextView)convertView
                    .findViewById(R.id.itemOrganCourseTxtBacId);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        //测量阶段不绑定数据
        if (!((MyCourseGridView) parent).isOnMeasure) {

            // Overlay visibility and border are set together, so the overlay appears only on the
            // tile that also has edge_checked.
            if (!isFocus) {
                vHolder.itemOrganCourseTxtBacId.setVisibility(View.GONE);
                vHolder.relative.setBackgroundResource(R.drawable.edge_def);
            } else {
                if (mPosition == position){
                    vHolder.itemOrganCourseTxtBacId.setVisibility(View.VISIBLE);
                    vHolder.relative.setBackgroundResource(R.drawable.edge_checked);
                }else{
                    vHolder.itemOrganCourseTxtBacId.setVisibility(View.GONE);
                    vHolder.relative.setBackgroundResource(R.drawable.edge_def);
                }
            }

            NewMyStudyBean bean = getItem(position);
            String couseName = bean.getName();
            vHolder.couseName.setText(Html
                    .fromHtml("" + couseName));

            String courseware_name = bean.getCourseware_name();
            int point = bean.getCourseware_time_point();
            // The time point from the bean is formatted by StringUtils.formatTimeStr into the
            // overlay's third line.
            String pointStr = StringUtils.formatTimeStr(point);
            // Three lines: a fixed label, the courseware name (an empty string when null), then
            // the formatted time.
            vHolder.itemOrganCourseTxtBacId.setText("上次观看到\n"+Html.fromHtml(courseware_name == null ? "" : courseware_name)+"\n"+pointStr);


            // There is no tag comparison here, so every bound tile with a URL calls loadWebPic
            // again.
            String url = getItem(position).getImg_url();
            if (ValidateUtils.isNullStr(url)) {
                vHolder.netCourseImage
                        .setImageResource(R.mipmap.course_detail_def);
            } else {
                FrescoLoadImageUtils.loadWebPic(context, vHolder.netCourseImage, url);
            }
        }

        return convertView;
    }

    public void notifyDataSetChanged(boolean focus, int position) {
        isFocus = focus;
        mPosition = position;
        notifyDataSetChanged();
    }


    /**
     * Reports the flag last passed to notifyDataSetChanged(boolean, int).
     */
    public boolean isFocused() {
        return isFocus;
    }

    private class ViewHolder {
        private RelativeLayout relative;
        private SimpleDraweeView netCourseImage;
        private TextView couseName;
        private TextView itemOrganCourseTxtBacId;
    }
}
