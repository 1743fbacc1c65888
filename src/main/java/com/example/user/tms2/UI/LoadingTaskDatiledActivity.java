/*
 * Shows the details of one loading task: the vehicles in it, plus buttons whose enabled state
 * depends on the task. The task id arrives as the "ID" intent extra, is saved through AccessClass
 * and sent in two POST requests made on worker threads: loadingTask/selectTaskDetail once at
 * creation, and loadingTask/selfShipment when the free-loading button is pressed. Both report back
 * through mHandler on the main thread. The detail reply is kept in Str_task and parsed by
 * RefreshView into list rows and button states, while a successful self-shipment reloads the task
 * list screen and closes this one.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.ItemAdapter.LoadingTaskItemDatiled;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingTaskDatiledActivity extends AppCompatActivity implements View.OnClickListener{
    LoadingTaskItemDatiled listItemAdapter;
    public AccessClass aClass = new AccessClass(this);//获取共享的存储数据内容

    private ListView list;
    private Handler handler = null;
    /**
     * Last isCheck text from the detail reply; it stays null until a reply containing
     * entity.isCheck is parsed, and while null RefreshView leaves the check and done buttons
     * alone.
     */
    private String isCheck;
    private String ID;
    /**
     * Raw detail reply, assigned on the worker thread before message 1 is posted, so RefreshView
     * reads the text that triggered it.
     */
    private String Str_task;
    /**
     * Rows for the adapter, created once with the activity; RefreshView appends to it rather than
     * replacing it.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_task_datiled);
        handler = new Handler();
        //读取传值页面内容
        ID = getIntent().getStringExtra("ID");
        //存储装载信息的ID
        aClass.saveLoadingID(ID);

        init();
        // The details load once here and not on resume, so coming back to this screen keeps the
        // rows already shown.
        LoadData();
    }
    /**
     * 返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * 重写onClick方法，添加按钮功能
     */
    @Override
    public void onClick(View v) {
        // Done and check both finish this screen before starting the next one and pass no extras,
        // unlike the list screen's "idid".
        if (v.getId()==R.id.btn_LoadingDone){

            finish();
            startActivity(new Intent(this,LoadingDoneActivity.class));
        }
        // Self-shipment is a network call, so it gets a new thread; the ids are tested in separate
        // ifs, but a view has one id, so at most one branch runs.
        if (v.getId()==R.id.btn_LoadingFree){
            //网络请求，以子线程方式
            Thread thread =new Thread(new Runnable() {
                @Override
                public void run() {
                    Message_FreeLoading();
                }
            });
            thread.start();
        }
        if (v.getId()==R.id.btn_LoadingCheck){
            finish();
            startActivity(new Intent(this,LoadingCheckActivity.class));
        }
        if (v.getId()==R.id.btn_Back){
            finish();
        }

    }
    /**
     * 各个按钮以及界面的初始化
     */
    private void init(){
        findViewById(R.id.btn_LoadingDone).setOnClickListener(this);
        findViewById(R.id.btn_LoadingCheck).setOnClickListener(this);//加载按钮事件
        findViewById(R.id.btn_Back).setOnClickListener(this);//加载按钮事件
        findViewById(R.id.btn_LoadingFree).setOnClickListener(this);//加载按钮事件
        list = (ListView) findViewById(R.id.list_LoadingTaskDatiled);//关联List

        // 返回按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * 装载任务详情加载
     * 多线程方式
     */
    private void LoadData(){
        Thread thread =new Thread(new Runnable() {
            @Override
            public void run() {
                Message_TaskDatiled();
            }
        });
        thread.start();
    }

    /**
     * 获取装载任务
     * 网络请求
     */
    private void Message_TaskDatiled(){
        String Number = aClass.getUserAccount();
        // Values go between literal quotes without escaping; a null ID becomes the text null
        // inside the quotes.
        String json = "{\"guid\":\""+aClass.getGuid()+"\",\"mobile\":\""+Number+"\",\"loadingTaskId\":\""+ID+"\"}";
        String url= "loadingTask/selectTaskDetail";
        String str = OkhttpUtils.okHttp_postFromParameters(url,json); // 获取网络返回信息
        // Stored before flag is checked, so a failed reply also replaces Str_task, though only
        // message 1 makes RefreshView read it.
        Str_task = str;
        try {
            JSONObject jsonObject = new JSONObject(str); // 转化成json对象
            String flag = jsonObject.optString("flag"); // 获取flag的value值

            // Only a flag of exactly "0" counts as failure; a missing flag reads as "" and counts
            // as success, and a non-JSON reply ends in the catch with no message sent.
            if(!flag.equals("0")){
                mHandler.sendEmptyMessage(1);
            }else{
                mHandler.sendEmptyMessage(2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自行装运功能
     * 点击按钮处理
     * POST请求
     */
    private void Message_FreeLoading(){
        String Number = aClass.getUserAccount();
        String json = "{\"guid\":\""+aClass.getGuid()+"\",\"mobile\":\""+Number+"\",\"loadingTaskId\":\""+ID+"\"}";
        String url= "loadingTask/selfShipment";
        String str = OkhttpUtils.okHttp_postFromParameters(url,json); // 获取网络返回信息
        try {
            JSONObject jsonObject = new JSONObject(str); // 转化成json对象
            String flag = jsonObject.optString("flag"); // 获取flag的value值
            // Success posts 4; failure reuses message 2, which shows the HTTP helper's error text.
            if (!flag.equals("0")) {
                mHandler.sendEmptyMessage(4);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 主线程刷新
     * 处理网络请求的结果
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 该函数运行在主线程中,获取网络请求返回的错误信息类内容
            String strError = OkhttpUtils.StrERROR;
            switch (msg.what) {
                case 1:
                    RefreshView();
                    break;
                case 2:
                    Toast.makeText(LoadingTaskDatiledActivity.this, strError, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(LoadingTaskDatiledActivity.this, strError, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // instance is set only in LoadingTaskActivity's onCreate. When that list was
                    // opened in this process, it is reloaded before this screen closes.
                    if (LoadingTaskActivity.instance != null) LoadingTaskActivity.instance.reFreshView();
                    Toast.makeText(LoadingTaskDatiledActivity.this, "自行装运状态更改成功", Toast.LENGTH_LONG).show();
                    // The screen closes only after the list reload has been started.
                    CloseView();
                    break;
            }
        }
    };

    /**
     * 刷新界面
     */
    private void RefreshView(){

        try {

            // entity, vins, isCheck and isNight are read with the throwing getters. A missing one
            // aborts the parse, and the adapter below is still set with whatever rows were added;
            // without isCheck the buttons stay as they are.
            JSONObject jsonObjectOut =new JSONObject(Str_task);//读取详情的单独处理

            JSONObject jsonObjectReal = jsonObjectOut.getJSONObject("entity");//转成Json对象
            JSONArray jsonArray = jsonObjectReal.getJSONArray("vins");
            isCheck = jsonObjectReal.getString("isCheck");
            String isNight = jsonObjectReal.getString("isNight");
            //判断功能，是否存在自行装载功能按钮
            if(!isNight.equals("1")){
                findViewById(R.id.btn_LoadingFree).setEnabled(false);//加载按钮事件
            }
            //判断功能存在与否
            if (jsonArray.length() == 0) {
                Log.v("任务为空", "任务为空");
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject lane = jsonArray.getJSONObject(i);

                    String vin = lane.optString("vin");
                    String locationNo = lane.optString("locationNo");
                    // Row numbers are 1-based positions in vins, so the first vehicle, i = 0, gets
                    // "1"; this local ID shadows the task-id field.
                    String ID = Integer.toString(i + 1);
                    String carType = lane.optString("carType");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // A JSON null comes back from optString as the text "null" and is shown as 无;
                    // a missing key gives an empty string, which is kept.
                    if (locationNo.equals("null")){
                        locationNo = "无";
                    }
                    map.put("vin", vin);
                    map.put("locationNo", locationNo);
                    map.put("carType", carType);
                    map.put("ID", ID);
                    listData.add(map);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        listItemAdapter = new LoadingTaskItemDatiled(this,listData);
        list.setAdapter(listItemAdapter);
        //扫描按钮显示
        if(isCheck != null && isCheck.equals("0")) {

            findViewById(R.id.btn_LoadingCheck).setEnabled(true);//加载按钮事件
            findViewById(R.id.btn_LoadingDone).setEnabled(false);//加载按钮事件
        }
        //装运按钮显示
        if(isCheck != null && !isCheck.equals("0")){
            findViewById(R.id.btn_LoadingCheck).setEnabled(false);//加载按钮事件
            findViewById(R.id.btn_LoadingDone).setEnabled(true);//加载按钮事件
        }
    }
    /**
     * Finishes the activity; called after self-shipment succeeds.
     */
    private void CloseView(){
        finish();
    }
}
