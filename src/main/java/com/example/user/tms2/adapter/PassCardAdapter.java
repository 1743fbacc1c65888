/*
 * Lists the vehicles returned for a pass card scan, one row each with car type name, VIN and car
 * color. It keeps the list given to the constructor and has no method to replace or refresh it, so
 * the adapter itself never changes its rows' data.
 */
package com.example.user.tms2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.PassCardScanResponseBean;

import java.util.List;

public class PassCardAdapter extends BaseAdapter {

    private Context context;
    private List<PassCardScanResponseBean.EntityBean.VinsBean> list;

    public PassCardAdapter(Context context, List<PassCardScanResponseBean.EntityBean.VinsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PassCardScanResponseBean.EntityBean.VinsBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A row is inflated and its three text views found only when no recycled view is given;
        // the holder rides along in the view's tag.
        if(view == null){
            viewHolder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_pass_card,null);
                    viewHolder.carType = (TextView) view.findViewById(R.id.tv_car_type);
                    viewHolder.vin = (TextView) view.findViewById(R.id.tv_vin_info);
                    viewHolder.carColor = (TextView) view.findViewById(R.id.tv_car_color);
                    view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every bind overwrites all three fields, so a recycled row keeps nothing from its
        // previous item.
        viewHolder.carType.setText(list.get(i).getCarTypeName());
        viewHolder.vin.setText(list.get(i).getVin());
        viewHolder.carColor.setText(list.get(i).getCarColor());
        return view;
    }

    private static class ViewHolder{
        private TextView carType, vin, carColor;
    }
}
