/*
 * Lists loading records, one row per record with the loading day, the number loaded and a
 * confirmation state, and reports taps on the state area to a ControlModifyState callback. getView
 * parses each record's loading date, shows it as month and day, and picks one of three states:
 * confirmed, loaded today and so not confirmable, or unconfirmed. The callback receives the row
 * position plus the strings currently shown in that row rather than the record itself. setData
 * swaps in a new list and redraws.
 */
package com.example.user.tms2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.LoadingHistoryBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoadingHistorySearchAdapter extends BaseAdapter {
    private Context context;
    private List<LoadingHistoryBean.DataListBean> listBeans;
    private ControlModifyState controlModifyState;
    /**
     * controlModifyState may be null; taps on the state area are then ignored.
     */
    public LoadingHistorySearchAdapter(Context context, List<LoadingHistoryBean.DataListBean> listBeans, ControlModifyState controlModifyState) {
        this.context = context;
        this.listBeans = listBeans;
        this.controlModifyState = controlModifyState;
    }
    @Override
    public int getCount() {
        return listBeans.size();
    }
    @Override
    public Object getItem(int i) {
        return listBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Final so the click listener below can read this row's text views when tapped.
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_car_loading_state_confirm, null);
            viewHolder.tvDate = view.findViewById(R.id.tv_date);
            viewHolder.tvLoadingNumbers = view.findViewById(R.id.tv_loading_numbers);
            viewHolder.tvConfirmState = view.findViewById(R.id.tv_confirm_state);
            viewHolder.rlConfirmState = view.findViewById(R.id.rl_confirm_state);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        try {
            // The date string has to match year-month-day hour:minute:second; a new formatter is
            // built on every call.
            Date dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(listBeans.get(i).getLoadingDate());
            Calendar loadingDayCalendar = Calendar.getInstance();
            loadingDayCalendar.setTime(dt);
            // Calendar.MONTH counts from zero, so month index 0 is shown as "1月", followed by the
            // day of month.
            viewHolder.tvDate.setText((loadingDayCalendar.get(Calendar.MONTH) + 1) + "月" + loadingDayCalendar.get(Calendar.DATE) + "日");
            viewHolder.tvLoadingNumbers.setText(String.valueOf(listBeans.get(i).getLoadingNum()));
            //判断是否已经确认交车
            if(listBeans.get(i).getIsConfirm() > 0){
                viewHolder.tvConfirmState.setText("已确认");
                viewHolder.tvConfirmState.setTextColor(Color.parseColor("#000000"));
                viewHolder.tvConfirmState.setBackground(context.getResources().getDrawable(R.color.gray_loading_confirm));
            }else {
                //判断是否是当天的交车数据
                Calendar todayCalendar = Calendar.getInstance();
                int nowYear = todayCalendar.get(Calendar.YEAR);
                int nowMonth = todayCalendar.get(Calendar.MONTH);
                int nowDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
                // Year, month and day of month must all match, both read in the default time zone,
                // so the hour of loading does not matter; DATE and DAY_OF_MONTH are the same
                // field.
                if (nowYear == loadingDayCalendar.get(Calendar.YEAR) && nowMonth == loadingDayCalendar.get(Calendar.MONTH) && nowDay == loadingDayCalendar.get(Calendar.DATE))  {
                    //当天交车数据
                    viewHolder.tvConfirmState.setText("当日不可确认");
                    viewHolder.tvConfirmState.setTextColor(Color.parseColor("#000000"));
                    viewHolder.tvConfirmState.setBackground(context.getResources().getDrawable(R.color.gray_loading_confirm));
                } else {
                    //非当天交车数据
                    viewHolder.tvConfirmState.setText("未确认");
                    viewHolder.tvConfirmState.setTextColor(Color.parseColor("#FFFFFF"));
                    // Only the unconfirmed, not-today state gets white text on black.
                    viewHolder.tvConfirmState.setBackground(context.getResources().getDrawable(R.color.black));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A new listener replaces the old one on each bind, so a recycled row reports the position
        // i it was last bound to.
        viewHolder.rlConfirmState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlModifyState != null){
                    // The texts are sent exactly as displayed, for example "未确认" and the count as
                    // a string.
                    String confirmState = viewHolder.tvConfirmState.getText().toString();
                    String confirmDate = viewHolder.tvDate.getText().toString();
                    String confirmNum = viewHolder.tvLoadingNumbers.getText().toString();
                    controlModifyState.modifyConfirmState(i,confirmState,confirmDate,confirmNum);
                }
            }
        });
        return view;
    }
    private static class ViewHolder {
        private TextView tvDate,tvLoadingNumbers,tvConfirmState;
        private RelativeLayout rlConfirmState;
    }
    public void setData(List<LoadingHistoryBean.DataListBean> listBeans){
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }
    //回调修改状态接口
    public interface ControlModifyState{
        /**
         * position is the row index; state, date and loadingNumber are the texts shown in that
         * row.
         */
        void modifyConfirmState(int position, String state, String date, String loadingNumber);
    }
}
