/*
 * Books vehicles into storage. Staff type or scan a VIN and a driver code, and each booking or
 * lookup is sent as a hand-built JSON body to zzStorage/inStorage on a new worker thread. Workers
 * report back only through numbered mHandler messages, which run on the main thread and switch
 * between three panels: the normal entry panel (Scroll), a candidate-VIN list (ScrollRao) and a
 * continuous-scan dispatch table (ScrollMoreScan). Several raw responses are kept in fields
 * (msgFind, SrcMoreScene) so that a worker writes them before sending its message and the handler
 * parses them afterwards. The activity also exposes itself through the static instance field and
 * the public reMessageMoreScen and reDisShow methods.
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

import com.example.user.tms2.ItemAdapter.List2_RaoList;
import com.example.user.tms2.ItemAdapter.ScanMoreItem;
import com.example.user.tms2.R;
import com.example.user.tms2.bean.CarEntryOrOutBean;
import com.example.user.tms2.bean.ListBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarEntryActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Supplies the session values (guid, account, driver id, user name) that go into every
     * request. It also stores the continuous-scan flag just before each scanner launch.
     */
    public AccessClass aClass = new AccessClass(this);
    /**
     * Assigned in onCreate and never cleared here, so it holds the latest created
     * CarEntryActivity.
     */
    public static CarEntryActivity instance = null;
    /**
     * Row chosen in the candidate list, or -1 for none. init resets it because a static field
     * outlives any single activity.
     */
    public static int selectPosition = -1;
    private EditText resultTextView1,resultTextView3;
    private TextView resultTextView2,resultTextView4;
    private Button btn_entry,btn_entry2;
    private ScrollView Scroll,ScrollRao, ScrollMoreScan;
    private ListView list,list2;
    /**
     * Records which button opened the scanner, so onActivityResult knows which field the result
     * belongs to.
     */
    private String btn_name = "0";
    private String driverCode = "";
    /**
     * msgFind holds the raw Message2 response, which ObscureFind parses a second time. VIN6 is the
     * candidate tapped in the list and sent by sendMsgSear6. SrcMoreScene is the latest
     * continuous-scan response, read by reViewMoreScen.
     */
    private String msgFind,VIN6,SrcMoreScene;
    /**
     * Candidate VINs in list order, so a row position indexes straight into it. ObscureFind
     * replaces it on each lookup.
     */
    private ArrayList listData = new ArrayList();
    /**
     * One map per dispatch row (dispatchNo, scanNum, noScanNum), handed to the ScanMoreItem
     * adapter.
     */
    private ArrayList<HashMap<String, Object>> MorelistData = new ArrayList<HashMap<String, Object>>();
    private List2_RaoList listItemAdapter;
    private ScanMoreItem scanMorelistItemAdapter;
    private List<ListBean> listBeans = new ArrayList<>();
    /**
     * vin is the VIN used by EnterCarEntry and Message2. updateDate_Scane is the VIN about to be
     * sent by MessageMore. disNos is a comma-joined list of dispatch numbers that grows across
     * responses and is sent with every continuous scan. dis and type pass reDisShow's arguments to
     * its worker thread.
     */
    private String scanMORE = "CarEntry",vin,updateDate_Scane,disNos = "",dis,type;
    /**
     * VINs already sent in continuous mode during this activity's life.
     */
    private Set<String> dataSet = new HashSet<>();
    private String role;
    /**
     * Dispatch numbers in the same order as MorelistData rows.
     */
    private List<String> listData_dis ;

    /**
     * Created on the main thread, so every case below runs there and may touch views. Codes: 1
     * booked with no visible change, 2 no VIN, 3 request failed, 4 show candidates, 5 booked from
     * a lookup or candidate, 6 start a continuous request, 7 continuous booking done, 8 choose
     * between duplicate VINs.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // Read when the message is handled, so the toast shows whatever OkhttpUtils.StrERROR
            // holds at that moment, even when the failure was a JSON parse error.
            String ErrorResult = OkhttpUtils.StrERROR;
			switch (msg.what) 
			{
				case 1:
                    break;
				case 2:
					Toast.makeText(CarEntryActivity.this,"扫描信息不全",
							Toast.LENGTH_LONG).show();
					break;
				case 3:
                    // A failed continuous scan names its VIN here, so scanning it again retries.
                    dataSet.remove(msg.obj);
					Toast.makeText(CarEntryActivity.this,ErrorResult,
							Toast.LENGTH_LONG).show();
					break;
				case 4:
                    // Runs after Message2 got flag 2 (candidates). ObscureFind parses
                    // msgFind again, so msgFind must still hold that response.
                    ObscureFind();
					break;
                case 5:
                    // Leaves the candidate view: the normal panel and btn_entry come back, and
                    // btn_entry2 is hidden until the next fuzzy result.
                    Scroll.setVisibility(View.VISIBLE);
                    ScrollRao.setVisibility(View.GONE);
                    btn_entry2.setVisibility(View.GONE);
                    btn_entry.setVisibility(View.VISIBLE);
                    Toast.makeText(CarEntryActivity.this,"车辆入库成功",
                            Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    // The request must leave the main thread, because Android throws
                    // NetworkOnMainThreadException for network calls made there.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MessageMore();
                        }
                    }).start();

                    break;
                case 7:
                    Toast.makeText(CarEntryActivity.this,"车辆入库成功",
                            Toast.LENGTH_LONG).show();
                    // Parses SrcMoreScene as it stands when this message is handled and redraws
                    // the dispatch table from it.
                    reViewMoreScen();
                    break;
                case 8:
                    // obj is the vins list that Message2 put into message 8.
                    showPopupWindow((List<String>) msg.obj);
                    Toast.makeText(CarEntryActivity.this,"Vin存在重复，请选择", Toast.LENGTH_SHORT).show();
                    break;

			}
		}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_entry_view);
        instance=this;
        init();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is handled, and its text is read from the "result" extra. In
        // continuous mode btn_name is "连续扫描vin", which neither branch matches, so that result
        // changes no field here.
        if (resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            if(btn_name.equals("扫描vin"))
            {
                // Both the editable field and the display label take the scanned VIN, and vin is
                // updated so btn_entry sends it.
                resultTextView1.setText(scanResult);
                resultTextView2.setText(scanResult);
                vin = scanResult;
            }
            if (btn_name.equals("扫描司机"))
            {
                // 显示扫描到的内容
                resultTextView3.setText(scanResult);
                resultTextView4.setText(scanResult);
                driverCode = scanResult;
            }
        }
    }
    @Override
    public void onClick(View view)
    {
        // Each view id is tested by its own if. btn_cancel, imgButton and the action-bar home item
        // all finish the activity.
        if(view.getId() == R.id.btn_entry)
        {
            // The booking request runs off the main thread, and its outcome comes back as handler
            // message 1, 2 or 3.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EnterCarEntry();
                }
            }).start();

        }

        if(view.getId() == R.id.btn_cancel)
        {
            finish();
        }

        if(view.getId() == R.id.scan_btn2)
        {

            MorelistData = new ArrayList<HashMap<String, Object>>();
            // Input of exactly 6 characters is treated as a short code and looked up on the
            // server; for example, "123456" goes to LoadFindData. Any other length, such as a full
            // 17-character VIN, is only shown and stored in vin until btn_entry sends it.
            String vinCode = resultTextView1.getText().toString();
            if(vinCode.length() == 6)
            {
                vin = vinCode;
                LoadFindData();
            }else
            {
                resultTextView2.setText(vinCode);
                vin = vinCode;
            }
        }
        if(view.getId() == R.id.scan_btn2_2)
        {
            // Copies the typed driver code to the label and to driverCode, just as a driver scan
            // does.
            String driverInput = resultTextView3.getText().toString();
            resultTextView4.setText(driverInput);
            driverCode = driverInput;

        }
        // btn_entry2 is visible only in the candidate view, and it books the candidate stored in
        // VIN6.
        if(view.getId() == R.id.btn_entry2)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMsgSear6();
                }
            }).start();
        }
        if(view.getId() == R.id.imgButton)
        {
            finish();
        }


    }
    private void init()
    {
        // Fresh lists, so the dispatch table and its position lookup start empty.
        listData_dis = new ArrayList<>();
        MorelistData = new ArrayList<HashMap<String, Object>>();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            role = extras.getString("role");
        }
        scanMORE = "CarEntry";
        // Clears any candidate selection left in the static by an earlier instance.
        CarEntryActivity.selectPosition = -1;
        resultTextView1 = (EditText) findViewById(R.id.carEntry_scan_Vintext1);
        resultTextView2 = (TextView) findViewById(R.id.carEntry_show_scanvin);
        resultTextView3 = (EditText) findViewById(R.id.carEntry_scan_Driver1);
        resultTextView4 = (TextView) findViewById(R.id.carEntry_driverID);
        Button scanButton1 = (Button) findViewById(R.id.scan_btn1);
        Button scanButton2 = (Button) findViewById(R.id.scan_btn1_1);
        Button scan_more = (Button) findViewById(R.id.scan_more);
        Scroll = (ScrollView) findViewById(R.id.Scroll);
        ScrollRao = (ScrollView) findViewById(R.id.Scroll_Rao);
        list = (ListView) findViewById(R.id.RaoList);
        ScrollMoreScan = (ScrollView) findViewById(R.id.Scroll_moreList);
        list2 = (ListView) findViewById(R.id.scanMoreList);

        btn_entry2 = (Button) findViewById(R.id.btn_entry2);
        // Kept hidden until ObscureFind shows the candidate view.
        btn_entry2.setVisibility(View.GONE);
        btn_entry2.setOnClickListener(this);
        btn_entry = (Button) findViewById(R.id.btn_entry);
        btn_entry.setOnClickListener(this);
        findViewById(R.id.btn_entry).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.scan_btn2).setOnClickListener(this);
        findViewById(R.id.scan_btn2_2).setOnClickListener(this);
        findViewById(R.id.imgButton).setOnClickListener(this);
        scanButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single-scan mode is stored before the scanner opens, and the "CarEntry" extra
                // goes with the intent.
                aClass.saveScanMore("false");
				btn_name = "扫描vin";
                Intent intent = new Intent(CarEntryActivity.this, CaptureActivity.class);
                intent.putExtra("ActivityName", "CarEntry");
                startActivityForResult(intent, 0);
            }
        });
        scanButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
			{
				// The driver scan sends no ActivityName extra and does not change the stored scan
				// mode.
				btn_name = "扫描司机";
                Intent intent = new Intent(CarEntryActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);
            }

        });

        scan_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuous mode is stored as "true" before the same scanner opens.
                aClass.saveScanMore("true");
                btn_name = "连续扫描vin";
                Intent intent = new Intent(CarEntryActivity.this, CaptureActivity.class);
                intent.putExtra("ActivityName", "CarEntry");
                startActivityForResult(intent, 0);
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ListIteamClickLinsenter();

    }

    /**
     * Tapping a candidate stores its position in the static selectPosition and refreshes the
     * adapter. It also copies the VIN at that position into VIN6. Until a row is tapped VIN6 is
     * null, and string concatenation in sendMsgSear6 would then write the text null.
     */
    private void ListIteamClickLinsenter()
	{
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CarEntryActivity.selectPosition = position;
                listItemAdapter.notifyDataSetChanged();

                VIN6 = listData.get(position).toString();
			}
		});
    }

    /**
     * 车辆入库
     */
    private void sendMsgSear6()
   {
       // Books the tapped candidate VIN6. A flag of "0" or a non-JSON reply sends message 3. Any
       // other flag, including a missing one, which optString returns as "", counts as success
       // (message 5).
       String mDriverId = aClass.getDriverId();
       String mUserAccount = aClass.getUserAccount();
       String mGuid =  aClass.getGuid();
       String mUserName = aClass.getUserName();
       String json3 = "{" +
               "\"guid\":" + "\"" + mGuid + "\"" + "," +
               "\"mobile\":" + "\"" + mUserAccount + "\"" + "," +
               "\"vin\":" + "\"" + VIN6 + "\"" + "," +
               "\"empNo\":" + "\"" + mDriverId + "\"" + "," +
               "\"userName\":" + "\"" + mUserName + "\"" + "," +
               "\"dispatchNos\":" + "\"" + "" + "\"" +
               "}";
       String result = OkhttpUtils.okHttp_postFromParameters("zzStorage/inStorage",json3);
       try
       {
           JSONObject jsonObject = new JSONObject(result);
           String flag = jsonObject.optString("flag");
           if(flag.equals("0"))
           {
               mHandler.sendEmptyMessage(3);
           }
           else
           {
                   mHandler.sendEmptyMessage(5);
           }
       }catch(JSONException e)
       {
           mHandler.sendEmptyMessage(3);
           e.printStackTrace();
       }

    }

    /**
     * 车辆入库（当前vin）
     */
    private void EnterCarEntry()
    {
        // Books the current vin with empty dispatchNos. Only a null vin, meaning none was scanned
        // or confirmed yet, gives message 2, so an empty string is still sent. Success sends
        // message 1, which changes nothing on screen.
        String mDriverId = aClass.getDriverId();
        String mUserAccount = aClass.getUserAccount();
        String mGuid =  aClass.getGuid();
        String mUserName = aClass.getUserName();
        if (vin != null)
        {
            String json3 = "{" +
                    "\"guid\":" + "\"" + mGuid + "\"" + "," +
                    "\"mobile\":" + "\"" + mUserAccount + "\"" + "," +
                    "\"vin\":" + "\"" + vin + "\"" + "," +
                    "\"empNo\":" + "\"" + mDriverId + "\"" + "," +
                    "\"userName\":" + "\"" + mUserName + "\"" + "," +
                    "\"dispatchNos\":" + "\"" + "" + "\"" +
                    "}";
            String result = OkhttpUtils.okHttp_postFromParameters("zzStorage/inStorage",json3);
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                String flag = jsonObject.optString("flag");
                if (flag.equals("0"))
                {
                    mHandler.sendEmptyMessage(3);
                }
                else
                {
                    mHandler.sendEmptyMessage(1);
                }
            } catch (JSONException e)
            {
                mHandler.sendEmptyMessage(3);
                e.printStackTrace();
            }
        }
        else
        {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 入库查询
     */
    private void LoadFindData()
    {
        // Runs the short-code lookup on a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message2();
            }
        }).start();
    }
    private void Message2()
    {
       String mDriverId = aClass.getDriverId();
       String mUserAccount = aClass.getUserAccount();
       String mGuid =  aClass.getGuid();
       String mUserName = aClass.getUserName();
       String json3 = "{" +
               "\"guid\":" + "\"" + mGuid + "\"" + "," +
               "\"mobile\":" + "\"" + mUserAccount + "\"" + "," +
               "\"vin\":" + "\"" + vin + "\"" + "," +
               "\"empNo\":" + "\"" + mDriverId + "\"" + "," +
               "\"userName\":" + "\"" + mUserName + "\"" + "," +
               "\"dispatchNos\":" + "\"" + "" + "\"" +
               "}";
       // Kept in the msgFind field rather than a local, because message 4 makes ObscureFind parse
       // this same response on the main thread.
       msgFind = OkhttpUtils.okHttp_postFromParameters("zzStorage/inStorage", json3);
        try
        {
            JSONObject jsonObjectVIN = new JSONObject(msgFind);
            String flag = jsonObjectVIN.optString("flag");
            // Flag "0" reports an error, "1" either books the car or offers duplicates, and "2"
            // opens the candidate list. Any other flag sends no message, so nothing visible
            // happens.
            switch (flag)
            {
                case "0":
                    mHandler.sendEmptyMessage(3);
                    break;
                case "1":
                    Gson gson = new Gson();
                    CarEntryOrOutBean carEntryOrOutBean = gson.fromJson(msgFind,CarEntryOrOutBean.class);
                        // A non-empty vins list means the short code matched several vehicles, and
                        // the user picks one in the popup. An empty list means the car was booked in
                        // (message 5); flag 2 leads to the fuzzy-result view through message 4.
                        if (carEntryOrOutBean.getEntity().getVins().size() > 0)
                        {
                            // For example, a flag of "1" with vins ["A","B"] sends message 8
                            // carrying that list, and showPopupWindow offers A and B.
                            Message message = mHandler.obtainMessage();
                            message.what=8;
                            message.obj = carEntryOrOutBean.getEntity().getVins();
                            mHandler.sendMessage(message);
                        }else
                        {
                            mHandler.sendEmptyMessage(5);
                        }
                    break;
                case "2":
                    mHandler.sendEmptyMessage(4);
                    break;
            }

        }  catch (JSONException e)
        {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }




    }
    private void ObscureFind()
    {


        // The panels are swapped before parsing, so the candidate view still appears with an empty
        // list if msgFind does not parse.
        listData = new ArrayList();
        Scroll.setVisibility(View.GONE);
        ScrollRao.setVisibility(View.VISIBLE);
        btn_entry2.setVisibility(View.VISIBLE);
        btn_entry.setVisibility(View.GONE);
        try
        {
            JSONObject jsonObjectVIN = new JSONObject(msgFind);
            JSONArray jsonArray = jsonObjectVIN.getJSONObject("entity").getJSONArray("vins");
            JSONArray jsonArray2 = jsonObjectVIN.getJSONObject("entity").getJSONArray("disList");
            for (int i = 0;i < jsonArray.length();i++)
            {
                // Each VIN string from entity.vins becomes one list row. listData keeps the same
                // order, so ListIteamClickLinsenter can use the row position as an index.
                listData.add(jsonArray.getString(i));
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A new adapter is built on every lookup rather than updating the old one.
        listItemAdapter = new List2_RaoList(CarEntryActivity.this, listData);

        list.setAdapter(listItemAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow closes the activity, like the cancel buttons.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 疑是连续扫描
     */
    //获取散单
    private void MessageMore()
    {
        // The VIN is copied to a local at the start, so the failure message names the VIN this
        // request sent even if a later scan overwrites updateDate_Scane.
        String scanned = updateDate_Scane;
        String mDriverId = aClass.getDriverId();
        String mUserAccount = aClass.getUserAccount();
        String mGuid =  aClass.getGuid();
        String mUserName = aClass.getUserName();
        String json3 = "{" +
                "\"guid\":" + "\"" + mGuid + "\"" + "," +
                "\"mobile\":" + "\"" + mUserAccount + "\"" + "," +
                "\"vin\":" + "\"" + scanned + "\"" + "," +
                "\"empNo\":" + "\"" + mDriverId + "\"" + "," +
                "\"userName\":" + "\"" + mUserName + "\"" + "," +
                "\"dispatchNos\":" + "\"" + disNos + "\"" +
                "}";
        SrcMoreScene = OkhttpUtils.okHttp_postFromParameters("zzStorage/inStorage",json3);
        try {
            JSONObject jsonObject = new JSONObject(SrcMoreScene);
            //返回信息
            String flag = jsonObject.optString("flag");
            if (flag.equals("0"))
            {
                // Message 3 carries the VIN so the handler can take it out of dataSet, letting the
                // same VIN be scanned again.
                mHandler.obtainMessage(3, scanned).sendToTarget();
            }else
            {
                // On success the response is already stored in SrcMoreScene, and message 7 redraws
                // the table from it.
                mHandler.sendEmptyMessage(7);
            }
        } catch (JSONException e)
        {
            mHandler.obtainMessage(3, scanned).sendToTarget();
            e.printStackTrace();
        }
    }

    /**
     * 连续扫描模板接口
     */
    //重新获取散单
    public void reMessageMoreScen(String vinResult) {

        // Each VIN is sent once while this activity lives, unless its request failed (message 3
        // takes it out of dataSet). Scanning a VIN already sent again is ignored silently.
        if(dataSet.size() > 0)
        {
            // Scanning a VIN already in dataSet does nothing, with no toast. A VIN leaves the set
            // only through message 3.
            for (String element : dataSet)
            {
                if (element.equals(vinResult))
                {
                    return;
                }
            }
        }
        dataSet.add(vinResult);
        // Kept in a field because message 6 starts MessageMore on a new thread, which reads it
        // there.
        updateDate_Scane = vinResult;
        mHandler.sendEmptyMessage(6);
    }


    //页面显示或者数据刷新
    public void reViewMoreScen() {
        // Switches to the dispatch table and hides both other panels.
        Scroll.setVisibility(View.GONE);
        ScrollRao.setVisibility(View.GONE);
        ScrollMoreScan.setVisibility(View.VISIBLE);
        // Both lists are rebuilt together, so row i of the table and entry i of listData_dis
        // always name the same dispatch.
        MorelistData = new ArrayList<HashMap<String, Object>>();
        listData_dis = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(SrcMoreScene);
            JSONArray disList = jsonObject.getJSONObject("entity").getJSONArray("disList");
            for (int i = 0; i < disList.length(); i++) {
                JSONObject disO = disList.getJSONObject(i);
                String dispatchNo = disO.optString("dispatchNo");
                String scanNum = disO.optString("scanNum");
                String noScanNum = disO.optString("noScanNum");
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("dispatchNo", dispatchNo);
                map.put("scanNum", scanNum);
                map.put("noScanNum", noScanNum);
                // Rebuilt with the table rows, so reDisShow finds the row's dispatch by position.
                listData_dis.add(dispatchNo);
                MorelistData.add(map);
                // disNos is never reset in this activity, so numbers build up across responses.
                // For example, "" becomes "D1", and then "D2" makes it "D1,D2". A number is
                // skipped only when it equals the whole current string, such as D1 while disNos is
                // exactly "D1".
                if (disNos.equals("")) {
                    disNos = dispatchNo;
                } else {
                    if (!disNos.equals(dispatchNo)) {
                        disNos = disNos + "," + dispatchNo;
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure leaves the table empty and disNos unchanged.
            e.printStackTrace();
        }
        // A new adapter is bound on each redraw.
        scanMorelistItemAdapter = new ScanMoreItem(CarEntryActivity.this, MorelistData);
        list2.setAdapter(scanMorelistItemAdapter);

    }


    //散单详情
    public void reDisShow(int p,String isScan){
        // Selects the dispatch number of row p. If p is outside listData_dis, dis stays "" and an
        // empty dispatchNo is sent. Copying the arguments into fields is what lets the worker
        // thread read them.
        dis = "";
        type = isScan;
        for (int i=0;i<listData_dis.size();i++){
            if(i == p){
                dis = listData_dis.get(i).toString();
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                DisDetailMsg(dis,type);
            }
        }).start();
    }
    /**
     * Asks checkDisDetail for one dispatch with inOrOut fixed to "0" and isScan taken from the
     * caller. On success it opens ShowDisView with the raw response and the dispatch number. A
     * parse failure is only logged, with no handler message.
     */
    private void DisDetailMsg(String dis,String type) {
        String mUserAccount = aClass.getUserAccount();
        String mGuid =  aClass.getGuid();
        String json13 = "{" +
                "\"guid\":" + "\"" + mGuid + "\"" + "," +
                "\"mobile\":" + "\"" + mUserAccount + "\"" + "," +
                "\"inOrOut\":" + "\"" + 0 + "\"" + "," +
                "\"isScan\":" + "\"" + type + "\"" + "," +
                "\"dispatchNo\":" + "\"" + dis + "\"" +
                "}";
        String result = OkhttpUtils.okHttp_postFromParameters("zzStorage/checkDisDetail",json13);
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            //返回信息
            String flag = jsonObject.optString("flag");
            if (flag.equals("0"))
            {
                mHandler.sendEmptyMessage(3);
            }else
            {
                Intent intent=new Intent(this,ShowDisView.class);
                intent.putExtra("DisDetail", result);
                intent.putExtra("DisNumber", dis);
                startActivity(intent);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lists the VINs that matched one short code in a dropdown under the input field. Touches
     * outside the popup are allowed through setOutsideTouchable.
     */
    public void showPopupWindow(final List<String> sameVin){
        //一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popunwindow_same_vin, null);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(contentView);

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        ListView lv_vin_choice = (ListView) contentView.findViewById(R.id.lv_vin_choice);

        // Each VIN string is shown with the support library's spinner dropdown item layout.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,R.layout.support_simple_spinner_dropdown_item, sameVin);
        lv_vin_choice.setAdapter(arrayAdapter);
        lv_vin_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This fills the input field and vin. The chosen VIN is not submitted until
                // btn_entry is pressed.
                resultTextView1.setText(sameVin.get(position));
                vin = sameVin.get(position);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(resultTextView1);
    }
}
