/*
 * Runs the pre-loading spot check for one truck task. It fetches the check items from the server
 * on a worker thread and shows them in a list under a header built from the task bean. The answers
 * are then submitted either as a pass, which moves on to the next screen, or as a refusal with
 * photos attached. Worker threads report back through mHandler, whose message codes drive each UI
 * step on the main thread. Answers are assembled in the shared Radio, Edit and sendContent fields,
 * which the submit paths empty again after each attempt. Photos are not read from the camera
 * result; after the camera returns, the MediaStore is scanned for names whose embedded timestamp
 * falls inside the capture window, and the last three become selectList.
 */
package com.example.user.tms2.UI;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.example.user.tms2.CameraMoreImage.MyBitmap;
import com.example.user.tms2.CameraMoreImage.Myadapter;
import com.example.user.tms2.ItemAdapter.CheckItem;
import com.example.user.tms2.R;
import com.example.user.tms2.bean.LoadingCheckBean;
import com.example.user.tms2.bean.LoadingCheckSaveBean;
import com.example.user.tms2.bean.LoadingTaskResultBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Implements View.OnClickListener so the pass, refuse and cancel buttons share one onClick; the
 * photo button gets its own listener in init.
 */
public class LoadingCheckActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Settings access used here for the account, guid, user name, the stored image name and the
     * fallback task ID.
     */
    public AccessClass aClass = new AccessClass(this);
    private Handler handler = null;
    /**
     * Holds the unfilled-item text once any item in the current attempt has no answer. onClick and
     * the refuse button reset it to empty before each attempt, and the submit paths compare
     * against the same literal.
     */
    private String str_empty = "";
    private String str_empty2 = "";
    private String checkName1;

    private String content1;

    private String checkName2;

    private String content2;
    CheckItem listItemAdapter;
    ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
    private TextView reservoir,  merchant,  carName,  carLine,  LoadUser;
    private ListView list;
    private ListView list_view;
    /**
     * Comma-joined JSON objects for items answered by radio. The submit loops only append to it,
     * so it must be emptied after every attempt or answers from an earlier try would be sent
     * again.
     */
    private String Radio = "";
    /**
     * Same as Radio but for items answered with text; it is joined after Radio when the content is
     * built.
     */
    private String Edit = "";
    private String sendContent = "";
    /**
     * Becomes true once any radio answer in the attempt is 否. It is reset only by onClick before
     * StartLoading, so the pass path reads a fresh value.
     */
    private boolean flaseRadio = false;
    private LoadingTaskResultBean.DataListBean lastPageMap;// 返回过来的map

    Button btnloadingcheckimg;


    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper
     * and lets worker threads hand results to the UI. Codes: 1 items loaded, 3 unfilled items, 4
     * server refused, 5 refusal saved, 6 photo required, 77 check passed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RefreshView();
                    break;
                case 2:

                    aClass.saveImageName("");

                    CloseView();
                    Toast.makeText(LoadingCheckActivity.this, "装车前点检完成", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(LoadingCheckActivity.this, "有未填写选项", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // The text shown comes from OkhttpUtils.StrERROR; it is not parsed here from
                    // the response.
                    Toast.makeText(LoadingCheckActivity.this, OkhttpUtils.StrERROR, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    CloseView();
                    Toast.makeText(LoadingCheckActivity.this, "操作成功！", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    // On this path the worker thread leaves Radio and Edit filled, and SetPhoto
                    // empties them here on the main thread.
                    SetPhoto();
                    break;
                case 77:
                    // loadingCheckBean was written by StartLoading's worker just before it sent
                    // 77. It goes to LoadingCheckHDActivity together with the task ID, and finish
                    // removes this screen from the back stack.
                    Intent intent = new Intent(LoadingCheckActivity.this, LoadingCheckHDActivity.class);

                    intent.putExtra("dataListBean", loadingCheckBean);
                    intent.putExtra("idid", ID);

                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
    /**
     * Wraps runtime permission requests as Rx streams, used for the camera and storage
     * permissions.
     */
    private RxPermissions mRxPermissions;

    /**
     * Starts empty and is never filled in this class; it only gives the grid an initial adapter
     * until loadCameraPhotos swaps one in.
     */
    List<MyBitmap> lists = new ArrayList<>();
    /**
     * Replaced as a whole by loadCameraPhotos and holds at most three entries. EntrySel refuses to
     * continue while it is empty, and SendErrorMessage encodes each entry as a photo.
     */
    private List<MyBitmap> selectList = new ArrayList<>();//获取到本地图片资源列表
    private List<File> sendPhoto = new ArrayList<>(); //要进行传送的数据
    private List<File> sendFile;
    private String namePNG = "";   //照片名称

    private GridView gvchargeradd;

    /**
     * Task ID sent as "id" in every submit request and forwarded to the next screen.
     */
    private String ID;


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_check);
        mRxPermissions = new RxPermissions(this);
        handler = new Handler();
        // ID comes from the extras, else from the task last opened in LoadingTaskDatiledActivity.
        // RefreshView and the submit paths call lastPageMap's getters; a caller that passes no
        // dataListBean gets an empty header.
        if (this.getIntent().getExtras() != null) {

            ID = this.getIntent().getStringExtra("idid");
            lastPageMap = (LoadingTaskResultBean.DataListBean) getIntent().getSerializableExtra("dataListBean");

        }
        if (ID == null) ID = aClass.getLoadingID();
        if (lastPageMap == null) lastPageMap = new LoadingTaskResultBean.DataListBean();

        // init must run before LoadData, because RefreshView, triggered from the load's reply,
        // writes into the views that init looks up.
        init();
        LoadData();

        // Clearing the stored image name at each launch means StartLoading's photo rule sees an
        // empty name until something stores one.
        aClass.saveImageName("");



    }



    @Override
    public void onClick(View v) {

        // Clears the per-attempt flags before building a pass submission, because the worker loop
        // only ever sets them.
        if (v.getId() == R.id.btn_startLoading) {
            str_empty = "";
            flaseRadio = false;
            StartLoading();

        }
        if (v.getId() == R.id.btn_cancel) {

            finish();
        }
        // Despite its id, this button starts the refusal flow; the camera is opened by
        // btnloadingcheckimg.
        if (v.getId() == R.id.btn_openCarmra) {
            // Cleared here so an unfilled marker left by an earlier attempt does not block the
            // refusal.
            str_empty = "";
            EntrySel();
        }
    }


    private void init() {

        btnloadingcheckimg = (Button) findViewById(R.id.btnloadingcheckimg);
        // The photo button goes through the camera permission request first; takeOnCamera runs
        // only after a grant.
        btnloadingcheckimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCarmare();
            }
        });


        // The grid that shows the photos found after each camera round.
        gvchargeradd = (GridView) findViewById(R.id.gvchargea20);
        findViewById(R.id.btn_openCarmra).setOnClickListener(this);
        findViewById(R.id.btn_startLoading).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        list = (ListView) findViewById(R.id.list_LoadCheck);

        // Header views, filled from lastPageMap by RefreshView once the items have loaded.
        reservoir=(TextView)this.findViewById(R.id.loading_check_reservoir);
        merchant=(TextView)this.findViewById(R.id.loading_check_merchant);
        carName=(TextView)this.findViewById(R.id.loading_check_carName);
        carLine=(TextView)this.findViewById(R.id.loading_check_carLine);
        LoadUser=(TextView)this.findViewById(R.id.loading_check_LoadUser);

        ActionBar ab =  getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true); // 使左上角图标是否有效
            ab.setDisplayHomeAsUpEnabled(true);// 给左上角图标的左边加上一个返回的图标
        }
        // The grid starts on the empty field lists. loadCameraPhotos later swaps in a new adapter.
        gridviewShowimg();



    }

    // 显示本地照片
    private void gridviewShowimg() {
        //实例一个适配器将要显示的原始数据传给适配器
        Myadapter adapter = new Myadapter(LoadingCheckActivity.this, lists);
        //为GridView绑定适配器
        gvchargeradd.setAdapter(adapter);
        //给GridView每一项添加监听器
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Toast.makeText(getApplicationContext(), "如果照片不清晰，请重新 拍照", Toast.LENGTH_SHORT).show();
                // Returning false marks the long press as not consumed.
                return false;
            }
        });
        gvchargeradd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getApplicationContext(), "如果照片不清晰，请重新 拍照", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * The up arrow enabled in init just closes the screen without submitting anything.
     */
    public boolean onOptionsItemSelected(MenuItem menu) {
        switch (menu.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(menu);
    }

    /**
     * Raw frontCheck response. The LoadData worker writes it, and RefreshView parses it later on
     * the main thread after message 1.
     */
    String msg;

    /**
     * The request runs off the main thread because Android forbids network calls on the UI thread.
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
     * Posts guid and mobile to frontCheck, and on any flag other than "0" asks the main thread to
     * build the list. A "0" flag or an unparsable reply leaves listItemAdapter null, which
     * StartLoading and SendErrorMessage then report as items not loaded.
     */
    private void Message() {
        String MOBILE = aClass.getUserAccount();
        String guid = aClass.getGuid();
        String url = "loadingCheck/frontCheck";
        String a = "{\"guid\":\"" + guid + "\",\"mobile\":\"" + MOBILE + "\"}";
        msg = OkhttpUtils.okHttp_postFromParameters(url, a);
        JSONObject jsonObject;
        String flag = null;
        try {
            jsonObject = new JSONObject(msg);
            flag = jsonObject.optString("flag");
            if (!flag.equals("0")) {

                mHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Turns each dataList entry into a map with keys checkName, checkKind, checkMoney and
     * checkUser. CheckItem shows these maps, and the submit loops read them back by position.
     * optString gives an empty string for any missing key.
     */
    private void RefreshView() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONObject(msg).getJSONArray("dataList");
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String checkName = jsonObject.optString("checkName");
                    String checkKind=jsonObject.optString("checkKind");
                    String checkMoney=jsonObject.optString("checkMoney");
                    String checkUser=jsonObject.optString("checkUser");

                    HashMap<String,Object> map=new HashMap<String,Object>();
                    map.put("checkName",checkName);
                    map.put("checkKind",checkKind);
                    map.put("checkMoney",checkMoney);
                    map.put("checkUser",checkUser);
                    listData.add(map);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //创建Adapter

        listItemAdapter = new CheckItem(this, listData);
        //为listView绑定适配器
        list.setAdapter(listItemAdapter);


        reservoir.setText(lastPageMap.getStorageName());
        merchant.setText(lastPageMap.getCarriersName());
        carName.setText(lastPageMap.getCarName());
        carLine.setText(lastPageMap.getTruckLaneNo());
        LoadUser.setText(lastPageMap.getTruckDriverName());



    }



    /**
     * Builds a pass submission from the adapter's answers and posts it to spotCheckOK; a success
     * moves on to the next screen through message 77. The loaded-items check runs on the main
     * thread, before the worker starts, so the toast can be shown directly.
     */
    private void StartLoading()
    {
        if (listItemAdapter == null) {
            Toast.makeText(LoadingCheckActivity.this, "点检项目未加载", Toast.LENGTH_LONG).show();
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Both maps are keyed by list position. A position with a radio answer is taken
                // from state_boolean even if it also has text.
                HashMap<Integer, String> radioAnswers = listItemAdapter.state_boolean;
                HashMap<Integer, String> textAnswers = listItemAdapter.state_EditText;
                String money = null,person = null;
                // Radio and text answers go into separate buffers, so content lists all radio
                // items first. For example, with item 0 answered by radio, item 1 by text and item
                // 2 by radio, the array is ordered item 0, item 2, item 1.
                for (int i = 0; i < listItemAdapter.getCount(); i++) {
                    if (radioAnswers.get(i) != null) {

                        HashMap<String,Object> item = (HashMap<String, Object>) listItemAdapter.getItem(i);
                        checkName1 = item.get("checkName").toString();
                        money = (String) item.get("checkMoney");
                        person = (String) item.get("checkUser");
                        content1 = radioAnswers.get(i);
                        // A single 否 answer is enough to require a photo below.
                        if (content1.equals("否")) {
                            flaseRadio = true;
                        }
                        String sendContent1 = "{\"checkName\":\"" + checkName1 + "\",\"yesOrNo\":\"" + content1+"\",\"checkMoney\":\"" + money
                        +"\",\"checkUser\":\""+ person +"\"}";
                        // The first object is added bare and later ones after a comma, so the
                        // buffer is an array body without its brackets.
                        if (!Radio.equals("")) {
                            Radio = Radio + "," +sendContent1;
                        } else {
                            Radio = Radio + sendContent1;
                        }

                    } else if (textAnswers.get(i) != null) {

                        HashMap<String,Object> item = (HashMap<String, Object>) listItemAdapter.getItem(i);
                        checkName2 = item.get("checkName").toString();
                        money = (String) item.get("checkMoney");
                        person = (String) item.get("checkUser");
                        content2 = textAnswers.get(i);

                        // 输入的文字需转义后再放入 JSON
                        String sendContent2 = "{\"checkName\":\"" + checkName2 + "\",\"yesOrNo\":" + JSONObject.quote(content2) + ",\"checkMoney\":\"" + money
                                +"\",\"checkUser\":\""+ person +"\"}";
                        if (!Edit.equals("")) {
                            Edit = Edit + "," + sendContent2;
                        } else {
                            Edit = Edit + sendContent2;
                        }

                    } else {
                        // A missing answer only marks the attempt; the loop still runs to the end,
                        // and the marker blocks the send below.
                        str_empty = "有未填写选项";

                    }
                }

                // A comma between the buffers is added only when there are text answers.
                if(Edit.equals("") ){
                    sendContent = Radio + Edit;
                }
                else{
                    sendContent = Radio + "," + Edit;
                }
                Log.e("TS--->sendContent", sendContent);
                // The request is sent only when every item had an answer.
                if (!str_empty.equals("有未填写选项") && str_empty != null) {
                    String url = "loadingCheck/spotCheckOK";
                    String imgname = aClass.getImageName();
                    // A 否 answer requires a stored image name. Without one, no request is sent,
                    // and message 6 clears the buffers and shows the warning.
                    if (flaseRadio && imgname.equals("")) {
                        mHandler.sendEmptyMessage(6);
                    } else {
                        String MOBILE = aClass.getUserAccount();
                        String guid = aClass.getGuid();

                        String createuser = aClass.getUserName();
                        // Header fields come from lastPageMap, so they match what the screen
                        // shows. sendContent is placed inside brackets as a raw JSON array.
                        String a = "{\"guid\":\"" + guid + "\",\"mobile\":\"" + MOBILE + "\",\"storageName\":\"" + lastPageMap.getStorageName()+ "\",\"carName\":\"" + lastPageMap.getCarName()
                                + "\",\"truckDriverName\":\"" + lastPageMap.getTruckDriverName()+ "\",\"carriersName\":\"" + lastPageMap.getCarriersName() + "\",\"truckLaneNo\":\"" + lastPageMap.getTruckLaneNo()
                                + "\",\"content\":[" +sendContent+ "]"
                                + ",\"createuser\":\"" + createuser + "\",\"id\":\"" + ID +  "\"}";
                        String msg = OkhttpUtils.okHttp_postFromParameters(url, a);
                        // The buffers are cleared right after the call returns and before the
                        // reply is parsed, so a parse failure still leaves them empty for the next
                        // try.
                        sendContent = "";
                        Radio = "";
                        Edit = "";
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(msg);
                            String flag = null;
                            flag = jsonObject.optString("flag");

                            if (!flag.equals("0")) {


                                // entity is read with getString, so a reply without it throws
                                // JSONException and no message is sent to the UI.
                                loadingCheckBean = new Gson().fromJson(jsonObject.getString("entity"), LoadingCheckBean.class);

                                mHandler.sendEmptyMessage(77);
                            } else {
                                mHandler.sendEmptyMessage(4);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    // Unfilled items: the buffers are emptied here in the worker, and message 3
                    // shows the warning.
                    sendContent = "";
                    Radio = "";
                    Edit = "";
                    mHandler.sendEmptyMessage(3);
                }

            }
        }).start();
    }
    /**
     * Set by StartLoading's worker from the server's entity and read by the handler for code 77.
     */
    private LoadingCheckBean loadingCheckBean;

    private void StartLoading2() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<Integer, String> radioAnswers = listItemAdapter.state_boolean;
                HashMap<Integer, String> textAnswers = listItemAdapter.state_EditText;
                for (int i = 0; i < listItemAdapter.getCount(); i++) {
                    if (radioAnswers.get(i) != null) {
                        HashMap<String,Object> item = (HashMap<String, Object>) listItemAdapter.getItem(i);
                        checkName1 = item.get("checkName").toString();

                        content1 = radioAnswers.get(i);
                        if (content1.equals("否")) {
                            flaseRadio = true;
                        }
                        String sendContent1 = checkName1  + ":" + content1 ;
                        if (!Radio.equals("")) {
                            Radio = Radio + "," +sendContent1;
                        } else {
                            Radio = Radio + sendContent1;
                        }

                    } else if (textAnswers.get(i) != null) {
                        HashMap<String,Object> item = (HashMap<String, Object>) listItemAdapter.getItem(i);
                        checkName2 = item.get("checkName").toString();
                        content2 = textAnswers.get(i);
                        String sendContent2 = checkName2 + ":" + content2;
                        if (!Edit.equals("")) {
                            Edit = Edit  + "," + sendContent2;
                        } else {
                            Edit = Edit + sendContent2;
                        }

                    } else {
                        str_empty = "有未填写选项";

                    }
                }

                if(Edit.equals("") ){
                    sendContent = Radio + Edit;
                }
                else{
                    sendContent = Radio + "," + Edit;
                }
                Log.e("TS--->sendContent", sendContent);
                if (!str_empty.equals("有未填写选项") && str_empty != null) {
                    String url = "loadingCheck/startLoading";
                    String imgname = aClass.getImageName();
                    if (flaseRadio && imgname.equals("")) {
                        mHandler.sendEmptyMessage(6);
                    } else {
                        String MOBILE = aClass.getUserAccount();
                        String guid = aClass.getGuid();

                        String imagename = aClass.getImageName();
                        String createuser = aClass.getUserName();
                        String storageName = aClass.getStorage();
                        String carriersName = aClass.getCarriers();
                        String carName = aClass.getCarName();
                        String truckLaneNo = aClass.getTruckLane();
                        String truckDriverName = aClass.getTruckDriverName();
                        String a = "{\"guid\":\"" + guid + "\",\"mobile\":\"" + MOBILE + "\",\"storageName\":\"" + storageName + "\",\"carName\":\"" + carName
                                + "\",\"truckDriverName\":\"" + truckDriverName + "\",\"carriersName\":\"" + carriersName + "\",\"truckLaneNo\":\"" + truckLaneNo + "\",\"content\":\"" + sendContent + "\""
                                + ",\"createuser\":\"" + createuser + "\",\"id\":\"" + ID + "\",\"photo\":\"" + imagename + "\"}";
                        String msg = OkhttpUtils.okHttp_postFromParameters(url, a);
                        sendContent = "";
                        Radio = "";
                        Edit = "";
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(msg);
                            String flag = null;
                            flag = jsonObject.optString("flag");

                            if (!flag.equals("0")) {


                                mHandler.sendEmptyMessage(2);
                            } else {
                                mHandler.sendEmptyMessage(4);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    sendContent = "";
                    Radio = "";
                    Edit = "";
                    mHandler.sendEmptyMessage(3);
                }

            }
        }).start();
    }

    /**
     * 还未装车
     */
    private void SendErrorMessage() {
        // Refusal submission posted to noLoading. Unlike StartLoading, it needs no stored image
        // name and does not react to 否 answers; instead it sends the grid photos inline and closes
        // the screen on success.
        if (listItemAdapter == null) {
            Toast.makeText(LoadingCheckActivity.this, "点检项目未加载", Toast.LENGTH_LONG).show();
            return;
        }
        // Each photo is Base64 encoded on the main thread before the worker starts, with a data
        // URI prefix, using selectList as it is when the user confirms.
        List<String> photos= new ArrayList<>();

        Iterator<MyBitmap> it = selectList.iterator();
        while (it.hasNext()) {
            photos.add("data:image/jpg;base64,"+bitmapToBase64(it.next().getBm()));
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<Integer, String> radioAnswers = listItemAdapter.state_boolean;
                HashMap<Integer, String> textAnswers = listItemAdapter.state_EditText;
                String money = null,person = null;

                for (int i = 0; i < listItemAdapter.getCount(); i++) {
                    if (radioAnswers.get(i) != null) {
                        HashMap<String,Object> item = (HashMap<String, Object>) listItemAdapter.getItem(i);
                        checkName1 = item.get("checkName").toString();

                        content1 = radioAnswers.get(i);

                        money = (String) item.get("checkMoney");

                        person = (String) item.get("checkUser");

                        String sendContent1 = "{\"checkName\":\"" + checkName1 + "\",\"yesOrNo\":\"" + content1+"\",\"checkMoney\":\"" + money
                                +"\",\"checkUser\":\""+ person +"\"}";

                        if (!Radio.equals("")) {
                            Radio = Radio + "," +sendContent1;
                        } else {
                            Radio = Radio + sendContent1;
                        }

                    } else if (textAnswers.get(i) != null) {
                        HashMap<String,Object> item = (HashMap<String, Object>) listItemAdapter.getItem(i);
                        checkName2 = item.get("checkName").toString();
                        content2 = textAnswers.get(i);


                        money = (String) item.get("checkMoney");

                        person = (String) item.get("checkUser");

                        // 输入的文字需转义后再放入 JSON
                        String sendContent2 = "{\"checkName\":\"" + checkName2 + "\",\"yesOrNo\":" + JSONObject.quote(content2) + ",\"checkMoney\":\"" + money
                                +"\",\"checkUser\":\""+ person +"\"}";
                        if (!Edit.equals("")) {
                            Edit = Edit + "," + sendContent2;
                        } else {
                            Edit = Edit + sendContent2;
                        }

                    } else {
                        str_empty = "有未填写选项";

                    }
                }

                if(Edit.equals("") ){
                    sendContent = Radio + Edit;
                }
                else{
                    sendContent = Radio + "," + Edit;
                }
                Log.e("TS--->sendContent", sendContent);

                String createuser = aClass.getUserName();

                String carName = lastPageMap.getCarName();
                String storageName = lastPageMap.getStorageName();
                String carriersName = lastPageMap.getCarriersName();
                String truckLaneNo = lastPageMap.getTruckLaneNo();
                String truckDriverName = lastPageMap.getTruckDriverName();


                // fastjson parses the joined objects back into a List, so the bean carries content
                // as structured data. This runs before the unfilled check below.
                List contentbean = (List) com.alibaba.fastjson.JSONArray.parse("["+sendContent+"]");

                // Unfilled items still block the refusal, but there is no photo rule here;
                // EntrySel already required at least one photo.
                if (!str_empty.equals("有未填写选项")) {
                    String url = "loadingCheck/noLoading";

                    String MOBILE = aClass.getUserAccount();
                    String guid = aClass.getGuid();
                    LoadingCheckSaveBean loadingCheckSaveBean=new LoadingCheckSaveBean();
                    loadingCheckSaveBean.setCarName(carName);
                    loadingCheckSaveBean.setCarriersName(carriersName);
                    loadingCheckSaveBean.setContent(contentbean);
                    loadingCheckSaveBean.setCreateuser(createuser);
                    loadingCheckSaveBean.setGuid(guid);
                    loadingCheckSaveBean.setId(ID);
                    loadingCheckSaveBean.setMobile(MOBILE);
                    loadingCheckSaveBean.setPhotos(photos);
                    loadingCheckSaveBean.setStorageName(storageName);
                    loadingCheckSaveBean.setTruckDriverName(truckDriverName);
                    loadingCheckSaveBean.setTruckLaneNo(truckLaneNo);
                    // fastjson serializes the whole bean, so the photos list and header strings
                    // are escaped by the library rather than by string concatenation.
                    String a= JSON.toJSONString(loadingCheckSaveBean);

                    String msg = OkhttpUtils.okHttp_postFromParameters(url, a);
                    sendContent = "";
                    Radio = "";
                    Edit = "";
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg);
                        String flag = null;
                        flag = jsonObject.optString("flag");

                        if (!flag.equals("0")) {

                            // Code 5 closes the screen after a toast, so the refusal cannot be
                            // sent twice from the same screen.
                            mHandler.sendEmptyMessage(5);
                        } else {
                            mHandler.sendEmptyMessage(4);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    sendContent = "";
                    Radio = "";
                    Edit = "";
                    mHandler.sendEmptyMessage(3);
                }

            }
        }).start();
    }


    /**
     * Runs on the main thread for message 6 and empties the buffers the worker left filled on that
     * path, so the next attempt starts clean.
     */
    private void SetPhoto() {
        if (!Radio.isEmpty()) {
            Radio = "";
        }
        if (!Edit.isEmpty()) {
            Edit = "";
        }
        Toast.makeText(getApplicationContext(), "存在不合规项，请拍照,并不予装车", Toast.LENGTH_SHORT).show();
    }


    /**
     * Needs at least one photo from the camera flow, then asks for confirmation. Only the positive
     * button sends the refusal; 取消 just dismisses the dialog.
     */
    private void EntrySel() {
        if (selectList.size() == 0) {
            Toast.makeText(getApplicationContext(), "照片呢？", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("装车点检").setIcon(R.mipmap.ic_launcher)
                .setMessage("确认不予装车")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SendErrorMessage();
                    }
                }).setNegativeButton("取消", null);
        alertDialog.create().show();
    }


    /**
     * 进行Bitmap图片转Base64字符串
     */
    public  String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                // JPEG at quality 100 keeps the most detail and gives the largest payload. The
                // input was already downsampled to at most about 300 pixels per side by
                // convertToBitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks, and the string is used as is
                // after the data URI prefix.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stays null when the bitmap is null.
        return result;
    }

    private void CloseView() {
        finish();
    }

    /**
     * requestEach emits one Permission per requested name, here once for CAMERA. Only a grant
     * opens the camera; both kinds of refusal show the same toast.
     */
    private void startCarmare() {


        mRxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            takeOnCamera();
                        }
                        else if (permission.shouldShowRequestPermissionRationale){
                            Toast.makeText(LoadingCheckActivity.this, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(LoadingCheckActivity.this, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show();

                        }
                    }
                });


    }

    /**
     * Request code that onActivityResult matches to start the MediaStore scan.
     */
    private int REQUEST_SMALL = 111;
    /**
     * Bounds of the capture window in the yyyyMMddHHmmss number form of getSystemTime. systemTime1
     * is taken when the camera is launched and systemTime2 when it returns.
     */
    private long systemTime1;
    private long systemTime2;

    /**
     * 开始拍照
     */
    public void takeOnCamera() {
        namePNG = "";  //清空上次的文件名字
        // Taken before the launch; because the scan compares strictly, a photo named in this same
        // second is excluded.
        systemTime1= getSystemTime();
        Intent i = new Intent();
        try{
            // 利用系统相机，依次尝试不同的 Action
            i.setAction("android.media.action.STILL_IMAGE_CAMERA");
            // No output location is given and the result intent is never read; the picture is
            // found afterwards by the MediaStore scan. If no app handles an action,
            // startActivityForResult throws and the next action is tried.
            startActivityForResult(i, REQUEST_SMALL);
        }
        catch (Exception e){
            try{
                i.setAction("android.media.action.IMAGE_CAPTURE_SECURE");
                startActivityForResult(i, REQUEST_SMALL);
            }
            catch (Exception e1){
                try{
                    i.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
                    startActivityForResult(i, REQUEST_SMALL);
                }
                catch (Exception e2){
                    // Reached only when none of the three actions has a handler; no activity is
                    // started, so the scan never runs.
                    Toast.makeText(this, "请从相册选择", Toast.LENGTH_SHORT).show();
                }

            }
        }


    }

    /**
     * Encodes the current local time as a 14-digit number, year first down to seconds, so numeric
     * order matches time order. This lets it be compared with the digits taken from photo names. A
     * parse failure returns 0.
     */
    public long getSystemTime(){//获取系统时间
        long timelong;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        long currentTime = System.currentTimeMillis();
        System.out.println(currentTime);
        Date date = new Date(currentTime);
        String strtime = formatter.format(date);
        try {
            timelong = Long.valueOf(strtime).longValue();

        }
        catch (Exception e){
            Log.e("exception", "getSystemTime: " +e.toString() );
            timelong=0;
        }
        return timelong;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Taken before anything else, so the window closes when the camera returns, whatever the
        // result code.
        systemTime2 = getSystemTime();


        // resultCode is not checked; a cancelled capture still triggers the scan, which keeps only
        // names inside the window.
        if (requestCode == REQUEST_SMALL) {

            loadCameraPhotos();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadCameraPhotos() {
        mRxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            final String[] projection = {MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
                            final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The query sorts by display name, so the last entries are the
                                    // last names in that order. This local list shadows the field
                                    // of the same name.
                                    final List<MyBitmap> lists = getContentProvider(uri,projection,MediaStore.Images.Media.DISPLAY_NAME);
                                    if (lists != null) {
                                        List<MyBitmap> lists2 = lists;
                                        // 只保留最近的三张图片
                                        if (lists2.size() > 3) {
                                            // For example, with five matches, subList(2, 5) keeps
                                            // indexes 2 to 4.
                                            lists2 = lists2.subList(lists2.size() - 3, lists2.size());
                                        }

                                        if (selectList != null && selectList.size() < lists2.size()) {
                                        }

                                        // The selection is replaced, not merged: a later camera
                                        // round drops earlier photos, and a scan that finds
                                        // nothing leaves selectList empty.
                                        selectList = lists2;
                                        final List<MyBitmap> finalList = lists2;
                                        // The adapter swap is posted to the grid's thread because
                                        // views may only be touched on the UI thread.
                                        gvchargeradd.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                gvchargeradd.setAdapter(new Myadapter(LoadingCheckActivity.this, finalList));
                                            }
                                        });
                                    }
                                }
                            }).start();



                        }
                        else if (permission.shouldShowRequestPermissionRationale){
                            Toast.makeText(LoadingCheckActivity.this, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(LoadingCheckActivity.this, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show();

                        }
                    }
                });


    }

    public  List<MyBitmap> getContentProvider(Uri uri, String[] projection, String sortOrder) {
        List<MyBitmap> list = new ArrayList<>();
        // The set keeps each matching path once, even if it is matched more than once, in the
        // query's order.
        LinkedHashSet<String> paths=new LinkedHashSet<String>();

        // sortOrder is the column name alone, so the rows come back in ascending display-name
        // order.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, sortOrder);
        // A null cursor makes the method return null, which loadCameraPhotos treats as nothing to
        // show, leaving selectList as it was.
        if (cursor == null) {
            return null;
        }

        while (cursor.moveToNext()) {
            // Every projected column is tested, not only the file path. Only values of 30 or more
            // characters reach the name checks, which also keeps every substring below inside the
            // string.
            for (int j = 0; j < projection.length; j++) {
                String value = cursor.getString(j);

                if (value != null) {
                    int length = value.length();
                if(length>=30){

                    // 取末尾的文件名部分，例如 IMG_20170218_143410.jpg
                    String fileName = value.substring(length-23, length);

                    // In the last 26 characters, "Camera" fills 0 to 5 and a separator sits at 6.
                    // The 15 characters from 7 to 21 are the date, an underscore and the time, and
                    // the last four are the extension.
                    String cameraPath = value.substring(length - 26, length);


                    String prefix=fileName.substring(0,4);     // 前缀
                    // fileName holds "IMG_" at 0 to 3, eight date digits at 4 to 11, an underscore
                    // at 12, six time digits at 13 to 18 and a four-character extension at 19 to
                    // 22.
                    String  separator=fileName.substring(12,13);// "_"
                    {
                        if (prefix.equals("IMG_") && separator.equals("_")) {
                            // substring(4, 19) takes 15 characters including the underscore.
                            // Removing it leaves 14 digits in the same form as getSystemTime.
                            String picTime = fileName.substring(4, 19).replace("_","");// 拍照时间，去掉下划线


                            try {
                                long picTimeNum = Long.valueOf(picTime).longValue();
                                // Keeps only photos named after the camera launch and no later
                                // than its return; names that are not numbers fall into the catch
                                // and are skipped.
                                if (picTimeNum > systemTime1 && picTimeNum<=systemTime2) {

                                    paths.add(value);
                                }
                            }
                            catch (Exception e){
                                Log.e("exception", "getContentProvider: " +e.toString() );

                            }
                        }
                        else if(fileName.substring(0,5).equals("a/IMG")){
                            Log.e("TS2---", "ss22------" + fileName);
                            String picTime = fileName.substring(5, 19);



                            try {
                                long picTimeNum = Long.valueOf(picTime).longValue();
                                if (picTimeNum > systemTime1 && picTimeNum<=systemTime2) {

                                    paths.add(value);
                                }
                            }
                            catch (Exception e){
                                Log.e("exception", "getContentProvider: " +e.toString() );

                            }

                        }

                    }


                // This check is not tied to the IMG branches, so one value can be tested by both.
                if(cameraPath.substring(0,6).equals("Camera")){
                    String picTime = cameraPath.substring(7,22).replace("_","");



                    try {
                        long picTimeNum = Long.valueOf(picTime).longValue();
                        if (  picTimeNum > systemTime1 && picTimeNum <= systemTime2 ) {

                            paths.add(value);
                        }
                    }
                    catch (Exception e){
                        Log.e("exception", "getContentProvider: " +e.toString() );

                    }


                }

                }

                }
            }
        }
        // Closed before any decoding, so the cursor is released even if many bitmaps follow.
        cursor.close();

        Iterator<String> it = paths.iterator();
        while (it.hasNext()) {
            String path = it.next();
            try{
                // Each path is decoded to roughly 300 by 300 pixels; an exception skips just that
                // path, and the list keeps the set's order.
                Bitmap bitmap = convertToBitmap(path, 300, 300);
                list.add(new MyBitmap(path,bitmap));
            }
            catch (Exception e){
                Log.e("exceptionee", "getSystemTime: " +e.toString() );
            }

        }




        return list;
    }

    /**
     * Decodes in two passes: first the size only, then the pixels at a power-of-two sample size.
     * For example, a 4000 by 3000 image with a 300 by 300 target doubles the size through 2, 4 and
     * 8 and stops at 16. That gives about 250 by 187 pixels.
     */
    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int sampleSize = 1;
        // 设置为true只获取图片大小
        opts.inJustDecodeBounds = true;

        // 返回为空
        BitmapFactory.decodeFile(path, opts);
        // After the bounds pass, outWidth and outHeight hold the file's full size, without pixels
        // allocated.
        int width = opts.outWidth;
        int height = opts.outHeight;
        // 按2的倍数缩小，直到不超过目标尺寸
        while (width / sampleSize > w || height / sampleSize > h) {
            sampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        // RGB_565 uses two bytes per pixel instead of four and has no alpha, which is enough for
        // the photo thumbnails.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, opts);

    }





}
