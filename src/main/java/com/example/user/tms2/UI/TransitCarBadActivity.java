/*
 * Lets a short-haul driver look up a vehicle by VIN, pick the damage classification, types and
 * positions from lists the server supplies, and upload the damage record with a description, a
 * remark and a photo name. Every server call runs on a new worker thread through
 * OkhttpUtils.okHttp_postFromParameters and reports back with a code to mHandler, which updates
 * the views on the main thread. A VIN that is not six characters long, or a scanned one, goes
 * straight to the full lookup, and RefreshView fills the form from its reply. A six-character
 * entry first fetches candidate VINs into a list, and the chosen one is looked up again before the
 * form shows. The shared fields msg and msgFind carry raw replies from the worker calls to the
 * handler, and the Str_ fields hold the current spinner choices that sendMsg joins into the
 * upload.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.CameraMoreImage.MoreImageViewActivity;
import com.example.user.tms2.ItemAdapter.List4_RaoList;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.example.user.tms2.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
短驳司机-车辆质损信息上传
 */
public class TransitCarBadActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Adapter for the candidate VIN list; it is created in ObscureFind, so it stays null until a
     * six-character search has returned candidates.
     */
    private List4_RaoList listItemAdapter;
    /**
     * Account helper that supplies the guid, driver id, user account, user name and stored photo
     * name used in the request bodies.
     */
    public AccessClass aClass = new AccessClass(this);
    /**
     * Static handle on the most recently created instance, assigned in onCreate.
     */
    public static TransitCarBadActivity instance = null;
    /**
     * Request code for CaptureActivity; onActivityResult matches on it, so it must differ from
     * UPLOAD_PHOTOS_REQUEST.
     */
    private static final int SCAN_VIN_REQUEST = 111;
    /**
     * VIN input box; a scan result is also written here, and in onClick its length picks the
     * lookup path.
     */
    private EditText resultTextView;
    /**
     * Current spinner choices, each written by its spinner's selection listener; each stays null
     * until the matching listener first fires, and sendMsg reads them on a worker thread.
     */
    private String Str_classification;
    /**
     * Position choices for rows 1 to 6; sendMsg joins only the first addNum of them.
     */
    private String Str_destroyPositions;
    private String Str_destroyPositions_2;
    private String Str_destroyPositions_3;
    private String Str_destroyPositions_4;
    private String Str_destroyPositions_5;
    private String Str_destroyPositions_6;
    /**
     * Type choices for rows 1 to 6, joined by the same rule as the positions.
     */
    private String Str_destroyTypes;
    private String Str_destroyTypes_2;
    private String Str_destroyTypes_3;
    private String Str_destroyTypes_4;
    private String Str_destroyTypes_5;
    private String Str_destroyTypes_6;
    /**
     * Read-only display fields that RefreshView fills from the lookup reply and ClearView blanks.
     */
    private TextView carBad_carColor;
    private TextView carBad_carType;
    private TextView carBad_carUnderpanNumber;
    private TextView carBad_CarNumber;
    private TextView carBad_customerUser;
    private TextView carBad_Carriers;
    private TextView carBad_reservoir;
    private TextView carBad_schedulingNumber;
    /**
     * Containers for the extra damage rows 2 to 6; ShowAddSpinner reveals one per press.
     */
    private LinearLayout Lin2, Lin3, Lin4, Lin5, Lin6;
    /**
     * VIN sent by the full lookup and by the upload; it is set from the input box, from a scan,
     * from a list tap, or from the vin field of a search reply.
     */
    private String VIN;
    /**
     * VIN of the candidate last tapped in the list, which sendMsgSear6 sends.
     */
    private String VIN6;
    /**
     * One classification spinner plus six position and six type spinners, one pair for each damage
     * row; each gets its adapter and listener from the matching SpinnerView_ method.
     */
    private Spinner spinner_classification, spinner_destroyPositions, spinner_destroyTypes,
            Spinner_destroyPositions_2, Spinner_destroyPositions_3, Spinner_destroyPositions_4,
            Spinner_destroyPositions_5, Spinner_destroyPositions_6, spinner_destroyTypes_2,
            spinner_destroyTypes_3, spinner_destroyTypes_4, spinner_destroyTypes_5, spinner_destroyTypes_6;

    private EditText destroyDepict;// 质损说明
    private EditText remark;// 备注
    /**
     * Raw reply that RefreshView parses. Message and sendMsgSear6 write it on worker threads, or
     * ObscureFind copies it from msgFind, before the handler code that reads it is sent.
     */
    private String msg;
    /**
     * Raw reply of the six-character search, parsed by ObscureFind.
     */
    private String msgFind;
    /**
     * Upload button; only one of btn_entry and btn_entry2 is visible at a time, swapped by
     * ObscureFind and by handler code 9.
     */
    private Button btn_entry;
    /**
     * Confirms the candidate chosen in the list.
     */
    private Button btn_entry2;
    /**
     * Scroll holds the damage form and ScrollRao holds the candidate list; the two are shown in
     * turn, never together.
     */
    private ScrollView Scroll, ScrollRao;
    private ListView list;
    private String msg_destroyDepict;
    private String msg_remark;
    /**
     * Taken from the lookup reply and sent with the upload; ClearView does not reset it.
     */
    private String stockOutNo;
    /**
     * Lookup values kept for the upload; RefreshView sets them and ClearView empties them.
     */
    private String msg_reservoir;
    private String msg_carriersName;
    private String msg_carName;
    private String msg_dispatchNo;
    private String msg_consigneeName;
    private String msg_carColor;
    private String msg_carType;
    /**
     * Items of the classification spinner and of the first type and first position spinners.
     * onClick and onActivityResult replace them with empty lists before a lookup, because
     * RefreshView only appends to them.
     */
    private List<String> data_list_classification;
    /**
     * The row 2 to 6 lists are created only inside RefreshView, so they stay null until the first
     * lookup that succeeds.
     */
    private List<String> data_list_destroyTypes, data_list_destroyTypes_2, data_list_destroyTypes_3, data_list_destroyTypes_4, data_list_destroyTypes_5, data_list_destroyTypes_6;
    private List<String> data_list_destroyPositions, data_list_destroyPositions_2, data_list_destroyPositions_3, data_list_destroyPositions_4, data_list_destroyPositions_5, data_list_destroyPositions_6;
    /**
     * Placeholder item added when a dictionary array in the reply is empty, so the spinner still
     * has one entry.
     */
    private static String Default = "数据字典维护";
    private static String Yes = "是";
    private static String No = "否";
    /**
     * Number of visible damage rows, from 1 up to 6; it is also how many positions and types
     * sendMsg joins.
     */
    private int addNum = 1;
    /**
     * Photo list returned by the photo screen; the upload itself sends aClass.getImageName()
     * instead.
     */
    private ArrayList<String> photos;
    private static final int UPLOAD_PHOTOS_REQUEST = 222;  //startactivityfor选择短驳上传照片
    /**
     * Index of the tapped candidate; init resets it to -1, and being static it outlives the
     * instance.
     */
    public static int selectPosition = -1;// 列表中选中项的位置
    /**
     * Candidate VINs shown in the list; ObscureFind replaces it with a new list each time, so
     * earlier results never carry over.
     */
    private ArrayList listData = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_carbad);
        // The three main lists must exist before RefreshView appends to them.
        data_list_classification = new ArrayList<String>();
        data_list_destroyTypes = new ArrayList<String>();
        data_list_destroyPositions = new ArrayList<String>();
        instance = this;
        // Saves an empty photo name at start; sendMsg refuses to upload while getImageName returns
        // an empty name.
        aClass.saveImageName("");
        init();
    }

    /**
     * Handles every button except scan_btn1, which has its own listener in init; the ids differ,
     * so one tap runs only one branch.
     */
    @Override
    public void onClick(View v) {
        // Opens the photo screen; its result comes back to onActivityResult under
        // UPLOAD_PHOTOS_REQUEST.
        if (v.getId() == R.id.Carbad_satrtCarma) {
            Intent intent = new Intent(this, MoreImageViewActivity.class);
            startActivityForResult(intent, UPLOAD_PHOTOS_REQUEST);
        }
        if (v.getId() == R.id.scan_btn2) {
            // Fresh lists are needed because RefreshView appends, and would otherwise add the new
            // items after those of the previous VIN.
            data_list_classification = new ArrayList<String>();
            data_list_destroyTypes = new ArrayList<String>();
            data_list_destroyPositions = new ArrayList<String>();
            String vin = resultTextView.getText().toString();
            // Exactly six characters means a partial VIN to search for; any other length is
            // treated as a full VIN. For example, ABC123 goes to LoadFindData, while a
            // 17-character VIN or an empty box goes to LoadData.
            if (vin.length() != 6) {
                this.VIN = vin;
                LoadData();
            } else {
                this.VIN = vin;
                LoadFindData();
            }
        }
        if (v.getId() == R.id.btn_cancel) finish();
        if (v.getId() == R.id.btn_entry) {
            // The upload does network I/O, so it runs off the main thread and reports only through
            // mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMsg();
                }
            }).start();
        }
        if (v.getId() == R.id.btn_entry2) {
            // Confirms the tapped candidate by looking up VIN6 on a worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMsgSear6();
                }
            }).start();
        }
        if (v.getId() == R.id.btn_add) ShowAddSpinner();
        if (v.getId() == R.id.btn_back) finish();
    }

    private void init() {
        // Clears a selection that an earlier instance left in the static field.
        selectPosition = -1;
        resultTextView = (EditText) findViewById(R.id.scan_Vintext);
        carBad_reservoir = (TextView) findViewById(R.id.carBad_reservoir);
        carBad_Carriers = (TextView) findViewById(R.id.carBad_Carriers);
        carBad_CarNumber = (TextView) findViewById(R.id.carBad_CarNumber);
        carBad_schedulingNumber = (TextView) findViewById(R.id.carBad_schedulingNumber);
        carBad_customerUser = (TextView) findViewById(R.id.carBad_customerUser);
        carBad_carColor = (TextView) findViewById(R.id.carBad_carColor);
        carBad_carType = (TextView) findViewById(R.id.carBad_carType);
        carBad_carUnderpanNumber = (TextView) findViewById(R.id.carBad_carUnderpanNumber);
        spinner_classification = (Spinner) findViewById(R.id.spinner_Carbad_classification);
        spinner_destroyPositions = (Spinner) findViewById(R.id.spinner_Carbad_part);
        Spinner_destroyPositions_2 = (Spinner) findViewById(R.id.spinner_Carbad_2);
        Spinner_destroyPositions_3 = (Spinner) findViewById(R.id.spinner_Carbad_3);
        Spinner_destroyPositions_4 = (Spinner) findViewById(R.id.spinner_Carbad_4);
        Spinner_destroyPositions_5 = (Spinner) findViewById(R.id.spinner_Carbad_5);
        Spinner_destroyPositions_6 = (Spinner) findViewById(R.id.spinner_Carbad_6);
        spinner_destroyTypes = (Spinner) findViewById(R.id.spinner_Carbad_type);
        spinner_destroyTypes_2 = (Spinner) findViewById(R.id.spinner_Carbad_type_2);
        spinner_destroyTypes_3 = (Spinner) findViewById(R.id.spinner_Carbad_type_3);
        spinner_destroyTypes_4 = (Spinner) findViewById(R.id.spinner_Carbad_type_4);
        spinner_destroyTypes_5 = (Spinner) findViewById(R.id.spinner_Carbad_type_5);
        spinner_destroyTypes_6 = (Spinner) findViewById(R.id.spinner_Carbad_type_6);
        Lin2 = (LinearLayout) findViewById(R.id.sp_2);
        Lin3 = (LinearLayout) findViewById(R.id.sp_3);
        Lin4 = (LinearLayout) findViewById(R.id.sp_4);
        Lin5 = (LinearLayout) findViewById(R.id.sp_5);
        Lin6 = (LinearLayout) findViewById(R.id.sp_6);
        destroyDepict = (EditText) findViewById(R.id.Carbad_et_Depict);// 质损说明
        remark = (EditText) findViewById(R.id.Carbad_et_remark);// 备注
        Scroll = (ScrollView) findViewById(R.id.Scroll);
        ScrollRao = (ScrollView) findViewById(R.id.Scroll_Rao);
        list = (ListView) findViewById(R.id.RaoList);
        btn_entry2 = (Button) findViewById(R.id.btn_entry2);
        // The confirm button shows only while the candidate list is on screen.
        btn_entry2.setVisibility(View.GONE);
        btn_entry2.setOnClickListener(this);
        btn_entry = (Button) findViewById(R.id.btn_entry);
        btn_entry.setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.Carbad_satrtCarma).setOnClickListener(this);
        findViewById(R.id.scan_btn2).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        /**
         *  scan_btn点击跳转扫码界面
         */
        Button btn = (Button) findViewById(R.id.scan_btn1);
        // The scanner's text returns to onActivityResult under SCAN_VIN_REQUEST.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransitCarBadActivity.this, CaptureActivity.class);
                startActivityForResult(intent, SCAN_VIN_REQUEST);
            }
        });

        //添加actionbar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);   // 使左上角图标是可点击的
            actionBar.setDisplayHomeAsUpEnabled(true);  // 给左上角图标的左边加上一个返回的图标 。对应ActionBar.DISPLAY_HOME_AS_UP
        }
        // Registers the tap handler on the candidate list once; the list's adapter is only set
        // later, by ObscureFind.
        ListItemClickListener();
    }

    /**
     * LoadData获取数据
     */
    private void LoadData() {
        // Message makes the blocking request, and its result reaches mHandler as code 1 or 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message();
            }
        }).start();
    }

    /**
     * Same pattern as LoadData, but for the six-character search; Message2 reports code 8 or 7.
     */
    private void LoadFindData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message2();
            }
        }).start();
    }

    /**
     * Looks up the candidate chosen in the list and stores the reply in msg, where handler code 9
     * passes it to RefreshView. Any flag other than "0" counts as success; a "0" flag or an
     * unparseable reply brings the error toast.
     */
    private void sendMsgSear6() {
        String mobile = aClass.getUserAccount();
        // Only the VIN goes through JSONObject.quote, which escapes it and supplies its quotes;
        // the other values are placed between literal quotes.
        msg = OkhttpUtils.okHttp_postFromParameters("zzStorage/selectDisByVIN ",
                "{\"guid\":\"" + aClass.getGuid() + "\",\"empNo\":\"" + aClass.getDriverId() + "\"," + "\"mobile\":\"" + mobile + "\"," + "\"vin\":" + JSONObject.quote(VIN6) + "}");
        try {
            // A reply that is not a JSON object throws JSONException here and is handled like a
            // failure.
            JSONObject root = new JSONObject(msg);
            String flag = root.optString("flag");
            if (!flag.equals("0")) {
                mHandler.sendEmptyMessage(9);
            } else mHandler.sendEmptyMessage(7);
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(7);
            e.printStackTrace();
        }
    }

    /**
     * Runs the six-character search on a worker thread. The reply goes to msgFind, kept apart from
     * msg, and a flag other than "0" sends code 8 so that ObscureFind builds the candidate list.
     */
    private void Message2() {
        String mobile = aClass.getUserAccount();
        msgFind = OkhttpUtils.okHttp_postFromParameters("zzStorage/selectDisByVIN",
                "{\"guid\":\"" + aClass.getGuid() + "\",\"empNo\":\"" + aClass.getDriverId() + "\"," + "\"mobile\":\"" + mobile + "\"," + "\"vin\":" + JSONObject.quote(VIN) + "}");
        try {
            JSONObject root = new JSONObject(msgFind);
            String flag = root.optString("flag");
            if (!flag.equals("0")) {
                mHandler.sendEmptyMessage(8);
            } else mHandler.sendEmptyMessage(7);
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(7);
            e.printStackTrace();
        }
    }

    private void ListItemClickListener() {
        // A tap only marks a candidate and copies its VIN; nothing is fetched until the confirm
        // button is pressed.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectPosition = position;
                listItemAdapter.notifyDataSetChanged();// 通知ListView更新
                // listData holds strings, so toString returns the VIN itself.
                String vin = listData.get(position).toString();
                // The chosen candidate is what sendMsgSear6 sends and what the save sends.
                VIN6 = vin;
                VIN = vin;
            }
        });
    }

    private void ShowAddSpinner() {
        // addNum starts at 1, so five presses reveal rows 2 to 6; a sixth press leaves addNum at 6
        // and sends code 6 for the limit toast. Nothing hides a row again, so addNum only grows.
        if (addNum < 6) {
            addNum++;
            if (addNum == 2) {
                Lin2.setVisibility(View.VISIBLE);
            } else if (addNum == 3) Lin3.setVisibility(View.VISIBLE);
            else if (addNum == 4) Lin4.setVisibility(View.VISIBLE);
            else if (addNum == 5) Lin5.setVisibility(View.VISIBLE);
            else if (addNum == 6) Lin6.setVisibility(View.VISIBLE);
        } else {
            mHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Full lookup by VIN on a worker thread, with the reply kept in msg for RefreshView. Any flag
     * other than "0" sends code 1; a "0" flag or a non-JSON reply sends code 3, which blanks the
     * form.
     */
    private void Message() {
        String mobile = aClass.getUserAccount();
        msg = OkhttpUtils.okHttp_postFromParameters("zzStorage/selectDisByVIN",
                "{\"guid\":\"" + aClass.getGuid() + "\",\"empNo\":\"" + aClass.getDriverId() + "\"," + "\"mobile\":\"" + mobile + "\"," + "\"vin\":" + JSONObject.quote(VIN) + "}");
        try {
            JSONObject root = new JSONObject(msg);
            String flag = root.optString("flag");
            if (!flag.equals("0"))
                mHandler.sendEmptyMessage(1);
            else mHandler.sendEmptyMessage(3);
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread: joins the chosen positions and types, checks the two text fields
     * and the photo name, then posts the record and reports through mHandler.
     */
    private void sendMsg() {
        String destroyPosition = "";
        // Only the first addNum choices are joined with commas, so rows never revealed are left
        // out. With addNum 3 and positions A, B and C chosen, destroyPosition becomes A,B,C.
        if (addNum == 1) destroyPosition = Str_destroyPositions;
        else if (addNum == 2) destroyPosition = Str_destroyPositions + "," + Str_destroyPositions_2;
        else if (addNum == 3)
            destroyPosition = Str_destroyPositions + "," + Str_destroyPositions_2 + "," + Str_destroyPositions_3;
        else if (addNum == 4)
            destroyPosition = Str_destroyPositions + "," + Str_destroyPositions_2 + "," + Str_destroyPositions_3 + "," + Str_destroyPositions_4;
        else if (addNum == 5)
            destroyPosition = Str_destroyPositions + "," + Str_destroyPositions_2 + "," + Str_destroyPositions_3 + "," + Str_destroyPositions_4 + "," + Str_destroyPositions_5;
        else if (addNum == 6)
            destroyPosition = Str_destroyPositions + "," + Str_destroyPositions_2 + "," + Str_destroyPositions_3 + "," + Str_destroyPositions_4 + "," + Str_destroyPositions_5 + "," + Str_destroyPositions_6;
        // Types are joined by the same rule, so the nth type lines up with the nth position.
        String destroyType = "";
        if (addNum == 1) destroyType = Str_destroyTypes;
        else if (addNum == 2) destroyType = Str_destroyTypes + "," + Str_destroyTypes_2;
        else if (addNum == 3)
            destroyType = Str_destroyTypes + "," + Str_destroyTypes_2 + "," + Str_destroyTypes_3;
        else if (addNum == 4)
            destroyType = Str_destroyTypes + "," + Str_destroyTypes_2 + "," + Str_destroyTypes_3 + "," + Str_destroyTypes_4;
        else if (addNum == 5)
            destroyType = Str_destroyTypes + "," + Str_destroyTypes_2 + "," + Str_destroyTypes_3 + "," + Str_destroyTypes_4 + "," + Str_destroyTypes_5;
        else if (addNum == 6)
            destroyType = Str_destroyTypes + "," + Str_destroyTypes_2 + "," + Str_destroyTypes_3 + "," + Str_destroyTypes_4 + "," + Str_destroyTypes_5 + "," + Str_destroyTypes_6;
        msg_destroyDepict = destroyDepict.getText().toString();
        msg_remark = remark.getText().toString();
        // The photo check uses the name held by aClass, not the photos list from onActivityResult.
        String photo = aClass.getImageName();
        //判断选项是否填写完整
        if (!msg_destroyDepict.equals("") && !msg_remark.equals("") && !photo.equals("")) {
            String mobile = aClass.getUserAccount();
            String spotCheckUser = aClass.getUserName();
            // Only the VIN, the description and the remark go through JSONObject.quote; every
            // other value is placed between literal quotes as it stands.
            String result = OkhttpUtils.okHttp_postFromParameters("zzStorage/saveZZCarDestroy",
                    "{\"guid\":\"" + aClass.getGuid() + "\",\"mobile\":\"" + mobile + "\"," +
                            "\"vin\":" + JSONObject.quote(VIN) + "," + "\"storageName\":\"" + msg_reservoir + "\"," + "\"destoryKind\":\"" + Str_classification + "\","
                            + "\"destoryType\":\"" + destroyType + "\"," + "\"carriersName\":\"" + msg_carriersName
                            + "\"," + "\"carName\":\"" + msg_carName + "\"," + "\"dispatchNo\":\"" + msg_dispatchNo + "\"," + "\"consigneeName\":\"" + msg_consigneeName
                            + "\"," + "\"carColor\":\"" + msg_carColor + "\"," + "\"carType\":\"" + msg_carType + "\"," + "\"destoryPosition\":\""
                            + destroyPosition + "\"," + "\"destoryDepict\":" + JSONObject.quote(msg_destroyDepict) + "," + "\"remark\":" + JSONObject.quote(msg_remark) + "," +
                            "\"spotCheckUser\":\"" + spotCheckUser + "\"," + "\"stockOutNo\":\"" + stockOutNo + "\"," + "\"photo\":\"" + photo + "\"}");
            try {
                JSONObject root = new JSONObject(result);
                String flag = root.optString("flag");
                // A "0" flag or an unparseable reply shows the error text, as a failed search does.
                if (!flag.equals("0"))
                    mHandler.sendEmptyMessage(2);
                else mHandler.sendEmptyMessage(7);
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(7);
                e.printStackTrace();
            }
        } else {
            // When both texts are filled and only the photo is missing, this branch sends nothing,
            // and the check below reports code 5 instead.
            if (msg_destroyDepict.equals("") || msg_remark.equals(""))
                mHandler.sendEmptyMessage(4);
        }
        // Runs after the if/else and fires only when both texts are present and the photo name is
        // empty, so each failed check sends exactly one code.
        if (!msg_destroyDepict.equals("") && !msg_remark.equals("") && photo.equals(""))
            mHandler.sendEmptyMessage(5);
    }

    /**
     * Parses msg on the main thread: it copies the entity fields into the text views and into the
     * msg_ fields used by the upload, then fills the spinners from the destoryKinds, destoryTypes
     * and destoryPositions arrays. If a text key is missing, nothing changes; if an array key is
     * missing, the text fields are already updated but the spinners are not.
     */
    private void RefreshView() {
        try {
            JSONObject root = new JSONObject(msg);
            String storageName = root.getJSONObject("entity").getString("storageName");
            String carriersName = root.getJSONObject("entity").getString("carriersName");
            String carName = root.getJSONObject("entity").getString("carName");
            String dispatchNo = root.getJSONObject("entity").getString("dispatchNo");
            String consigneeName = root.getJSONObject("entity").getString("consigneeName");
            String carColor = root.getJSONObject("entity").getString("carColor");
            String carType = root.getJSONObject("entity").getString("carType");
            String carUnderpanNumber = root.getJSONObject("entity").getString("vin");
            stockOutNo = root.getJSONObject("entity").getString("stockOutNo");// 出库单号
            msg_reservoir = storageName;// 仓库
            msg_carriersName = carriersName;// 承运商
            msg_carName = carName;// 车牌号
            msg_dispatchNo = dispatchNo;// 调度单号
            msg_consigneeName = consigneeName;// 客户
            msg_carColor = carColor;// 车辆颜色
            msg_carType = carType;// 车辆类型
            carBad_reservoir.setText(storageName);
            carBad_Carriers.setText(carriersName);
            carBad_CarNumber.setText(carName);
            carBad_schedulingNumber.setText(dispatchNo);
            carBad_customerUser.setText(consigneeName);
            carBad_carColor.setText(carColor);
            carBad_carType.setText(carType);
            carBad_carUnderpanNumber.setText(carUnderpanNumber);

            // Rows 2 to 6 get new lists on every refresh, unlike the first-row lists, which
            // callers reset before the lookup.
            data_list_destroyPositions_2 = new ArrayList<String>();
            data_list_destroyPositions_3 = new ArrayList<String>();
            data_list_destroyPositions_4 = new ArrayList<String>();
            data_list_destroyPositions_5 = new ArrayList<String>();
            data_list_destroyPositions_6 = new ArrayList<String>();
            data_list_destroyTypes_2 = new ArrayList<String>();
            data_list_destroyTypes_3 = new ArrayList<String>();
            data_list_destroyTypes_4 = new ArrayList<String>();
            data_list_destroyTypes_5 = new ArrayList<String>();
            data_list_destroyTypes_6 = new ArrayList<String>();
            JSONArray kindAr = root.getJSONObject("entity").getJSONArray("destoryKinds");
            JSONArray typeAr = root.getJSONObject("entity").getJSONArray("destoryTypes");
            JSONArray positionAr = root.getJSONObject("entity").getJSONArray("destoryPositions");
            // An empty array adds one Default item so the spinner is not left empty. Otherwise
            // each name is appended and the adapter is rebuilt after every item, so the last
            // rebuild holds the whole list.
            if (kindAr.length() == 0) {
                data_list_classification.add(Default);
                SpinnerView_classification();
            } else
                for (int i = 0; i < kindAr.length(); i++) {
                    String itemKind = kindAr.getString(i);
                    data_list_classification.add(itemKind);
                    SpinnerView_classification();
                }
            // The five extra type spinners get the same items as the first, but each has its own
            // list and adapter, so a choice in one row does not move another.
            if (typeAr.length() == 0) {
                data_list_destroyTypes.add(Default);
                SpinnerView_destoryTypes();
                data_list_destroyTypes_2.add(Default);
                data_list_destroyTypes_3.add(Default);
                data_list_destroyTypes_4.add(Default);
                data_list_destroyTypes_5.add(Default);
                data_list_destroyTypes_6.add(Default);
                SpinnerView_destoryTypes_2();
                SpinnerView_destoryTypes_3();
                SpinnerView_destoryTypes_4();
                SpinnerView_destoryTypes_5();
                SpinnerView_destoryTypes_6();
            } else
                for (int j = 0; j < typeAr.length(); j++) {
                    String itemType = typeAr.getString(j);
                    data_list_destroyTypes.add(itemType);
                    data_list_destroyTypes_2.add(itemType);
                    data_list_destroyTypes_3.add(itemType);
                    data_list_destroyTypes_4.add(itemType);
                    data_list_destroyTypes_5.add(itemType);
                    data_list_destroyTypes_6.add(itemType);
                    SpinnerView_destoryTypes();
                    SpinnerView_destoryTypes_2();
                    SpinnerView_destoryTypes_3();
                    SpinnerView_destoryTypes_4();
                    SpinnerView_destoryTypes_5();
                    SpinnerView_destoryTypes_6();
                }
            // Positions follow the same rule; with three names in the reply, each of the six
            // position spinners ends up with those three items.
            if (positionAr.length() == 0) {
                data_list_destroyPositions.add(Default);
                data_list_destroyPositions_2.add(Default);
                data_list_destroyPositions_3.add(Default);
                data_list_destroyPositions_4.add(Default);
                data_list_destroyPositions_5.add(Default);
                data_list_destroyPositions_6.add(Default);
                SpinnerView_destroyPositions();
                SpinnerView_destroyPositions_2();
                SpinnerView_destroyPositions_3();
                SpinnerView_destroyPositions_4();
                SpinnerView_destroyPositions_5();
                SpinnerView_destroyPositions_6();
            } else
                for (int k = 0; k < positionAr.length(); k++) {
                    String itemType_positionAr = positionAr.getString(k);
                    data_list_destroyPositions.add(itemType_positionAr);
                    data_list_destroyPositions_2.add(itemType_positionAr);
                    data_list_destroyPositions_3.add(itemType_positionAr);
                    data_list_destroyPositions_4.add(itemType_positionAr);
                    data_list_destroyPositions_5.add(itemType_positionAr);
                    data_list_destroyPositions_6.add(itemType_positionAr);
                    SpinnerView_destroyPositions();
                    SpinnerView_destroyPositions_2();
                    SpinnerView_destroyPositions_3();
                    SpinnerView_destroyPositions_4();
                    SpinnerView_destroyPositions_5();
                    SpinnerView_destroyPositions_6();
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a failed full lookup: blanks the display and the kept lookup values, and leaves
     * the first-row spinners with a single empty item. stockOutNo and the row 2 to 6 spinners keep
     * what the last successful lookup put there.
     */
    private void ClearView() {
        msg_reservoir = "";// 仓库
        msg_carriersName = "";// 承运商
        msg_carName = "";// 车牌号
        msg_dispatchNo = "";// 调度单号
        msg_consigneeName = "";// 客户
        msg_carColor = "";// 车辆颜色
        msg_carType = "";// 车辆类型
        carBad_reservoir.setText("");
        carBad_Carriers.setText("");
        carBad_CarNumber.setText("");
        carBad_schedulingNumber.setText("");
        carBad_customerUser.setText("");
        carBad_carColor.setText("");
        carBad_carType.setText("");
        carBad_carUnderpanNumber.setText("");
        data_list_classification = new ArrayList<String>();
        data_list_destroyTypes = new ArrayList<String>();
        data_list_destroyPositions = new ArrayList<String>();
        data_list_classification.add("");
        SpinnerView_classification();
        data_list_destroyTypes.add("");
        SpinnerView_destoryTypes();
        data_list_destroyPositions.add("");
        SpinnerView_destroyPositions();
    }

    /**
     * 质损分类下拉列表
     */
    private void SpinnerView_classification() {
        // Each call wraps the current list in a new adapter, so after data_list_classification is
        // replaced this must run again before the spinner shows the new items.
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_classification);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_classification.setAdapter(spAdapter);
        // The chosen text goes to Str_classification, which sendMsg sends as destoryKind.
        spinner_classification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_classification = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 质损类型下拉列表
     */
    private void SpinnerView_destoryTypes() {
        // Keeps Str_destroyTypes equal to the first type row's choice, which is always sent
        // because addNum never drops below 1.
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_destroyTypes.setAdapter(spAdapter);
        spinner_destroyTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyTypes = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Must run after RefreshView has created data_list_destroyTypes_2, since that list is null
     * before the first successful lookup.
     */
    private void SpinnerView_destoryTypes_2() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes_2);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_destroyTypes_2.setAdapter(spAdapter);
        spinner_destroyTypes_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyTypes_2 = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Row 3's type goes to Str_destroyTypes_3, which sendMsg joins only when addNum is at least 3.
     */
    private void SpinnerView_destoryTypes_3() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes_3);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_destroyTypes_3.setAdapter(spAdapter);
        spinner_destroyTypes_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyTypes_3 = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Row 4's type, sent only once ShowAddSpinner has revealed the row, that is, when addNum is 4
     * or more.
     */
    private void SpinnerView_destoryTypes_4() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes_4);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_destroyTypes_4.setAdapter(spAdapter);
        spinner_destroyTypes_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyTypes_4 = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Row 5's type, read by sendMsg when addNum is 5 or 6.
     */
    private void SpinnerView_destoryTypes_5() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes_5);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_destroyTypes_5.setAdapter(spAdapter);
        spinner_destroyTypes_5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyTypes_5 = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Row 6's type, sent only when addNum has reached its limit of 6.
     */
    private void SpinnerView_destoryTypes_6() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes_6);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_destroyTypes_6.setAdapter(spAdapter);
        spinner_destroyTypes_6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyTypes_6 = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * First position row, always sent; ClearView also calls this after resetting the list to a
     * single empty item.
     */
    private void SpinnerView_destroyPositions() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_destroyPositions.setAdapter(spAdapter);
        spinner_destroyPositions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyPositions = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Row 2's position, paired with Str_destroyTypes_2 at the same place in the joined strings.
     */
    private void SpinnerView_destroyPositions_2() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions_2);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner_destroyPositions_2.setAdapter(spAdapter);
        Spinner_destroyPositions_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyPositions_2 = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Row 3's position, the third entry of destroyPosition when addNum is 3 or more.
     */
    private void SpinnerView_destroyPositions_3() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions_3);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner_destroyPositions_3.setAdapter(spAdapter);
        Spinner_destroyPositions_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyPositions_3 = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Row 4's position, read by sendMsg once addNum reaches 4.
     */
    private void SpinnerView_destroyPositions_4() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions_4);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner_destroyPositions_4.setAdapter(spAdapter);
        Spinner_destroyPositions_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyPositions_4 = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Row 5's position, read when addNum is 5 or 6.
     */
    private void SpinnerView_destroyPositions_5() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions_5);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner_destroyPositions_5.setAdapter(spAdapter);
        Spinner_destroyPositions_5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyPositions_5 = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Row 6's position; with all six rows shown, destroyPosition holds six comma-separated
     * entries.
     */
    private void SpinnerView_destroyPositions_6() {
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions_6);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner_destroyPositions_6.setAdapter(spAdapter);
        Spinner_destroyPositions_6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Str_destroyPositions_6 = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 左上角的返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the home arrow gets the default handling; the arrow closes the
        // screen, as btn_back does.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * 处理结果
         */
        if (requestCode == SCAN_VIN_REQUEST && resultCode == RESULT_OK) {
            // On RESULT_OK the scanner returns its text in the result extra.
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            resultTextView.setText(scanResult);
            // As for a manual lookup, RefreshView appends to fresh lists.
            data_list_classification = new ArrayList<String>();
            data_list_destroyTypes = new ArrayList<String>();
            data_list_destroyPositions = new ArrayList<String>();
            // A scanned code always takes the full lookup, even when it is six characters long,
            // unlike a manual entry in onClick.
            VIN = scanResult;
            LoadData();
        }
        if (requestCode == UPLOAD_PHOTOS_REQUEST && resultCode == RESULT_OK) {
            Bundle results = data.getExtras();
            // The photos extra is kept only when the result carries extras.
            if (results != null) photos = results.getStringArrayList("photos");
        }
    }

    /**
     * Switches the screen to the candidate list, parses msgFind and fills listData with the
     * returned vins. An empty vins array skips the list: the reply is copied into msg, and code 9
     * brings back the form and fills it from that reply. On a parse error the list is still
     * attached, just empty.
     */
    private void ObscureFind() {
        listData = new ArrayList();
        Scroll.setVisibility(View.GONE);
        ScrollRao.setVisibility(View.VISIBLE);
        btn_entry2.setVisibility(View.VISIBLE);
        btn_entry.setVisibility(View.GONE);
        try {
            JSONObject root = new JSONObject(msgFind);
            JSONArray vinAr = root.getJSONObject("entity").getJSONArray("vins");
            // The reply's vin is read before the array check, so VIN holds it on both paths; a
            // missing vin key throws and leaves the list empty.
            VIN = root.getJSONObject("entity").getString("vin");
            if (vinAr.length() == 0) {
                //没有要展示的车俩信息
                msg = msgFind;
                mHandler.sendEmptyMessage(9);
            } else for (int i = 0; i < vinAr.length(); i++) {
                String itemVin = vinAr.getString(i);
                listData.add(itemVin);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter is built each time, pointing at the new listData.
        listItemAdapter = new List4_RaoList(TransitCarBadActivity.this, listData);
        list.setAdapter(listItemAdapter);
    }

    private void CloseView() {
        // Closes the screen after a successful upload; handler code 2 then shows the success toast
        // with this activity as its context.
        finish();
    }

    /**
     * The handler is created as a field, so it is bound to the main thread's looper, and worker
     * threads report to it through what codes. 1 means the full lookup succeeded and 2 the upload
     * succeeded. 3 means the lookup failed, 4 that the description or remark is empty, 5 that the
     * photo is missing and 6 that the row limit is reached. 7 means a search or the upload
     * failed, 8 that the search returned candidates, and 9 that a chosen or single result is ready
     * for the form.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Error text from OkhttpUtils, shown by codes 3 and 7.
            String Str_Connect = OkhttpUtils.StrERROR;//网络连接字段
            // The parameter msg hides the reply field of the same name, so inside this method msg
            // is the Message, and RefreshView still reads the field.
            switch (msg.what) {
                case 1:
                    RefreshView();
                    break;
                case 2:
                    // Toast框
                    CloseView();
                    Toast.makeText(TransitCarBadActivity.this, "车辆质损信息上传成功", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // Blanks the form and the lookup values left from the previous VIN before
                    // showing the error.
                    ClearView();
                    Toast.makeText(TransitCarBadActivity.this, Str_Connect, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // Toast框
                    Toast.makeText(TransitCarBadActivity.this, "有未填写选项", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    // Toast框
                    Toast.makeText(TransitCarBadActivity.this, "质损照片未上传", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(TransitCarBadActivity.this, "最多允许新增五个质损部位", Toast.LENGTH_LONG).show();
                    break;
                case 7:
                    Toast.makeText(TransitCarBadActivity.this, Str_Connect, Toast.LENGTH_LONG).show();
                    break;
                case 8:
                    // Builds and shows the candidate list from msgFind.
                    ObscureFind();
                    break;
                case 9:
                    // Swaps back to the form and the upload button, then fills the form from msg,
                    // which sendMsgSear6 or ObscureFind set before sending this code.
                    Scroll.setVisibility(View.VISIBLE);
                    ScrollRao.setVisibility(View.GONE);
                    btn_entry2.setVisibility(View.GONE);
                    btn_entry.setVisibility(View.VISIBLE);
                    RefreshView();
                    break;
            }
        }

    };
}
