/*
 * Shows query results as numbered rows with VIN, destination city, dealer, car type and whether
 * the car has been scanned. getView fills a new or recycled row through a holder kept in the
 * view's tag. The row number is the position plus one, and the scan text is chosen from the item's
 * isScan string.
 */
package com.example.user.tms2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.QueryTwoBean;

import java.util.List;

public class QueryAdapter extends BaseAdapter {

    private List<QueryTwoBean.DataListBean>dataList;
    private Context context;

    public QueryAdapter(List<QueryTwoBean.DataListBean>dataList,Context context)
    {
        this.dataList=dataList;
        this.context=context;
    }

    @Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder=null;

        if(view==null)
        {
            viewHolder=new ViewHolder();
            // A row is inflated only when no recycled view is given; its six text views are looked
            // up once and kept in the holder.
            view= LayoutInflater.from(context).inflate(R.layout.query_item,null);

            viewHolder.vin=(TextView)view.findViewById(R.id.vin);
            viewHolder.toCity=(TextView)view.findViewById(R.id.toCity);
            viewHolder.dealerName=(TextView)view.findViewById(R.id.dealerName);
            viewHolder.carTypeName=(TextView)view.findViewById(R.id.carTypeName);
            viewHolder.isScan=(TextView)view.findViewById(R.id.isScan);
            viewHolder.num=(TextView)view.findViewById(R.id.num);

            view.setTag(viewHolder);

        }else
        {
            viewHolder=(ViewHolder) view.getTag();
        }

        // i+1 is evaluated first and then joined with "" to become text, so position 0 shows "1".
        viewHolder.num.setText(i+1 + "");

        viewHolder.vin.setText(dataList.get(i).getVin());

        viewHolder.toCity.setText(dataList.get(i).getToCity());

        viewHolder.dealerName.setText(dataList.get(i).getDealerName());

        viewHolder.carTypeName.setText(dataList.get(i).getCarTypeName());

        // Only the exact string "0" shows 未扫描; any other value, such as "1", shows 已扫描.
        if (dataList.get(i).getIsScan().equals("0")){

            viewHolder.isScan.setText("未扫描");
        }else {
            viewHolder.isScan.setText("已扫描");
        }

        return view;
    }

    static class ViewHolder{

        TextView num,vin,toCity,dealerName,carTypeName,isScan;

    }
}
