/*
 * Shows VIP classification tiles, each a web image loaded through FrescoLoadImageUtils inside a
 * RelativeLayout whose border marks the current tile. The adapter keeps the caller's list by
 * reference, so edits to that list appear after a refresh. notifyDataSetChanged(int) stores which
 * position gets the edge_checked border and then redraws.
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.VipClassifyBean;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

import java.util.List;

public class HomeTypeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<VipClassifyBean> classifys;
    /**
     * -1 means no tile carries the checked border.
     */
    private int currentPosition = -1;

    public HomeTypeAdapter(List<VipClassifyBean> classifys, Context context) {
        this.classifys = classifys;
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return !ValidateUtils.isNullStr(classifys) ? classifys.size() : 0;
    }

    @Override
    public VipClassifyBean getItem(int position) {
        // Positions at or past the list size yield null instead of throwing, and getView then
        // skips image loading for that row.
        return !ValidateUtils.isNullStr(classifys) && classifys.size() > position ? classifys.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent, so the layout_ attributes on the item's root are not
            // turned into layout params at this point.
            convertView = inflater.inflate(R.layout.item_fg_vip_classify, null);
            holder.img = (SimpleDraweeView) convertView.findViewById(R.id.itemFgVipClassifyImgId);

            holder.rl = (RelativeLayout) convertView.findViewById(R.id.itemFgVipClassifyRlId);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VipClassifyBean items = getItem(position);
        if (!ValidateUtils.isNullStr(items)) {
            String imgUrl = items.getImg_url_v3();
            // The image is requested again each time the row is bound, without comparing it to
            // what the recycled view already shows.
            FrescoLoadImageUtils.loadWebPic(context, holder.img, imgUrl);
        }


        // Every other row is reset to edge_def, so a recycled view does not keep a stale checked
        // border.
        if (currentPosition == position) {
            holder.rl.setBackgroundResource(R.drawable.edge_checked);
        } else {
            holder.rl.setBackgroundResource(R.drawable.edge_def);
        }

        return convertView;
    }


    /**
     * Pass -1 to clear the highlight. For example, passing 2 after 0 moves the border from the
     * first tile to the third.
     */
    public void notifyDataSetChanged(int curPosition) {
        this.currentPosition = curPosition;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        SimpleDraweeView img;
        RelativeLayout rl;

    }
}
