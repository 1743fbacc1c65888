/*
 * Runs the key check-out screen. Each VIN, typed or scanned, is looked up on a worker thread
 * through keyManager/selectOutKey, and the reply comes back through mHandler to RefreshView.
 * RefreshView shows the storage, driver and car, fills the out-type spinner and may add the VIN to
 * the list. Every VIN entry is also logged with its entry time in the parallel lists listDataVin
 * and saveDataVin. The confirm button gathers the rows checked in KeyOutItem's shared selection
 * map, pairs each with its logged times and posts them to keyManager/confirmOutStorage. The worker
 * threads report back only by message codes 1 to 4, so all view updates happen in handleMessage.
 */
package com.example.user.tms2.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.ItemAdapter.KeyOutItem;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.example.user.tms2.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钥匙出库
 */
public class KeyOutActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the single out-key type from the latest lookup. RefreshView rebuilds it and
     * SpinnerView shows it.
     */
    private List<String> data_list;
    private Spinner spinner;
    private ArrayAdapter<String> arr_adapter;
    private Button bt_selectall;
    private Button bt_cancel;
    /**
     * The out type last picked in the spinner. Confirm sends this as outKeyType, not the
     * outKeyType field read from the lookup.
     */
    private String Str_type;
    private ListView list;
    /**
     * The VIN and scan-time objects for the confirm request, rebuilt on every confirm press.
     */
    private JSONArray ArrayData;
    /**
     * Supplies the account, guid and user name sent with each request.
     */
    public AccessClass aClass = new AccessClass(KeyOutActivity.this);
    private String taskNo;

    private EditText resultTextView;
    private TextView out_driver;
    private TextView outCar_Number;
    private TextView out_reservoir;
    private String outKeyType;
    private String driverTelphone;
    /**
     * Raw reply of the latest lookup. The worker writes it before sending message 1, and
     * RefreshView parses it again.
     */
    private String msg;
    private String msg2;
    private String storageName = "";
    private String driverName = "";
    private String carName = "";
    KeyOutItem listItemAdapter;
    /**
     * Rows shown in the list and handed to KeyOutItem. Each row is a map with a single "vin" key,
     * and the row's index is the key of its checked flag.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    /**
     * Parallel to saveDataVin: index i of both lists describes the same entry, here as a map from
     * the VIN to its entry time. Both lists gain one entry for each typed or scanned VIN, whether
     * or not the lookup succeeds, so a VIN entered twice has two times.
     */
    ArrayList<HashMap<String, Object>> listDataVin = new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> saveDataVin = new ArrayList<HashMap<String, Object>>();
    /**
     * The VIN map of the latest entry. RefreshView adds it to listData if the lookup passes.
     */
    HashMap<String, Object> MAP = new HashMap<String, Object>();
    /**
     * Row position to checked flag, as of the last row tap. Confirm reads KeyOutItem's own map,
     * which select-all and invert change too.
     */
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    private String VIN = "";
    /**
     * Storage, driver and car of the first accepted lookup. A later VIN is listed only if its
     * lookup returns the same three values. A failed lookup (message 2) clears them, so the next
     * success sets them again.
     */
    private String save_storage = "";
    private String save_driver = "";
    private String save_car = "";
    private String save_vin = "";
    /**
     * VIN of the previous lookup. RefreshView skips a VIN equal to it, so entering A twice in a
     * row lists A once, while entering A, B, A lists A twice.
     */
    private String save_vin2 = "";
    private String MSGTF = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_out_view);
        init();
        // Tapping a row toggles its check box and stores the new flag under the row position in
        // KeyOutItem's shared map, which confirm reads.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                KeyOutItem.ViewHolder holder = (KeyOutItem.ViewHolder) view.getTag();
                holder.cb.toggle();
                KeyOutItem.getIsSelected().put(position, holder.cb.isChecked());
                state = KeyOutItem.getIsSelected();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_enterOut) {
            ListItemData();
        }
        // Marks every row index of listData as checked in the shared map, then redraws so the
        // check boxes follow.
        if (v.getId() == R.id.btn_check_all) {
            for (int i = 0; i < listData.size(); i++) {
                KeyOutItem.getIsSelected().put(i, true);
            }
            dataChanged();
        }
        // Flips each row's flag. For example, with rows 0 and 2 checked out of three, only row 1
        // ends up checked.
        if (v.getId() == R.id.btn_invert_selection) {
            for (int i = 0; i < listData.size(); i++) {
                if (KeyOutItem.getIsSelected().get(i)) {
                    KeyOutItem.getIsSelected().put(i, false);
                } else {
                    KeyOutItem.getIsSelected().put(i, true);
                }
            }
            dataChanged();
        }
        if (v.getId() == R.id.scan_btn2) {
            FindVinInformation();
        }
        if (v.getId() == R.id.twoBack) {
            finish();
        }

    }

    /**
     * Redraws only once a list adapter exists, which RefreshView creates when a VIN passes the
     * duplicate check.
     */
    private void dataChanged() {
        // 通知listView刷新
        if (listItemAdapter == null) return;
        listItemAdapter.notifyDataSetChanged();
    }

    /**
     * Handler就是用来处理其他线程请求更新UI，这个方法还有一个重要的作用就是用来处理其他线程的回调。
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            String error = OkhttpUtils.StrERROR;
            switch (msg.what) {
                case 1:
                    MSGTF = "1";
                    RefreshView();
                    break;
                case 2:
                    // A failed lookup clears the saved storage, driver and car, so the next
                    // successful lookup sets the reference group anew.
                    save_storage = "";
                    save_driver = "";
                    save_car = "";
                    Toast.makeText(KeyOutActivity.this, error, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(KeyOutActivity.this, error, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(KeyOutActivity.this, "钥匙出库成功", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs the lookup off the main thread, because Message waits for the network reply.
     */
    private void LoadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message();
            }
        }).start();
    }

    /**
     * Logs the typed VIN with its entry time in both parallel lists, makes it the current VIN and
     * starts its lookup. An empty field is sent as an empty VIN.
     */
    private void FindVinInformation() {
        String VinText = resultTextView.getText().toString();
        HashMap<String, Object> VinMap = new HashMap<String, Object>();
        HashMap<String, Object> VinTimeMap = new HashMap<String, Object>();
        VinMap.put("vin", VinText);
        VinTimeMap.put(VinText, getSystemTime());
        listDataVin.add(VinTimeMap);
        saveDataVin.add(VinMap);
        VIN = VinText;
        MAP = VinMap;
        LoadData();
    }

    /**
     * Posts the lookup for VIN and keeps the raw reply in msg. Any flag other than "0", including
     * a missing one, counts as success. A reply that is not JSON only prints the exception and
     * sends no message, so the screen stays as it was.
     */
    private void Message() {
        String userAccount = aClass.getUserAccount();
        msg = OkhttpUtils.okHttp_postFromParameters("keyManager/selectOutKey", "{\"guid\":\"" + aClass.getGuid() + "\",\"mobile\":\"" + userAccount + "\",\"vin\":" + JSONObject.quote(VIN) + "}");
        try {
            JSONObject json = new JSONObject(msg);
            String flag = json.optString("flag");
            if (!flag.equals("0")) {
                MSGTF = "1";
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for message 1. It reads six fields of the reply's entity, shows
     * three of them and replaces the spinner's choices with the single outKeyType. If a field is
     * missing, the rest of the parse is skipped, but the list step below still runs with the
     * values it already holds.
     */
    private void RefreshView() {
        try {
            JSONObject json = new JSONObject(msg);
            storageName = json.getJSONObject("entity").getString("storageName");
            outKeyType = json.getJSONObject("entity").getString("outKeyType");
            driverName = json.getJSONObject("entity").getString("driverName");
            carName = json.getJSONObject("entity").getString("carName");
            driverTelphone = json.getJSONObject("entity").getString("driverTelphone");
            taskNo = json.getJSONObject("entity").getString("taskNo");
            out_reservoir.setText(storageName);
            out_driver.setText(driverName);
            outCar_Number.setText(carName);
            // The first accepted lookup, or the first after a failure, becomes the reference group
            // for later VINs.
            if (save_storage.equals("") && save_driver.equals("") && save_car.equals("")) {
                save_storage = storageName;
                save_driver = driverName;
                save_car = carName;
            }

            data_list = new ArrayList<String>();
            data_list.add(outKeyType);
            SpinnerView();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // MAP from FindVinInformation or a scan holds only the "vin" key, so this runs once. An
        // empty MAP skips it.
        for (int i = 0; i < MAP.size(); i++) {
            if (MAP.get("vin").toString().equals(save_vin2) || MSGTF.equals("0")) {

            } else {
                // A VIN from another storage, driver or car is not added, but the adapter is still
                // rebuilt.
                if (save_storage.equals(storageName) && save_driver.equals(driverName) && save_car.equals(carName)) {
                    listData.add(MAP);
                }
                listItemAdapter = new KeyOutItem(listData, this);
                list.setAdapter(listItemAdapter);
            }
        }
        // Remembers this VIN for the duplicate check of the next lookup.
        save_vin2 = VIN;
        save_vin = save_vin2;
    }

    /**
     * Builds the confirm request from the checked rows and posts it on a worker thread. It returns
     * without sending anything if no list adapter was ever created.
     */
    private void ListItemData() {
        this.ArrayData = new JSONArray();
        final int count;
        HashMap<Integer, Boolean> state = KeyOutItem.getIsSelected();
        if (listItemAdapter == null) return;
        count = listItemAdapter.getCount();
        // For each checked row, every logged entry with the same VIN adds one vin/outScanDate
        // object. A VIN entered twice is therefore sent twice, once with each time.
        for (int j = 0; j < count; j++) {
            System.out.println("state.get(" + j + ")==" + state.get(j));
            // Rows that were never tapped, and never set by select-all or invert, have no flag and
            // are skipped.
            if (state.get(j) != null) {
                if (state.get(j) == true) {
                    HashMap<String, Object> itemMap = (HashMap<String, Object>) listItemAdapter.getItem(j);
                    String vinText = itemMap.get("vin").toString();
                    Log.e("VIN", vinText);
                    for (int i = 0; i < listDataVin.size(); i++) {
                        HashMap<String, Object> VinTimeMap = listDataVin.get(i);
                        // Reads the same index from both lists. They stay aligned because every
                        // entry is added to both.
                        String vin = saveDataVin.get(i).get("vin").toString();
                        JSONObject jsonObject = new JSONObject();
                        if (vinText != null) {
                            String dateTime = VinTimeMap.get(vin).toString();
                            if (vin.equals(vinText)) {
                                try {
                                    jsonObject.put("vin", vin);
                                    jsonObject.put("outScanDate", dateTime);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                this.ArrayData.put(jsonObject);
                                Log.e("VIN", "sadasda");
                            }
                        }
                    }
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userAccount = aClass.getUserAccount();
                String guid = aClass.getGuid();
                String userName = aClass.getUserName();
                // Sends the details of the latest lookup, the spinner's chosen type and the
                // collected VINs. Any flag other than "0" counts as success, and a reply that is
                // not JSON shows the error toast.
                msg2 = OkhttpUtils.okHttp_postFromParameters("keyManager/confirmOutStorage", "{\"guid\":\"" + guid + "\",\"mobile\":\"" + userAccount + "\",\"storageName\":\"" + storageName + "\",\"outKeyType\":\"" + Str_type + "\",\"driverName\":\"" + driverName + "\",\"driverTelphone\":\"" + driverTelphone + "\",\"carName\":\"" + carName + "\",\"taskNo\":\"" + taskNo + "\",\"outUser\":\"" + userName + "\",\"vins\":" + String.valueOf(ArrayData) + "}");
                try {
                    JSONObject json = new JSONObject(msg2);
                    String flag = json.optString("flag");
                    if (!flag.equals("0")) {
                        mHandler.sendEmptyMessage(4);
                    } else {
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Rebuilds the spinner over data_list and records the chosen entry in Str_type, which confirm
     * sends.
     */
    private void SpinnerView() {
        //1.适配器，建立数据源与list view之间的桥梁
        arr_adapter = new ArrayAdapter<String>(KeyOutActivity.this, android.R.layout.simple_spinner_item, data_list);
        //加载适配器
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arr_adapter);
        //第四步：为下拉列表设置各种事件的响应，这个事响应菜单被选中
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Str_type = (String) adapterView.getItemAtPosition(position);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(KeyOutActivity.this, "你没有选择任何选项:", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the scanner's result and accepts it under any request code, as long as the result
     * is OK. The VIN in the "result" extra is put into the text field, then logged and looked up
     * like a typed one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            resultTextView.setText(scanResult);
            HashMap<String, Object> VinMap = new HashMap<String, Object>();
            HashMap<String, Object> VinTimeMap = new HashMap<String, Object>();
            VinMap.put("vin", scanResult);
            VinTimeMap.put(scanResult, getSystemTime());
            listDataVin.add(VinTimeMap);
            saveDataVin.add(VinMap);
            VIN = scanResult;
            // As for a typed VIN, RefreshView lists the scan once its lookup answers.
            MAP = VinMap;
            LoadData();
            save_vin = VIN;

        }
    }

    /**
     * Binds the views. The typed-VIN, confirm, select-all, invert and back buttons go to onClick,
     * and the scan button opens CaptureActivity with request code 0.
     */
    private void init() {
        resultTextView = (EditText) findViewById(R.id.scan_Vintext);
        out_driver = (TextView) findViewById(R.id.out_driver);
        outCar_Number = (TextView) findViewById(R.id.outCar_Number);
        out_reservoir = (TextView) findViewById(R.id.out_reservoir);
        spinner = (Spinner) findViewById(R.id.spinner_out_type);
        list = (ListView) findViewById(R.id.list_outKey_vin);
        findViewById(R.id.twoBack).setOnClickListener(this);
        findViewById(R.id.btn_enterOut).setOnClickListener(this);
        bt_selectall = (Button) findViewById(R.id.btn_check_all);
        bt_selectall.setOnClickListener(this);
        bt_cancel = (Button) findViewById(R.id.btn_invert_selection);
        bt_cancel.setOnClickListener(this);
        Button btn = (Button) findViewById(R.id.scan_btn2);
        btn.setOnClickListener(this);
        //打开二维码或快捷输入界面
        Button scanBtn = (Button) findViewById(R.id.scan_btn1);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeyOutActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);

            }
        });

        //设置返回按钮
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * The entry time stored with each VIN and sent as outScanDate. It is formatted as
     * year-month-day and 24-hour time, with two spaces between the two parts.
     */
    public String getSystemTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        long time = System.currentTimeMillis();
        Date curDate = new Date(time);//获取当前时间
        System.out.println(time);
        return formatter.format(curDate);
    }
}
