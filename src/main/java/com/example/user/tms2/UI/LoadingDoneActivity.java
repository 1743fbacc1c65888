/*
 * Shows one loading task, lets the user pause, resume or finish it, and attaches the photos taken
 * for it. LoadData fetches the task on a worker thread and keeps the raw reply in Str_msg. The
 * main-thread Handler then renders that reply into the text views, the visible buttons and the
 * remark spinner. Pause, resume and finish each pass through a confirm dialog, then a worker
 * thread posts the request, and the Handler acts on the reply by message code. After the camera
 * returns, the media store is scanned for images whose file-name timestamp falls between
 * systemTime1 and systemTime2; at most the last three go into selectList, which is shown in the
 * grid and Base64-encoded into the finish request.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.example.user.tms2.CameraMoreImage.MyBitmap;
import com.example.user.tms2.CameraMoreImage.Myadapter;
import com.example.user.tms2.R;
import com.example.user.tms2.bean.LoadingDoneBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Screen for one loading task. It shows the task details and lets the user pause, resume or finish
 * the task. Photos taken with the camera are attached to it. The task id comes from the "idid"
 * extra, else from the task last opened in LoadingTaskDatiledActivity.
 */
public class LoadingDoneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Task id sent in every request body; taken from the "idid" extra, or from
     * aClass.getLoadingID() when that extra is absent.
     */
    private String ID;
    private TextView done_time, done_carname, done_carline, done_car_commercialline;
    private TextView done_car_responsibility_merchant, done_loadingUser, done_drawKey;
    private TextView done_drawKeyTime, done_mustNumber, done_carName, done_carIphone;

    private EditText done_number;
    public AccessClass aClass = new AccessClass(this);
    /**
     * Endpoint path that the pause and resume worker threads write before passing it to
     * Message_state; RefreshView declares its own local STATE that hides this field.
     */
    private String STATE = "";
    private Spinner spinner_attention;
    /**
     * Spinner entries, rebuilt from the "remark" array each time RefreshView runs.
     */
    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;
    /**
     * Text of the spinner item last reported by the selection listener; stays null until a
     * selection is delivered, and Message_Entry treats null like the normal-shipment entry.
     */
    private String Remark;
    /**
     * Set only by RefreshView from entity.carNum, so it is null until the first reply has been
     * rendered.
     */
    private String carNum;   //填单数量
    private Button btnloadingdoneimg;

    GridView gvchargeradd;
    /**
     * Launch and return times of the camera, each as the digits of yyyyMMddHHmmss read as a long;
     * the fields run from most to least significant, so a later second gives a larger number.
     */
    private long systemTime1, systemTime2;

    /**
     * Message codes: 1 renders Str_msg, 2 closes this screen and reopens the task list, 3 and 4
     * show OkhttpUtils.StrERROR, and 5 asks for an abnormal-shipment remark. Created during
     * construction on the main thread, so every message is handled there, where view access is
     * allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Read when the message is handled, not when it was sent, so the toast shows whatever
            // OkhttpUtils.StrERROR holds at that moment.
            String ERROR = OkhttpUtils.StrERROR;
            switch (msg.what) {
                case 1:
                    // Relies on Message having stored Str_msg before it sent code 1.
                    RefreshView();

                    break;
                case 2:
                    // Finishes this screen first, then starts LoadingTaskActivity with CLEAR_TOP
                    // so it comes up as the top of the back stack.
                    closeView();
                    REFreView();
                    Toast.makeText(LoadingDoneActivity.this, "装车状态更改成功", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(LoadingDoneActivity.this, ERROR, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(LoadingDoneActivity.this, ERROR, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(LoadingDoneActivity.this, "请选择非正常装运选项", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Created in onCreate; both startCarmare and loadCameraPhotos need it before any request.
     */
    private RxPermissions mRxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_done);
        mRxPermissions = new RxPermissions(this);
        ID = getIntent().getStringExtra("idid");
        if (ID == null) ID = aClass.getLoadingID();
        // Stores an empty image name each time the screen opens.
        aClass.saveImageName("");

        // The views must be bound before LoadData, because handler code 1 writes into them.
        init();
        LoadData();
    }

    private void init() {
        gvchargeradd = findViewById(R.id.gvchargea201);

        btnloadingdoneimg = findViewById(R.id.btnloadingdoneimg);
        btnloadingdoneimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startCarmare();
            }
        });
        done_time = findViewById(R.id.done_time);
        done_carname = findViewById(R.id.done_carname);
        done_carline = findViewById(R.id.done_carline);
        done_car_commercialline = findViewById(R.id.done_car_commercialline);
        done_car_responsibility_merchant = findViewById(R.id.done_car_responsibility_merchant);
        done_loadingUser = findViewById(R.id.done_loadingUser);

        done_drawKey = findViewById(R.id.done_drawKey);
        done_mustNumber = findViewById(R.id.done_mustNumber);
        done_carName = findViewById(R.id.done_carName);
        done_carIphone = findViewById(R.id.done_carIphone);
        done_number = findViewById(R.id.done_number);
        spinner_attention = findViewById(R.id.spinner_attention);

        // These five buttons share onClick(View) below; only the photo button has its own
        // listener.
        findViewById(R.id.btn_stop).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);

        findViewById(R.id.btn_enter).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.back_Material_img).setOnClickListener(this);

        //添加可返回的按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true); //设置返回键可用
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Each branch checks a different view id, so at most one action runs per click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_stop) {
            // 暂停装车任务
            confirmPause();

        }
        if (v.getId() == R.id.btn_start) {
            // 开启装车任务
            confirmOpen();

        }
        if (v.getId() == R.id.btn_enter) {
            // 装车完毕
            confirmFinish();

        }
        if (v.getId() == R.id.btn_cancel) {
            // 关闭界面
            closeView();

        }
        if (v.getId() == R.id.back_Material_img) {
            // 返回界面
            finish();
        }
    }

    /***
     * 加载一级界面数据
     */
    private void LoadData() {
        // Network work runs off the main thread, since Android rejects network calls made on it;
        // results return through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message();
            }
        }).start();
    }

    private String Str_msg;

    /**
     * Posts task id, guid and mobile to loadingTask/loadingCheckOK. A flag of "0" sends code 3;
     * any other flag, including a missing one (optString gives ""), sends code 1. A reply that is
     * not JSON ends in the catch and no message is sent.
     */
    private void Message() {
        String mobile = aClass.getUserAccount();
        String guid = aClass.getGuid();
        String param = "{\"loadingTaskId\":\"" + ID + "\",\"guid\":\"" + guid + "\"," +
                "\"mobile\":\"" + mobile + "\"}";
        String response = OkhttpUtils.okHttp_postFromParameters("loadingTask/loadingCheckOK", param);
        // Written on this worker thread and read by RefreshView on the main thread after code 1
        // arrives.
        Str_msg = response;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String flag = jsonObject.optString("flag");
            if (flag.equals("0")) {
                mHandler.sendEmptyMessage(3);
            } else {
                mHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request body as Message, but to the endpoint the caller passes; flag "0" sends code 4,
     * anything else sends code 2, which closes the screen.
     */
    private void Message_state(String State) {
        String mobile = aClass.getUserAccount();
        String guid = aClass.getGuid();
        String param = "{\"loadingTaskId\":\"" + ID + "\",\"guid\":\"" + guid + "\"," +
                "\"mobile\":\"" + mobile + "\"}";
        String response = OkhttpUtils.okHttp_postFromParameters(State, param);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String flag = jsonObject.optString("flag");
            if (flag.equals("0")) {
                mHandler.sendEmptyMessage(4);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 图片转Base64
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT breaks the encoded text into lines, so the string contains
                // newline characters.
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
        return result;
    }

    // 确认装车完毕
    private void Message_Entry() {
        String mobile = aClass.getUserAccount();
        String guid = aClass.getGuid();
        String realCarNum = done_number.getText().toString();

        List<String> photos = new ArrayList<>();
        // selectList is non-null here because confirmFinish refuses to start this thread when it
        // is null or empty.
        for (MyBitmap bitmap : selectList) {
            // Each photo becomes a data URI: a JPEG prefix followed by the Base64 text.
            String img = "data:image/jpg;base64," + bitmapToBase64(bitmap.getBm());
            photos.add(img);
        }
        // The counts are compared as text, so "05" and "5" differ. When the entered count differs
        // from the planned carNum, a remark other than normal shipment must be selected.
        // Otherwise message 5 asks for one and nothing is sent.
        if (!realCarNum.equals(carNum)) {//不等于填单数量
            if (Remark == null || Remark.equals("0正常装运")) {
                mHandler.sendEmptyMessage(5);
                return;
            }
        }
        // fastjson serializes the bean through its getters into the request body.
        LoadingDoneBean loadingDoneBean = new LoadingDoneBean();
        loadingDoneBean.setGuid(guid);
        loadingDoneBean.setLoadingTaskId(ID);
        loadingDoneBean.setMobile(mobile);
        loadingDoneBean.setPhotos(photos);
        loadingDoneBean.setRealCarNum(realCarNum);
        loadingDoneBean.setRemark(Remark);
        String json = JSON.toJSONString(loadingDoneBean);
        String response = OkhttpUtils.okHttp_postFromParameters("loadingTask/ensure", json);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String flag = jsonObject.optString("flag");
            if (flag.equals("0")) {
                mHandler.sendEmptyMessage(4);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * With CLEAR_TOP, an existing LoadingTaskActivity in the task is brought forward and the
     * activities above it are removed; otherwise a new one is started.
     */
    private void REFreView() {
        Intent intent = new Intent(this, LoadingTaskActivity.class);
        intent.setClass(LoadingDoneActivity.this, LoadingTaskActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 确定装运完毕
     */
    private void confirmFinish() {
        // Confirm handler for the finish button. The photo check runs on the main thread in the
        // dialog callback. For example, if no camera result has been scanned yet, selectList is
        // null, a toast appears and no request is sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoadingDoneActivity.this);
        builder.setTitle("装车完毕").setIcon(R.mipmap.ic_launcher).setMessage("确认已装车完毕")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //添加确定后执行的代码
                        // 确定完毕，判断列表是否有图片
                        if (selectList == null || selectList.size() < 1) {
                            Toast.makeText(getApplicationContext(), "没有图片，不能确认", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message_Entry();
                            }
                        }).start();


                    }
                }).setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 暂停装运
     */
    private void confirmPause() {
        // Pause confirmation; on confirm, a worker thread posts to loadingTask/suspend through
        // Message_state.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoadingDoneActivity.this);
        builder.setTitle("装车完毕").setIcon(R.mipmap.ic_launcher).setMessage("暂停装车任务")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //添加确定后执行的代码

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is written on the worker thread and passed straight to
                                // Message_state in the same run.
                                STATE = "loadingTask/suspend";
                                Message_state(STATE);
                            }
                        }).start();
                    }
                }).setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 开启装运
     */
    private void confirmOpen() {
        // Resume confirmation; on confirm, a worker thread posts to loadingTask/open through
        // Message_state.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoadingDoneActivity.this);
        builder.setTitle("装车完毕").setIcon(R.mipmap.ic_launcher).setMessage("开启装车任务")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //添加确定后执行的代码

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                STATE = "loadingTask/open";
                                Message_state(STATE);
                            }
                        }).start();
                    }
                }).setNegativeButton("取消", null);
        builder.create().show();
    }

    /***
     * 初始化界面数据
     */
    private void RefreshView() {
        // Every field is read with getString, so one missing key throws before any setText runs,
        // and all views keep their layout text. The spinner is also left unbuilt in that case.
        try {
            JSONObject jsonObject = new JSONObject(Str_msg);
            String createdate = jsonObject.getJSONObject("entity").getString("createdate");          //刷卡时间
            String carName = jsonObject.getJSONObject("entity").getString("carName");              //承运商
            String truckLaneNo = jsonObject.getJSONObject("entity").getString("truckLaneNo");         //装车道
            String vehicleLaneNo = jsonObject.getJSONObject("entity").getString("vehicleLaneNo");      //商用车装车道
            String carriersName = jsonObject.getJSONObject("entity").getString("carriersName");         //承运商负责人
            String truckDriverName = jsonObject.getJSONObject("entity").getString("truckDriverName");     //装车员
            String keyNum = jsonObject.getJSONObject("entity").getString("keyNum");              //取钥匙数量
            // Stored in the field, so Message_Entry later compares the typed count against it.
            carNum = jsonObject.getJSONObject("entity").getString("carNum");                 //拟装车车辆数量
            String driverName = jsonObject.getJSONObject("entity").getString("driverName");             //司机姓名
            String driverTelphone = jsonObject.getJSONObject("entity").getString("driverTelphone");        //司机电话
            String realCarNum = jsonObject.getJSONObject("entity").getString("realCarNum");            //司机装运数量

            String STATE = jsonObject.getJSONObject("entity").getString("state");
            done_time.setText(createdate);
            done_carname.setText(carName);
            done_carline.setText(truckLaneNo);
            done_car_commercialline.setText(vehicleLaneNo);
            done_car_responsibility_merchant.setText(carriersName);
            done_loadingUser.setText(truckDriverName);

            done_drawKey.setText(keyNum);
            done_mustNumber.setText(carNum);
            done_carName.setText(driverName);
            done_carIphone.setText(driverTelphone);
            // A server count of "0" prefills the input with the planned count. For example, carNum
            // "8" with realCarNum "0" shows 8, while realCarNum "6" shows 6.
            if (realCarNum.equals("0")) {
                done_number.setText(carNum);
            } else {
                done_number.setText(realCarNum);
            }
            //STATE =1    状态为进入执行
            //STATE =3    状态为进入暂停执行
            //STATE =4    状态为进入执行完成
            //开启按钮
            if (STATE.equals("1")) {
                // Buttons are only hidden here, never reshown, so any state other than 1, 3 or 4
                // leaves all three visible.
                findViewById(R.id.btn_start).setVisibility(View.GONE);
            } else if (STATE.equals("3")) {
                findViewById(R.id.btn_stop).setVisibility(View.GONE);
                findViewById(R.id.btn_enter).setVisibility(View.GONE);
            } else if (STATE.equals("4")) {
                findViewById(R.id.btn_enter).setVisibility(View.GONE);
            }

            // An empty remark array still gives the spinner one placeholder entry, so it is never
            // bound to an empty list.
            JSONArray jsonArray = jsonObject.getJSONObject("entity").getJSONArray("remark");
            data_list = new ArrayList<String>();
            if (jsonArray.length() == 0) {
                data_list.add("数据字典维护");
                SpinnerView();
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    data_list.add(jsonArray.getString(i));
                    // The adapter is rebuilt on each pass; after the last pass the spinner holds
                    // the full list.
                    SpinnerView();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds data_list to the spinner and records the chosen item's text in Remark, the value
     * Message_Entry sends and checks.
     */
    private void SpinnerView() {
        //适配器
        arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器

        spinner_attention.setAdapter(arr_adapter);
        spinner_attention.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Remark = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /***
     * 界面关闭
     */
    private void closeView() {
        // Ends this screen; used both by the cancel button and after a successful state change.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        switch (id) {
            // The up arrow enabled in init arrives here and simply ends the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Source list for the adapter that gridviewShowimg builds; the camera scan binds its own list
     * to the grid instead.
     */
    List<MyBitmap> lists = new ArrayList<>();
    private List<File> sendFile;
    private List<File> sendPhoto = new ArrayList<>();
    private GridView gridView;


    /**
     * Binds lists to the grid; both a tap and a long press only show a retake hint.
     */
    private void gridviewShowimg() {
        final Myadapter myadapter = new Myadapter(this, lists);
        gvchargeradd.setAdapter(myadapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                Toast.makeText(getApplicationContext(), "如果照片不清晰，请重新 拍照", Toast.LENGTH_SHORT).show();


                // Returning false reports the long press as not handled.
                return false;
            }
        });

        gvchargeradd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Toast.makeText(getApplicationContext(), "如果照片不清晰，请重新 拍照", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //打开相机
    private void startCarmare() {
        // requestEach emits one Permission per requested permission. When granted, the camera
        // opens; both denial cases show the same toast.
        mRxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            //允许
                            takeOnCamera();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //用户点击“禁止”
                            Toast.makeText(LoadingDoneActivity.this, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show();
                        } else {
                            //用户点击“禁止后不再询问”
                            Toast.makeText(LoadingDoneActivity.this, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    // 调用相机
    private String namePNG = "";

    /**
     * systemTime1 is recorded before the camera launches, so the scan window starts at this
     * second. Three actions are tried in order; startActivityForResult throws when no app handles
     * an action, which moves on to the next. No output location is passed, so the photos are found
     * later by the media-store scan.
     */
    public void takeOnCamera() {
        namePNG = "";


        //记录拍照开始时间
        systemTime1 = getSystemTime();


        Intent takePictureIntent = new Intent();
        try {
            takePictureIntent.setAction("android.media.action.STILL_IMAGE_CAMERA");
            startActivityForResult(takePictureIntent, REQUEST_SMALL);
        } catch (Exception e) {
            try {
                takePictureIntent.setAction("android.media.action.IMAGE_CAPTURE_SECURE");
                startActivityForResult(takePictureIntent, REQUEST_SMALL);
            } catch (Exception e1) {
                try {
                    takePictureIntent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
                    startActivityForResult(takePictureIntent, REQUEST_SMALL);
                } catch (Exception en) {

                    Toast.makeText(LoadingDoneActivity.this, "请从相册选择", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Formats the current time as yyyyMMddHHmmss and parses those 14 digits as a long, which fits
     * easily. If parsing fails, 0 is returned.
     */
    public long getSystemTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        long currentTime = System.currentTimeMillis();
        System.out.println(currentTime);
        String timeText = formatter.format(new Date(currentTime));
        long timeNum = 0;
        try {
            timeNum = Long.valueOf(timeText);
        } catch (Exception e) {
            Log.e("exception", "getSystemTime: " + e.toString());
        }

        return timeNum;
    }


    /**
     * Request code shared by the three camera launches and checked in onActivityResult.
     */
    private int REQUEST_SMALL = 122;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Set on every result, whatever resultCode says, so even a cancelled camera closes the
        // window and any photos taken before the cancel are still scanned.
        systemTime2 = getSystemTime();
        if (requestCode == REQUEST_SMALL) {
            loadCameraPhotos();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Photos to upload. Each scan replaces it rather than adding to it, and it stays null until
     * the first scan finishes.
     */
    private List<MyBitmap> selectList;


    // 读取拍摄的照片
    private void loadCameraPhotos() {
        // Needs READ_EXTERNAL_STORAGE to query the media store. The query and image decoding run
        // on a worker thread, and only the grid update is posted back to the main thread.
        mRxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            //允许
                            // 读取相册图片

                            String[] proj = new String[]{
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.Media.DATA};
                            final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<MyBitmap> arrayList = getContentProvider(uri, proj, MediaStore.Images.Media.DISPLAY_NAME);

                                    if (arrayList != null) {
                                        // Keeps the last three in DISPLAY_NAME order; for five
                                        // matches, indices 2, 3 and 4 stay. subList returns a view
                                        // backed by the full list.
                                        if(arrayList.size()>3){
                                            arrayList=arrayList.subList(arrayList.size()-3,arrayList.size());
                                        }

                                        if (selectList != null) {
                                            arrayList.size();
                                        }
                                        // Written on the worker thread and read later by
                                        // confirmFinish and Message_Entry.
                                        selectList = arrayList;
                                        final List<MyBitmap> finalArrayList = arrayList;
                                        // Adapters must be set on the main thread, so the binding
                                        // is posted through the grid's own queue.
                                        gvchargeradd.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                gvchargeradd.setAdapter(new Myadapter(LoadingDoneActivity.this, finalArrayList));
                                            }
                                        });

                                    }
                                }
                            }).start();

                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //用户点击“禁止”
                            Toast.makeText(LoadingDoneActivity.this, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show();
                        } else {
                            //用户点击“禁止后不再询问”
                            Toast.makeText(LoadingDoneActivity.this, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    // 读取拍照时间段内的图片
    public List<MyBitmap> getContentProvider(Uri uri, String[] proj, String orderBy) {
        List<MyBitmap> arrayList = new ArrayList<>();
        LinkedHashSet<String> paths = new LinkedHashSet<>();
        Cursor cursor = getContentResolver().query(uri,
                proj,    // 查询的字段
                null, // where字句
                null, // where字句中的参数
                orderBy);   // 排序

        if (cursor == null) {
            return null;
        }

        while (cursor.moveToNext()) {  //下一组
            for (int i = 0; i < proj.length; i++) {     //读取 0,1，2 字段数据
                String str = cursor.getString(i);   //表字段的下标   0 1  2
                if (str != null) {
                    int length = str.length();

                    // Values shorter than 30 characters are skipped, and this limit also keeps the
                    // substring at length - 26 in range. All three columns are checked, and a path
                    // found twice collapses in the set.
                    if (length >= 30) {

                        // strSub is the last 23 characters, the length of "IMG_" + 8 digits + "_"
                        // + 6 digits + a 4-character extension, which puts the underscore at index
                        // 12.
                        String strSub = str.substring(length - 23, length);
                        String strSub2 = str.substring(length - 26, length);


                        String subStringD = strSub.substring(0, 4);//图片路径名称
                        String subStringD12 = strSub.substring(12, 13);

                        if (subStringD.equals("IMG_") && subStringD12.equals("_")) {

                            // Characters 4 to 18 are the 8 digits, the underscore and the 6
                            // digits; removing the underscore leaves the 14 digits that match
                            // getSystemTime's form.
                            String picTime = strSub.substring(4, 19).replace("_", "");
                            try {
                                long picTimetime = Long.valueOf(picTime);
                                // The window is open at the start and closed at the end, so a
                                // photo stamped in the same second as the camera launch is left
                                // out.
                                if (picTimetime > systemTime1 && picTimetime <= systemTime2) {
                                    paths.add(str);
                                }
                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }

                        } else if (strSub.substring(0, 5).equals("a/IMG")) {

                            Log.e("TS2---", "ss22------" + strSub);
                            String picTime = strSub.substring(5, 19);
                            try {
                                long picTimetime = Long.valueOf(picTime);
                                if (picTimetime > systemTime1 && picTimetime <= systemTime2) {
                                    paths.add(str);
                                }

                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }

                        }

                        // strSub2 is the last 26 characters: "Camera", one separator, 15
                        // characters holding the timestamp, then a 4-character extension. Without
                        // an underscore the 15 digits are larger than any 14-digit window end, so
                        // the value is rejected.
                        String folder = strSub2.substring(0, 6);//图片路径名称
                        if (folder.equals("Camera")) {
                            String picTime = strSub2.substring(7, 22).replace("_", "");

                            long picTimetime = 0;
                            try {
                                picTimetime = Long.valueOf(picTime);
                                if (picTimetime > systemTime1 && picTimetime <= systemTime2) {
                                    paths.add(str);
                                }
                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }
                        }
                    }
                }
            }
        }
        // Every path is collected before any decoding starts, so the cursor is closed before the
        // slow decoding work.
        cursor.close();
        // Each path is decoded separately, so one unreadable file is logged and dropped without
        // losing the others. The result follows the DISPLAY_NAME order of the query.
        for (Iterator iter = paths.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            try {
                // Each image is decoded within 300x300 bounds to keep memory use low for the three
                // thumbnails and the upload.
                Bitmap bitmap = convertToBitmap((String) element, 300, 300);
                arrayList.add(new MyBitmap((String) element, bitmap));
            } catch (Exception e) {
                Log.e("exceptionee", "getSystemTime: " + e.toString());
            }

        }
        return arrayList;
    }
    // 图片压缩  节约内存

    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int sampleSize = 1;
        // 设置为ture只获取图片大小
        opts.inJustDecodeBounds = true;
        // 返回为空
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        // 按2的倍数缩小，直到不超过目标宽高
        while (width / sampleSize > w || height / sampleSize > h) {
            sampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, opts);
    }
}
