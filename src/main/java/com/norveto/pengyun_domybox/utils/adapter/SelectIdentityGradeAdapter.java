/*
 * Feeds the grade choice list with one text row per grade name and keeps no highlight state of its
 * own. Rows are recycled through a ViewHolder kept in the view's tag, and getView reads each grade
 * through getItem and writes its name into the row's single text view.
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.IdentityGradeBean;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

import java.util.List;

/**
 * Description： 选择身份年级的适配器
 */

public class SelectIdentityGradeAdapter extends BaseAdapter {

    //上下文
    private Context context;
    //Adapter显示的年级集合
    private List<IdentityGradeBean> identityBeanList;

    /**
     * Set only when the context passes the ValidateUtils check in the constructor; getView
     * inflates item_select_grade with it.
     */
    private LayoutInflater inflater;

    /**
     * 显示需要的对象的集合identityBeanList
     *
     * @param context
     * @param identityBeanList
     */
    public SelectIdentityGradeAdapter(Context context, List<IdentityGradeBean> identityBeanList) {
        this.context = context;
        this.identityBeanList = identityBeanList;

        if (!(ValidateUtils.isNullStr(context))) {
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        // An absent list yields zero rows.
        return !(ValidateUtils.isNullStr(identityBeanList)) ? identityBeanList.size() : 0;
    }

    @Override
    public IdentityGradeBean getItem(int position) {
        // A position at or beyond the list size gives null, for example 5 in a 5-item list, and
        // getView then leaves the row's text untouched.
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
        // Only a new row pays for inflation and the lookup of its text view; recycled rows reuse
        // the holder taken from the tag.
        if (ValidateUtils.isNullStr(convertView)) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_select_grade, parent, false);
            holder.identityName = (TextView) convertView.findViewById(R.id.itemSelectGradeId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IdentityGradeBean identityBean = getItem(position);
        if (!(ValidateUtils.isNullStr(identityBean))) {
            String identitiyName = identityBean.getIdentityName();
            // An empty name clears the text, so a recycled row does not keep the previous grade.
            if (!(ValidateUtils.isNullStr(identitiyName))) {
                holder.identityName.setText(identitiyName);
            } else {
                holder.identityName.setText("");
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView identityName;
    }
}
