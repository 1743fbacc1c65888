/*
 * An Android screen for checking a loading task's vehicles by VIN. It takes a task id and an
 * optional task bean from the launching Intent, shows the header fields, and lists the VINs. If
 * the bean or its VIN list is missing, it fetches the task from the server. Each server call runs
 * on a new worker thread and reports back through integer codes posted to mHandler, which updates
 * the UI on the main thread. A typed or scanned VIN is sent to the server first and then marked in
 * the local list. Pause and open reload the task afterwards, and a finished check hands the task
 * id to LoadingDoneActivity.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.user.tms2.R;
import com.example.user.tms2.bean.LoadingCheckBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * drawKayBean is shared state: worker threads replace it in getData, while click listeners and
 * mHandler read it on the main thread.
 */
public class LoadingCheckHDActivity extends AppCompatActivity {
    TextView dkbanchedao, dkbanchehao, dkshangpinchedao, dktaishu;          //   显示车道、台数等数据的txt
    EditText dkedvin;
    Button dkbtnsm, dkbtncx, btnTaskPause, btnTaskOpen, btnCheckFinished, btnBack; //btnTaskPause 任务暂停, btnTaskOpen 任务开启, btnCheckFinished 核对完毕
    /**
     * Checked in onActivityResult so that only the scanner's reply fills the VIN field and starts
     * a query.
     */
    private static final int SCAN_VIN_REQUEST = 111;         //扫描vin码请求码
    private static final int UPLOAD_PHOTOS_REQUEST = 222;
    private ListView listView;    //Vin码列表
    /**
     * Created at field initialisation with the activity as its context; it supplies the account,
     * guid and user name placed in every request body.
     */
    private AccessClass aClass = new AccessClass(this);
    private DrawKayAdapter adapter;
    /**
     * Comes either from the Intent extra "dataListBean" or from the server's "entity" parsed in
     * getData; the list adapter shows its getVins() list.
     */
    private LoadingCheckBean drawKayBean;
    /**
     * Read from the "idid" extra; every reload path skips the fetch when it is null.
     */
    private String idid;    //当前任务Id
    /**
     * Holds 0 until the first query that succeeds, so the first query is never throttled.
     */
    private long time = 0;  //上次查询vin码成功的时间，30秒内不能再次查询
    private MediaPlayer mMediaPlayer;   //音频提示播放

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because bindData writes into the TextViews that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_check_hd);
        initView();
        initData();
    }

    private void initView() {
        dkedvin = (EditText) findViewById(R.id.dkedvin1);
        dkbanchedao = (TextView) findViewById(R.id.dkbanchedao1);
        dkbanchehao = (TextView) findViewById(R.id.dkbanchehao1);
        dkshangpinchedao = (TextView) findViewById(R.id.dkshangpinchedao1);
        dktaishu = (TextView) findViewById(R.id.dktaishu1);
        //扫描按钮
        dkbtnsm = (Button) findViewById(R.id.dkbtnsm1);
        dkbtnsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner's result comes back in onActivityResult under SCAN_VIN_REQUEST.
                Intent intent = new Intent(LoadingCheckHDActivity.this, CaptureActivity.class);
                // 代开扫描界面，扫描条形码或二维码
                startActivityForResult(intent, SCAN_VIN_REQUEST);
            }
        });
        //查询 按钮
        dkbtncx = (Button) findViewById(R.id.dkbtncx1);
        dkbtncx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the 30-second throttle in searVinInfo rather than calling selectVin
                // directly.
                searVinInfo();
            }
        });
        //任务暂停
        btnTaskPause = (Button) findViewById(R.id.btn_task_pause);
        btnTaskPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause is allowed only from state 1 (loading) and open only from state 3 (paused),
                // as the finish check below and LoadingDoneActivity read them. These states come
                // from the last loaded bean, so they are current only after the reload that
                // follows each change.
                if (drawKayBean.getState() != 1) {
                    Toast.makeText(LoadingCheckHDActivity.this, "任务未开启！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request is a blocking HTTP post, so it runs off the main thread; success
                // comes back as message 6, which reloads the task.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        suspendTask(idid);
                    }
                }).start();
            }
        });
        //任务开启
        btnTaskOpen = (Button) findViewById(R.id.btn_task_open);
        btnTaskOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawKayBean.getState() != 3) {
                    Toast.makeText(LoadingCheckHDActivity.this, "任务未暂停！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Success posts message 7, which reloads the task so that the state checks see the
                // new state.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        openTask(idid);
                    }
                }).start();
            }
        });

        btnCheckFinished = (Button) findViewById(R.id.btn_check_finished);
        btnCheckFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A paused task is rejected first; then every VIN must have a nonzero isChecked.
                // An empty VIN list leaves result as "yes" and lets the request go out.
                if (drawKayBean.getState() == 3) {
                    Toast.makeText(LoadingCheckHDActivity.this, "任务暂停中！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String result = "yes";
                for (LoadingCheckBean.VinsBean vin : drawKayBean.getVins()) {
                    if (vin.getIsChecked() == 0) {
                        result = "no";
                        break;
                    }
                }
                if (result.equals("no")) {
                    Toast.makeText(LoadingCheckHDActivity.this, "还未核实完毕", Toast.LENGTH_SHORT).show();
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Success posts message 8, which opens LoadingDoneActivity and closes this
                        // screen.
                        finishCheck(idid);
                    }
                }).start();
            }
        });

        //返回按钮
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_vin);
    }

    private void initData() {
        // The extras check guards the reads, so launching without extras leaves both idid and
        // drawKayBean null.
        if (getIntent().getExtras() != null) {
            idid = getIntent().getStringExtra("idid");
            drawKayBean = (LoadingCheckBean) getIntent().getSerializableExtra("dataListBean");
        }
        // Runs before any fetch, so when no bean came in the Intent the "no data" toast shows even
        // if a reload follows.
        bindData();
        // A fetch is needed when either the bean or its VIN list is absent; otherwise the list is
        // rendered through message 1, which is posted and so runs after onCreate returns.
        if (drawKayBean == null || drawKayBean.getVins() == null) {
            if (idid != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getData(idid);
                    }
                }).start();
            }
        } else {
            mHandler.sendEmptyMessage(1);
        }

    }

    /**
     * 获得要在列表中显示的数据
     */
    private void getData(String id) {
        // Blocking; it must be called on a worker thread, as every caller in this class does.
        String carrierCode = aClass.getUserAccount();
        // Only guid, id and mobile carry values; the other fields are sent as empty strings or an
        // empty array.
        String mdata = "{\"guid\":\"" + aClass.getGuid() + "\",\"id\":\"" + id + "\",\"storageName\":\"\",\"carriersName\":\"\",\"carName\":\"\",\"truckLaneNo\":\"\",\"truckDriverName\":\"\",\"content\":[],\"createuser\":\"\",\"mobile\":\"" + carrierCode + "\"}";
        String jsonResponse = OkhttpUtils.okHttp_postFromParameters("loadingCheck/spotCheckOK", mdata);
        try {
            JSONObject response = new JSONObject(jsonResponse);
            // Any flag other than "0" counts as success, including a missing flag, since optString
            // returns "" for an absent key. selectVin instead requires exactly "1".
            if (!response.optString("flag").equals("0")) {
                Gson gson = new Gson();
                // Replaces the whole bean; message 1 then refreshes only the list, because
                // bindData is not called again and the header labels keep their earlier values.
                drawKayBean = gson.fromJson(response.getString("entity"), LoadingCheckBean.class);
                mHandler.sendEmptyMessage(1);
            } else {
                Message message = mHandler.obtainMessage();
                message.what = 2;
                message.obj = response.optString("errorMessage");
                mHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            // An unparsable response is shown as the generic OkhttpUtils.StrERROR text through
            // message 2.
            String errorMsg = OkhttpUtils.StrERROR;
            Message message = mHandler.obtainMessage();
            message.what = 2;
            message.obj = errorMsg;
            mHandler.sendMessage(message);
            e.printStackTrace();
        }
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // Returning here leaves the header labels at their layout defaults.
        if (drawKayBean == null) {
            Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            return;
        }
        dkbanchehao.setText(drawKayBean.getCarName());//车号
        dkbanchedao.setText(drawKayBean.getTruckLaneNo());//板车道
        dkshangpinchedao.setText(drawKayBean.getVehicleLaneNo());//商品车道
        // The count goes through String.valueOf because setText(int) would treat the number as a
        // string resource id.
        dktaishu.setText(String.valueOf(drawKayBean.getCarQuantity()));//台数
    }

    /**
     * 申请权限
     *
     * @param permission
     * @param requestCode
     * @return
     */
    public boolean checkReadPermission(String permission, int requestCode) {
        // Returns true only when the permission is already granted. Otherwise it starts the system
        // request and returns false, so the caller must try again after the user answers.
        boolean flag = true;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            flag = false;
        }
        return flag;
    }

    /**
     * 查询VIN码
     */
    private void searVinInfo() {
        // Example: a query that succeeds at time 100000 ms blocks a press at 120000 (20000 <
        // 30000) but allows one at 131000. Only successful queries set time, so failed ones can be
        // retried at once.
        if (time != 0) {
            Date date = new Date();
            if (date.getTime() - time < 30 * 1000) {
                Toast.makeText(LoadingCheckHDActivity.this, "间隔30秒", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Surrounding spaces are trimmed before the text is sent and later matched in message 4.
        String vinStr = dkedvin.getText().toString().trim();
        selectVin(vinStr);
    }

    /**
     * 任务暂停
     */
    private void suspendTask(String id) {
        String carrierCode = aClass.getUserAccount();
        // The body carries the task under loadingTaskId, whereas getData sends it as id.
        String mdata = "{\"guid\":\"" + aClass.getGuid() + "\",\"loadingTaskId\":\"" + id + "\",\"mobile\":\"" + carrierCode + "\"}";
        String jsonResponse = OkhttpUtils.okHttp_postFromParameters("loadingTask/suspend", mdata);
        try {
            JSONObject response = new JSONObject(jsonResponse);
            // Same success rule as getData; success posts message 6.
            if (!response.optString("flag").equals("0")) {
                mHandler.sendEmptyMessage(6);
            } else {
                Message message = mHandler.obtainMessage();
                message.what = 2;
                message.obj = response.optString("errorMessage");
                mHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            String errorMsg = OkhttpUtils.StrERROR;
            Message message = mHandler.obtainMessage();
            message.what = 2;
            message.obj = errorMsg;
            mHandler.sendMessage(message);
            e.printStackTrace();
        }
    }

    /**
     * 任务开启
     */
    private void openTask(String id) {
        String carrierCode = aClass.getUserAccount();
        String mdata = "{\"guid\":\"" + aClass.getGuid() + "\",\"loadingTaskId\":\"" + id + "\",\"mobile\":\"" + carrierCode + "\"}";
        String jsonResponse = OkhttpUtils.okHttp_postFromParameters("loadingTask/open", mdata);
        try {
            JSONObject response = new JSONObject(jsonResponse);
            // Success posts message 7.
            if (!response.optString("flag").equals("0")) {
                mHandler.sendEmptyMessage(7);
            } else {
                Message message = mHandler.obtainMessage();
                message.what = 2;
                message.obj = response.optString("errorMessage");
                mHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            String errorMsg = OkhttpUtils.StrERROR;
            Message message = mHandler.obtainMessage();
            message.what = 2;
            message.obj = errorMsg;
            mHandler.sendMessage(message);
            e.printStackTrace();
        }
    }

    /**
     * 核对完毕
     */
    private void finishCheck(String id) {
        String carrierCode = aClass.getUserAccount();
        String mdata = "{\"guid\":\"" + aClass.getGuid() + "\",\"loadingTaskId\":\"" + id + "\",\"mobile\":\"" + carrierCode + "\"}";
        String jsonResponse = OkhttpUtils.okHttp_postFromParameters("loadingTask/loadingCheckOK", mdata);
        try {
            JSONObject response = new JSONObject(jsonResponse);
            // Success posts message 8.
            if (!response.optString("flag").equals("0")) {
                mHandler.sendEmptyMessage(8);
            } else {
                Message message = mHandler.obtainMessage();
                message.what = 2;
                message.obj = response.optString("errorMessage");
                mHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            String errorMsg = OkhttpUtils.StrERROR;
            Message message = mHandler.obtainMessage();
            message.what = 2;
            message.obj = errorMsg;
            mHandler.sendMessage(message);
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描vin码返回值
        if (requestCode == SCAN_VIN_REQUEST && data != null) {
            String result = data.getExtras().getString("result");
            dkedvin.setText(result);
            // The scanned text is queried straight away, still subject to the 30-second throttle.
            searVinInfo();
        }
        if (requestCode == UPLOAD_PHOTOS_REQUEST && data != null) {
            data.getExtras().getStringArrayList("photos");
        }
    }

    /**
     * 查询VIN码
     */
    private void selectVin(final String vinStr) {
        // The server call happens on this thread; the local list is marked only later, on the main
        // thread, in message 4.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String carrierCode = aClass.getUserAccount();
                // JSONObject.quote adds the surrounding quotes and escapes the typed VIN, so
                // quotes or backslashes in the input still give a valid JSON string.
                String mdata = "{\"guid\":\"" + aClass.getGuid() + "\",\"mobile\":\"" + carrierCode + "\",\"name\":\"" + aClass.getUserName() + "\",\"loadingTaskId\":\"" + drawKayBean.getId() + "\",\"vin\":" + JSONObject.quote(vinStr) + "}";
                String jsonResponse = OkhttpUtils.okHttp_postFromParameters("loadingTask/loadingCheckByVin", mdata);
                try {
                    JSONObject response = new JSONObject(jsonResponse);
                    if (response.optString("flag").equals("1")) {//云端处理成功
                        Date date = new Date();
                        // Written from the worker thread and read by searVinInfo on the main
                        // thread; it starts the 30-second wait.
                        LoadingCheckHDActivity.this.time = date.getTime();//上传成功后记录 当前时间
                        Message msgName = mHandler.obtainMessage();
                        // The VIN travels as the message object so that case 4 can match it
                        // against the list.
                        msgName.obj = vinStr;
                        msgName.what = 4;
                        mHandler.sendMessage(msgName);
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = 2;
                        message.obj = response.optString("errorMessage");
                        mHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    String errorMsg = OkhttpUtils.StrERROR;
                    Message message = mHandler.obtainMessage();
                    message.what = 2;
                    message.obj = errorMsg;
                    mHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built without a Looper argument during activity construction, so it runs on the main thread.
     * Codes: 1 render list, 2 error toast, 3 reload, 4 VIN confirmed, 6 paused, 7 opened, 8 check
     * finished.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1: {
                    // The adapter is created once; later reloads hand the new bean's list to
                    // setList.
                    if (listView.getAdapter() == null) {
                        adapter = new DrawKayAdapter(LoadingCheckHDActivity.this, R.layout.item_drawkey, drawKayBean.getVins());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setList(drawKayBean.getVins());
                    }
                    break;
                }
                case 2: {
                    // A null or empty server message falls back to a generic error toast.
                    if (message.obj != null) {
                        String s = message.obj.toString();
                        if (s.length() > 0) {
                            Toast.makeText(LoadingCheckHDActivity.this, s, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoadingCheckHDActivity.this, "加载出错了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoadingCheckHDActivity.this, "加载出错了", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 3: {
                    // Reloads the task on a new thread, which reposts message 1 or 2.
                    if (idid != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getData(idid);
                            }
                        }).start();
                    }
                }
                break;
                case 4: {
                    boolean isOk = false;
                    // The server has already accepted this VIN; this step only updates the copy
                    // shown on screen.
                    String vinNO = message.obj.toString();
                    for (LoadingCheckBean.VinsBean vinInfo : drawKayBean.getVins()) {
                        // Inputs of six characters or fewer are matched against as many last
                        // characters of each VIN, and longer inputs must equal the whole VIN. For
                        // example, a VIN ending in "123456" matches the input "123456" and also
                        // "3456". Only the first matching entry is marked.
                        if (vinNO.length() <= 6) {
                            String vin = vinInfo.getVin();
                            String sub = vin.substring(vin.length() - vinNO.length());
                            if (sub.equals(vinNO)) {
                                isOk = true;
                                // The mark lives only in the local bean, so the next getData
                                // reload replaces it with whatever the server returns.
                                vinInfo.setIsChecked(1);//已校验
                                // Redraws the rows so that the new checked state shows, and clears
                                // the input ready for the next scan.
                                adapter.notifyDataSetChanged();
                                dkedvin.setText("");
                                Toast.makeText(LoadingCheckHDActivity.this, "核对成功", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        } else {
                            if (vinInfo.getVin().equals(vinNO)) {
                                isOk = true;
                                vinInfo.setIsChecked(1);//已校验
                                adapter.notifyDataSetChanged();
                                dkedvin.setText("");
                                Toast.makeText(LoadingCheckHDActivity.this, "核对成功", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                    // Shown when the server accepted the VIN but no entry in the local list
                    // matches it.
                    if (!isOk) {
                        Toast.makeText(LoadingCheckHDActivity.this, "该vin不存在", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 6: {
                    Toast.makeText(LoadingCheckHDActivity.this, "已暂停", Toast.LENGTH_SHORT).show();

                    // Reloads so that drawKayBean.getState() reflects the pause before the next
                    // button check.
                    if (idid != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getData(idid);
                            }
                        }).start();
                    }
                }
                break;
                case 7:
                    Toast.makeText(LoadingCheckHDActivity.this, "已开启", Toast.LENGTH_SHORT).show();

                    // Reloads so that the open button and the finish check see the new state.
                    if (idid != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getData(idid);
                            }
                        }).start();
                    }
                    break;
                case 8:
                    Toast.makeText(LoadingCheckHDActivity.this, "核对完毕", Toast.LENGTH_SHORT).show();
                    // The task id is the only data passed on; finish removes this screen from the
                    // back stack.
                    Intent intent = new Intent(LoadingCheckHDActivity.this, LoadingDoneActivity.class);
                    intent.putExtra("idid", idid);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // No cleanup happens here, so worker threads already started may still post to mHandler.
        super.onDestroy();
    }

    /**
     * Shows a drop-down under the VIN field listing the given candidate VINs.
     */
    public void showPopupWindow(final List<String> sameVin) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popunwindow_same_vin, null);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touching outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);

        ListView vinList = (ListView) contentView.findViewById(R.id.lv_vin_choice);
        vinList.setAdapter(new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, sameVin));
        vinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fills the field with the chosen VIN without querying; the user still presses
                // query or the throttle applies.
                dkedvin.setText(sameVin.get(position));
                popupWindow.dismiss();
            }
        });
        // Anchoring to dkedvin places the list directly below the input it fills.
        popupWindow.showAsDropDown(dkedvin);
    }
}
