/*
 * Shows purchase-history rows with an end date, payment type, payment time and order number, taken
 * from a list the caller owns. getView reuses recycled rows through a ViewHolder stored in the
 * view's tag. When the bean has a raw pay type, the formatted pay-type text is turned into a span
 * via MyUtils.getSpannableTextColor with the yellow color resource, so the pay method is
 * highlighted.
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.PurchaseHistoryBean;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

import java.util.List;

public class PurchaseHistoryAdapter extends BaseAdapter{


    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy, so the caller's edits appear after
     * notifyDataSetChanged.
     */
    private List<PurchaseHistoryBean> dataList;
    private MyUtils util;

    public PurchaseHistoryAdapter(Context context, List<PurchaseHistoryBean> list){
        util = MyUtils.getInstance();
        this.context = context;
        this.dataList = list;
        // getView inflates with this inflater, so a context that fails the check leaves it unset.
        if(!ValidateUtils.isNullStr(context)){
            inflater = LayoutInflater.from(context);
        }
    }
    
    @Override
    public int getCount() {
        return !ValidateUtils.isNullStr(dataList) ? dataList.size() : 0;
    }

    @Override
    public PurchaseHistoryBean getItem(int i) {
        PurchaseHistoryBean bean = null;
        // Indexes at or past the end yield null, and getView then skips binding.
        if (!ValidateUtils.isNullStr(dataList) && dataList.size() > i){
            bean = dataList.get(i);
        }
        return bean;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Uses the isNullStr check as the test for whether a recycled row was passed in.
        if (ValidateUtils.isNullStr(convertView)){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_purchase_history,viewGroup,false);
            holder.textVipEndDate = (TextView) convertView.findViewById(R.id.textVipEndDate);
            holder.textPayType = (TextView) convertView.findViewById(R.id.textPayType);
            holder.textPayTime = (TextView) convertView.findViewById(R.id.textPayTime);
            holder.textPurchaseId = (TextView) convertView.findViewById(R.id.textPurchaseId);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        PurchaseHistoryBean bean = getItem(i);
        // Texts are set only when the bean passes the check.
        if(!ValidateUtils.isNullStr(bean)){
            //到期时间
            holder.textVipEndDate.setText(bean.getEndDay());
            // Without a raw pay type, the formatted text is shown plain. Otherwise the formatted
            // text, the raw type and the yellow resource all go to getSpannableTextColor.
            if (ValidateUtils.isNullStr(bean.getPayType())){
                holder.textPayType.setText(bean.getFmtPayType());
            }else{//支付方式以黄色突出显示
                SpannableStringBuilder ssbPayStatus = util.getSpannableTextColor(context, bean.getFmtPayType(), bean.getPayType(), R.color.colorTxtYellow);
                holder.textPayType.setText(ssbPayStatus);
            }
            //支付时间
            holder.textPayTime.setText(bean.getPayTime());
            //单号
            holder.textPurchaseId.setText(bean.getPurchaseId());
        }
        return convertView;
    }

    private class ViewHolder{
        TextView textVipEndDate;//到期时间
        TextView textPayType;
        TextView textPayTime;
        TextView textPurchaseId;
    }
}
