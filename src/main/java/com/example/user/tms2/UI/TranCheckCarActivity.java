/*
 * Searches checked vehicles in three ways: onCreate requests page 1 with an empty VIN, the search
 * button requests page 1 with the typed VIN, and a camera scan fills the field and presses that
 * button. getData posts to the server on a worker thread and hands the parsed TranBean list, or an
 * error, to mHandler. mHandler then updates the list on the main thread.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.TranBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists checked vehicles from dispatch/tlChecked, filtered by a typed or scanned VIN. Each result
 * replaces the rows of tranBeanList, which backs the adapter.
 */
public class TranCheckCarActivity extends AppCompatActivity {
    ListView dklvvintran;
    EditText dkedvintran;
    Button btn_Backtrain;
    TranCheckAdapter adapter;
    Button dkbtnstran,dkbtnstran2;
    public AccessClass aClass = new AccessClass(this);
    /**
     * This is the list given to the adapter, so the handler changes it in place; assigning a new
     * list would not reach the adapter.
     */
    List<TranBean> tranBeanList=new ArrayList<TranBean>();
    /**
     * Set on the worker thread before what 2 is sent. A parse failure sends what 2 without
     * changing it, so the toast then shows the previous value.
     */
    String err;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tran_check_car);
        showView();
        new Thread(new Runnable() {
            public void run() {
                getData("",1);
            }
        }).start();
    }

    private void showView(){
        dkedvintran = findViewById(R.id.dkedvintran);
        dkbtnstran = findViewById(R.id.dkbtnstran);

        dkbtnstran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(TranCheckCarActivity.this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, 9977);
            }
        });
        dkbtnstran2 = findViewById(R.id.dkbtnstran2);
        dkbtnstran2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String getvin=dkedvintran.getText().toString().trim();
                // Input shorter than six characters after trimming is refused; for example,
                // "12345" shows the hint and sends nothing.
                if (getvin.length()<6){
                    Toast.makeText(getApplicationContext(), "VIN输入后六位", Toast.LENGTH_SHORT).show();
                }else{
                    new Thread(new Runnable() {
                        public void run() {
                            getData(getvin,1);
                        }
                    }).start();
                }

            }
        });
        dklvvintran=findViewById(R.id.dklvvintran);
        adapter = new TranCheckAdapter(TranCheckCarActivity.this,R.layout.item_train,tranBeanList);
        dklvvintran.setAdapter(adapter);
    }

    /**
     * Builds the JSON body by concatenation, using the user from AccessClass and page as a quoted
     * string; every call shown passes page 1. A flag other than "0" converts entity.vinList into
     * TranBean objects with Gson and sends them as what 1; flag "0" stores errorMessage and sends
     * what 2.
     */
    private void getData(String vin,int page) {
        String Mobile = aClass.getUserAccount();
        String Guid = aClass.getGuid();
        String userName = aClass.getUserName();
        String url = "dispatch/tlChecked";
        String body = "{\"guid\":\"" + Guid + "\",\"vin\":\"" + vin+"\",\"user\":\""+userName+"\",\"currentPage\":\""+page+ "\",\"mobile\":\"" + Mobile + "\"}";
        String json = OkhttpUtils.okHttp_postFromParameters(url, body);
        try {
            JSONObject jsonObject = new JSONObject(json);
            //判断flag
            String flag = jsonObject.optString("flag");
            if (!flag.equals("0")){
                List<TranBean> tranBeans=new ArrayList<TranBean>();
                JSONObject entity =jsonObject.getJSONObject("entity");
                JSONArray array=entity.getJSONArray("vinList");
                Gson gson=new Gson();
                tranBeans=gson.fromJson(array.toString(),new TypeToken<List<TranBean>>(){}.getType());
                // Each query's rows replace the ones shown, on the main thread in what 1.
                mHandler.obtainMessage(1, tranBeans).sendToTarget();
            }else {
                err=jsonObject.getString("errorMessage");
                mHandler.sendEmptyMessage(2);
            }

        } catch (JSONException e) {
            mHandler.sendEmptyMessage(2);
            e.printStackTrace();
        }

    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch the adapter and views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    tranBeanList.clear();
                    tranBeanList.addAll((List<TranBean>) msg.obj);
                    adapter.notifyDataSetChanged();
                    // The search field is cleared after each successful result.
                    dkedvintran.setText("");
                    break;

                case 2:
                    Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9977 matches the request started by the scan button; the scanner returns its text in the
        // extra named result.
        if (requestCode == 9977) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                String getvin = bundle.getString("result");
                dkedvintran.setText(getvin);
                // performClick runs the same length check as for a typed VIN, so a short scan is
                // refused too.
                dkbtnstran2.performClick();
            }
        }
    }
}
