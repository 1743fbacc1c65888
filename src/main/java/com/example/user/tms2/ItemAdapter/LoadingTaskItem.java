/*
 * Lists task rows from a list of DataListBean objects. Each getView reuses a row through
 * ViewHolder, writes seven labelled bean fields into its TextViews, tags the detail button with
 * its position, and attaches the single MyClickListener given at construction. On a tap, that
 * listener reads the tag back and calls myOnClick(position, view), so the caller can fetch the
 * chosen bean through getItem(position).
 */
package com.example.user.tms2.ItemAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.LoadingTaskResultBean;

import java.util.HashMap;
import java.util.List;

/**
 * 装运单作业Adapter
 */

public class LoadingTaskItem extends BaseAdapter {

    public HashMap<Integer, Boolean> state = new HashMap<>();
    private List<LoadingTaskResultBean.DataListBean> listData;
    private Context context;
    /**
     * Shared by every row's button; rows are told apart only by the button's tag.
     */
    private MyClickListener mListener;

    public LoadingTaskItem(Context context, List<LoadingTaskResultBean.DataListBean> listData, MyClickListener mListener) {
        this.context = context;
        this.listData = listData;
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    /**
     * A typed override that returns the bean itself, so callers need no cast.
     */
    @Override
    public LoadingTaskResultBean.DataListBean getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A null view means there is nothing to recycle, so the layout is inflated and its
        // children are cached in a new holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_loading_task, null);
            viewHolder = new ViewHolder();
            //获取控件对象
            viewHolder.show_storageName = (TextView) view.findViewById(R.id.loading_Information_depot);
            viewHolder.show_driverName = view.findViewById(R.id.loadring_Information_driverName);
            viewHolder.show_carName = view.findViewById(R.id.loadring_Information_CarNumber);
            viewHolder.show_carNum = view.findViewById(R.id.loadring_Information_carNum);
            viewHolder.show_vehicleLaneNo = view.findViewById(R.id.loadring_Information_CarLine1);
            viewHolder.show_truckLaneNo = view.findViewById(R.id.loadring_Information_CarLine2);
            viewHolder.show_startLoadingDate = view.findViewById(R.id.loadring_Information_taskStartTime);
            viewHolder.datile_btn = view.findViewById(R.id.btn_loading_enter);
            //保存控件到 view 中
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //设置数据
        viewHolder.show_storageName.setText("库区：" + listData.get(position).getStorageName());
        viewHolder.show_driverName.setText("司机：" + listData.get(position).getDriverName());
        viewHolder.show_carName.setText("板车号：" + listData.get(position).getCarName());
        viewHolder.show_carNum.setText("商品车数量：" + listData.get(position).getCarNum());
        viewHolder.show_vehicleLaneNo.setText("商品车道：" + listData.get(position).getVehicleLaneNo());
        viewHolder.show_truckLaneNo.setText("板车道：" + listData.get(position).getTruckLaneNo());
        viewHolder.show_startLoadingDate.setText("任务开始时间：" + listData.get(position).getStartLoadingDate());
        //设置 ID
        viewHolder.datile_btn.setTag(position);
        //设置监听
        viewHolder.datile_btn.setOnClickListener(mListener);
        return view;
    }

    //创建ViewHolder
    private static class ViewHolder {
        private TextView show_storageName, show_driverName, show_carName, show_carNum, show_vehicleLaneNo, show_truckLaneNo, show_startLoadingDate;
        private Button datile_btn;
    }

    /**
     * Subclasses implement myOnClick and receive the row position instead of reading view tags
     * themselves.
     */
    public abstract static class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag must be an Integer, as getView sets on the detail button. A view with no tag
            // fails when the null is unboxed.
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }
}
