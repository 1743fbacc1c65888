/*
 * Lists the driver's loading tasks and opens a task's detail screen when one is tapped. Each
 * onResume starts a thread that posts the request with the user name, guid and mobile. The parsed
 * bean is stored in a field, and handler message 1 makes the main thread rebuild listData and the
 * adapter from it. Message 3 shows the shared error text instead. Item clicks read listData, so
 * tapped positions match the rows built from it.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.LoadingTaskResultBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装车交接单：列出司机的装运任务，点击进入任务详情
 */
public class LoadingShiftActivity extends AppCompatActivity {
    public AccessClass aClass = new AccessClass(this);//获取共享内容
    private ListView list;
    private List<LoadingTaskResultBean.DataListBean> listData = new ArrayList<>();//存放装载信息
    private LoadingTaskResultBean loadingTaskResultBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_shift);
        list = (ListView) findViewById(R.id.list_LoadingShift);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入任务详情
                Intent intent = new Intent(LoadingShiftActivity.this, LoadingTaskDatiledActivity.class);
                // The task id is passed as a string under "ID". The position indexes listData,
                // which RefreshView builds in the same order as the shown rows.
                intent.putExtra("ID", String.valueOf(listData.get(position).getId()));
                startActivity(intent);
            }
        });
        // 返回按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次回到本界面都重新加载，自行装运后的任务变化随之显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message_Task();
            }
        }).start();
    }

    /**
     * 获取装运任务，与装运任务界面同一请求
     */
    private void Message_Task() {
        // The user name is escaped by JSONObject.quote. String.valueOf turns a null name into the
        // text "null" rather than failing.
        String json = "{\"truckDriverName\":" + JSONObject.quote(String.valueOf(aClass.getUserName())) + ",\"guid\":\"" + aClass.getGuid()
                + "\",\"mobile\":\"" + aClass.getUserAccount() + "\"}";
        String str = OkhttpUtils.okHttp_postFromParameters("loadingTask/task", json);
        try {
            JSONObject jsonObject = new JSONObject(str);
            // Any flag other than "0" counts as success, including a missing flag, for which
            // optString gives "". The reply is then parsed with Gson.
            if (!jsonObject.optString("flag").equals("0")) {
                loadingTaskResultBean = new Gson().fromJson(str, LoadingTaskResultBean.class);
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            // A reply that cannot be parsed as JSON gets the same message as a refusal.
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread, so its messages are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RefreshView();
                    break;
                case 3:
                    // Only the fixed text from OkhttpUtils is shown, never the server's own
                    // errorMessage.
                    Toast.makeText(LoadingShiftActivity.this, OkhttpUtils.StrERROR, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 每条任务一行：板车号、库区、商品车数量、开始时间
     */
    private void RefreshView() {
        // A fresh list replaces the old one, so rows from an earlier load never remain. A null
        // dataList gives an empty list.
        listData = new ArrayList<>();
        if (loadingTaskResultBean.getDataList() != null) {
            listData.addAll(loadingTaskResultBean.getDataList());
        }
        ArrayList<String> names = new ArrayList<>();
        for (LoadingTaskResultBean.DataListBean bean : listData) {
            names.add("板车号：" + bean.getCarName() + "  库区：" + bean.getStorageName()
                    + "\n商品车数量：" + bean.getCarNum() + "  任务开始时间：" + bean.getStartLoadingDate());
        }
        // A new adapter is set on each load rather than the old one being updated.
        list.setAdapter(new ListItemAdapter(names, this));
    }
}
