/*
 * Shows one month's loading records for the signed-in driver, fetched from the server, with their
 * total count, and lets the driver confirm a single day's count. onCreate seeds the current year
 * and month, writes them as "yyyy-MM" into startDate and starts the first query. Network calls run
 * on plain worker threads and report back only through mHandler: 1 means no month chosen, 2 means
 * records arrived in msg, 3 shows an error toast using an optional text in obj, and 4 means a
 * confirmation succeeded. Picking a month in the dialog only changes the shown month; a new query
 * needs the find button.
 */
package com.example.user.tms2.UI;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.adapter.LoadingHistorySearchAdapter;
import com.example.user.tms2.bean.LoadingHistoryBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingHistoricalActivity extends AppCompatActivity implements View.OnClickListener {

    private Button loadingbtn;
    private ListView listNumber;
    private TextView mStartDate;
    private TextView Number_show;
    final int DATE_DIALOG = 1;
    final int DATE_STARTCLICK = 1;
    private String errorStr = "";
    /**
     * Set to 1 when the date text is tapped; display() refreshes the shown month only after that.
     */
    private int click = 0;
    /**
     * "0" means no month is set, and searchLoadingRecord then sends message 1 instead of querying.
     * After showSelectedData it holds the "yyyy-MM" text shown on screen.
     */
    private String startDate = "0" ;
    private String EndDate = "0";
    /**
     * Written on the worker thread by Message_findHis and read on the main thread by setAdapter
     * after message 2 arrives.
     */
    private String msg ;//返回结果
    private String str_number;
    /**
     * mMonth is zero-based, as Calendar.MONTH is. mDay is set only in onCreate, because the date
     * listener keeps year and month alone.
     */
    int mYear;
    int mMonth;
    int mDay;
    /**
     * The rows now shown. setAdapter hands this same list to the adapter, and the confirm dialog
     * indexes it by position.
     */
    private List<LoadingHistoryBean.DataListBean> listBeans;
    public AccessClass aClass = new AccessClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_historical);
        init();
        // Filled before initData so the first query uses the current month.
        final Calendar c = Calendar.getInstance(); //获取当前系统时间
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        initData();
    }

    private void initData(){
        //显示当前月份
        showSelectedData();
        //查询历史装车台数
        searchLoadingRecord();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_find ){
            searchLoadingRecord();
        }
        if(v.getId() == R.id.btn_return){
            finish();
        }
    }

    /**
     * The query blocks on the network, so it runs off the main thread and hands its result to
     * mHandler.
     */
    private void searchLoadingRecord(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!startDate.equals("0")){
                    Message_findHis();
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @Override
    protected Dialog onCreateDialog(int id){
        switch (id){
            case DATE_DIALOG:
                return new DatePickerDialog(this,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                        mDateListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            //回退按钮
            case android.R.id.home:
                finish();
                return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //日期查询
        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click = 1;
                Number_show.setText("0");
                showDateCheckDialog();
            }
        });
    }

    /**
     * Turns the date picker into a month-and-year picker. It looks up the platform's internal
     * picker views by id, empties the pickers row, adds back month then year, and hides the day
     * field. Each lookup that finds nothing is skipped, so where those ids are absent the standard
     * picker stays unchanged.
     */
    public void showDateCheckDialog(){
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                mDateListener,
                mYear, mMonth, mDay) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                LinearLayout llPickers= (LinearLayout) findViewById(getContext().getResources()
                        .getIdentifier("android:id/pickers", null, null));
                if (llPickers != null) {
                    NumberPicker npMonth =(NumberPicker)findViewById(getContext().getResources()
                            .getIdentifier("android:id/month", null, null));
                    NumberPicker npYear = (NumberPicker) findViewById(getContext().getResources()
                            .getIdentifier("android:id/year", null, null));
                    llPickers.removeAllViews();
                    if (npMonth != null) {
                        llPickers.addView(npMonth);
                    }
                    if (npYear != null) {
                        llPickers.addView(npYear);
                    }
                }
                View dayView = findViewById(getContext().getResources()
                        .getIdentifier("android:id/day", null, null));
                if (dayView != null) {
                    dayView.setVisibility(View.GONE);
                }
            }

            // Puts the fixed title back after each change, so the month-query title stays in place
            // while scrolling.
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                super.onDateChanged(view, year, month, day);
                setTitle("按月份查询装车台数");
            }
        };
        datePickerDialog.setTitle("按月份查询装车台数");
        datePickerDialog.show();
    }

    public void display() {
        if (click == 1) {
            showSelectedData();
        }
    }
    /**
     * Stores only year and month, then shows them; it does not start a query.
     */
    private DatePickerDialog.OnDateSetListener mDateListener=new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker dp,int year,int month,int day) {
            mYear=year;
            mMonth=month;
            display();
        }
    };

    /**
     * Builds the "yyyy-MM" text. For example, mMonth 2 gives month 3 and a leading "0", so the
     * text ends "-03". mMonth 9 gives month 10 with no padding, so it ends "-10". The check mMonth
     * < 9 is the same as month < 10.
     */
    private void showSelectedData(){
        int month = 1+mMonth;
        String zeroStr = mMonth < 9 ? "0":"";
        mStartDate.setText(new StringBuffer().append(mYear).append("-").append(zeroStr).append(month));
        // Read back from the view so the query sends exactly the text the user sees.
        startDate =mStartDate.getText().toString();

    }

    private void init(){
        mStartDate = findViewById(R.id.start_date);
        Number_show=findViewById(R.id.show_Number);
        listNumber = findViewById(R.id.list_number);
        Number_show.setHint("请查询");
        findViewById(R.id.btn_find).setOnClickListener(this);
        findViewById(R.id.btn_return).setOnClickListener(this);
        //显示加载返回按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * 确认装车数据
     *
     * @param dataListBean 需要确认的车队实体
     */
    private void confirmLoadingNumbers(LoadingHistoryBean.DataListBean dataListBean) {
        // Runs on the worker thread started from the confirm dialog, because the POST below
        // blocks.
        final String url = "loadingTask/sureLoadingNum";
        String date = dataListBean.getLoadingDate();
        try {
            // loadingDate must match this pattern. On a ParseException nothing is sent and message
            // 3 shows the generic error.
            Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date);
            final Calendar c=Calendar.getInstance();
            c.setTime(parse);
            int year=c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so add one to get the calendar month.
            int month= c.get(Calendar.MONTH)+1;
            int day=c.get(Calendar.DAY_OF_MONTH);
            //判断月份
            String monthStr = "";
            // Pads to two digits: month 7 becomes "07" and 12 stays "12". The day below is padded
            // the same way.
            if(month > 9){
                monthStr = String.valueOf(month);
            } else {
                monthStr ="0"+month;
            }
            //判断日期
            String dayStr = "";
            if(day > 9){
                dayStr = String.valueOf(day);
            } else {
                dayStr = "0"+day;
            }
            //日期格式String
            String fullDate = year + "-" + monthStr + "-"+ dayStr;
            //获取手机号
            String mobileCode = aClass.getUserAccount();
            //组装json
            String json = "{\"guid\":\"" + aClass.getGuid()+ "\"" +
                    ",\"truckDriverName\":\"" + aClass.getUserName()+ "\"" +
                    ",\"mobile\":\"" +mobileCode+ "\"" +
                    ",\"fromDate\":\"" +fullDate+ "\"" +
                    ",\"carNum\":\"" +dataListBean.getLoadingNum()+ "\"" +
                    "}";
            String res = OkhttpUtils.okHttp_postFromParameters(url,json);
            JSONObject jsonObject = new JSONObject(res);
            String flag = jsonObject.optString("flag");
            // Only "1" counts as success. The row is marked confirmed in memory so the refresh
            // after message 4 shows it without a new query.
            if(flag.equals("1")){
                dataListBean.setIsConfirm(1);
                mHandler.sendEmptyMessage(4);
            } else{
                Message message = mHandler.obtainMessage();
                message.what = 3;
                // Throws if errorMessage is absent; the catch then shows the generic error.
                message.obj = jsonObject.getString("errorMessage");
                mHandler.sendMessage(message);
            }
        } catch (ParseException | JSONException e) {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    //按月查询车队历史装车台数
    private void Message_findHis(){
        //获取手机号
        String mobileCode = aClass.getUserAccount();
        String url = "loadingTask/loadingRecord";
        String json = "{\"guid\":\"" + aClass.getGuid()+ "\"" +
                ",\"truckDriverName\":\"" + aClass.getUserName()+ "\"" +
                ",\"mobile\":\"" +mobileCode+ "\"" +
                ",\"fromMonth\":\"" +startDate+ "\"" +
                "}";
        // The raw body is kept in the field so setAdapter can parse it again on the main thread.
        msg = OkhttpUtils.okHttp_postFromParameters(url,json);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String flag = jsonObject.optString("flag");
            //查询到装车台数
            if(!flag.equals("0")){
                mHandler.sendEmptyMessage(2);
            }else {
                Message message = mHandler.obtainMessage();
                message.what = 3;
                // If errorMessage is missing this throws, and the catch sends the generic error
                // instead.
                message.obj = jsonObject.getString("errorMessage");
                mHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }
    /**
     * Created on the main thread with no Looper argument, so it binds to the main looper and its
     * cases may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 1:
                    Toast.makeText(LoadingHistoricalActivity.this,"请选择要查询的日期",Toast.LENGTH_LONG).show();

                    break;
                case 2:
                    setAdapter();
                    break;
                // A null or empty obj falls back to the generic error text.
                case 3:
                    if (msg.obj != null){
                        String message = msg.obj.toString();
                        if (message.isEmpty()) {
                            Toast.makeText(LoadingHistoricalActivity.this, "加载出错了", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoadingHistoricalActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoadingHistoricalActivity.this, "加载出错了", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    Toast.makeText(LoadingHistoricalActivity.this,"操作成功",Toast.LENGTH_LONG).show();
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Parses msg with Gson. With rows, it either reuses the current adapter through setData or,
     * the first time, builds one and adds the header. Because of that header, getAdapter returns a
     * HeaderViewListAdapter wrapper, which has to be unwrapped. Then it sums loadingNum into the
     * total: rows of 2, 5 and 1 show "8". With no rows, it empties the list, refreshes, and
     * reports message 3 with its own text.
     */
    private void setAdapter() {
        Gson gson = new Gson();
        LoadingHistoryBean loadingHistoryBean = gson.fromJson(msg, LoadingHistoryBean.class);
        if (loadingHistoryBean.getDataList().size() > 0) {
            listBeans = loadingHistoryBean.getDataList();
            if (listNumber.getAdapter() != null) {
                if (listNumber.getAdapter() instanceof HeaderViewListAdapter) {
                    LoadingHistorySearchAdapter loadingHistorySearchAdapter = (LoadingHistorySearchAdapter) ((HeaderViewListAdapter) listNumber.getAdapter()).getWrappedAdapter();
                    loadingHistorySearchAdapter.setData(listBeans);
                } else {
                    LoadingHistorySearchAdapter loadingHistorySearchAdapter = (LoadingHistorySearchAdapter) listNumber.getAdapter();
                    loadingHistorySearchAdapter.setData(listBeans);
                }
            } else {
                final LoadingHistorySearchAdapter searchAdapter = new LoadingHistorySearchAdapter(this, listBeans,
                        new LoadingHistorySearchAdapter.ControlModifyState() {
                            @Override
                            public void modifyConfirmState(int position, String state, String date, String loadingNumber) {
                                // The state strings come from the adapter. A row opens the confirm
                                // dialog only when it is neither "当日不可确认" nor "已确认".
                                if (state.equals("当日不可确认")) {
                                    Toast.makeText(LoadingHistoricalActivity.this, "不可确认当日数据", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("已确认")) {
                                    Toast.makeText(LoadingHistoricalActivity.this, "您已确认，无需更改", Toast.LENGTH_SHORT).show();
                                } else {
                                    // date fills the dialog's date slot and loadingNumber fills its
                                    // count slot.
                                    showConfirmLoadingNumberDialog(position, date, loadingNumber);
                                }
                            }
                        });

                // The header is added only here, when the adapter is first made, so repeated
                // searches do not stack headers.
                View headerView = LayoutInflater.from(this).inflate(R.layout.item_car_loading_state_confirm_head, null);
                listNumber.addHeaderView(headerView);
                listNumber.setAdapter(searchAdapter);
            }
            int number = 0;
            for (LoadingHistoryBean.DataListBean bean:listBeans
                ) {
                number += bean.getLoadingNum();
            }
            Number_show.setText(String.valueOf(number));
        } else {
            if (listBeans != null) {
                // This is the same list object the adapter holds, so clearing it empties the view
                // once notified.
                listBeans.clear();
            }
            notifyDataSetChanged();
            Message message = mHandler.obtainMessage();
            message.what= 3;
            message.obj = "未查询到装车信息";
            mHandler.sendMessage(message);
        }
    }
    /**
     * Cancel just closes the dialog. Confirm starts a worker thread because confirmLoadingNumbers
     * makes a blocking call.
     */
    private void showConfirmLoadingNumberDialog(final int position, String currentDate, String loadingNumber) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(LoadingHistoricalActivity.this);
        dialog.setTitle("装车记录状态更改")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("您确认" + currentDate + "装车台数为" + loadingNumber + "台吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确认车队装车数量
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // listBeans is read when the button is pressed, so position
                                // indexes whatever list is current at that moment.
                                confirmLoadingNumbers(listBeans.get(position));
                            }
                        }).start();
                    }
                }).setNegativeButton("取消", null);
        dialog.create().show();
    }
    /**
     * Checks both adapter types, because once a header is added ListView returns the wrapper
     * rather than the list adapter itself.
     */
    private void notifyDataSetChanged() {
        if (listNumber.getAdapter() != null) {
            if(listNumber.getAdapter() instanceof LoadingHistorySearchAdapter){
                LoadingHistorySearchAdapter loadingHistorySearchAdapter = (LoadingHistorySearchAdapter) listNumber.getAdapter();
                loadingHistorySearchAdapter.notifyDataSetChanged();
            } else if(listNumber.getAdapter() instanceof HeaderViewListAdapter) {
                LoadingHistorySearchAdapter loadingHistorySearchAdapter = (LoadingHistorySearchAdapter) ((HeaderViewListAdapter) listNumber.getAdapter()).getWrappedAdapter();
                loadingHistorySearchAdapter.notifyDataSetChanged();
            }
        }
    }
}
