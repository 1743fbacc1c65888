/*
 * Lists scanned vehicles, one row each with VIN, car type, storage location and dealer name, from
 * a list that addData extends one item at a time. getView reuses recycled rows through a holder
 * kept in the view's tag. addData appends and calls notifyDataSetChanged, so the ListView reads
 * the new count and redraws.
 */
package com.example.user.tms2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.ScanCloudEntity;

import java.util.List;

public class CarEntryCloudAdapter extends BaseAdapter {
    private Context context;
    private List<ScanCloudEntity.EntityBean> list;
    /**
     * Appends to the same list object given to the constructor, so the caller's list grows as
     * well.
     */
    public void addData(ScanCloudEntity.EntityBean scanCloudEntity) {
        list.add(scanCloudEntity);
        notifyDataSetChanged();
    }
    public CarEntryCloudAdapter(Context context, List<ScanCloudEntity.EntityBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ScanCloudEntity.EntityBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // The four text views are looked up once per new row; later binds of that row read them
        // back from the tag.
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_car_entry_cloud,null);
            viewHolder.tv_vin = (TextView) view.findViewById(R.id.tv_vin);
            viewHolder.tv_car_type = (TextView) view.findViewById(R.id.tv_car_type);
            viewHolder.tv_storage_position = (TextView) view.findViewById(R.id.tv_storage_position);
            viewHolder.tv_dealer = (TextView) view.findViewById(R.id.tv_dealer);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_vin.setText(list.get(i).getVin());
        viewHolder.tv_car_type.setText(list.get(i).getCarType());
        // tv_storage_position shows the entity's location field.
        viewHolder.tv_storage_position.setText(list.get(i).getLocation());
        viewHolder.tv_dealer.setText(list.get(i).getDealerName());
        return view;
    }
    private static class ViewHolder{
        private TextView tv_vin, tv_car_type, tv_storage_position, tv_dealer;
    }
}
