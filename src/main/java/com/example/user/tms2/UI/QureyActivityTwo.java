/*
 * Lists the vehicles of one dispatch order, filtered by the scan state chosen on the previous
 * screen. onCreate reads the isScan, dispatchNo and inOrOut extras and shows the order number. It
 * then starts a thread that posts an UploadTwoBean to the checkDisDetail endpoint, and a reply
 * flag of 1 fills the ListView through QueryAdapter.
 */
package com.example.user.tms2.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.adapter.QueryAdapter;
import com.example.user.tms2.bean.QueryTwoBean;
import com.example.user.tms2.bean.UploadTwoBean;
import com.example.user.tms2.utils.AccessClass;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class QureyActivityTwo extends AppCompatActivity {
    private String isScan,dispatchNo,inOrOut;
    public AccessClass aClass = new AccessClass(this);
    private ListView query_lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qurey_two);
        // The extras are read before initview because initview displays dispatchNo; QureyActivity
        // passes isScan as "", "0" or "1" and inOrOut as "0" or "1".
        isScan = getIntent().getStringExtra("isScan");
        dispatchNo = getIntent().getStringExtra("dispatchNo");
        inOrOut = getIntent().getStringExtra("inOrOut");
        initview();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }

    private void initview() {
        TextView two_dispatchNo = findViewById(R.id.two_dispatchNo);//调度单

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        two_dispatchNo.setText(dispatchNo);
        query_lv = findViewById(R.id.query_lv);
    }

    private void getData() {
        String mobile = aClass.getUserAccount();
        String guid = aClass.getGuid();
        UploadTwoBean uploadTwoBean = new UploadTwoBean();
        uploadTwoBean.setDispatchNo(dispatchNo);
        uploadTwoBean.setGuid(guid);
        // inOrOut is sent as a number, so the extra must be numeric text ("0" becomes 0, "1"
        // becomes 1); isScan is sent as the string received, including the empty one.
        uploadTwoBean.setInOrOut(Integer.parseInt(inOrOut));
        uploadTwoBean.setIsScan(isScan);
        uploadTwoBean.setMobile(mobile);

        String json = new Gson().toJson(uploadTwoBean);
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        // Uses the same base URL lookup as the stock query: the tms.server property or the
        // built-in default, with the endpoint path appended.
        Request request = new Request.Builder().url(System.getProperty("tms.server", "http://vehicle-service.example:6073/vehicle-app/rest/") + "zzStorage/checkDisDetail").post(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both failures and results are shown through runOnUiThread, because OkHttp
                // delivers callbacks on its own thread.
                QureyActivityTwo.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QureyActivityTwo.this, "网络连接错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                QureyActivityTwo.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            QueryTwoBean queryTwoBean = new Gson().fromJson(string, QueryTwoBean.class);
                            int flag = queryTwoBean.getFlag();
                            // Flags 0 and 2 show the error message, and a null message prints as
                            // "null" because of the appended empty string. Flag 1 replaces the
                            // list adapter with a new QueryAdapter over dataList, and other flags
                            // do nothing.
                            switch (flag) {
                                case 0:
                                    Toast.makeText(QureyActivityTwo.this, queryTwoBean.getErrorMessage() + "", Toast.LENGTH_SHORT).show();
                                    break;
                                case 1:
                                    List<QueryTwoBean.DataListBean> dataList = queryTwoBean.getDataList();
                                    QueryAdapter queryAdapter = new QueryAdapter(dataList, QureyActivityTwo.this);
                                    query_lv.setAdapter(queryAdapter);
                                    break;
                                case 2:
                                    Toast.makeText(QureyActivityTwo.this, queryTwoBean.getErrorMessage() + "", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }catch (Exception e){
                            // Malformed JSON is printed and leaves the list as it was.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
