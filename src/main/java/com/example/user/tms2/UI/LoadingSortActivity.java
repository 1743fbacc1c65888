/*
 * Loads the driver's shift list from the server and shows one numbered row per entry. onCreate
 * wires the return button and starts a worker thread that posts the driver's identity to
 * diurnalShift/query and keeps the raw body in msg. If the flag is anything but "0" it sends
 * message 2, and the handler then parses msg into maps for LoadingSortItem. A flag of "0" sends
 * nothing, so the list stays empty with no toast, while an unparsable body shows an error.
 */
package com.example.user.tms2.UI;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.ItemAdapter.LoadingSortItem;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingSortActivity extends AppCompatActivity implements View.OnClickListener{

    private ListView list;
    /**
     * Written on the worker thread and read by RefreshView on the main thread after message 2.
     */
    private String msg;
    LoadingSortItem listItemAdapter;//适配器
    public AccessClass aClass = new AccessClass(this);
    /**
     * Rows are appended and never cleared, which is fine because RefreshView runs once per load.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();//建立列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_sort);
        init();
        LoadData();
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_return){
            finish();
        }
    }
    private void init(){
        findViewById(R.id.btn_return).setOnClickListener(this);
        list = findViewById(R.id.list_Number);
    }
    private void LoadData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message_sort();
            }
        }).start();
    }
    //查询接口
    private void Message_sort(){
        //获取手机号
        String mobileCode = aClass.getUserAccount();
        String url = "diurnalShift/query";
        String json = "{\"guid\":\"" + aClass.getGuid()+ "\"" +
                ",\"truckDriverName\":\"" + aClass.getUserName()+ "\"" +
                ",\"mobile\":\"" +mobileCode+ "\"" +
                "}";
        msg = OkhttpUtils.okHttp_postFromParameters(url,json);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // A missing flag reads as "" and counts as success. Only JSON parse failures reach
            // message 3.
            String flag = jsonObject.optString("flag");
            //查询到装车倒班数据
            if(!flag.equals("0")){
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }
    //更改展示内容
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 2:
                    RefreshView();
                    break;
                case 3:
                    Toast.makeText(LoadingSortActivity.this, "加载出错了", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Parses msg again. If dataList is missing it returns before any adapter is set. If the array
     * is empty it only logs, and an adapter with no rows is still set below.
     */
    private void RefreshView(){
        int i;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONArray jsonArray = jsonObject.getJSONArray("dataList");
            //排查返回结构为空的情况
            if(jsonArray.length() == 0){
                Log.v("返回结构为空","返回结构为空");
            } else {
                for (i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);

                    String truckDriverName1 = data.optString("truckDriverName1");
                    String truckDriverName2 = data.optString("truckDriverName2");
                    String truckDriverName3 = data.optString("truckDriverName3");
                    String completionDate = data.optString("completionDate");
                    String state = data.optString("state1");
                    // A one-based row number: index 0 shows "1".
                    String ID = Integer.toString(i+1);
                    // optString yields the text "null" for a JSON null. Only name 3 and
                    // completionDate are blanked; the other fields keep that text.
                    if(truckDriverName3.equals("null")){
                        truckDriverName3 = "";
                    }
                    if (completionDate.equals("null")){
                        completionDate = "";
                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("truckDriverName1", truckDriverName1);
                    map.put("truckDriverName2", truckDriverName2);
                    map.put("truckDriverName3", truckDriverName3);
                    map.put("completionDate", completionDate);
                    map.put("state1", state);
                    map.put("ID", ID);
                    listData.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        listItemAdapter = new LoadingSortItem(this,listData);
        list.setAdapter(listItemAdapter);
    }
}
