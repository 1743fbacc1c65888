/*
 * Lets the user put a vehicle key into storage by VIN. On start, a worker thread posts to
 * keyManager/keyToStorage, and the handler fills the storage and type spinners from the saved
 * response. A scan from CaptureActivity or a typed VIN is then confirmed, which copies it into VIN
 * and asks keyManager/getlocationNo for locations of the chosen storage and type. Entry posts
 * keyManager/confirmInStorage with the spinner picks, VIN, remark and scan time. Worker threads
 * only do the requests and store raw replies in msg or msg2, and every view change goes through
 * mHandler on the main thread.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.example.user.tms2.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyEntryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Spinner backing lists; each load builds a new list instead of clearing the old one.
     */
    private List<String> data_list_storage;
    private List<String> data_list_type;
    private List<String> data_list_locationNo;

    private Spinner spinner_storage;
    private Spinner spinner_type;
    private Spinner spinner_locationNo;

    private EditText resultTextView1;
    private TextView resultTextView2;
    private EditText commodity_line;

    private ArrayAdapter<String> arr_adapter_storage;
    private ArrayAdapter<String> arr_adapter_type;
    private ArrayAdapter<String> arr_adapter_locationNo;

    /**
     * Supplies the account, guid and user name that go into every request body.
     */
    public AccessClass aClass=new AccessClass(this);

    /**
     * Raw keyToStorage reply, written on a worker thread and parsed again by RefreshView after
     * message 1; msg2 does the same for getlocationNo and RefreshView2.
     */
    private String msg;
    private String msg2;

    /**
     * Set from a camera scan in onActivityResult or from the typed field when the VIN is confirmed
     * (message 4).
     */
    private String VIN = "";
    /**
     * Only Str_locationNo gets "" here; Str_storage and Str_type start null, which
     * Message_getlocationNo tests before asking for locations.
     */
    private String Str_storage,Str_type,Str_locationNo = "";
    private String ScanTime = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_entry_view);
        // init must run first because the response handlers write into the spinners it looks up.
        init();
        LoadData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled and the request code is not checked; a cancelled scan leaves
        // both VIN fields and VIN unchanged.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            resultTextView1.setText(scanResult);
            resultTextView2.setText(scanResult);
            VIN=scanResult;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_btn2) {
            // The scan time is taken when the VIN is confirmed, not when the camera scan returns.
            // If entry is pressed before this, ScanTime is still empty and is sent empty.
            ScanTime=getSystemTime();//扫描时间
            // The worker thread may not touch views, so it posts message 4 to have the main thread
            // copy the typed VIN before the blocking location request runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(4);
                    Message_getlocationNo();
                }
            }).start();

        }
        // Entry is sent without checking that a VIN, storage, type or location has been chosen.
        if (v.getId() == R.id.btn_entry) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EntryKeyIn();
                }
            }).start();
        }
        if (v.getId() == R.id.btn_cancel) {
            finish();
        }
        if (v.getId() == R.id.ChoiceBox_Back) {
            finish();
        }
    }

    private void init() {
        // 显示扫描到的内容
        resultTextView1 = findViewById(R.id.scan_Vintext);
        resultTextView2 = findViewById(R.id.scan_Vintext2);
        spinner_storage = findViewById(R.id.spinner_Entry_warehouse);
        spinner_type = findViewById(R.id.spinner_Entry_type);
        spinner_locationNo = findViewById(R.id.spinner_Entry_seat);
        commodity_line = findViewById(R.id.commodity_line);
        // 确认VIN码并获取库位
        View confirmVinButton = findViewById(R.id.scan_btn2);
        confirmVinButton.setOnClickListener(this);
        View btn_entry = findViewById(R.id.btn_entry);
        btn_entry.setOnClickListener(this);
        View btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        // 打开扫描界面
        Button scanButton = findViewById(R.id.scan_btn1);
        // The scanner is opened with request code 0, and its reply arrives in onActivityResult.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeyEntryActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        View backButton = findViewById(R.id.ChoiceBox_Back);
        backButton.setOnClickListener(this);
        // The home arrow enabled here ends the activity through onOptionsItemSelected.
        ActionBar mAbar = getSupportActionBar();
        if (mAbar != null) {
            mAbar.setHomeButtonEnabled(true);
            mAbar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * The network call runs off the main thread; its outcome returns as message 1 or 3.
     */
    private void LoadData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message();
            }
        }).start();
    }
    private void Message() {
        String mobile= aClass.getUserAccount();
        // The raw reply is kept in msg because the handler message carries no data and RefreshView
        // parses it again.
        msg = OkhttpUtils.okHttp_postFromParameters("keyManager/keyToStorage", "{\"guid\":\"" + aClass.getGuid() + "\",\"mobile\":\"" + mobile + "\"}");
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // Any flag other than "0" counts as success, including a missing flag, since optString
            // then returns "". On "0" or unparsable JSON the error is shown and the spinners stay
            // empty.
            if (!jsonObject.optString("flag").equals("0")) {
                mHandler.sendEmptyMessage(1);
            }else {
                mHandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }
    private void Message_getlocationNo() {
        String mobile= aClass.getUserAccount();
        String guid= aClass.getGuid();
        // No request is made unless both a storage and a type are selected and neither is the
        // literal text "null"; when skipped, no message is sent, so the location spinner keeps its
        // old list and no error is shown.
        if (Str_storage != null && Str_type != null && !Str_storage.equals("null")&&!Str_type.equals("null")){
            msg2 = OkhttpUtils.okHttp_postFromParameters("keyManager/getlocationNo", "{\"guid\":\"" + guid + "\",\"mobile\":\"" + mobile + "\",\"storageName\":\"" + Str_storage + "\",\"inStorageType\":\"" + Str_type + "\"}");
            try {
                JSONObject jsonObject = new JSONObject(msg2);
                if (!jsonObject.optString("flag").equals("0")) {
                    mHandler.sendEmptyMessage(2);
                }else {
                    mHandler.sendEmptyMessage(3);
                }
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(3);
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on a worker thread. Only VIN and the remark go through JSONObject.quote. The other
     * values are inserted between quotes as they are. VIN, the location and the scan time start
     * empty, so an entry before they are set sends them empty.
     */
    private void EntryKeyIn() {
        String mobile= aClass.getUserAccount();
        String  guid= aClass.getGuid();
        String inUser= aClass.getUserName();
        String inRemark=commodity_line.getText().toString();
        // 用户输入的内容需转义后再拼入JSON
        String msg3 = OkhttpUtils.okHttp_postFromParameters("keyManager/confirmInStorage", "{\"guid\":\"" + guid + "\",\"mobile\":\"" + mobile + "\",\"storageName\":\"" + Str_storage + "\",\"vin\":" + JSONObject.quote(String.valueOf(VIN)) + ",\"inStorageType\":\"" + Str_type + "\",\"inUser\":\"" + inUser + "\",\"inRemark\":" + JSONObject.quote(inRemark) + ",\"locationNo\":\"" + Str_locationNo + "\",\"inScanDate\":\"" +ScanTime  + "\"}");

        try {
            JSONObject jsonObject = new JSONObject(msg3);
            // Message 5 closes the activity after a success toast; message 6 leaves the form as it
            // is so the user can retry.
            if (!jsonObject.optString("flag").equals("0")) {
                mHandler.sendEmptyMessage(5);
            }else {
                mHandler.sendEmptyMessage(6);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(6);
            e.printStackTrace();
        }
    }

    public String getSystemTime() {//用于获得系统时间。
        // Pattern puts two spaces between the date and the 24-hour time, in the device's default
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");//时间格式
        long time = System.currentTimeMillis(); // 获取系统时间的毫秒时间戳
        // Prints the raw millisecond timestamp to standard output as a side effect.
        System.out.println(time);
        Date date1 = new Date(time);
        return formatter.format(date1);
    }
    /**
     * Message codes: 1 storage and type lists loaded, 2 location list loaded, 3 list or location
     * request failed, 4 copy the typed VIN, 5 entry succeeded, 6 entry failed. The handler is
     * created with the activity, so these run on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The error text comes from the shared OkhttpUtils.StrERROR, read on every message
            // whether or not it is shown.
            String ErrorMsg= OkhttpUtils.StrERROR;
            switch (msg.what) {
                case 1:
                    RefreshView();
                    break;
                case 2:
                    RefreshView2();
                    break;
                case 3:
                    Toast.makeText(KeyEntryActivity.this,ErrorMsg,Toast.LENGTH_LONG).show();
                    break;
                case 4://传值给控件
                    // Reading the editable field lets a typed VIN replace one filled in by the
                    // scanner.
                    String VInCode=resultTextView1.getText().toString();//VIN码显示
                    resultTextView2.setText(VInCode);
                    VIN=VInCode;
                    break;
                case 5:
                    CloseView();
                    Toast.makeText(KeyEntryActivity.this, "钥匙入库成功", Toast.LENGTH_LONG).show();

                    break;
                case 6:
                    Toast.makeText(KeyEntryActivity.this,ErrorMsg,Toast.LENGTH_LONG).show();

                    break;
            }

        }
    };
    /**
     * Parses msg afresh; both arrays sit under "entity", with the type key spelled inStorageTpyes
     * as the server sends it.
     */
    private void RefreshView() {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject ob = jsonObject.getJSONObject("entity");
            JSONArray ja = ob.getJSONArray("storageNames");
            data_list_storage = new ArrayList<String>();
            // An empty array becomes a single "" entry, so the spinner still has one item and the
            // selected value becomes "" rather than staying null.
            if (ja.length()==0){
                data_list_storage.add("");
                SpinnerView_storage();
            }else {
                for (int i = 0; i < ja.length(); i++) {
                    data_list_storage.add(ja.getString(i));
                    // The adapter is rebuilt on every pass over the growing list; with
                    // storageNames ["A","B"] it is set up twice and the second setup, holding both
                    // names, is the one that stays.
                    SpinnerView_storage();
                }
            }

            // Sharing one try block means a missing storageNames array also leaves the type
            // spinner unfilled.
            JSONArray ja2 = ob.getJSONArray("inStorageTpyes");
            data_list_type = new ArrayList<String>();
            if (ja2.length()==0){
                data_list_type.add("");
                SpinnerView_type();
            }else {

                for (int i = 0; i < ja2.length(); i++) {
                    data_list_type.add(ja2.getString(i));
                    SpinnerView_type();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void RefreshView2() {
        try {
            JSONObject jsonObject = new JSONObject(msg2);
            // Unlike RefreshView, the location array is read from the top level of the reply, not
            // from "entity".
            JSONArray ja = jsonObject.getJSONArray("codeList");
            data_list_locationNo = new ArrayList<String>();
            if (ja.length()==0){
                data_list_locationNo.add("");
                SpinnerView_locationNo();
            }else {
                for (int i = 0; i < ja.length(); i++) {
                    data_list_locationNo.add(ja.getString(i));
                    SpinnerView_locationNo();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Assigning the adapter makes the spinner report its first item through onItemSelected, so
     * Str_storage normally holds the first storage even without a user pick.
     */
    private void SpinnerView_storage() {
        arr_adapter_storage = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_storage);
        arr_adapter_storage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_storage.setAdapter(arr_adapter_storage);
        spinner_storage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stored as the raw item text; an empty list gives "", which still passes the null
                // checks in Message_getlocationNo.
                Str_storage = (String) parent.getItemAtPosition(pos);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Shows a toast when the spinner reports that nothing is selected.
                Toast.makeText(KeyEntryActivity.this, "你没有选择任何选项:", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Same wiring as SpinnerView_storage, feeding Str_type for the location request and the entry.
     */
    private void SpinnerView_type() {
        arr_adapter_type = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_type);
        arr_adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_type.setAdapter(arr_adapter_type);
        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Str_type = (String) parent.getItemAtPosition(pos);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(KeyEntryActivity.this, "你没有选择任何选项:", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same wiring again; Str_locationNo is only sent with the entry and never used to start
     * another request.
     */
    private void SpinnerView_locationNo() {
        arr_adapter_locationNo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_locationNo);
        arr_adapter_locationNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_locationNo.setAdapter(arr_adapter_locationNo);
        spinner_locationNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Str_locationNo = (String) parent.getItemAtPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(KeyEntryActivity.this, "你没有选择任何选项:", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only from message 5, after a successful entry.
     */
    private void CloseView(){
        finish();
    }
}
