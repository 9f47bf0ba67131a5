/*
 * Backs a filter picker whose rows are text labels, one of which can be marked as the current
 * choice. In label mode (isSubject false), the constructor puts a NewLabelBean with id -1 and text
 * "全部" at position 0, ahead of the caller's items, so caller index k appears at row k+1. In
 * subject mode the items are shown as given. getView reads each name from a NewFilterBean or a
 * NewLabelBean depending on the mode. The highlighted row and its style come from the index and
 * flag stored by notifyDataSetChanged(adapter, index, isSelect).
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewFilterBean;
import com.norveto.pengyun_domybox.bean.NewLabelBean;

import java.util.ArrayList;
import java.util.List;

public class FilterSelectAdapter<E> extends BaseAdapter {


    /**
     * Created empty by the adapter and filled once at construction by addAll, so later changes to
     * the caller's list are not shown here.
     */
    private List<E> list = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the holder of the row most recently bound; it is reassigned on every getView call.
     */
    private FilterSelectAdapter<E>.ViewHolder vHolder;

    /**
     * -1 highlights no row.
     */
    private int mPosition = -1;//设置默认选择项
    private boolean isSelect = false;//区分第一个条目"全部"是否被选中
    private boolean isSubject = false;//当前是否是学科类型


    public FilterSelectAdapter(Context context, List<E> list, boolean isSubject) {
        this.context = context.getApplicationContext();

        this.isSubject = isSubject;
        inflater = LayoutInflater.from(this.context);
        // This runs before addAll so that the "全部" entry lands at index 0.
        if (!isSubject) {
            initList();
        }

        if (this.list != null) {
            this.list.addAll(list);
        }


    }

    public void initList() {
        NewLabelBean type = new NewLabelBean(-1, "全部");
        if (list != null) {
            // Unchecked cast: in label mode E has to be NewLabelBean, or the cast in getView
            // throws ClassCastException.
            list.add((E) type);
        }
    }


    @Override
    public int getCount() {
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    @Override
    public E getItem(int i) {
        return (list != null && list.size() > 0) ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {

            vHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_dialog_select_list, viewGroup, false);
            vHolder.course = (TextView) view.findViewById(R.id.itemSelectListId);

            view.setTag(vHolder);

        } else {

            vHolder = (FilterSelectAdapter<E>.ViewHolder) view.getTag();

        }
        vHolder.course.setAlpha(1.0f);
        if (mPosition == i) {
            vHolder.course.setBackgroundResource(R.drawable.edge_checked);
            // For the chosen row, isSelect false replaces the edge_checked background with
            // filter_item_def, while the yellow text stays in both cases.
            if (!isSelect) {
                vHolder.course.setBackgroundResource(R.drawable.filter_item_def);
            }
            vHolder.course.setTextColor(context.getResources().getColor(R.color.colorTxtYellow));
        } else {
            vHolder.course.setBackgroundResource(R.drawable.filter_item_def_no_checked);
            vHolder.course.setTextColor(context.getResources().getColor(android.R.color.white));
        }

        if (getItem(i) != null) {
            // Items must be NewFilterBean in subject mode and NewLabelBean otherwise, matching the
            // flag given to the constructor.
            if (isSubject) {
                vHolder.course.setText(((NewFilterBean) getItem(i)).getSubject_name());
            } else {
                vHolder.course.setText(((NewLabelBean) getItem(i)).getLabel_name());
            }

        }
        return view;
    }


    /**
     * Stores the chosen row and style flag on this adapter, then refreshes the adapter passed in.
     * Passing this adapter makes its own rows redraw with the new highlight.
     */
    public void notifyDataSetChanged(BaseAdapter adapter, int currentIndex, boolean isSelect) {
        this.mPosition = currentIndex;
        this.isSelect = isSelect;
        adapter.notifyDataSetChanged();
    }


    private class ViewHolder {
        private TextView course;
    }
}
