/*
 * Serves the course cells of a topic, each showing a course image and its plain-text name with an
 * optional checked edge. A ViewHolder in the row's tag avoids repeated view lookups. The image
 * view's tag holds the last URL, so an identical URL is not reloaded through Fresco.
 * notifyDataSetChanged(boolean, int) sets the focus flag and the selected position together and
 * then redraws every cell.
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewNetCourseBean;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

import java.util.List;

/**
 *专题课程GridView的Adapter
 */
public class ThemeCourseAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<NewNetCourseBean> listThemeCourse = null;

    //选中条的位置
    private int mPosition = -1;
    //是否获取焦点
    private boolean isFocus = false;

    public ThemeCourseAdapter(Context context, List<NewNetCourseBean> listThemeCourse) {

        // The caller's context is kept as given and is also passed to Fresco whenever an image
        // loads.
        this.context = context;
        this.listThemeCourse = listThemeCourse;
        inflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        // Zero cells when the list is absent or empty.
        return (!(ValidateUtils.isNullStr(listThemeCourse)) && listThemeCourse.size() > 0) ? listThemeCourse.size() : 0;
    }

    @Override
    public NewNetCourseBean getItem(int position) {
        // Null for a position past the end; the cell then shows the default image and an empty
        // name.
        return (!(ValidateUtils.isNullStr(listThemeCourse)) && listThemeCourse.size() > position) ? listThemeCourse.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        // Inflation and view lookups happen only for a new cell; a recycled cell returns its
        // holder from the tag.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_theme_course, parent, false);
            vHolder.relative = (RelativeLayout)convertView.findViewById(R.id.itemThemeCourseRlId);
            vHolder.themeCourseImg = (SimpleDraweeView)convertView.findViewById(R.id.itemThemeCourseImgId);
            vHolder.themeCourseName = (TextView)convertView.findViewById(R.id.itemThemeCourseNameId);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder)convertView.getTag();
        }

        // Tags the container with the bound position, e.g. 4 for the fifth cell, and refreshes it
        // on every bind so a recycled cell never keeps an old index.
        vHolder.relative.setTag(position);
        NewNetCourseBean bean = getItem(position);
        String url = null;
        String themeCourseName = null;
        // The previously shown URL is read before the tag is replaced below; it is used to skip
        // reloading the same image.
        String tagUrl = (String)vHolder.themeCourseImg.getTag();

        if(!(ValidateUtils.isNullStr(bean))){
            url = bean.getImg_url();
            vHolder.themeCourseImg.setTag(url);
            themeCourseName = bean.getName();
        }

        // An empty URL falls back to the bundled default picture, and a URL equal to the one the
        // recycled view already showed is not requested again.
        if (ValidateUtils.isNullStr(url)) {
            vHolder.themeCourseImg.setImageResource(R.mipmap.course_detail_def);
        } else if (ValidateUtils.isNullStr(tagUrl) || (!tagUrl.equals(url))) {
            FrescoLoadImageUtils.loadWebPic(context,vHolder.themeCourseImg, url);
        }

        if (ValidateUtils.isNullStr(themeCourseName)) {
            vHolder.themeCourseName.setText("");
        } else {
            // The name is set as plain text without any HTML parsing.
            vHolder.themeCourseName.setText(themeCourseName);
        }

        //没有焦点时所有条目都显示默认背景
        if (!isFocus) {
            vHolder.relative.setBackgroundResource(R.drawable.edge_def);
        } else {
            // The checked edge appears only when the grid is focused and the position matches; the
            // initial -1 matches no cell.
            if (mPosition == position) {
                vHolder.relative.setBackgroundResource(R.drawable.edge_checked);
            } else {
                vHolder.relative.setBackgroundResource(R.drawable.edge_def);
            }
        }

        return convertView;
    }

    /**
     * Sets the focus flag and the selected position, then redraws all cells. With false, every
     * cell shows the default edge regardless of the position.
     */
    public void notifyDataSetChanged(boolean isFocus, int position){
        this.isFocus = isFocus;
        mPosition = position;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        private RelativeLayout relative;
        private SimpleDraweeView themeCourseImg;
        private TextView themeCourseName;
    }
}
