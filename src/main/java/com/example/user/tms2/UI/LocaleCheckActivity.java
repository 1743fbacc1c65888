/*
 * Runs an on-site spot check screen. On start a background thread posts the user's guid and mobile
 * to spotCheck/inSpotCheck and keeps the raw reply in msg, then posts message 1 so mHandler builds
 * the checklist and the warehouse spinner on the main thread. Choosing a warehouse re-reads msg to
 * fill the car and driver spinners for that warehouse only. Pressing the entry button reads each
 * row's radio or text answer from the CheckItem adapter on another thread, joins the answers into
 * a content array and posts everything to spotCheck/saveSpotCheck. A "否" answer with no saved
 * image name leads instead to a dialog that opens MoreImageViewActivity, and mHandler turns each
 * outcome into a toast, a dialog or closing the screen.
 */
package com.example.user.tms2.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.CameraMoreImage.MoreImageViewActivity;
import com.example.user.tms2.ItemAdapter.CheckItem;
import com.example.user.tms2.R;
import com.example.user.tms2.bean.InSpotCheckBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaleCheckActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Shared helper whose getters feed the user name label and every request body; onCreate clears
     * its saved image name before anything else runs.
     */
    public AccessClass aClass = new AccessClass(LocaleCheckActivity.this);
    private EditText input;
    private Handler handler = null;
    /**
     * One map per checklist row with the keys checkName, checkKind, checkMoney and checkUser;
     * RefreshView fills it and the CheckItem adapter reads the same list, so positions here match
     * the Integer keys of the adapter's answer maps.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
    private ListView list;
    /**
     * Raw text of the inSpotCheck reply, written by the loading thread before message 1 is sent,
     * then parsed again by RefreshView and by every warehouse pick in RefreshCarNames.
     */
    private String msg;
    CheckItem listItemAdapter;
    private Spinner spinner_storage;
    private Spinner spinner_carnames;
    private Spinner spinner_truckDriverNames;
    private List<String> data_list_storage;
    private List<String> data_list_carName;
    private List<String> data_list_truckDriverNames;
    private ArrayAdapter<String> arr_adapter_storage;
    private ArrayAdapter<String> arr_adapter_carnames;
    private ArrayAdapter<String> arr_adapter_truckDriverNames;
    /**
     * Current warehouse, car and driver picks, set by the spinner listeners and sent as
     * storageName, carName and truckDriverName; they stay null until a listener fires.
     */
    private String Str_storage;
    private String Str_carnames;
    private String Str_truckDriverNames;
    private TextView dateTime;
    private String str_dateTime;
    private TextView checkUser;
    private String str_checkUser;
    private ListView list_view;

    private InSpotCheckBean.EntityBean inSpotCheckResult;
    private String radioCheckName;
    private String radioAnswer;
    private String editCheckName;
    private String editAnswer;
    /**
     * Comma-joined JSON objects for radio answers and for text answers, rebuilt on each submit and
     * merged into sendContent.
     */
    private String Radio = "";
    private String Edit = "";
    private String sendContent = "";
    /**
     * Holds the unfilled marker when the scan in SendMessage meets a row with neither answer; any
     * other value lets the save go ahead.
     */
    private String str_empty = "";
    /**
     * True once any radio answer in the current submit is "否"; onClick resets it before each
     * submit so an earlier answer cannot force the photo prompt.
     */
    private boolean flaseRadio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locale_check);
        handler = new Handler();
//        初始化
        aClass.saveImageName("");

        // init must run first, because RefreshView, reached later through message 1, writes into
        // the list and spinner views looked up there.
        init();
        LoadData();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_entry) {
//          填写确认
            flaseRadio = false;
            // Until the checklist has loaded there is no adapter to read the answers from.
            if (listItemAdapter == null) {
                mHandler.sendEmptyMessage(2);
            } else {
                SendMessage();
            }
        }
        // Both cancel views close the screen without saving anything.
        if (view.getId() == R.id.btn_cancel) {
            finish();
        }
        if (view.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    /**
     * Binds the three click targets to onClick, looks up the list and spinners, fills the checker
     * name and date labels, and enables the action bar up arrow that onOptionsItemSelected
     * handles.
     */
    private void init() {
        findViewById(R.id.btn_entry).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        list = (ListView)findViewById(R.id.list_locale_check);
        spinner_storage = (Spinner) findViewById(R.id.LocaleCheck_finished_products_warehouse);
        spinner_carnames = (Spinner) findViewById(R.id.LocaleCheck_carNumber);
        spinner_truckDriverNames = (Spinner) findViewById(R.id.LocaleCheck_loadingUser);
        dateTime = findViewById(R.id.LocaleCheck_checkDate);
        checkUser = findViewById(R.id.LocaleCheck_checkUser);
//        姓名
        str_checkUser = aClass.getUserName();
        checkUser.setText(str_checkUser);
//        时间
        getSystemTime();

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private void LoadData() {
        // Called only from onCreate, so the checklist is fetched once per screen; the request runs
        // off the main thread and its reply reaches the views only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message();
            }
        }).start();
    }

    private void Message() {
        final String mobile = aClass.getUserAccount();
        final String post_data = "{" +
                "\"guid\":\"" + aClass.getGuid() + "\"," +
                "\"mobile\":\"" + mobile + "\"" +
                "}";

        // Blocking call whose returned text is stored in msg before message 1 is posted, so
        // RefreshView parses this same reply.
        msg = OkhttpUtils.okHttp_postFromParameters("spotCheck/inSpotCheck",post_data);

        try {
            JSONObject json = new JSONObject(msg);
            String flag = json.optString("flag");

            // A reply whose flag is "0" sends no message, so no list rows and no spinners are
            // built.
            if (!flag.equals("0")) {
                mHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            // Unparsable reply text is only printed; no message is sent and the list stays empty.
            e.printStackTrace();
        }

    }

    /**
     * Runs on a new thread and reads the adapter's answer maps, which are keyed by row position;
     * onClick calls it only once the checklist adapter exists.
     */
    private void SendMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer, String> state_boolean  = listItemAdapter.state_boolean;// 存入单选框的状态集合
                HashMap<Integer, String> state_EditText = listItemAdapter.state_EditText;//编辑框的状态集合
                // A submit that stopped at the photo dialog left its answers here; each submit starts empty.
                Radio = "";
                Edit = "";
                // Rows are scanned in order and the first row with no answer stops the scan: with
                // three rows where row 1 is answered and row 2 is blank, the marker is set and row
                // 3 is never read.
                for(int i = 0;i<listItemAdapter.getCount();i++){
                    // A radio answer takes priority, so a row holding both a radio state and text
                    // is sent only as a radio answer.
                    if(state_boolean.get(i) != null){
                        // The marker is cleared on each answered row because str_empty is a field
                        // that keeps its value between submits.
                        str_empty = "";
                        //通过getItem(i)取出选择数据的那一条数据
                        HashMap<String, Object> obj = (HashMap<String, Object>) listItemAdapter.getItem(i);
                        radioCheckName = obj.get("checkName").toString();
                        radioAnswer = state_boolean.get(i);
                        String str_checkMoney = (String) obj.get("checkMoney");
                        String str_checkUser = (String) obj.get("checkUser");

                        // A single "否" answer anywhere is enough to require a photo before saving.
                        if (radioAnswer.equals("否")) {
                            flaseRadio = true;
                        }
                        String strRadio = "{" +
                                "\"checkName\":\"" + radioCheckName + "\"," +
                                "\"yesOrNo\":\"" + radioAnswer + "\"," +
                                "\"checkMoney\":\"" + str_checkMoney + "\"," +
                                "\"checkUser\":\"" + str_checkUser + "\"" +
                                "}";
                        if (i == 0 && Radio.length() > 0) {
                            Radio = "";
                        }
                        if (!Radio.equals("")) {
                            Radio += "," + strRadio;
                        } else {
                            Radio += strRadio;
                        }

                    } else if(state_EditText.get(i) != null && !state_EditText.get(i).isEmpty()){
                        // Reached only for a row with no radio state and non-empty text; an empty
                        // string counts as unanswered and falls to the marker branch.
                        str_empty = "";
                        HashMap<String, Object> obj = (HashMap<String, Object>) listItemAdapter.getItem(i);
                        editCheckName = obj.get("checkName").toString();
                        String str_checkMoney = (String) obj.get("checkMoney");
                        String str_checkUser = (String) obj.get("checkUser");
                        editAnswer = state_EditText.get(i);
                        // JSONObject.quote wraps the typed text in quotes and escapes quote,
                        // backslash and control characters, so free text stays a valid JSON
                        // string.
                        String strEdit = "{" +
                                "\"checkName\":\"" + editCheckName + "\"," +
                                "\"yesOrNo\":" + JSONObject.quote(editAnswer) + "," +
                                "\"checkMoney\":\"" + str_checkMoney + "\"," +
                                "\"checkUser\":\"" + str_checkUser + "\"" +
                                "}";
                        if (!Edit.equals("")) {
                            Edit += "," + strEdit;
                        } else {
                            Edit += strEdit;
                        }

                    } else {
                        str_empty = "有未填写选项";
                        break;
                    }
                }
                // Text answers follow the radio answers, joined with "," as LoadingCheckActivity does.
                sendContent = Radio.isEmpty() || Edit.isEmpty() ? Radio + Edit : Radio + "," + Edit;

                // Only a checklist with no unfilled marker goes on to the photo rule and the save
                // request.
                if (!str_empty.equals("有未填写选项")) {
                    // The image name is read after the answers, so a name saved while the photo
                    // screen was open is seen on the next submit.
                    final String imageName = aClass.getImageName();
                    // Both conditions are needed: with no "否" answer, or with a saved image name,
                    // the flow goes straight to the save request.
                    if (flaseRadio && imageName.equals("")) {
                        mHandler.sendEmptyMessage(4);
                    } else {

                        final String mobile = aClass.getUserAccount();
                        final String guid = aClass.getGuid();
                        final String photo = aClass.getImageName();
                        // For Radio "{r1},{r2}" and Edit "{e1}" the content array becomes
                        // [{r1},{r2},{e1}]; with no text answers it is just [{r1},{r2}], and the
                        // join adds no stray comma.
                        final String send_data = "{" +
                                "\"guid\":\"" + guid + "\"," +
                                "\"mobile\":\"" + mobile + "\"," +
                                "\"storageName\":\"" + Str_storage + "\"," +
                                "\"carName\":\"" + Str_carnames + "\"," +
                                "\"truckDriverName\":\"" + Str_truckDriverNames + "\"," +
                                "\"spotCheckUser\":\"" + str_checkUser + "\"," +
                                "\"spotCheckDate\":\"" + str_dateTime + "\"," +
                                "\"content\":[" + sendContent + "]," +
                                "\"photo\":\"" + photo + "\"" +
                                "}";
                        // The reply is parsed on this worker thread; only a flag other than "0"
                        // sends message 3, which shows the toast and closes the screen, while a
                        // "0" flag or unparsable reply leaves it open with no message.
                        String result = OkhttpUtils.okHttp_postFromParameters("spotCheck/saveSpotCheck", send_data);
                        // Clearing the buffers right after the request makes the next submit start
                        // from empty strings whatever the reply was.
                        sendContent = "";
                        Radio = "";
                        Edit = "";
                        try {
                            JSONObject json = new JSONObject(result);
                            // 操作Json对象
                            String flag = json.optString("flag");

                            if (!flag.equals("0")) {
                                mHandler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else{
                    sendContent = "";
                    Radio = "";
                    Edit = "";
                    // The buffers are cleared before the toast so a corrected submit does not
                    // append to this partial answer set.
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    // Toolbar返回事件触发
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in init arrives as android.R.id.home and closes the screen just as
        // the cancel buttons do.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created as a field initializer, so it binds to the looper of the thread that constructs the
     * activity, the main thread; both worker threads post here whenever views must change.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handle the general message
            switch (msg.what) {
                // Codes: 1 after a loaded reply, 2 for unanswered rows or no checklist yet, 3
                // after a save reply, 4 when a "否" answer has no image name.
                case 1:
                    RefreshView();
                    break;
                case 2:
                    Toast.makeText(LocaleCheckActivity.this, "有未填写选项，请填写", Toast.LENGTH_LONG)
                            .show();
                    break;
                case 3:
                    Toast.makeText(LocaleCheckActivity.this, "保存成功", Toast.LENGTH_LONG)
                            .show();
                    closeView();
                    break;
                case 4:
                    SetPhoto();
                    break;
            }
        }
    };

//  刷新列表Listview (Json内部)
    private void RefreshView() {
        // Runs on the main thread from message 1; it fills listData from checkList and the
        // warehouse names from storageList, then installs the CheckItem adapter even when parsing
        // stops part way, so onClick finds an adapter afterwards.
        try
        {
            JSONObject json = new JSONObject(msg);  // 转换成Json格式
            JSONObject entity = json.getJSONObject("entity");// 根据键名取数据
            JSONArray data = entity.getJSONArray("checkList");

            // An empty checkList adds no rows, so the adapter shows an empty list.
            if (!(data.length() == 0)) {
//            判断checkList是否有值
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item_json = data.getJSONObject(i);
                    String checkName = item_json.optString("checkName");
                    String checkKind = item_json.optString("checkKind");
                    String checkMoney = item_json.optString("checkMoney");
                    String checkUser = item_json.optString("checkUser");

                    //将数据一个个添加到map中	key value 一对一对的
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("checkName", checkName);
                    map.put("checkKind", checkKind);
                    map.put("checkMoney", checkMoney);
                    map.put("checkUser", checkUser);
//                将map对象添加到listData集合中
                    listData.add(map);
                }
            }

//            数组
            JSONArray storageList = entity.getJSONArray("storageList");

            // A new list each time; the warehouse adapter is rebuilt after every added name, so
            // the last call leaves the spinner holding all names in reply order.
            data_list_storage = new ArrayList<String>();
            if (!(storageList.length() == 0)) {

                for (int i = 0; i < storageList.length(); i++) {
                    JSONObject storageList_json = storageList.getJSONObject(i);
                    // Names come from the storageNmae key, and RefreshCarNames matches on that
                    // same key, so both must agree with the reply.
                    String storage = storageList_json.optString("storageNmae");
                    data_list_storage.add(storage);
                    SpinnerView_storage();
                }
            }

        } catch (JSONException e) {
            // A reply without entity, checkList or storageList stops parsing here; rows added
            // before the failure stay in listData.
            e.printStackTrace();
        }

//        初始化集合
        listItemAdapter = new CheckItem(LocaleCheckActivity.this, listData);
//        将集合中的数据加载进listview中
        list.setAdapter(listItemAdapter);
    }

//    寻找Spinner
    private void SpinnerView_storage() {
        //适配器
        arr_adapter_storage = new ArrayAdapter<String>(LocaleCheckActivity.this, android.R.layout.simple_spinner_item,data_list_storage);
        //设置样式
        arr_adapter_storage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner_storage.setAdapter(arr_adapter_storage);
        //添加事件Spinner事件监听
        spinner_storage.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Each pick, including the spinner's initial selection, re-reads msg and rebuilds
                // the car and driver spinners for that warehouse.
                Str_storage = (String) parent.getItemAtPosition(position); //得到 spinner 当前所选的值
                RefreshCarNames();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //加载车号选项
    private void SpinnerView_carName() {
        //适配器
        arr_adapter_carnames = new ArrayAdapter<String>(LocaleCheckActivity.this, android.R.layout.simple_spinner_item,data_list_carName);
        //设置样式
        arr_adapter_carnames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner_carnames.setAdapter(arr_adapter_carnames);
        //添加事件Spinner事件监听
        spinner_carnames.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Only records the pick; it reads data_list_carName, which RefreshCarNames must
                // create before building this adapter.
                Str_carnames = (String) parent.getItemAtPosition(position); //得到 spinner 当前所选的值
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //车用户
    private void SpinnerView_truckDriverNames() {
        //适配器
        arr_adapter_truckDriverNames = new ArrayAdapter<String>(LocaleCheckActivity.this, android.R.layout.simple_spinner_item,data_list_truckDriverNames);
        //设置样式
        arr_adapter_truckDriverNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner_truckDriverNames.setAdapter(arr_adapter_truckDriverNames);
        //添加事件Spinner事件监听
        spinner_truckDriverNames.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Becomes the truckDriverName of the next save request.
                Str_truckDriverNames = (String) parent.getItemAtPosition(position); //得到 spinner 当前所选的值
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //联动跟新
    private void RefreshCarNames() {
        // Called from the warehouse listener after Str_storage is set; it re-parses msg and, for
        // the storageList entry whose storageNmae equals that pick, rebuilds the car and driver
        // spinners from its carNames and truckDriverNames arrays.
        try{
            JSONObject json = new JSONObject(msg);  // 转换成Json格式
            JSONObject entity = json.getJSONObject("entity");// 根据键名取数据

//            数组
            JSONArray storageList = entity.getJSONArray("storageList");

            data_list_carName = new ArrayList<String>();
            data_list_truckDriverNames = new ArrayList<String>();

            if (!(storageList.length() == 0)) {
                for (int i = 0; i < storageList.length(); i++) {
                    JSONObject storageList_json = storageList.getJSONObject(i);
                    String storage = storageList_json.optString("storageNmae");
                    // These reads sit outside the inner try, so an entry lacking either array
                    // jumps to the outer catch and the remaining entries are not examined.
                    JSONArray carName = storageList_json.getJSONArray("carNames");
                    JSONArray truckDriverNames = storageList_json.getJSONArray("truckDriverNames");

                    // Str_storage is non-null here because the listener assigns it just before
                    // this call; entries for other warehouses are skipped.
                    if (Str_storage.equals(storage)) {
                        try {
                            if (carName.length() == 0) {
                                data_list_carName = new ArrayList<String>();
                                SpinnerView_carName();
                                // An empty spinner reports no pick, so the previous car is
                                // dropped here.
                                Str_carnames = "";
                            } else {
                                // As with warehouses, the adapter is rebuilt after each name, and
                                // the car listener updates Str_carnames when the spinner reports a
                                // selection.
                                for (int j = 0; j < carName.length(); j++) {
                                    data_list_carName.add(carName.getString(j));
                                    SpinnerView_carName();
                                }
                            }

                            if(truckDriverNames.length() == 0) {
                                data_list_truckDriverNames = new ArrayList<String>();
                                SpinnerView_truckDriverNames();
                                // Cleared for the same reason as the car pick above.
                                Str_truckDriverNames = "";
                            } else {
                                for (int k = 0; k < truckDriverNames.length(); k++) {
                                    data_list_truckDriverNames.add(truckDriverNames.getString(k));
                                    SpinnerView_truckDriverNames();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("SSSSS", "SSSSS");
    }

    private void closeView() {
        // Reached from message 3 after a save reply, ending the screen.
        finish();
    }

    /***
     *  显示当前日期(yyyy-MM-dd)，并尝试将其解析为数字返回，解析失败时返回0
     */
    public long getSystemTime() {
        long timeint = 0;
        String timet = "yyyy-MM-dd";
        // SimpleDateFormat uses the device's default time zone and locale, so the date shown and
        // sent follows the device clock.
        SimpleDateFormat formatter = new SimpleDateFormat(timet);
        Long times = System.currentTimeMillis();
        System.out.println(times);
        timet = formatter.format(new Date(times)).toString();
        Log.e("timeintimet", "timeint: " + timet.toString());
        try {
            // The formatted text contains '-' separators, so Long.valueOf throws, the exception is
            // logged and 0 is returned; the label and str_dateTime are set either way.
            timeint = Long.valueOf(timet);
        } catch (Exception e) {
            Log.e("exception", "getSystemTime: " + e.toString());
        }

        dateTime.setText(timet);
        str_dateTime = timet;
        return timeint;
    }

    private void SetPhoto() {
        // Shown on the main thread from message 4; the positive button opens
        // MoreImageViewActivity, the negative one only closes the dialog, and in both cases
        // nothing is saved until the entry button is pressed again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("存在不合规项").setIcon(R.mipmap.ic_launcher).setMessage("存在不合规项，请拍照上传")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // SendMessage also resets both buffers at the start of each submit, so the
                        // next submit rebuilds them from the adapter.
                        if (!Radio.isEmpty()) {
                            Radio = "";
                        }
                        if (!Edit.isEmpty()) {
                            Edit= "";
                        }
                        Intent intent = new Intent(LocaleCheckActivity.this, MoreImageViewActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
