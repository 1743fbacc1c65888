/*
 * Shows the driver's loading tasks as a list, fetched from the server each time the screen
 * resumes. onResume and the public reFreshView start a worker thread that posts the driver's name,
 * guid and mobile to loadingTask/task. The JSON reply is parsed into a LoadingTaskResultBean, and
 * mHandler either rebuilds the adapter on the main thread or shows the HTTP helper's error text.
 * Tapping a row's button opens one of three screens, chosen by the task's spot-check and check
 * flags. A static instance lets another screen trigger the reload.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.ItemAdapter.LoadingTaskItem;
import com.example.user.tms2.R;
import com.example.user.tms2.bean.LoadingCheckBean;
import com.example.user.tms2.bean.LoadingTaskResultBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingTaskActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Set in onCreate so the detail screen can call reFreshView on this list after a status
     * change; it is null until this activity has been created in the process.
     */
    public static LoadingTaskActivity instance;
    public AccessClass aClass = new AccessClass(this);//获取共享内容
    private ListView list;
    private Handler handler = null;
    private LoadingTaskItem listItemAdapter;
    private ArrayList<LoadingTaskResultBean.DataListBean> listData;//存放装载信息的数组容器
    /**
     * Written by the worker thread in Message_Task just before message 1 is sent, then read on the
     * main thread by RefreshView.
     */
    private LoadingTaskResultBean loadingTaskResultBean;//实时更新的中间变量
    private String Str_task;//网络返回的基本信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_task);
        handler = new Handler();
        instance = this;
        init();
    }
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
        if (v.getId()==R.id.btn_Back){
            finish();
        }
    }
    /**
     * 重写KeyDown方法
     * 返回键将任务移至后台
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish this screen: the whole task is moved behind other apps and stays
        // alive, while the toolbar home button and btn_Back close it.
        if (keyCode == KeyEvent.KEYCODE_BACK){

            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 初始化，包括各个按钮以及界面
     */
    private void init(){
        list = (ListView) findViewById(R.id.list_LoadingTask);//关联List
        findViewById(R.id.btn_Back).setOnClickListener(this);//加载按钮事件

        // 返回按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * 装运任务加载
     * 多线程
     */
    private void LoadData(){
        // Message_Task blocks until the HTTP reply string is returned, so it runs on its own
        // thread; each call starts a new thread.
        Thread thread =new Thread(new Runnable() {
            @Override
            public void run() {
                Message_Task();
            }
        });
        thread.start();
    }
    /**
     * 通过其他按钮重新刷新装载信息
     */
    public void reFreshView(){
        // The adapter still holds the previous list, so what is on screen only changes when
        // RefreshView runs for the new reply.
        listData = new ArrayList<LoadingTaskResultBean.DataListBean>();//清空原来的数据
        LoadData();
    }
    /**
     * 获取装运任务
     * 网络请求
     */
    private void Message_Task(){

        String Number = aClass.getUserAccount();//提取手机号码
        // Only the driver name goes through JSONObject.quote, which adds the surrounding quotes
        // and escapes characters such as a double quote, so ab"c becomes "ab\"c"; guid and mobile
        // are pasted between literal quotes as they are.
        String json = "{\"truckDriverName\":"+JSONObject.quote(String.valueOf(aClass.getUserName()))+ ",\"guid\":\""+aClass.getGuid()
                +"\",\"mobile\":\""+Number+"\"}";
        String url= "loadingTask/task";
        String str = OkhttpUtils.okHttp_postFromParameters(url,json); // 获取网络返回信息
        try {
            JSONObject jsonObject = new JSONObject(str); // 转化成json对象
            String flag = jsonObject.optString("flag"); // 获取flag的value值

            // optString returns an empty string when flag is absent, so a reply without flag, or
            // with any flag other than "0", is treated as success; a reply that is not JSON ends
            // in the catch and sends no message, leaving the list as it was.
            if(!flag.equals("0")){//成功返回
                Str_task = str;//存储返回的信息
                //用Gson身添加实例化装运任务的自定义类，存储返回的信息
                loadingTaskResultBean = new Gson().fromJson(Str_task,LoadingTaskResultBean.class);
                mHandler.sendEmptyMessage(1);
            }else{//网络访问失败报错
                mHandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 主线程界面绘图
     * 处理各种接收的消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 该函数运行在主线程中
            String strError = OkhttpUtils.StrERROR;
            switch (msg.what) {
                case 1:
                    RefreshView();
                    break;
                case 2:
                    Toast.makeText(LoadingTaskActivity.this, "扫描信息不全", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(LoadingTaskActivity.this, strError, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 加入各个网络返回信息到自定义类中
     * 绘制界面
     */
    private void RefreshView(){

        // A fresh list for every reply; if the bean or its data list is null, the exception is
        // caught and the adapter below is set with an empty list.
        listData = new ArrayList<LoadingTaskResultBean.DataListBean>();

        try{
            List<LoadingTaskResultBean.DataListBean> mDataList= loadingTaskResultBean.getDataList();//获取返回信息中的DataList列表
            if(mDataList.size()==0){//如果为空，不绘制界面
                Log.v("任务为空", "任务为空");
            }else{
                listData.addAll(mDataList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        //添加适配器
        listItemAdapter = new LoadingTaskItem(this, listData, mListener);
        list.setAdapter(listItemAdapter);
    }
    /**
     *List中的Item的元素点击事件
     */
    private LoadingTaskItem.MyClickListener mListener = new LoadingTaskItem.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {

            LoadingTaskResultBean.DataListBean dataListBean = listItemAdapter.getItem(position);//获取当前按钮的任务信息

            int id = dataListBean.getId();
            int IsCheck = dataListBean.getIsCheck();
            int IsSpotCheck = dataListBean.getIsSpotCheck();

            // checkBean copies only the fields passed to LoadingCheckHDActivity: id, car name,
            // both lane numbers and the car count from getCarNum.
            LoadingCheckBean checkBean = new LoadingCheckBean();

            checkBean.setId(id);
            checkBean.setCarName(dataListBean.getCarName());
            checkBean.setTruckLaneNo(dataListBean.getTruckLaneNo());
            checkBean.setVehicleLaneNo(dataListBean.getVehicleLaneNo());
            checkBean.setCarQuantity(dataListBean.getCarNum());

            String ID = String.valueOf(id);

            Intent intent ;
            // IsSpotCheck is tested first: 0 opens LoadingCheckActivity with the whole row.
            // Otherwise IsCheck 0 opens LoadingCheckHDActivity with checkBean, and any other value
            // opens LoadingDoneActivity with just the id. For example, IsSpotCheck 1 with IsCheck
            // 0 goes to LoadingCheckHDActivity, and IsSpotCheck 1 with IsCheck 1 goes to
            // LoadingDoneActivity. All three get the id as the string extra "idid".
            if(IsSpotCheck == 0){//不需要抽检
                intent = new Intent(LoadingTaskActivity.this, LoadingCheckActivity.class);
                intent.putExtra("idid",ID);
                intent.putExtra("dataListBean",dataListBean);
                LoadingTaskActivity.this.startActivity(intent);

            }else if(IsCheck == 0){//需要抽检,且需要盲检
                intent = new Intent(LoadingTaskActivity.this, LoadingCheckHDActivity.class);
                intent.putExtra("idid",ID);
                intent.putExtra("dataListBean",checkBean);
                LoadingTaskActivity.this.startActivity(intent);

            }else {
                intent = new Intent(LoadingTaskActivity.this, LoadingDoneActivity.class);
                intent.putExtra("idid",ID);
                LoadingTaskActivity.this.startActivity(intent);
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // This is also the first load, since onCreate does not call LoadData; reloading on every
        // resume refreshes the list when a screen opened from here is closed.
        LoadData();
    }
}
