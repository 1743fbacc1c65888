/*
 * Binds TranBean items to rows of the layout passed to the constructor, showing each item's VIN,
 * its tlCheckedDate and a 1-based sequence number. Recycled rows reuse the TextViews kept in a
 * ViewHolder tag instead of looking them up again.
 */
package com.example.user.tms2.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.TranBean;

import java.util.List;

public class TranCheckAdapter extends ArrayAdapter<TranBean> {
    private int resourceid;

    public TranCheckAdapter(Context context, int textviewresourceid, List<TranBean> objects) {
        super(context, textviewresourceid, objects);
        // Kept because getView inflates this same layout itself rather than relying on the
        // superclass's default row.
        resourceid = textviewresourceid;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TranBean taskitem = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle; the new row stores its holder in
        // its tag, which the else branch reads back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceid, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dkitemvin = (TextView) convertView.findViewById(R.id.trainitemvin);
            viewHolder.dkitemstate = (TextView) convertView.findViewById(R.id.trainitemstime);
            viewHolder.trainitemxuhao = (TextView) convertView.findViewById(R.id.trainitemxuhao);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.dkitemstate.setText(taskitem.getTlCheckedDate());
        viewHolder.dkitemvin.setText(taskitem.getVin());
        // Numbering follows position, so the first row shows 1.
        viewHolder.trainitemxuhao.setText((position+1)+"");
        return convertView;
    }

    static class ViewHolder {

        TextView dkitemvin;
        TextView dkitemstate;
        TextView trainitemxuhao;
    }
}
