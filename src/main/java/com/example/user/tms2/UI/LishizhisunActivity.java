/*
 * Looks up the past damage records of one VIN. The query button first checks that a VIN was typed,
 * then a worker thread posts tranCarDestroy/getVinInfo with the account, guid and driver id. On
 * success the reply's dataList text is kept in res, and message 1 makes showdata fill the list on
 * the main thread. A failure flag or an unreadable reply sends message 2, which shows the error
 * toast.
 */
package com.example.user.tms2.UI;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史指损
 */

public class LishizhisunActivity extends AppCompatActivity {
    EditText lsedvin;
    Button btn_Backlishizs;
    Button lsbtnselect;
    ListView lslv;
    ArrayAdapter<String> adapter;
    /**
     * Raw dataList text of the last successful lookup. The worker writes it before sending message
     * 1.
     */
    String res;

    public AccessClass aClass = new AccessClass(LishizhisunActivity.this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lishizhisun);
        showview();
    }

    private void showview() {
        lsedvin = (EditText) findViewById(R.id.lsedvin);
        btn_Backlishizs = (Button) findViewById(R.id.btn_Backlishizs);
        btn_Backlishizs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lsbtnselect = (Button) findViewById(R.id.lsbtnselect);
        lsbtnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or all-blank field shows a prompt and sends nothing. The trimmed text is
                // what gets looked up.
                if (lsedvin.getText() != null && !lsedvin.getText().toString().trim().equals("")) {
                    //开子线程并且调用网络
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getData(lsedvin.getText().toString().trim());
                        }
                    }).start();

                } else {
                    Toast.makeText(LishizhisunActivity.this, "请输入VIN", Toast.LENGTH_LONG).show();
                }
            }
        });
        lslv = (ListView) findViewById(R.id.lslvlslv);
    }

    /**
     * Runs on the worker thread. Any flag other than "0", including a missing one, counts as
     * success.
     */
    private void getData(String vimcode) {
        String userAccount = aClass.getUserAccount();
        String guid = aClass.getGuid();
        String driver = aClass.getDriverId();
        String result = OkhttpUtils.okHttp_postFromParameters("tranCarDestroy/getVinInfo", "{\"guid\":\"" + guid + "\",\"mobile\":\"" + userAccount + "\",\"empNo\":\"" + driver + "\",\"vin\":" + JSONObject.quote(vimcode) + "}");
        try {
            JSONObject json = new JSONObject(result);
            String flag = json.optString("flag");
            if (!flag.equals("0")) {
                // Kept as raw text for showdata to parse. A missing dataList throws, and then
                // the error text is shown.
                res = json.getString("dataList");
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(2);
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            String error = OkhttpUtils.StrERROR;
            switch (msg.what) {
                case 1:
                    showdata();
                    break;
                case 2:
                    // A success without a list leaves the error text empty.
                    Toast.makeText(LishizhisunActivity.this, error.isEmpty() ? "加载出错了" : error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Splits the dataList text by hand. It drops the first and last characters (the brackets of an
     * array), splits on double quotes and keeps only pieces longer than five characters, which
     * removes the separating commas. For example, ["ABCDEFG","XYZ"] gives the pieces "",
     * "ABCDEFG", "," and "XYZ", and only ABCDEFG is listed. An empty array lists nothing.
     */
    private void showdata() {
        String result = res.substring(1, res.length() - 1);
        List<String> dataList = new ArrayList<>();
        String[] parts = result.split("\"");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() > 5) {
                dataList.add(parts[i]);
            }
        }
        String[] lslist = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            lslist[i] = dataList.get(i);
        }
        adapter = new ArrayAdapter<String>(LishizhisunActivity.this, android.R.layout.simple_list_item_1, lslist);
        lslv.setAdapter(adapter);
        //清空Vin
        lsedvin.setText("");
    }
}
