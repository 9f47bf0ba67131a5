/*
 * Supplies the rows of the identity choice list, where each row shows an identity's picture and
 * name. The row at curPosition gets the checked edge background and every other row gets the
 * default edge. getView recycles rows through a ViewHolder stored in the view's tag, reads the
 * bean through getItem, and then fills in the name, picture and background. The highlighted row
 * changes through setCurPosition, which only stores the index, or through
 * notifyDataSetChanged(int, BaseAdapter), which stores it and asks the given adapter to redraw.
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
import com.norveto.pengyun_domybox.bean.IdentityBean;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

import java.util.List;

/**
 * Description： 选择身份界面的身份列表Adapter
 */

public class SelectIdentityAdapter extends BaseAdapter {

    //上下文
    private Context context;
    //Adapter显示的身份集合
    private List<IdentityBean> identityBeanList;
    //当前高亮显示的身份位置
    private int curPosition;

    /**
     * Created only when the constructor's context passes the ValidateUtils check; getView inflates
     * every new row with it.
     */
    private LayoutInflater inflater;

    /**
     * 设置需要高亮显示的身份位置
     *
     * @param curPosition
     */
    public void setCurPosition(int curPosition) {
        // Nothing is redrawn here, so the caller must still notify an adapter before the new
        // highlight appears on screen.
        this.curPosition = curPosition;
    }

    /**
     * 显示需要的对象的集合identityBeanList
     *
     * @param context
     * @param identityBeanList
     */
    public SelectIdentityAdapter(Context context, List<IdentityBean> identityBeanList) {
        this.context = context;
        this.identityBeanList = identityBeanList;

        if (!(ValidateUtils.isNullStr(context))) {
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        // An absent list counts as zero rows instead of failing on size().
        return !(ValidateUtils.isNullStr(identityBeanList)) ? identityBeanList.size() : 0;
    }

    @Override
    public IdentityBean getItem(int position) {
        // Returns null for a position at or past the end, e.g. position 3 in a 3-item list;
        // getView then leaves that row's views as they were.
        return (!(ValidateUtils.isNullStr(identityBeanList)) && identityBeanList.size() > position)
                ? identityBeanList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its three child views are found once; a recycled row gets
        // its holder back from the tag, which avoids findViewById on every scroll.
        if (ValidateUtils.isNullStr(convertView)) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_identity, parent, false);
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.itemIdentityRlId);
            holder.identityImg = (SimpleDraweeView) convertView.findViewById(R.id.itemIdentityImgId);
            holder.identityName = (TextView) convertView.findViewById(R.id.itemIdentityNameId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IdentityBean identityBean = getItem(position);
        if (!(ValidateUtils.isNullStr(identityBean))) {
            String identityImgUrl = identityBean.getIdentityImgUrl();
            String identityName = identityBean.getIdentityName();
            // An empty name clears the text, so a recycled row does not keep the old one.
            if (!(ValidateUtils.isNullStr(identityName))) {
                holder.identityName.setText(identityName);
            } else {
                holder.identityName.setText("");
            }

            // An empty URL likewise clears the previous picture from a recycled row.
            if (!(ValidateUtils.isNullStr(identityImgUrl))) {
                FrescoLoadImageUtils.loadWebPic(null, holder.identityImg, identityImgUrl);
            } else {
                holder.identityImg.setImageURI((String) null);
            }

            // With curPosition 2, only row 2 is drawn checked. Setting the background in both
            // branches keeps a recycled row from carrying an old highlight.
            if (curPosition == position) {
                holder.rl.setBackgroundResource(R.drawable.edge_checked);
            } else {
                holder.rl.setBackgroundResource(R.drawable.edge_def);
            }
        }

        return convertView;
    }

    /**
     * Stores the new highlight index and then calls notifyDataSetChanged on the passed adapter,
     * which need not be this one. When ValidateUtils rejects the adapter, curPosition stays
     * unchanged.
     */
    public void notifyDataSetChanged(int position, BaseAdapter adapter) {
        if (!(ValidateUtils.isNullStr(adapter))) {
            curPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        RelativeLayout rl;
        SimpleDraweeView identityImg;
        TextView identityName;
    }
}
