/*
 * Lets a user pick a month, fetches that month's move records from the server, lists them with
 * their total, and lets one day's count be confirmed. Picking runs through showDateCheckDialog,
 * whose listener stores the year and month and lets display() write a year-month string into
 * startDate. The find button and the confirm dialog run blocking posts on new threads. Those
 * threads store the raw reply in msg and errorStr and send numbered messages to mHandler, which
 * does all view work on the main thread. setAdapter parses msg into listBeans, which the adapter
 * shows and the confirm path indexes by position.
 */
package com.example.user.tms2.UI;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.adapter.ShiftHistoricalAdapter;
import com.example.user.tms2.bean.OrderMoveConfirmBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for btn_find and btn_left, registered in init.
 */
public class ShiftHistoricalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Current picker selection, seeded with today in onCreate; mMonth is zero-based as in
     * Calendar, so January is 0.
     */
    int mYear;
    int mMonth;
    int mDay;

    /**
     * Id that onCreateDialog answers with a full year-month-day picker bound to mDateListener.
     */
    final int DATE_DIALOG = 1;
    private TextView mStartDate;
    private TextView Number_show;
    /**
     * Values for click; display() only writes the start date when click equals DATE_STARTCLICK,
     * which the start-date view's listener sets before opening the picker.
     */
    final int DATE_STARTCLICK = 1;
    final int DATE_ENDCLICK = 2;
    private int click = 0;
    /**
     * Text shown by handler message 3; the query path copies it from OkhttpUtils.StrERROR, the
     * confirm path from the reply's errorMessage.
     */
    private String errorStr = "";
    /**
     * "0" means no month has been picked yet; the find button checks for it before querying, and
     * display() replaces it with a year-month string.
     */
    private String startDate = "0";
    private String str_number;
    private ListView listNumber;
    /**
     * Rows of the last non-empty query; the adapter shows them and the confirm dialog picks one by
     * position.
     */
    private List<OrderMoveConfirmBean.DataListBean> listBeans;
    /**
     * msg holds the last raw reply body; background threads write it and setAdapter later parses
     * it on the main thread.
     */
    private String msg,EndDate = "0";
    /**
     * Supplies the guid, user name and account sent in every request body.
     */
    public AccessClass aClass = new AccessClass(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_historical);
        // init runs after setContentView so its findViewById lookups find the layout's views.
        init();
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); //获取当前年份
        mMonth = c.get(Calendar.MONTH);//获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find:
                // The post blocks until the reply arrives, so it runs off the main thread, where
                // Android rejects network calls.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!startDate.equals("0")) {
                            Message_findHis();
                        } else {
                            // Message 1 makes the main thread prompt the user to pick a month
                            // first.
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                }).start();

                break;
        }
        // Checked apart from the switch, so the back button closes the screen.
        if (v.getId() == R.id.btn_left)
            finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG:
                return new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                        mDateListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * Stores the picked year and month and lets display() render them; the day is not stored
     * because the month dialog hides the day spinner.
     */
    private DatePickerDialog.OnDateSetListener mDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    mYear = year;
                    mMonth = monthOfYear;

                    display();
                }
            };

    /**
     * Same as mDateListener but also stores the day.
     */
    private DatePickerDialog.OnDateSetListener mdateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;

                    display();
                }
            };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume; it resets the shown total to "0" because a new month is about
        // to be picked.
        this.mStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                click = DATE_STARTCLICK;
                Number_show.setText("0");
                showDateCheckDialog();
            }
        });
    }

    public void showDateCheckDialog() {

        // A DatePickerDialog subclass trimmed to month and year; mDateListener only fires when the
        // user accepts.
        DatePickerDialog dialog = new DatePickerDialog(
                new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                mDateListener,
                mYear, mMonth, mDay) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                //拿到集合
                LinearLayout mSpinners = (LinearLayout) findViewById(getContext().getResources()
                        .getIdentifier("android:id/pickers", null, null));
                // The platform's internal picker ids are looked up by name at run time; if the
                // spinner container is absent, the layout is left as it is.
                if (mSpinners != null) {

                    //只保留月和年
                    NumberPicker picker_month = (NumberPicker) findViewById(getContext().getResources()
                            .getIdentifier("android:id/month", null, null));
                    NumberPicker picker_year = (NumberPicker) findViewById(getContext().getResources()
                            .getIdentifier("android:id/year", null, null));

                    // Rebuilds the container with just month then year, dropping the day spinner
                    // and any other child.
                    mSpinners.removeAllViews();
                    if (picker_month != null) {
                        mSpinners.addView(picker_month);
                    }
                    if (picker_year != null) {
                        mSpinners.addView(picker_year);
                    }

                }
                //隐藏 日
                View dayPicker = findViewById(getContext().getResources()
                        .getIdentifier("android:id/day", null, null));
                // Hidden as well in case the day view sits outside the container.
                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                // The base class may rewrite the title to the newly chosen date, so the fixed
                // title is set again after it.
                super.onDateChanged(view, year, month, day);
                //更改当前Dialog的标题信息
                setTitle("按月份查询装车台数");
            }

        };
        dialog.setTitle("按月份查询装车台数");
        dialog.show();
    }

    //显示日期
    public void display() {
        if (click == DATE_STARTCLICK) {
            int month = this.mMonth;
            String month_s;
            // Pads to two digits from the zero-based value: mMonth 2 is March and gives "03";
            // mMonth 9 is October and gives "10".
            if (month < 9) {
                month_s = "0" + (this.mMonth + 1);
            } else {
                month_s = String.valueOf(month + 1);
            }
            mStartDate.setText(new StringBuffer().append(mYear).append("-").append(month_s));
            // startDate takes the exact shown text, which is sent as orderMoveMonth.
            startDate = mStartDate.getText().toString();
        }
    }

    private void init() {
        mStartDate = (TextView) findViewById(R.id.start_date);
        Number_show = (TextView) findViewById(R.id.show_Number);
        listNumber = (ListView) findViewById(R.id.list_number);
        // Placeholder until a query fills in the total.
        Number_show.setText("请查询");
        findViewById(R.id.btn_find).setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);
        // Shows the up arrow; its press arrives in onOptionsItemSelected as android.R.id.home.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 调用接口 获取历史记录
     */
    private void Message_findHis() {
        // Runs on a background thread from the find button; builds a JSON body from the user
        // identity and the picked month.
        Map<String, String> map = new HashMap<>();

        map.put("guid", aClass.getGuid());
        map.put("moveUser", aClass.getUserName());
        map.put("mobile", aClass.getUserAccount());
        map.put("orderMoveMonth", startDate);
        JSONObject obj = new JSONObject(map);
        // The reply body stays in msg for RefreshView and setAdapter.
        msg = OkhttpUtils.okHttp_postFromParameters("orderMove/inOrderMoveConfirm", String.valueOf(obj));
        // Read right after the call so message 3 can show this request's error text.
        errorStr = OkhttpUtils.StrERROR;
        try {
            JSONObject json = new JSONObject(msg);
            // A missing flag gives "" and is treated as success. Only an explicit "0" is a
            // failure. A failure shows this call's error text.
            if (!json.optString("flag").equals("0")) {
                RefreshView();
            } else
                mHandler.sendEmptyMessage(3);
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * 处理返回结果
     */
    private void RefreshView() {
        try {
            // Parses msg again for the entity field, then hands over to the main thread with
            // message 2, where setAdapter reads the data list from the same msg.
            JSONObject jb = new JSONObject(msg);
            str_number = jb.optString("entity");
            mHandler.sendEmptyMessage(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理后台线程发来的消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = OkhttpUtils.StrERROR;
            // 1 asks for a month, 2 draws query results, 3 shows errorStr, and 4 reports a
            // confirmed row and redraws.
            switch (msg.what) {
                case 1:
                    Toast.makeText(ShiftHistoricalActivity.this, "请选择要查询的日期", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    setAdapter();
                    break;
                case 3:
                    Toast.makeText(ShiftHistoricalActivity.this, errorStr, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(ShiftHistoricalActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                    // Redraws so the row marked confirmed by confirmLoadingNumbers shows its new
                    // state.
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    private void setAdapter() {
        // Runs on the main thread from message 2 and maps the whole reply into a bean.
        OrderMoveConfirmBean bean = new Gson().fromJson(msg, OrderMoveConfirmBean.class);
        if (bean.getDataList().size() > 0) {
            listBeans = bean.getDataList();
            // Once a header is added, ListView wraps the adapter in a HeaderViewListAdapter, so
            // the inner adapter is unwrapped before new rows are set.
            if (listNumber.getAdapter() != null) {
                if (listNumber.getAdapter() instanceof HeaderViewListAdapter) {
                    ((ShiftHistoricalAdapter) ((HeaderViewListAdapter) listNumber.getAdapter()).getWrappedAdapter()).setData(listBeans);
                } else {
                    ((ShiftHistoricalAdapter) listNumber.getAdapter()).setData(listBeans);
                }
            } else {
                // Built only on the first non-empty result, so the header view is added once; the
                // callback decides per row whether a confirm dialog opens.
                ShiftHistoricalAdapter adapter = new ShiftHistoricalAdapter(this, listBeans, new ShiftHistoricalAdapter.ControlModifyState() {
                    @Override
                    public void modifyConfirmState(final int position, String isConfirm, String date, String number) {
                        if (isConfirm.equals("当日不可确认")) {
                            Toast.makeText(ShiftHistoricalActivity.this, "不可确认当日数据", Toast.LENGTH_SHORT).show();
                        } else if (isConfirm.equals("已确认")) {
                            Toast.makeText(ShiftHistoricalActivity.this, "您已确认，无需更改", Toast.LENGTH_SHORT).show();
                        } else {
                            showConfirmLoadingNumberDialog(position, date, number);
                        }
                    }
                });
                View view = LayoutInflater.from(this).inflate(R.layout.item_car_loading_state_confirm_head, null);
                // The header is added before setAdapter, since ListView before API 19 only accepts
                // headers in that order.
                listNumber.addHeaderView(view);
                listNumber.setAdapter(adapter);
            }
            // The total is the sum of every row's count: rows of 3, 5 and 0 show 8.
            int number = 0;
            for (OrderMoveConfirmBean.DataListBean dataListBean : listBeans) {
                number += dataListBean.getOrderMoveNum();
            }
            Number_show.setText(String.valueOf(number));
        } else {
            // An empty result clears the old rows and redraws an empty list; the total text is not
            // changed here.
            if (listBeans != null) {
                listBeans.clear();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Asks the user to confirm one row's date and count; the positive button sends the
     * confirmation on a new thread.
     */
    private void showConfirmLoadingNumberDialog(final int position, String date, String number) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("倒库记录状态更改")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("您确认" + date + "倒库台数为" + number + "台吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The row is looked up in listBeans when the button is pressed,
                                // using the position the adapter passed.
                                confirmLoadingNumbers(listBeans.get(position));
                            }
                        }).start();
                    }
                })
                .setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void confirmLoadingNumbers(OrderMoveConfirmBean.DataListBean dataListBean) {

        Date date = null;
        try {
            // Row dates arrive as full timestamps; only the date part is sent back.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            date = sf.parse(dataListBean.getOrdeMoveDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        StringBuilder date1;
        String day1;
        // Zero-pads the day and month to build yyyy-MM-dd: day 5 in month 3 gives the year
        // followed by "-03-05".
        if (day <= 9) {
            day1 = '0' + String.valueOf(day);
        } else {
            day1 = String.valueOf(day);
        }
        if (month <= 9) {
            date1 = new StringBuilder().append(year).append("-0").append(month).append("-").append(day1);
        } else {
            date1 = new StringBuilder().append(year).append("-").append(month).append("-").append(day1);
        }
        Map<String, String> map = new HashMap<>();
        map.put("guid", aClass.getGuid());
        map.put("moveUser", aClass.getUserName());
        map.put("mobile", aClass.getUserAccount());
        map.put("orderMoveDate", date1.toString());
        map.put("orderMoveNum", String.valueOf(dataListBean.getOrderMoveNum()));
        JSONObject obj = new JSONObject(map);
        // Overwrites msg with the confirm reply; the later redraw uses listBeans, not msg.
        msg = OkhttpUtils.okHttp_postFromParameters("orderMove/orderMoveConfirm", String.valueOf(obj));
        try {
            JSONObject json = new JSONObject(msg);
            // Only an explicit "1" counts as success; the row is marked confirmed in place, then
            // message 4 redraws it.
            if (json.optString("flag").equals("1")) {
                dataListBean.setIsConfirm(1);
                mHandler.sendEmptyMessage(4);
            } else {
                errorStr = json.getString("errorMessage");
                mHandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles both a bare adapter and one wrapped for the header, as setAdapter may leave either;
     * it does nothing before the first adapter is set.
     */
    private void notifyDataSetChanged() {
        if (listNumber.getAdapter() != null) {
            if (listNumber.getAdapter() instanceof ShiftHistoricalAdapter) {
                ((ShiftHistoricalAdapter) listNumber.getAdapter()).notifyDataSetChanged();
            } else if (listNumber.getAdapter() instanceof HeaderViewListAdapter) {
                ((ShiftHistoricalAdapter) ((HeaderViewListAdapter) listNumber.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
        }
    }
}
