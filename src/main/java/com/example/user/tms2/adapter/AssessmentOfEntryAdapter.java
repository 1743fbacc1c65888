/*
 * Shows each check item as one checkbox row whose text joins the item's check name and violation
 * penalty, and remembers each row's tick by position. getView restores the tick from that map
 * before attaching a listener that writes new ticks back to the map and forwards them to the
 * CheckedChangeListener. setCheckedChangeListener has to be called before rows are drawn for taps
 * to be stored and reported, because getView attaches no listener while it is null.
 */
package com.example.user.tms2.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.InSpotCheckBean;

import java.util.List;

public class AssessmentOfEntryAdapter extends BaseAdapter {
    private Context context;
    private List<InSpotCheckBean.EntityBean.CheckListBean> checkList;
    //回调接口
    private CheckedChangeListener checkedChangeListener;
    //每一行的勾选状态，按行号
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    public AssessmentOfEntryAdapter(Context context, List<InSpotCheckBean.EntityBean.CheckListBean> checkList) {
        this.context = context;
        this.checkList = checkList;
    }

    @Override
    public int getCount() {
        return checkList.size();
    }

    @Override
    public Object getItem(int i) {
        return checkList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply its position.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A row is inflated and its holder stored in the view's tag only when no recycled view is
        // given; a recycled view brings its holder back through getTag.
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_assessment_of_entry,null);
            viewHolder.cb_content = (CheckBox) view.findViewById(R.id.cb_content);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // With check name A and penalty B this gives "考核项：A。", a newline, then "违规处罚：B。".
        String content = "考核项：" + checkList.get(position).getCheckName() + "。\n"+
                "违规处罚：" + checkList.get(position).getViolationPenalty() + "。";
        viewHolder.cb_content.setText(content);
        // A reused row shows this row's tick; the old listener is dropped first so restoring it
        // reports nothing.
        viewHolder.cb_content.setOnCheckedChangeListener(null);
        viewHolder.cb_content.setChecked(checkedStates.get(position));
        if(checkedChangeListener != null){
            viewHolder.cb_content.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // checkedStates is written only here, so it records ticks only while a
                    // CheckedChangeListener is set; position is the value captured when this row
                    // was bound.
                    checkedStates.put(position, b);
                    checkedChangeListener.onCheckChanged(position,b);
                }
            });
        }
        return view;
    }

    public class ViewHolder{
        CheckBox cb_content;
    }
    public void setCheckedChangeListener(CheckedChangeListener checkedChangeListener){
        this.checkedChangeListener = checkedChangeListener;
    }
    /**
     * Replaces the list and redraws; checkedStates is kept, so ticks stay tied to positions, not
     * to items.
     */
    public void setData(List<InSpotCheckBean.EntityBean.CheckListBean> checkList){
        this.checkList = checkList;
        notifyDataSetChanged();
    }
    //回调函数
    public interface CheckedChangeListener{
        void onCheckChanged(int position,boolean isChecked);
    }
}
