/*
 * Feeds a strip of network courses that shows at most six rows, however many items addData
 * supplies. Each row gets a name and a cover image, which is loaded through Fresco only when its
 * URL changes. When the adapter is built with isVipView true, each row also gets a watcher count
 * line and an update badge. Selection outlining uses a focus flag and a position, both set through
 * notifyDataSetChanged(boolean, int).
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewNetCourseBean;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

import java.util.ArrayList;
import java.util.List;

public class NetCourseAdapter extends BaseAdapter {

    private List<NewNetCourseBean> list = null;
    /**
     * A single holder field, overwritten on each getView call with the holder of the row being
     * bound.
     */
    private ViewHolder vHolder = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    private boolean isFocus = false;
    private int mPosition = -1;
    private MyUtils util;
    /**
     * Fixed at construction; it decides whether the watcher count and the update badge are managed
     * at all.
     */
    private boolean isVipView;

    public NetCourseAdapter(Context context, boolean isVipView) {

        this.context = context.getApplicationContext();
        this.isVipView= isVipView;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
        util = new MyUtils();
    }


    /**
     * Empties the list without notifying, so the view changes only at the next addData or notify
     * call. Calling removeAll and then addData refreshes once.
     */
    public void removeAll() {
        if (!ValidateUtils.isNullStr(list)) {
            if (list.size() > 0) {
                list.removeAll(list);
            }
        }

    }

    public void addData(List<NewNetCourseBean> newList) {
        if (!ValidateUtils.isNullStr(list)) {
            list.addAll(newList);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        int size = 0;
        if (!ValidateUtils.isNullStr(list)) {
            size = list.size();
            // Capped at 6: with 10 items, only the first six rows are shown, and the rest stay in
            // the list but are never bound.
            if (size > 6) {
                size = 6;
            }
        }

        return size;
    }

    @Override
    public NewNetCourseBean getItem(int i) {
        // Returns null for positions past the list; getView shows such a row with no name and the
        // default cover.
        return !ValidateUtils.isNullStr(list) && list.size() > i ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            vHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_net_course, viewGroup, false);
            vHolder.relative = (RelativeLayout) view.findViewById(R.id.itemNetCourseimageId);
            vHolder.netCourseImage = (SimpleDraweeView) view.findViewById(R.id.itemNetCourseImageId);
            vHolder.couseName = (TextView) view.findViewById(R.id.courseNameId);
            vHolder.watchCount = (TextView) view.findViewById(R.id.itemNetCourseWatchCountId);
            vHolder.itemNetCourseUpdateImg = (ImageView) view.findViewById(R.id.itemNetCourseUpdateImgId);

            view.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) view.getTag();
        }

        NewNetCourseBean netBean = getItem(i);
        if (isVipView) {
            vHolder.watchCount.setVisibility(View.VISIBLE);
            if (!ValidateUtils.isNullStr(netBean)) {
                int watchCount = netBean.getWatch_count();
                // Example: a watch count of 25 gives 已有25人观看, with "25" passed to
                // MyUtils.getSpannableTextColor together with colorTxtYellow.
                String fStr = "已有" + watchCount + "人观看";
                String cntStr = "" + watchCount;
                SpannableStringBuilder ssb = util.getSpannableTextColor(context, fStr, cntStr, R.color.colorTxtYellow);

                vHolder.watchCount.setText(ssb);

                int isUpdate = netBean.getUpdate();
                // Only the value 1 shows the badge. INVISIBLE keeps the badge's space, so the row
                // layout does not shift.
                if (isUpdate == 1) {
                    vHolder.itemNetCourseUpdateImg.setVisibility(View.VISIBLE);
                } else {
                    vHolder.itemNetCourseUpdateImg.setVisibility(View.INVISIBLE);
                }


            }
        } else {
            // Outside the VIP view the count is hidden with GONE; the update badge is not touched
            // here.
            vHolder.watchCount.setVisibility(View.GONE);
        }


        String couseName = null;
        String imgUrl = null;
        // Captured before the setTag below, so it is the URL the recycled image view last loaded.
        Object tagUrl = vHolder.netCourseImage.getTag();

        if (!ValidateUtils.isNullStr(netBean)) {
            couseName = netBean.getName();

            imgUrl = netBean.getImg_url();
            vHolder.netCourseImage.setTag(imgUrl);
        }
        vHolder.couseName.setText(couseName);

        //--加载图片，imgUrl为空时显示默认图
        if (!ValidateUtils.isNullStr(imgUrl)) {

            if (ValidateUtils.isNullStr(tagUrl)) {
                // Loads with a null context, while the default-image branch passes the application
                // context.
                FrescoLoadImageUtils.loadWebPic(null, vHolder.netCourseImage, imgUrl);
            } else {
                // Skipping an unchanged URL stops a recycled row from reloading the image it
                // already shows.
                if (!tagUrl.equals(imgUrl)) {
                    FrescoLoadImageUtils.loadWebPic(null, vHolder.netCourseImage, imgUrl);
                }
            }

        } else {
            // A null or empty URL shows the bundled default cover.
            FrescoLoadImageUtils.loadResPic(context, vHolder.netCourseImage, R.mipmap.course_detail_def);
        }


        if (!isFocus) {
            vHolder.relative.setBackgroundResource(R.drawable.edge_def);
        } else {
            if (mPosition == i) {
                vHolder.relative.setBackgroundResource(R.drawable.edge_checked);
            } else {
                vHolder.relative.setBackgroundResource(R.drawable.edge_def);
            }
        }
        return view;
    }


    /**
     * For example, (true, 2) outlines the third course, and (false, any) clears every outline.
     */
    public void notifyDataSetChanged(boolean isFocus, int mPosition) {
        this.isFocus = isFocus;
        this.mPosition = mPosition;
        notifyDataSetChanged();
    }


    private class ViewHolder {

        private RelativeLayout relative;
        private SimpleDraweeView netCourseImage;
        private TextView couseName, watchCount;

        private ImageView itemNetCourseUpdateImg;


    }
}
