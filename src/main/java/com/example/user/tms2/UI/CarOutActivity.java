/*
 * Runs the vehicle check-out screen, where a VIN is taken from the camera scanner or typed in and
 * posted to zzStorage/outStorage on a worker thread. Each worker reports back through mHandler
 * with an integer code, and the UI changes happen in that handler. Typing six characters starts a
 * partial lookup: the server either checks the car out, offers duplicate VINs in a popup (code 8),
 * or returns candidates for a list the user picks from and confirms with btn_entry2. A multi-scan
 * flow posts each scanned value together with the dispatch numbers gathered so far, shows
 * per-dispatch counts, and opens ShowDisView for the details of a chosen dispatch. Workers store
 * the responses in fields (msgFind, SrcMoreScene) before they post the code, and the handler reads
 * those fields back on the main thread.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.ItemAdapter.List3_RaoList;
import com.example.user.tms2.ItemAdapter.ScanMoreItem_CarOut;
import com.example.user.tms2.R;
import com.example.user.tms2.bean.CarEntryOrOutBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆出库
 */

public class CarOutActivity extends AppCompatActivity implements View.OnClickListener{

    private ListView list,list2;
    private EditText resultTextView1;
    private TextView resultTextView2;
    private ScrollView Scroll,ScrollRao,ScrollMoreScan;

    public AccessClass aClass =new AccessClass(this);
    private String vin,VIN6,updateDate_Scane,msgFind,SrcMoreScene,dis,type;
    private List3_RaoList listItemAdapter;
    private ScanMoreItem_CarOut scanMorelistItemAdapter;
    private Button btn_entry,btn_entry2;
    private ArrayList listData =new ArrayList();
    /**
     * Comma-separated dispatch numbers built up by reViewMoreScen and sent with each multi-scan
     * request. It is never reset, so it keeps growing for the life of the activity.
     */
    private String disNos= "";/*任务单号*/
    /**
     * Dispatch numbers in the same order as the rows of list2. reDisShow uses it to map a row
     * index to a dispatch number.
     */
    private ArrayList listData_dis =new ArrayList();
    private ArrayList<HashMap<String,Object>> MorelistData = new ArrayList<> ();
    public static CarOutActivity instance = null;
    /**
     * Index of the highlighted row in the partial-match list, with -1 meaning none. Because it is
     * static, it outlives the activity instance, so init resets it.
     */
    public static int selectPosition = -1;

    /**
     * Created during activity construction, which happens on the main thread, so handleMessage
     * runs there too. That lets worker threads change views through it. Codes: 1 single check-out
     * ok, 2 no VIN, 3 error, 4 partial matches, 5 ok from the match list, 6 start multi-scan
     * request, 7 multi-scan ok, 8 duplicate VINs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Read each time a message is handled, so code 3 shows whatever text OkhttpUtils holds
            // at that moment.
            String errorMessage = OkhttpUtils.StrERROR;
            switch (msg.what) {
                case 1:
                    resultTextView1.setText("");
                    closeView();
                    Toast.makeText(CarOutActivity.this,"车辆出库成功",Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(CarOutActivity.this,"扫描信息不全",Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(CarOutActivity.this,errorMessage,Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    ObscureFind();
                    break;
                case 5:
                    // Undoes the layout switch made by ObscureFind and returns the screen to
                    // single-scan mode.
                    Scroll.setVisibility(View.VISIBLE);
                    ScrollRao.setVisibility(View.GONE);
                    btn_entry2.setVisibility(View.GONE);
                    btn_entry.setVisibility(View.VISIBLE);
                    closeView();
                    Toast.makeText(CarOutActivity.this,"车辆出库成功",Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    // reMessageMoreScen only posts code 6. The request is started here on a new
                    // thread because Android rejects network calls made on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MessageMore();
                        }
                    }).start();
                    break;
                case 7:
                    Toast.makeText(CarOutActivity.this,"车辆出库成功",Toast.LENGTH_LONG).show();
                    reViewMoreScen();
                    break;
                case 8:
                    // Message2 puts the entity's vins list in obj, which makes this unchecked cast
                    // match.
                    List<String> sameVin = (List<String>) msg.obj;
                    showPopupWindow(sameVin);
                    Toast.makeText(CarOutActivity.this, "Vin存在重复，请选择", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_out_view);
        instance = this;
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            // On RESULT_OK the scanner returns the decoded text under the "result" extra. Putting
            // it into vin means btn_entry can send it without any further input.
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            resultTextView1.setText(scanResult);
            resultTextView2.setText(scanResult);
            vin = scanResult;
        }
    }

    @Override
    public void onClick(View view) {
        // Sends the current vin off the main thread. vin may come from a scan, from scan_btn2 or
        // from the duplicate popup.
        if(view.getId() == R.id.btn_entry ){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OutCarMessage();
                }
            }).start();
        }
        if (view.getId() == R.id.btn_cancel) {
            finish();
        }

        if (view.getId() == R.id.scan_btn2) {
            String scanDate = resultTextView1.getText().toString();
            // Exactly six characters are treated as a partial VIN and sent to the lookup in
            // Message2. Any other length, such as a full 17-character VIN, is only copied into vin
            // and the display and waits for btn_entry. An empty field sets vin to "" rather than
            // null.
            if(scanDate.length() == 6){
                vin = scanDate;
                LoadFindData();
            }else{
                resultTextView2.setText(scanDate);
                vin=scanDate;
            }
        }

        // btn_entry2 is visible only while the match list is shown. It sends the row chosen in
        // that list (VIN6).
        if (view.getId() == R.id.btn_entry2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMsgSear6();
                }
            }).start();
        }

        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    private void init () {
        ActionBar actionBar;

        // Clears the per-screen state left over from an earlier visit, including the static row
        // highlight.
        listData_dis = new ArrayList();
        selectPosition = -1;
        resultTextView1 = (EditText) findViewById(R.id.carOut_scan_Vintext1);
        resultTextView2 = (TextView) findViewById(R.id.carOut_show_scanvin);
        Scroll = (ScrollView) findViewById(R.id.Scroll);
        ScrollRao = (ScrollView) findViewById(R.id.Scroll_Rao);
        list = (ListView) findViewById(R.id.RaoList);
        ScrollMoreScan = (ScrollView) findViewById(R.id.Scroll_moreList);
        list2 = (ListView) findViewById(R.id.scanMoreList);
        btn_entry2 = (Button) findViewById(R.id.btn_entry2);
        btn_entry2.setVisibility(View.GONE);
        btn_entry2.setOnClickListener(this);
        btn_entry = (Button) findViewById(R.id.btn_entry);
        btn_entry.setOnClickListener(this);
        findViewById(R.id.btn_entry).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.scan_btn2).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        Button button = (Button) findViewById(R.id.scan_more);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both scan buttons open the same capture screen with request code 0. They differ
                // only in the multi-scan flag saved through aClass before launch.
                aClass.saveScanMore("true");/*保存是否是多扫*/
                Intent intent = new Intent(CarOutActivity.this, CaptureActivity.class);
                intent.putExtra("ActivityName","CarOut");/*保存扫描的页面*/
                startActivityForResult(intent, 0);
            }
        });
        Button button2 = (Button) findViewById(R.id.scan_btn1);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aClass.saveScanMore("false");/*保存是否是多扫*/
                Intent intent = new Intent(CarOutActivity.this, CaptureActivity.class);
                intent.putExtra("ActivityName","CarOut");/*保存扫描的页面*/
                startActivityForResult(intent, 0);
            }
        });

        //显示标题栏的返回按钮
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The row listener is attached once, here. ObscureFind replaces only the adapter behind it
        // later.
        ListIteamClickLinsenter();
    }

    private void LoadFindData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message2();
            }
        }).start();
    }

    /** 左边模糊查询出库 */
    private void Message2 () {
        // Runs on a worker thread. It posts the typed partial VIN with an empty dispatchNos value.
        String vindate, operatorNo, guid, operatorName, result;
        vindate = vin;
        operatorNo = aClass.getDriverId();
        String phone = aClass.getUserAccount();
        guid = aClass.getGuid();
        operatorName = aClass.getUserName();
        String json = "{\"guid\":\"" + guid + "\",\"mobile\":\"" + phone + "\",\"vin\":\"" + vindate + "\"," +
                "\"empNo\":\"" + operatorNo + "\",\"userName\":\"" + operatorName + "\",\"dispatchNos\":\"\"}";

        result = OkhttpUtils.okHttp_postFromParameters("zzStorage/outStorage",json);
        // The raw response is kept so that ObscureFind can parse the vins list again on the main
        // thread after code 4.
        msgFind = result;
        try {
            JSONObject jsonObject = new JSONObject(msgFind);
            String flag = jsonObject.optString("flag");
            // Flag "0" means error. Flag "1" means checked out, unless entity.vins is non-empty,
            // in which case the duplicates go to the popup. Flag "2" means partial matches. Any
            // other flag, including a missing one (optString gives ""), posts no message.
            switch (flag) {
                case "0":
                    mHandler.sendEmptyMessage(3);/*error*/
                    break;
                case "1":
                    Gson gson = new Gson();
                    CarEntryOrOutBean fromJson = gson.fromJson(result, CarEntryOrOutBean.class);
                    if (fromJson.getEntity().getVins().size() > 0) {
                        Message message = mHandler.obtainMessage();
                        message.what = 8;
                        message.obj = fromJson.getEntity().getVins();
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                    break;
                case "2":/*模糊*/
                    mHandler.sendEmptyMessage(4);
                    break;
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);/*error*/
            e.printStackTrace();
        }
    }

    /** 查询后单个出库 */
    private void sendMsgSear6 () {
        String vindate,operatorNo,guid,operatorName,result;
        // VIN6 holds the match-list row last clicked, as set by ListIteamClickLinsenter.
        vindate =VIN6;
        operatorNo = aClass.getDriverId();
        String phone = aClass.getUserAccount();
        guid = aClass.getGuid();
        operatorName =aClass.getUserName();
        String json = "{\"guid\":\"" + guid + "\",\"mobile\":\"" + phone + "\",\"vin\":\"" + vindate + "\"," +
                "\"empNo\":\"" + operatorNo + "\",\"userName\":\"" + operatorName + "\",\"dispatchNos\":\"\"}";

        result = OkhttpUtils.okHttp_postFromParameters("zzStorage/outStorage",json);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String flag = jsonObject.optString("flag");
            // Any flag other than "0", including an empty one, counts as success.
            if (!flag.equals("0")) {
                mHandler.sendEmptyMessage(5);/*成功*/
            } else {
                mHandler.sendEmptyMessage(3);/*error*/
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);/*error*/
            e.printStackTrace();
        }
    }

    /** 单个车辆明细出库，出库成功 */
    private void OutCarMessage () {
        String operatorNo,guid,operatorName,result;
        String phone = aClass.getUserAccount();
        guid = aClass.getGuid();
        operatorNo = aClass.getDriverId();
        operatorName =aClass.getUserName();
        // vin is null before the first scan or manual entry, and again after closeView.
        if(vin!= null) {
            String json = "{\"guid\":\"" + guid + "\",\"mobile\":\"" + phone + "\",\"vin\":\"" + vin + "\"," +
                    "\"empNo\":\"" + operatorNo + "\",\"userName\":\"" + operatorName + "\",\"dispatchNos\":\"\"}";

            result = OkhttpUtils.okHttp_postFromParameters("zzStorage/outStorage",json);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String flag = jsonObject.optString("flag");
                // Same success rule as sendMsgSear6. Code 1 then clears the input, and closeView
                // also sets vin back to null.
                if (!flag.equals("0")) {
                    mHandler.sendEmptyMessage(1);/*成功*/
                } else {
                    mHandler.sendEmptyMessage(3);/*error*/
                }
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(3);/*error*/
                e.printStackTrace();
            }
        }else{
            mHandler.sendEmptyMessage(2);/*扫描信息不全*/
        }
    }

    private void ListIteamClickLinsenter() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 列表项被单击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the row and then calls notifyDataSetChanged so the rows redraw with the
                // new selection. VIN6 comes from listData at the same index because the adapter
                // was built from that list.
                selectPosition = position;
                listItemAdapter.notifyDataSetChanged();
                VIN6 = listData.get(position).toString();
            }
        });
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // The up arrow enabled in init closes the screen, the same as btn_back.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 左边模糊查询车辆显示 */
    private void ObscureFind () {
        // Builds a new list on each call so that no candidates from an earlier search remain. If
        // parsing fails, the layout still switches and shows an empty list.
        listData= new ArrayList();
        Scroll.setVisibility(View.GONE);
        ScrollRao.setVisibility(View.VISIBLE);
        btn_entry2.setVisibility(View.VISIBLE);
        btn_entry.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(msgFind);
            JSONObject entityObject = jsonObject.getJSONObject("entity");
            JSONArray vinArray = entityObject.getJSONArray("vins");
            for (int i = 0; i < vinArray.length(); i++) {
                listData.add(vinArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listItemAdapter = new List3_RaoList(this, listData);
        list.setAdapter(listItemAdapter);
    }

    /** 多扫车辆 */
    /** 接口：根据vin号查找所有的单号 */
    public void reMessageMoreScen (String updateDate_Scane) {
        // Stored in a field because MessageMore reads it later on the worker thread started by
        // code 6.
        this.updateDate_Scane = updateDate_Scane;
        mHandler.sendEmptyMessage(6);
    }

    private void MessageMore () {
        String vindate,operatorNo,guid,operatorName,result;
        vindate = updateDate_Scane;
        operatorNo = aClass.getDriverId();
        String phone = aClass.getUserAccount();
        guid = aClass.getGuid();
        operatorName =aClass.getUserName();
        // Differs from the single requests only in carrying disNos, the dispatch numbers gathered
        // so far.
        String json = "{\"guid\":\"" + guid + "\",\"mobile\":\"" + phone + "\",\"vin\":\"" + vindate + "\"," +
                "\"empNo\":\"" + operatorNo + "\",\"userName\":\"" + operatorName + "\",\"dispatchNos\":\"" + disNos +"\"}";

        result = OkhttpUtils.okHttp_postFromParameters("zzStorage/outStorage",json);
        // Saved so that reViewMoreScen can parse it on the main thread after code 7.
        SrcMoreScene = result;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String flag = jsonObject.optString("flag");
            if (!flag.equals("0")) {
                mHandler.sendEmptyMessage(7);/*成功*/
            } else {
                mHandler.sendEmptyMessage(3);/*error*/
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);/*error*/
            e.printStackTrace();
        }
    }

    /** 显示多扫车辆出库的界面数据 */
    public void reViewMoreScen () {
        Scroll.setVisibility(View.GONE);
        ScrollRao.setVisibility(View.GONE);
        ScrollMoreScan.setVisibility(View.VISIBLE);
        HashMap<String,Object> map;
        // The table rows and listData_dis are rebuilt per response. disNos keeps accumulating.
        MorelistData = new ArrayList<> ();
        listData_dis = new ArrayList();
        try {
            // Each disList entry becomes one row map holding dispatchNo, scanNum and noScanNum as
            // strings. optString gives "" for a missing key.
            JSONObject jsonObject = new JSONObject(SrcMoreScene);
            JSONObject entityObject = jsonObject.getJSONObject("entity");
            JSONArray disList = entityObject.getJSONArray("disList");
            for (int i = 0;i<disList.length();i++) {
                JSONObject dataObject = disList.getJSONObject(i);
                String dispatchNo = dataObject.optString("dispatchNo");
                String scanNum = dataObject.optString("scanNum");
                String noScanNum = dataObject.optString("noScanNum");
                map = new HashMap<>();
                map.put("dispatchNo",dispatchNo);
                map.put("scanNum",scanNum);
                map.put("noScanNum",noScanNum);
                // reDisShow looks up entries in it by the row's index.
                listData_dis.add(dispatchNo);
                MorelistData.add(map);
                // Example: when disNos is "" and the entry is A, disNos becomes "A". A later entry
                // B then gives "A,B".
                if(disNos.equals("")){
                    disNos = dispatchNo;
                }else{
                    disNos =disNos+","+dispatchNo;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is built on each response instead of the old one being refreshed.
        scanMorelistItemAdapter = new ScanMoreItem_CarOut(this, MorelistData);
        list2.setAdapter(scanMorelistItemAdapter);
    }

    /** 跳转到任务单号界面 */
    public void reDisShow (int i,String isScan) {
        // Selects the entry at index i. If i is outside listData_dis, dis stays "". Both values go
        // into fields because the worker thread reads them.
        dis = "";
        type = isScan;
        for (int p= 0;p<listData_dis.size();p++){
           if(p==i) {
               dis = listData_dis.get(p).toString();
           }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                DisDetailMsg(dis,type);
            }
        }).start();
    }

    private void DisDetailMsg (String disNo,String type) {
        String mobile = aClass.getUserAccount();
        String guid = aClass.getGuid();
        // inOrOut is fixed at "1" on this screen. isScan passes the caller's value through
        // unchanged.
        String json = "{\"guid\":\"" + guid + "\",\"mobile\":\"" + mobile + "\",\"inOrOut\":\"1\"," +
                "\"isScan\":\"" + type + "\",\"dispatchNo\":\"" + disNo + "\"}";
        String result = OkhttpUtils.okHttp_postFromParameters("zzStorage/checkDisDetail",json);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String flag = jsonObject.optString("flag");
            // On success the raw response and the dispatch number go to ShowDisView under the
            // extras DisDetail and DisNumber. If the response cannot be parsed, nothing is shown.
            if (!flag.equals("0")) {
                Intent intent = new Intent(this,ShowDisView.class);
                intent.putExtra("DisDetail",result);
                intent.putExtra("DisNumber",disNo);
                startActivity(intent);
            } else {
                mHandler.sendEmptyMessage(3);/*error*/
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Resetting vin to null makes a confirm with no new scan report code 2 instead of re-sending
     * the last VIN.
     */
    private void closeView () {
        resultTextView1.setText("");
        resultTextView2.setText("");
        vin = null;
    }

    public void showPopupWindow(final List<String> sameVin) {
        // Inflated with no parent. The popup wraps its content, closes on an outside touch and is
        // anchored below the input field.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popunwindow_same_vin, null);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        ListView lv = (ListView) contentView.findViewById(R.id.lv_vin_choice);
        // Each duplicate VIN string becomes one plain dropdown-style row.
        lv.setAdapter(new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, sameVin));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a row fills the input field and vin, which the confirm button sends.
                resultTextView1.setText(sameVin.get(position));
                vin = sameVin.get(position);
                popupWindow.dismiss();
            }
        });
        // The popup opens directly under the input field that it fills in.
        popupWindow.showAsDropDown(resultTextView1);
    }
}
