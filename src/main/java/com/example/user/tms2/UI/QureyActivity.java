/*
 * Looks up the stock record for a dispatch order by VIN and/or order number and an inbound or
 * outbound type, then opens QureyActivityTwo to show the order's vehicles. onCreate wires the
 * views, fills the two-entry type list and binds the spinner. The submit button posts a JSON
 * UploadBean to the getStockRecordHis endpoint and, when the reply's flag is 1, reveals three
 * result rows. Tapping the dispatch number, unscanned count or scanned count starts
 * QureyActivityTwo with the order number, a 0/1 direction code and a scan filter, and the scan
 * button fills the VIN field from CaptureActivity's result.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.QueryBean;
import com.example.user.tms2.bean.UploadBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class QureyActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText query_vin,query_danhao;
    private Button query_btn,query_commint;
    private Spinner query_spinner;
    private ArrayList<String> data_list ;
    private ArrayAdapter<String> arr_adapter;
    /**
     * Text of the selected spinner entry, written by the selection listener and read wherever the
     * direction is needed; it stays null until the spinner reports a selection.
     */
    private String Str_Seletype ;
    public AccessClass aClass = new AccessClass(this);
    private TextView query_dispatchNo,query_noScanNum,query_scanNum;
    /**
     * Result rows that keep their layout visibility until a query returns flag 1, when all three
     * are made visible.
     */
    private LinearLayout l,ll,lll;
    /**
     * Direction code sent to QureyActivityTwo: "0" for 入库 and "1" for any other type.
     */
    private String inOrOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qurey);
        // Order matters: inteview creates data_list, initData then adds to it, and spinner builds
        // its adapter from the filled list, so calling initData first would hit a null list.
        inteview();
        initData();
        spinner();
    }

    //初始化下拉框的数据
    private void initData() {
        data_list.add("入库");
        data_list.add("出库");
    }
    //下拉框
    private void spinner() {
        //适配器  数组适配器（下拉框的每一个条目）
        arr_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, data_list);
        //设置下拉列表的风格
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //列表与适配器绑定
        query_spinner.setAdapter(arr_adapter);
        //列表各条目点击事件
        query_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the entry's text, so Str_Seletype holds "入库" or "出库" exactly as added in
                // initData; the string comparisons elsewhere depend on these literals.
                Str_Seletype = (String)parent.getItemAtPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(QureyActivity.this, "你没有选择任何选项:", Toast.LENGTH_LONG).show();
            }
        });
    }

    //初始化与点击事件
    private void inteview() {
        query_vin = findViewById(R.id.query_vin);
        query_btn = findViewById(R.id.query_btn);
        query_danhao = findViewById(R.id.query_danhao);
        query_spinner = findViewById(R.id.query_spinner);
        query_dispatchNo = findViewById(R.id.query_dispatchNo);
        query_noScanNum = findViewById(R.id.query_noScanNum);
        query_scanNum = findViewById(R.id.query_scanNum);
        query_commint = findViewById(R.id.query_commint);
        l = findViewById(R.id.l);
        ll = findViewById(R.id.ll);
        lll = findViewById(R.id.lll);

        query_btn.setOnClickListener(this);
        query_commint.setOnClickListener(this);
        data_list = new ArrayList<String>();
        query_dispatchNo.setOnClickListener(this);
        query_noScanNum.setOnClickListener(this);
        query_scanNum.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.query_btn:
                Intent intent = new Intent(this, CaptureActivity.class);//扫描二维码
                startActivityForResult(intent, 0);
                break;
            case R.id.query_commint:
                // Submission needs at least one of VIN or order number (whitespace-only counts as
                // empty) and a selected type; otherwise it returns without any message.
                if (TextUtils.isEmpty(query_vin.getText().toString().trim()) && TextUtils.isEmpty(query_danhao.getText().toString().trim())){
                    return;
                }else {
                    if (TextUtils.isEmpty(Str_Seletype)){
                        return;
                    }
                }
                // The query runs off the UI thread; getData only enqueues the call, and results
                // come back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getData();//查询
                    }
                }).start();
                break;
            case R.id.query_dispatchNo:
                // Maps the type to the direction code for the detail screen. The three cases
                // differ only in isScan: empty for the dispatch number, "0" for unscanned and "1"
                // for scanned vehicles, and each sends the dispatch number the row currently
                // shows.
                if (Str_Seletype.equals("入库")){
                    inOrOut = "0";
                }else {
                    inOrOut = "1";
                }
                startActivity(new Intent(this, QureyActivityTwo.class).putExtra("isScan","").putExtra("dispatchNo",query_dispatchNo.getText().toString().trim()).putExtra("inOrOut",inOrOut));
                break;
            case R.id.query_noScanNum:
                if (Str_Seletype.equals("入库")){
                    inOrOut = "0";
                }else {
                    inOrOut = "1";
                }
                startActivity(new Intent(this, QureyActivityTwo.class).putExtra("isScan","0").putExtra("dispatchNo",query_dispatchNo.getText().toString().trim()).putExtra("inOrOut",inOrOut));
                break;
            case R.id.query_scanNum:
                if (Str_Seletype.equals("入库")){
                    inOrOut = "0";
                }else {
                    inOrOut = "1";
                }
                startActivity(new Intent(this, QureyActivityTwo.class).putExtra("isScan","1").putExtra("dispatchNo",query_dispatchNo.getText().toString().trim()).putExtra("inOrOut",inOrOut));
                break;
        }
    }

    //查询的方法
    private void getData() {
        String mobile = aClass.getUserAccount();
        String empNo = aClass.getDriverId();
        String guid = aClass.getGuid();
        UploadBean uploadBean = new UploadBean();

        // With no VIN, the order number gets a "DIS" prefix, so "123" becomes "DIS123"; when a VIN
        // is given, the order number is sent as typed, even if it is empty.
        if (query_vin.getText().toString().trim().equals("")){
            uploadBean.setDispatchNo("DIS"+query_danhao.getText().toString().trim());
        }else {
            uploadBean.setDispatchNo(query_danhao.getText().toString().trim());
        }

        // "出库" gives "1" and anything else gives "0", the same mapping onClick uses for inOrOut.
        if (Str_Seletype.equals("出库")){
            uploadBean.setInOrOut("1");
        }else {
            uploadBean.setInOrOut("0");
        }

        uploadBean.setMobile(mobile);
        uploadBean.setEmpNo(empNo);
        uploadBean.setGuid(guid);
        uploadBean.setVin(query_vin.getText().toString().trim());

        String json = new Gson().toJson(uploadBean);
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        // The base URL is the tms.server system property, or the built-in default when it is
        // unset; the endpoint path is appended directly, so the base has to end with a slash.
        Request request = new Request.Builder().url(System.getProperty("tms.server", "http://vehicle-service.example:6073/vehicle-app/rest/") + "zzStorage/getStockRecordHis").post(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs callbacks on its own thread, so the Toast is posted to the UI
                // thread.
                QureyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QureyActivity.this, "网络连接错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, and only the text is handed to the UI
                // thread.
                final String string = response.body().string();
                QureyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            QueryBean queryBean = new Gson().fromJson(string,QueryBean.class);
                            int flag = queryBean.getFlag();
                            // Flags 0 and 2 both show the server's error message, 1 shows and
                            // fills the rows from entity, and any other value leaves the screen
                            // unchanged.
                            switch (flag){
                                case 0:
                                    Toast.makeText(QureyActivity.this,queryBean.getErrorMessage(),Toast.LENGTH_SHORT).show();
                                    break;
                                case 1:
                                    l.setVisibility(View.VISIBLE);
                                    ll.setVisibility(View.VISIBLE);
                                    lll.setVisibility(View.VISIBLE);

                                    QueryBean.EntityBean entity = queryBean.getEntity();
                                    query_dispatchNo.setText(entity.getDispatchNo());
                                    // The counts are numbers, so appending an empty string turns
                                    // them into text; setText given an int would treat it as a
                                    // resource id.
                                    query_noScanNum.setText(entity.getNoScanNum()+"");
                                    query_scanNum.setText(entity.getScanNum()+"");
                                    break;
                                case 2:

                                    Toast.makeText(QureyActivity.this,queryBean.getErrorMessage(),Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }catch (Exception e){
                            // Malformed JSON or a missing entity is printed and swallowed, leaving
                            // the screen as it was.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    //扫描二维码返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; on RESULT_OK the scanner's "result" extra replaces the
        // VIN field text, and no query starts until submit is pressed.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            query_vin.setText(scanResult);
        }
    }
}
