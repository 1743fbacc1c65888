/*
 * Lets the user change their password. The screen checks the typed old password against the
 * locally saved one and checks that both new entries match, then posts the change to the server on
 * a worker thread. The worker reports back through mHandler with message codes, and the handler
 * shows the toast on the main thread and closes the screen on success. Cancel and the action bar
 * home button simply finish the activity.
 */
package com.example.user.tms2.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *密码修改
 */

public class FragmentPassWordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText oldpass;
    private EditText newpass;
    private EditText newpass2;
    private Button EnterBtn;
    /**
     * Str_newpass is written on the main thread before the worker starts; the worker reads it to
     * build the request and to save the new password.
     */
    private String Str_oldpass,Str_newpass;//输入的原密码和新密码
    public AccessClass aClass = new AccessClass(this);//公共类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_password);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_enter:
                DataChange();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }
    private void init() {
        //确认
        EnterBtn = (Button) findViewById(R.id.btn_enter);
        EnterBtn.setOnClickListener(this);
        //原密码
        oldpass = (EditText) findViewById(R.id.oldpass);
        //新密码
        newpass = (EditText) findViewById(R.id.newpass);
        //重复新密码
        newpass2 = (EditText) findViewById(R.id.agennewpass);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //设置HOME可点击
            actionBar.setHomeButtonEnabled(true);
            //设置HOME返回键显示
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void DataChange(){
        Str_oldpass = oldpass.getText().toString();
        Str_newpass = newpass.getText().toString();
        String Str_newpass2 = newpass2.getText().toString();
        String pass = aClass.getPass();//获取本地保存的密码
        // Both checks must pass, and the comparisons are exact, so two empty new-password fields
        // count as matching. Any failure posts code 3, whose toast says 原密码错误 even when only the
        // repeated new password differs.
        if((Str_oldpass.equals(pass) && Str_newpass.equals(Str_newpass2))){
            sendmsg();
        }else {
            mHandler.sendEmptyMessage(3);
        }
    }

    private void sendmsg() {
        // The network call runs off the main thread, and its results come back only as handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //修改密码
                Message_ChangePass();
            }
        }).start();
    }

    /**
     * 修改密码
     */
    private void Message_ChangePass() {
        String phone = aClass.getUserAccount();
        String UserId = aClass.getGuid();
        try {
            //发送给后台的消息，由JSONObject转义各字段
            JSONObject msgObject = new JSONObject();
            msgObject.put("mobile", phone);
            msgObject.put("guid", UserId);
            msgObject.put("pwd", Str_newpass);
            msgObject.put("style", aClass.getUserType());
            // Sends the account, guid, new password and user type as one JSON string to
            // sys/updatePWD.
            String responseMsg = OkhttpUtils.okHttp_postFromParameters("sys/updatePWD", msgObject.toString());
            JSONObject responseJSONObject = new JSONObject(responseMsg);
            String flag = responseJSONObject.optString("flag");
            // Any flag other than "0" counts as success, including a missing flag, for which
            // optString returns an empty string. On success the new password is saved locally and
            // code 1 is posted; flag "0" posts code 2.
            if (!flag.equals("0")) {
                aClass.savePass(Str_newpass);
                mHandler.sendEmptyMessage(1);
                Log.e("TS", "修改成功");
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * menu点击事件
     *
     * @param item 选项
     * @return 选中
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * 密码修改消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 closes the screen and confirms success, code 2 reports the server's
            // rejection, and code 3 reports the local check failure from DataChange.
            switch (msg.what) {
                case 1:
                    CloseView();
                    Toast.makeText(FragmentPassWordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(FragmentPassWordActivity.this, "用户名或密码错误", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(FragmentPassWordActivity.this, "原密码错误", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void CloseView() {
       finish();
    }

}
