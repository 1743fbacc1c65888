/*
 * Screen for vehicle move tasks. On start it posts to orderMove/inOrderMove and fills a spinner
 * with the returned storage names. The query button then posts the selected storage to
 * orderMove/selectOrderMove and lists the returned rows along with waiting and in-progress counts.
 * Network calls run on background threads, and their results reach the main thread in one of two
 * ways: runnableUi is posted to handler, or a message code is sent to mHandler, which shows toasts
 * or calls RefreshView. Claiming posts to orderMove/getOrderMove and opens ShiftDrawkeyActivity,
 * while finishing posts to orderMove/orderMoveFinish. Both read state (jsonArray, moveInProgress,
 * movingUser, orderModeId) that only RefreshView sets, so a query must succeed first.
 */
package com.example.user.tms2.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.ItemAdapter.ShiftTaskItem;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftTaskActivity extends AppCompatActivity implements View.OnClickListener {
    private Spinner spinner1;
    private ArrayAdapter<String> arr_adapter;
    private List<String> data_list;
    private ListView list;
    private Handler handler = null;
    /**
     * Str_msg holds the raw inOrderMove reply and Str_msg2 the raw selectOrderMove reply; each is
     * written on a worker thread and parsed later on the main thread. selectedStorage is sent as
     * fromStorage.
     */
    private String Str_msg, Str_msg2,selectedStorage;
    private String Str_send_msg2;
    public AccessClass aClass = new AccessClass(this);

    Button daokulingqu;
    Button daokuend;
    TextView daidaokunum;
    TextView daokuzhongnum;
    ArrayList<HashMap<String, Object>> listData = null;
    ShiftTaskItem listItemAdapter;
    /**
     * Rows from the last RefreshView; the claim button checks that it is non-empty, and a row
     * click reads it by position.
     */
    JSONArray jsonArray;
    String moveInProgress = "0";//是否有进行中的倒库任务，1则可以结束倒库
    String movingUser = "";//倒库人员
    String orderModeId = "";//结束倒库所需要的ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_task);
        // init must run before LoadData, because init creates handler, which the LoadData worker
        // posts runnableUi to.
        init();
        LoadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_query){
            // If RefreshView fails to parse the reply before it reassigns listData, its adapter is
            // built from this empty list.
            listData = new ArrayList<>();
            //这里进行查询
            new Thread(new Runnable() {
                public void run() {
                    Message_FindShiftTask();
                }
            }).start();
        }
        if (v.getId() == R.id.btn_go_back){
            finish();
        }
    }

    private void init() {
        //初始化
        daokulingqu = findViewById(R.id.daokulingqu);
        daokulingqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Claiming is allowed only after a query has left at least one row in jsonArray;
                // before any query it is null.
                if (jsonArray!=null&&jsonArray.length()!=0){
                    new Thread(new Runnable() {
                        public void run() {
                            getOrderMove();
                        }
                    }).start();
                }else {
                    Toast.makeText(getApplicationContext(), "没有任务，请查询", Toast.LENGTH_SHORT).show();
                }

            }
        });
        daokuend = findViewById(R.id.daokuend);
        daokuend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName=aClass.getUserName();
                // Finishing needs a row marked isMove "1" in an earlier query, and movingUser
                // equal to the signed-in user name. movingUser holds the moveUser of that moving
                // row.
                if (moveInProgress.equals("1")&&movingUser.equals(userName)){
                    new AlertDialog.Builder(ShiftTaskActivity.this)
                            .setTitle("确认结束倒库吗？")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 点击“确认”后的操作
                                    new Thread(new Runnable() {
                                        public void run() {
                                            // jieshudaoku does network I/O, so it runs on a new
                                            // thread; the dialog callback itself runs on the main
                                            // thread.
                                            jieshudaoku();
                                        }
                                    }).start();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 点击“取消”后只提示
                                    Toast.makeText(getApplicationContext(), "取消了，您继续", Toast.LENGTH_SHORT).show();
                                }
                            }).show();
                }else {
                    Toast.makeText(getApplicationContext(), "请先领取倒库任务", Toast.LENGTH_SHORT).show();
                }

            }
        });
        daidaokunum = findViewById(R.id.daidaokunum);
        daokuzhongnum = findViewById(R.id.daokuzhongnum);
        // A Handler built with no arguments binds to the calling thread's looper, here the main
        // thread, which is why runnableUi may touch views.
        handler = new Handler();
        spinner1 = (Spinner) findViewById(R.id.spinner_shift_start);
        //给查询和返回按钮添加事件监听器
        findViewById(R.id.btn_query).setOnClickListener(this);
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        //ListView显示出车型倒库进度断面
        //设置项的事件监听
        list = (ListView) findViewById(R.id.list_shiftTask);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    if (!jsonArray.getJSONObject(position).getString("isMove").equals("1")) {


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //加上返回按钮
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null when the theme has no action bar; the home arrow
        // enabled here is handled in onOptionsItemSelected.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }


    /**
     * Sends orderModeId, the id of the in-progress row from the last RefreshView, to
     * orderMove/orderMoveFinish. Any flag other than "0" counts as success and sends what 8, which
     * toasts and re-runs the query so the list and moveInProgress are rebuilt; flag "0" or an
     * unparsable reply sends what 4.
     */
    private void jieshudaoku() {
        String Mobile = aClass.getUserAccount();
        String Guid = aClass.getGuid();
        String userName = aClass.getUserName();
        String url = "orderMove/orderMoveFinish";
        String body = "{\"guid\":\"" + Guid + "\",\"mobile\":\"" + Mobile + "\",\"orderModeId\":\"" + orderModeId + "\"}";
        String json = OkhttpUtils.okHttp_postFromParameters(url, body);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.optString("flag").equals("0")) {
                //正常
                mHandler.sendEmptyMessage(8);
            } else {
                //错误
                mHandler.sendEmptyMessage(4);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(4);
            e.printStackTrace();
        }

    }


    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views. Codes: 1 redraws from Str_msg2, 2 empty list, 3 generic error, 4 no
     * claimable task, 5 server text in msg.obj, 8 success and re-query.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            String mes = OkhttpUtils.StrERROR;
            switch (msg.what) {
                case 1:
                    RefreshView();
                    break;
                case 2:
                    mes = "倒库任务为空";
                    Toast.makeText(ShiftTaskActivity.this, mes, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // Case 3 shows the default mes, the OkhttpUtils.StrERROR text assigned above
                    // the switch.
                    Toast.makeText(ShiftTaskActivity.this, mes, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    mes = "当前没有可领取的任务";
                    Toast.makeText(ShiftTaskActivity.this, mes, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    // Case 5 needs msg.obj to be set; only getOrderMove sends it, carrying the
                    // server's errorMessage.
                    mes = msg.obj.toString();
                    Toast.makeText(ShiftTaskActivity.this, mes, Toast.LENGTH_LONG).show();
                    break;
                case 8:
                    Toast.makeText(ShiftTaskActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                    // The re-query does network I/O, so it goes to a new thread instead of running
                    // inside handleMessage.
                    new Thread(new Runnable() {
                        public void run() {
                            Message_FindShiftTask();
                        }
                    }).start();
                    break;
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity, whatever its request or result code, triggers a fresh query;
        // this is how the list updates after ShiftDrawkeyActivity, started with request 5522,
        // closes.
        super.onActivityResult(requestCode, resultCode, data);

        new Thread(new Runnable() {
            public void run() {
                Message_FindShiftTask();
            }
        }).start();

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the up arrow enabled in init; it closes the screen just as the
            // back button does.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs on the LoadData worker thread and only stores the reply; parsing waits until runnableUi
     * runs on the main thread.
     */
    private void Message_ShiftTask() {

        String Mobile = aClass.getUserAccount();
        String Guid = aClass.getGuid();
        String url = "orderMove/inOrderMove";
        String body = "{\"guid\":\"" + Guid + "\",\"mobile\":\"" + Mobile + "\"}";
        Str_msg = OkhttpUtils.okHttp_postFromParameters(url, body);

    }

    private void LoadData() {
        new Thread(new Runnable() {
            public void run() {
                Message_ShiftTask();
                // Posting after Message_ShiftTask returns means Str_msg is already set when
                // runnableUi reads it.
                handler.post(runnableUi);
            }
        }).start();
    }

    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
            try {
                // If Str_msg is not valid JSON, the exception is only printed and the spinner
                // stays empty.
                JSONObject jsonObject = new JSONObject(Str_msg);
                String flag = jsonObject.optString("flag");
                // On flag "0" the spinner is left without an adapter, and selectedStorage is never
                // set by a selection.
                if (!flag.equals("0")) {
                    RenovateView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

    private void RenovateView() {

        try {
            JSONObject jsonObject = new JSONObject(Str_msg);
            // This local jsonArray shadows the field, so loading the spinner never changes what
            // the claim check reads.
            JSONArray jsonArray = jsonObject.getJSONArray("dataList");
            data_list = new ArrayList<String>();
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    //找到各个下拉选项，显示出来
                    //添加可以被选择的数据到List_date集合
                    data_list.add(jsonArray.getString(i));

                    // SpinnerView runs once per element, rebuilding the adapter and listener each
                    // time over the same data_list. For three names it runs three times, with one,
                    // two and three entries at each call; the last call leaves all names bound.
                    SpinnerView();
                }
            } else {
                // With an empty dataList the spinner shows one placeholder entry, and choosing it
                // sends that text as fromStorage.
                data_list.add("数据字典维护");
                SpinnerView();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * selectedStorage is set only by the selection listener below; queries and claims send whatever
     * value it holds at that moment.
     */
    private void SpinnerView() {
        //获得数据后，设置下拉框数据的载体
        //资源的位置、下拉框的数据
        arr_adapter = new ArrayAdapter<String>(this
                , android.R.layout.simple_spinner_item, data_list);
        //下接列表的样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //绑定 Adapter到控件
        spinner1.setAdapter(arr_adapter);//传递到下拉框
        //螺旋下拉框点击事件
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // position indexes data_list, so getItemAtPosition returns one of the storage-name
            // strings, which makes the cast hold.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //找到Spin选择框选择的值
                selectedStorage = (String) parent.getItemAtPosition(position);
                Toast.makeText(ShiftTaskActivity.this, "你的选择项是:" + parent.getItemAtPosition(position), Toast.LENGTH_LONG).show();
            }

            //没有选中时的处理
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(ShiftTaskActivity.this, "你没有选择任何选项:", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends selectedStorage as fromStorage and the user name as moveUser; if nothing has been
     * selected yet, selectedStorage is null and string concatenation puts the text null into the
     * body. A flag other than "0" keeps the reply in Str_msg2 and sends what 1; flag "0" or
     * unparsable JSON sends what 3.
     */
    private void Message_FindShiftTask() {

        String Mobile = aClass.getUserAccount();
        String Guid = aClass.getGuid();
        String userName = aClass.getUserName();
        String url = "orderMove/selectOrderMove";
        String body = "{\"guid\":\"" + Guid + "\",\"mobile\":\"" + Mobile + "\",\"fromStorage\":\"" + selectedStorage + "\",\"moveUser\":\"" + userName + "\"}";
        Str_msg2 = OkhttpUtils.okHttp_postFromParameters(url, body);
        try {
            JSONObject jsonObject = new JSONObject(Str_msg2);
            //判断flag
            String flag = jsonObject.optString("flag");
            if (!flag.equals("0")) {
                mHandler.sendEmptyMessage(1);
            } else {
                //查询失败，提示错误
                mHandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }


    }


    /**
     * Asks the server for a task from selectedStorage for this user. The returned entity is
     * accepted only when outStockDate is neither empty nor the text "null" and isMove is "0"; for
     * example, an entity with isMove "1" sends what 4. An accepted entity goes as JSON text in
     * extra datajs to ShiftDrawkeyActivity with request 5522. Flag "0" sends the server's
     * errorMessage through what 5.
     */
    private void getOrderMove() {

        //点击领取按钮，执行操作
        String Mobile = aClass.getUserAccount();
        String Guid = aClass.getGuid();
        String userName = aClass.getUserName();

        String url = "orderMove/getOrderMove";
        String body = "{\"guid\":\"" + Guid + "\",\"mobile\":\"" + Mobile + "\",\"fromStorage\":\"" + selectedStorage + "\",\"moveUser\":\"" + userName + "\"}";
        String json = OkhttpUtils.okHttp_postFromParameters(url, body);

        try {
            JSONObject jsonObject = new JSONObject(json);
            String flag = jsonObject.optString("flag");
            if (!flag.equals("0")) {
                //这里是放了一个对象进去
                JSONObject jsonObject1 = jsonObject.getJSONObject("entity");
                String outs = jsonObject1.getString("outStockDate");

                if (outs.equals("null") || TextUtils.isEmpty(outs) || !jsonObject1.getString("isMove").equals("0")) {
                    mHandler.sendEmptyMessage(4);
                    return;
                }
                Intent intent = new Intent(ShiftTaskActivity.this, ShiftDrawkeyActivity.class);
                intent.putExtra("datajs", jsonObject1.toString());
                startActivityForResult(intent, 5522);

            } else {

                Message msg = mHandler.obtainMessage(5);
                msg.obj = jsonObject.getString("errorMessage");
                mHandler.sendMessage(msg);
            }

        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }

    }


    /**
     * Runs on the main thread from what 1 and parses Str_msg2 as stored by Message_FindShiftTask.
     * It sets the two counters, rebuilds jsonArray and listData, and rescans for the in-progress
     * row. The adapter is recreated at the end even when parsing fails, from whatever listData
     * then holds.
     */
    private void RefreshView() {
        try {
            JSONObject jsonObject = new JSONObject(Str_msg2);
            JSONObject entity = jsonObject.getJSONObject("entity");//只有一个对象
            jsonArray = new JSONArray();
            // If entity has no list, the exception leaves jsonArray as the empty array from the
            // line above, so claiming then reports that there is no task.
            jsonArray = entity.getJSONArray("list");//首先对JsonObject 再对JsonArray进行Array对象剥离
            // Reset before the scan, so a list with no moving row disables finishing.
            moveInProgress = "0";
            daidaokunum.setText(entity.getString("notStartedNum"));
            daokuzhongnum.setText(entity.getString("beginningNum"));
            listData = new ArrayList<HashMap<String, Object>>();
            // On an empty list what 2 is shown, and the adapter below is rebuilt empty.
            if (jsonArray.length() != 0) {

                //遍历整个数组

                for (int i = 0; i < jsonArray.length(); i++) {

                    //找到第一个元素后
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    String vin = jsonObject1.optString("vin");
                    String truckSendDate = jsonObject1.optString("createdate");
                    String outStockDate = jsonObject1.optString("outStockDate");
                    String carColor = jsonObject1.optString("carColor");
                    String carType = jsonObject1.optString("carType");
                    String isMove = jsonObject1.optString("isMove");
                    String vehicleLaneNo = jsonObject1.optString("vehicleLaneNo");//车道
                    String id = jsonObject1.optString("id");//这个是用来结束进程，要的或取值
                    String moveUser = jsonObject1.optString("moveUser");//看是否有效

                    //由于数据需要加载出用于展示，只好做成HashMap
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    //判断outstoray

                    if (outStockDate.equals("null")) {
                        // Shown blank instead of as the text "null".
                        outStockDate = "";
                    }


                    map.put("id", id);
                    map.put("vin", vin);    //车码，
                    map.put("truckSendDate", truckSendDate);
                    map.put("outStockDate", outStockDate);
                    map.put("carColor", carColor);
                    map.put("carType", carType);
                    // The isMove value is stored under the key truckLaneNo.
                    map.put("truckLaneNo", isMove);
                    map.put("vehicleLaneNo", vehicleLaneNo);
                    //将按钮显示的值确定下
                    if (isMove.equals("1")) {
                        // If several rows are marked "1", the last one supplies orderModeId and
                        // movingUser. moveInProgress is set again from each new list.
                        moveInProgress = "1";
                        // This id is what jieshudaoku later sends as orderModeId.
                        orderModeId = id;

                        // Taken from the moving row only. A JSON null arrives as "null" and is stored as "".
                        if (moveUser != null && !moveUser.equals("null")) {//给这个车的所有权设为正确
                            movingUser = moveUser;
                        } else {
                            movingUser = "";
                        }
                    }

                    listData.add(map);

                }

            } else {
                mHandler.sendEmptyMessage(2);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        //   新建适配器
        listItemAdapter = new ShiftTaskItem(this, listData);
        list.setAdapter(listItemAdapter);
    }
}
