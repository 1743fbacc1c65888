/*
 * Lists order move records in the same item_car_loading_state_confirm layout that
 * LoadingHistorySearchAdapter uses, showing the move day, the moved count and a confirmation
 * state. For each row getView parses the move date, formats it as month and day, and picks
 * confirmed, today and not confirmable, or unconfirmed. Taps on the state area go to a
 * ControlModifyState callback with the row position and the three texts now on screen, not the
 * record. setData replaces the list and redraws.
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
import com.example.user.tms2.bean.OrderMoveConfirmBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShiftHistoricalAdapter extends BaseAdapter {
    private Context context;
    private List<OrderMoveConfirmBean.DataListBean> listBeans;
    /**
     * May be null, in which case taps on the state area do nothing.
     */
    private ControlModifyState controlModifyState;

    public ShiftHistoricalAdapter(Context context, List<OrderMoveConfirmBean.DataListBean> listBeans, ControlModifyState controlModifyState) {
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
        // Declared final because the click listener reads the holder's text views at tap time.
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
            // Parses getOrdeMoveDate with the pattern yyyy-MM-dd HH:mm:ss in the default locale,
            // using a fresh formatter on each call.
            Date dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(listBeans.get(i).getOrdeMoveDate());
            Calendar loadingDayCalendar = Calendar.getInstance();
            loadingDayCalendar.setTime(dt);
            // MONTH is zero-based, hence the +1: index 11 shows as "12月".
            viewHolder.tvDate.setText((loadingDayCalendar.get(Calendar.MONTH) + 1) + "月" + loadingDayCalendar.get(Calendar.DATE) + "日");
            viewHolder.tvLoadingNumbers.setText(String.valueOf(listBeans.get(i).getOrderMoveNum()));
            //判断是否已经确认
            if(listBeans.get(i).getIsConfirm() > 0){
                viewHolder.tvConfirmState.setText("已确认");
                viewHolder.tvConfirmState.setTextColor(Color.parseColor("#000000"));
                viewHolder.tvConfirmState.setBackground(context.getResources().getDrawable(R.color.gray_loading_confirm));
            }else {
                //判断是否是当天的数据
                Calendar todayCalendar = Calendar.getInstance();
                int nowYear = todayCalendar.get(Calendar.YEAR);
                int nowMonth = todayCalendar.get(Calendar.MONTH);
                int nowDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
                // The same-day test compares year, month and day in the default time zone, so the
                // time of day is ignored.
                if (nowYear == loadingDayCalendar.get(Calendar.YEAR) && nowMonth == loadingDayCalendar.get(Calendar.MONTH) && nowDay == loadingDayCalendar.get(Calendar.DATE))  {
                    //当天数据
                    viewHolder.tvConfirmState.setText("当日不可确认");
                    viewHolder.tvConfirmState.setTextColor(Color.parseColor("#000000"));
                    viewHolder.tvConfirmState.setBackground(context.getResources().getDrawable(R.color.gray_loading_confirm));
                } else {
                    //非当天数据
                    viewHolder.tvConfirmState.setText("未确认");
                    viewHolder.tvConfirmState.setTextColor(Color.parseColor("#FFFFFF"));
                    // Only this state uses white text on a black background.
                    viewHolder.tvConfirmState.setBackground(context.getResources().getDrawable(R.color.black));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Set again on every bind, so the listener carries this call's position i.
        viewHolder.rlConfirmState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlModifyState != null){
                    // The state is read back from the text view, so after a successful parse the
                    // callback sees 已确认, 当日不可确认 or 未确认.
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
    /**
     * Swaps the list reference and calls notifyDataSetChanged, so every row is bound again.
     */
    public void setData(List<OrderMoveConfirmBean.DataListBean> listBeans){
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }
    //回调修改状态接口
    public interface ControlModifyState {
        /**
         * loadingNumber carries the moved count as it is displayed.
         */
        void modifyConfirmState(int position, String state, String date, String loadingNumber);
    }
}
