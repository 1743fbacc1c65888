/*
 * Lists checked vehicles from a LoadingCheckBean VIN list, showing each checked entry with its VIN
 * and the label 已核对 and collapsing unchecked ones. getView reads rows from its own list field, and
 * setList swaps that field and the ArrayAdapter contents together before refreshing.
 */
package com.example.user.tms2.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.LoadingCheckBean;

import java.util.List;

/**
 * 描述：核单适配器
 */

public class DrawKayAdapter extends ArrayAdapter<LoadingCheckBean.VinsBean> {

    /**
     * Row layout id passed in by the caller; it is inflated for each new row.
     */
    private int resourceId;
    private List<LoadingCheckBean.VinsBean> list;

    /**
     * drawbill的适配器构造器
     *
     * @param context    文本
     * @param resource   ，加载子项的资源ID
     * @param objectsAct ， 要添加的对象列表
     */
    DrawKayAdapter(Context context, int resource, List<LoadingCheckBean.VinsBean> objectsAct) {
        super(context, resource, objectsAct);
        resourceId = resource;
        list = objectsAct;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LoadingCheckBean.VinsBean act = list.get(position);
        View view;
        // A new row view gets a ViewHolder stored in its tag; a recycled view reuses that holder
        // and skips the id lookups.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.dkItemVin = view.findViewById(R.id.dkitemvin);
            holder.dkItemState = view.findViewById(R.id.dkitemstate);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        //选中与未选中状态
        if (act.getIsChecked() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            holder.dkItemState.setText("已核对");
            holder.dkItemVin.setText(act.getVin());
        }
        return view;
    }

    /**
     * 替换数据并刷新列表
     */

    public void setList(List<LoadingCheckBean.VinsBean> list) {
        // getView reads this field by position, so it is replaced together with the adapter's own
        // items, which drive the row count.
        this.list = list;
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView dkItemVin;
        TextView dkItemState;
    }
}
