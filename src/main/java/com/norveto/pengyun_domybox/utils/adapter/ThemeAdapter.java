/*
 * Fills the topic list, where each row shows a topic image and a name that may contain HTML
 * markup, and one row can be marked with the checked edge. The image view's tag remembers the URL
 * it last showed, so a rebind with the same URL skips the Fresco request. The highlight depends on
 * two pieces of state that notifyDataSetChanged(boolean, int) sets together: whether the list has
 * focus, and which position is selected.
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
import com.norveto.pengyun_domybox.bean.NewThemeBean;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

import java.util.List;

/**
 * Description ： 专题Adpter
 */
public class ThemeAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<NewThemeBean> listTheme = null;

    //选中条的位置
    private int mPosition = -1;
    //是否获取焦点
    private boolean isFocus = false;

    public ThemeAdapter(Context context, List<NewThemeBean> listTheme) {
        // Keeps the application context rather than the caller's, so holding the adapter does not
        // hold an Activity; the inflater is built from it as well.
        this.context = context.getApplicationContext();
        this.listTheme = listTheme;
        inflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        // The extra size check changes nothing for a filled list, but an absent list reports zero
        // rows.
        return (!(ValidateUtils.isNullStr(listTheme)) && listTheme.size() > 0) ? listTheme.size() : 0;
    }

    @Override
    public NewThemeBean getItem(int position) {
        // Null past the list end; getView then shows an empty name and the default image.
        return (!(ValidateUtils.isNullStr(listTheme)) && listTheme.size() > position) ? listTheme.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        // New rows are inflated and their views found once; recycled rows get the holder back from
        // the tag.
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

        NewThemeBean bean = getItem(position);
        String url = null;
        String themeCourseName = null;
        // Taken before the tag is overwritten, so it still holds the URL that this view showed for
        // its previous position.
        String tagUrl = (String)vHolder.themeCourseImg.getTag();
        if(!(ValidateUtils.isNullStr(bean))){
            url = bean.getImg_url();
            vHolder.themeCourseImg.setTag(url);
            themeCourseName = bean.getName();
        }

        if (ValidateUtils.isNullStr(themeCourseName)) {
            vHolder.themeCourseName.setText("");
        } else {
            // Html.fromHtml renders markup in the name, so a name containing <b> tags shows bold
            // text and not the raw tags.
            vHolder.themeCourseName.setText(Html.fromHtml(themeCourseName));
        }

        // An empty URL shows the bundled default picture. Otherwise the image is fetched only when
        // the view's previous URL differs, so a recycled view that showed URL A and binds A again
        // keeps its current image.
        if (ValidateUtils.isNullStr(url)) {
            vHolder.themeCourseImg.setImageResource(R.mipmap.course_detail_def);
        } else if (ValidateUtils.isNullStr(tagUrl) || (!tagUrl.equals(url))) {
            FrescoLoadImageUtils.loadWebPic(context,vHolder.themeCourseImg, url);
        }

        //没有焦点时所有条目都显示默认背景
        if (!isFocus) {
            vHolder.relative.setBackgroundResource(R.drawable.edge_def);
        } else {
            // With focus, only the row equal to mPosition is checked; the initial -1 matches no
            // row.
            if (mPosition == position) {
                vHolder.relative.setBackgroundResource(R.drawable.edge_checked);
            } else {
                vHolder.relative.setBackgroundResource(R.drawable.edge_def);
            }
        }

        return convertView;
    }

    /**
     * Stores the focus flag and the selected position before redrawing, so one call moves the
     * highlight. Passing false returns every row to the default edge but keeps the position value.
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
