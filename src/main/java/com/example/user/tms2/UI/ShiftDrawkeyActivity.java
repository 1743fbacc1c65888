/*
 * Shows one vehicle's transfer record, has the user confirm its VIN, then reports the transfer key
 * as collected. The record arrives as JSON text in the "datajs" extra, and RefreshView copies it
 * into the views and keeps the record id and VIN. The find button checks typed or scanned input
 * against the shown VIN and sets res, and only after that can the entry button start a thread that
 * posts to orderMove/confirmKey. The outcome returns to the main thread through mHandler, which on
 * success sets result code 2233 with the VIN and closes the screen.
 */
package com.example.user.tms2.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.example.user.tms2.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftDrawkeyActivity extends AppCompatActivity implements View.OnClickListener{
    public  AccessClass aClass = new AccessClass(this);
    /**
     * Str_msg holds the incoming record JSON and Str_msg2 the JSON read by RefreshView2;
     * msg_orderModeId and msg_vin are copied from the record for the submit request and the
     * returned result.
     */
    private  String Str_msg,Str_msg2,msg_orderModeId, VIN,msg_vin,msg_fromStorage ;
    private String SCANE_TIME = "0";

    private TextView resultTextView2,chuku_time,dateTime,commodity_line,CarType_number,zhuangtailingyaoshi,car_color;
    private EditText resultTextView ;
    /**
     * Dialog built by showSingleAlertDialog; its buttons dismiss it through this field.
     */
    private AlertDialog alertDialog2 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_drawkey);
        // init runs before RefreshView so the views it looks up exist when the record is written
        // into them.
        init();
        Intent intent = getIntent();
        Str_msg = intent.getStringExtra("datajs");
        RefreshView();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_find) {
            final String inputVin = resultTextView.getText().toString();
            VIN = inputVin;
            String shownVin = resultTextView2.getText().toString();
            // Input shorter than six characters is rejected. Exactly six is matched against the
            // last six of the shown VIN, so "678901" matches "LSVAB12345678901", and longer input
            // must equal the whole VIN; the comparison is case- and whitespace-sensitive.
            if(inputVin.length()<6){
                Toast.makeText(ShiftDrawkeyActivity.this.getApplicationContext(),"至少输入6位", Toast.LENGTH_SHORT).show();
            }else if(inputVin.length()==6){
                String shownVinEnd = shownVin.substring(shownVin.length() - 6);
                if(!VIN.equals(shownVinEnd)){
                    res=0;
                    Toast.makeText(ShiftDrawkeyActivity.this.getApplicationContext(), "与当前VIN不一致", Toast.LENGTH_SHORT).show();
                }else{
                    res=1;
                    Toast.makeText(ShiftDrawkeyActivity.this.getApplicationContext(), "核对成功", Toast.LENGTH_SHORT).show();
                }
            }else{
                if (!shownVin.equals(VIN)) {
                    res=0;
                    Toast.makeText(ShiftDrawkeyActivity.this.getApplicationContext(), "与当前VIN不一致", Toast.LENGTH_SHORT).show();
                } else {
                    res=1;
                    Toast.makeText(ShiftDrawkeyActivity.this.getApplicationContext(), "核对成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if(v.getId() ==R.id.btn_cancel){
            finish();
        }
        if(v.getId() ==R.id.btn_entry){
            // Submission is refused until a VIN check has set res to 1; the network call then runs
            // off the UI thread and reports back through mHandler.
            if(res==0){
                Toast.makeText(ShiftDrawkeyActivity.this.getApplicationContext(),"请先核对VIN", Toast.LENGTH_LONG).show();
            }else {
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           Message_EntryDrawkey();//提交
                       }
                   }).start();
            }
        }
        if(v.getId() ==R.id.btn_close){
            finish();
        }
    }
    //返回按钮
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //扫描二维码返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan replaces both VIN and the input text but does not verify; res changes only when
        // the find button is pressed.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            VIN = scanResult;
            resultTextView.setText(scanResult);
        }
    }
    //初始化
    private void init() {
        chuku_time = (TextView) findViewById(R.id.chuku_time); //出厂日期
        commodity_line = (TextView) findViewById(R.id.commodity_line); //车辆去向
        CarType_number = (TextView) findViewById(R.id.CarType_number); //车辆型号
        zhuangtailingyaoshi = (TextView) findViewById(R.id.zhuangtailingyaoshi); //转库状态
        car_color = (TextView) findViewById(R.id.car_color); //车辆颜色

        findViewById(R.id.btn_find).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_entry).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        resultTextView2 = (TextView) findViewById(R.id.detale_Vin);//当前VIN
        resultTextView = (EditText) findViewById(R.id.scan_Vintext);//输入框
        dateTime = (TextView) findViewById(R.id.cheage_time); //转库时间
        //扫一扫
        Button scanBtn1 = (Button) findViewById(R.id.scan_btn1);
        scanBtn1.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(ShiftDrawkeyActivity.this, CaptureActivity.class);//扫描二维码
                startActivityForResult(intent, 0);
            }
        });
        ActionBar bar = getSupportActionBar();  //返回上一个界面
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    //提交
    private void Message_EntryDrawkey() {
        String Str_Account = aClass.getUserAccount(); //手机号码
        String str_moveUser = aClass.getUserName(); //转运人

        // The request body carries guid, phone account, transfer user and the record id saved by
        // RefreshView as four string fields.
        String Str_Json1 = "{"+"\"guid\":\""+aClass.getGuid()+"\","+"\"mobile\":\""+Str_Account+"\","+"\"moveUser\":\""+str_moveUser+"\","+"\"orderModeId\":\""+msg_orderModeId+"\""+"}";
        String Str_msg3 = OkhttpUtils.okHttp_postFromParameters("orderMove/confirmKey",Str_Json1);//倒库钥匙提交接口
        try {
            JSONObject jsonObject_Data3 = new JSONObject(Str_msg3);//是否成功
            String Str_ContentFlag = jsonObject_Data3.optString("flag");//是否成功
            // Any flag other than "0" is treated as success (message 2); a "0" flag or an
            // unparseable reply sends message 3, which shows OkhttpUtils.StrERROR.
            if(!Str_ContentFlag.equals("0")){
                Message msg2 = new Message();
                msg2.what = 2;//数值可以由自己指定
                mHandler.sendMessage(msg2);
            }else
                {
                Message msg3 = new Message();
                msg3.what = 3;//数值可以由自己指定
                mHandler.sendMessage(msg3);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }

    }

    /**
     * Created during construction on the main thread, so this no-argument Handler delivers
     * messages there, and the worker thread uses it to reach the views. StrERROR is read when each
     * message is handled, so case 3 shows the value at that moment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            final String str_error =  OkhttpUtils.StrERROR;
            switch (msg.what) {
                case 1:
                    RefreshView2();
                    break;
                case 2:
                    Toast.makeText(ShiftDrawkeyActivity.this, "倒库钥匙领取成功", Toast.LENGTH_LONG).show();
                    //返回数据到主界面
                    Intent datas = new Intent();
                    //传递的数据
                    datas.putExtra("msg_vin",msg_vin);
                    // Result code 2233 with the msg_vin extra tells the caller the key was
                    // collected, and finish then returns to it.
                    ShiftDrawkeyActivity.this.setResult(2233,datas);
                    //返回值设置完成以后，关闭当前子界面
                    ShiftDrawkeyActivity.this.finish();
                    break;
                case 3:
                    Toast.makeText(ShiftDrawkeyActivity.this, str_error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        };
    };

    //刷新界面
    String vinselect;
    private void RefreshView() {
        try {
            // All keys are read before any view is set, so one missing key throws JSONException,
            // leaves every view as laid out and msg_orderModeId null, and the exception is only
            // printed.
            JSONObject jsonObject_Data = new JSONObject(Str_msg);
            String orderno = jsonObject_Data.getString("vehicleLaneNo");//车辆去向
            String vin = jsonObject_Data.getString("vin");//vin
            String style = jsonObject_Data.getString("carType");//车型
            String Str_Date = jsonObject_Data.getString("createdate");//转库时间
            String Str_Canming = jsonObject_Data.getString("carColor"); //颜色
            String Csrq = jsonObject_Data.getString("outStockDate"); //出厂日期
            String isMove = jsonObject_Data.getString("isMove");   //转库状态
            msg_orderModeId = jsonObject_Data.getString("id");  //订单id
            dateTime.setText(Str_Date);//转库时间
            msg_vin = vin;
            commodity_line.setText(orderno);//车辆去向
            CarType_number.setText(style);//车型
            // An isMove of "0" is shown as 未倒库, and any other value is shown as received.
            if(isMove.equals("0")){
                zhuangtailingyaoshi.setText("未倒库");//转库状态
            }else {
                zhuangtailingyaoshi.setText(isMove);//转库状态
            }

            car_color.setText(Str_Canming);//颜色
            chuku_time.setText(Csrq); //出厂日期
            resultTextView2.setText(vin);//Vin
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //退出界面
    private void CloseView() {
        finish();
    }

    /**
     * Stays 0 until a VIN check passes. It is set to 1 by a successful check in onClick, or by
     * RefreshView2 when no VIN choices come back, and back to 0 by a failed check.
     */
    int res = 0;//核对VIN是否一致
    //刷新界面2
    private void RefreshView2() {
        try {
            JSONObject jsonObject_Data = new JSONObject(Str_msg2);
            JSONObject jsonObject_Entity = jsonObject_Data.getJSONObject("entity");
            JSONArray jsonVins = jsonObject_Entity.getJSONArray("vins");
            // Reads entity.vins from Str_msg2: an empty array counts as success and sets res,
            // while a non-empty one asks the user to pick a VIN.
            if (jsonVins.length()==0) {
                Toast.makeText(ShiftDrawkeyActivity.this.getApplicationContext(), "操作成功！",
                        Toast.LENGTH_SHORT).show();
                res=1;
            } else {
                if (jsonVins.length() > 0) {
                    showSingleAlertDialog();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the choice list from entity.vins with the first entry preselected, so the positive
     * button yields the first VIN even if the user never taps a row. Parse errors are thrown to
     * RefreshView2, which prints them.
     */
    public void showSingleAlertDialog() throws JSONException {
        JSONObject jsonObject_Data = new JSONObject(Str_msg2);
        JSONObject jsonObject_Entity = jsonObject_Data.getJSONObject("entity");
        JSONArray jsonVins = jsonObject_Entity.getJSONArray("vins");
        String[] Vins =new String[]{};
        if (jsonVins.length() > 0) {
            Vins =new String[jsonVins.length()];
            final int vinCount = jsonVins.length();
            for (int i = 0; i < vinCount; i++) {
                Vins[i] = jsonVins.getString(i);
            }
        }
        final String[] items= Vins;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShiftDrawkeyActivity.this);
        alertDialog.setTitle("请选择VIN");
        alertDialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which){
                // Tapping a row only records it in vinselect and shows it; VIN changes only
                // through the positive button.
                vinselect = items[which];
                Toast.makeText(ShiftDrawkeyActivity.this,items[which],Toast.LENGTH_SHORT).show();
            }
        });

        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which){
                //which 为按钮编号，选中项从列表中取
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // The bounds check covers the -1 the list returns when nothing is checked.
                if (position >= 0 && position < items.length) {
                    Toast.makeText(ShiftDrawkeyActivity.this,items[position],Toast.LENGTH_SHORT).show();

                    VIN = items[position];
                }
                // Dismisses through the stored dialog, which is assigned at create() below and so
                // exists by the time any button can be pressed.
                alertDialog2.dismiss();
            }
        });

        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which){
                alertDialog2.dismiss();
            }
        });
        alertDialog2 = alertDialog.create();
        alertDialog2.show();
    }
}
