/*
 * Lists the user's courses, each with a cover image, an HTML-formatted name and, depending on
 * listType, a lesson-count badge. Data arrives in pages through addData and is cleared with
 * removeAll; both refresh the view, and rows read straight from the list the adapter owns. Focus
 * highlighting is driven from outside: notifyDataSetChanged(boolean, int) stores whether the list
 * has focus and which position is current, and getView draws edge_checked only when both hold for
 * that row. A cover image is fetched only when the row's URL differs from the one stored in the
 * image view's tag.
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
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Course list for the "my study" pages. listType decides which counters each row shows.
 */
public class MyStudyAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and created empty in the constructor; callers fill it through addData.
     */
    private List<NewMyStudyBean> list = null;

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * While this is false, no row shows the checked border, whatever mPosition holds.
     */
    private boolean isFocus = false;
    private int mPosition = -1;

    public static final int COLLECT_INT = 1; //收藏课程
    public static final int STUDY_INT = 2; //未学完课程，数量为已学完课程
    public static final int STUDYED_INT = 4; //已学完课程

    /**
     * Public and mutable. A value outside the three constants, such as this default 3, matches no
     * branch in getView, so the badge area keeps whatever visibility the recycled row had.
     */
    public int listType = 3;


    /**
     * type must be one of COLLECT_INT, STUDY_INT or STUDYED_INT for the counter area to be
     * configured.
     */
    public MyStudyAdapter(Context context, int type) {

        this.context = context.getApplicationContext();
        listType = type;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);

    }


    public void removeAll() {
        if (!ValidateUtils.isNullStr(list)) {
            if (list.size() > 0) {
                // Calling removeAll with the list itself empties it, the same result as clear().
                list.removeAll(list);
            }
        }
        // The refresh runs even when the list was already empty.
        notifyDataSetChanged();

    }

    public void addData(List<NewMyStudyBean> newList) {
        if (!ValidateUtils.isNullStr(list)) {
            // New items are appended after the existing rows, so repeated calls build a paged list
            // in call order.
            list.addAll(newList);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public NewMyStudyBean getItem(int position) {
        // No bounds check: an index past the list size throws IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_organ_course, parent, false);
            vHolder.relative = (RelativeLayout) convertView.findViewById(R.id.itemOrganCourseimageId);
            vHolder.netCourseImage = (SimpleDraweeView) convertView.findViewById(R.id.itemOrganCourseImageId);
            vHolder.couseName = (TextView) convertView.findViewById(R.id.courseOrganNameId);

            vHolder.watchRl = (RelativeLayout) convertView.findViewById(R.id.countRlId);
            vHolder.allWatchTxt = (TextView) convertView.findViewById(R.id.itemOrganCourseWatchCountAllId);
            vHolder.watchedTxt = (TextView) convertView.findViewById(R.id.itemOrganCourseWatchCountId);


            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        if (!isFocus) {
            vHolder.relative.setBackgroundResource(R.drawable.edge_def);
        } else {
            if (mPosition == position) {
                vHolder.relative.setBackgroundResource(R.drawable.edge_checked);
            } else {
                vHolder.relative.setBackgroundResource(R.drawable.edge_def);
            }
        }


        String couseName = getItem(position).getName();
        // Html.fromHtml turns markup and entities in the course name into styled text.
        vHolder.couseName.setText(Html.fromHtml("" + couseName));


        if (listType == STUDY_INT || listType == STUDYED_INT) { //STUDY_INT当前为未学完课程列表
            vHolder.watchRl.setVisibility(View.VISIBLE);

            vHolder.watchRl.setBackgroundResource(R.drawable.site_corners);
            // Example: a course with 12 coursewares, 5 of them finished, shows 共12节 and, in
            // STUDY_INT mode, also 已学完5节.
            vHolder.allWatchTxt.setText("共" + getItem(position).getCourseware_total_count() + "节");

            if (listType == STUDYED_INT) {
                // The text is cleared so that a recycled row does not show a finished count in
                // this mode.
                vHolder.watchedTxt.setText("");
            } else if (listType == STUDY_INT) {
                vHolder.watchedTxt.setText("已学完" + getItem(position).getCourseware_finished_count() + "节");
            }

        } else if (listType == COLLECT_INT) {//收藏课程
            vHolder.watchRl.setVisibility(View.GONE);
        }

        //--加载图片
        NewMyStudyBean netBean = getItem(position);
        String imgUrl = null;
        // Read before the tag is overwritten below, so it holds the URL this image view last
        // displayed.
        Object tagUrl = vHolder.netCourseImage.getTag();


        if (!ValidateUtils.isNullStr(netBean)) {
            imgUrl = getItem(position).getImg_url();
            vHolder.netCourseImage.setTag(imgUrl);

        }

        //--如果imgUrl为空
        if (ValidateUtils.isNullStr(imgUrl)) {
            // An empty URL always falls back to the bundled default cover.
            vHolder.netCourseImage.setImageResource(R.mipmap.course_detail_def);
        } else {
            if (ValidateUtils.isNullStr(tagUrl)) {
                FrescoLoadImageUtils.loadWebPic(context, vHolder.netCourseImage, imgUrl);
            } else {
                // When the URL is the same as last time, the load is skipped because the recycled
                // view already shows that image.
                if (!tagUrl.equals(imgUrl)) {
                    FrescoLoadImageUtils.loadWebPic(context, vHolder.netCourseImage, imgUrl);
                }
            }

        }

        return convertView;
    }


    /**
     * Call this when focus enters or leaves the list or when the selection moves. For example,
     * (true, 3) outlines row 3, while (false, 3) outlines no row.
     */
    public void notifyDataSetChanged(boolean isFocus, int mPosition) {
        this.isFocus = isFocus;
        this.mPosition = mPosition;
        notifyDataSetChanged();
    }


    public boolean isFocused() {
        return isFocus;
    }


    private class ViewHolder {

        private RelativeLayout relative;
        private SimpleDraweeView netCourseImage;
        private TextView couseName;
        private TextView isBuy;

        private TextView watchedTxt;
        private RelativeLayout watchRl;

        private TextView allWatchTxt;


    }
}
