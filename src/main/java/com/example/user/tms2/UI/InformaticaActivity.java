/*
 * Shows the current user's name, phone number and driver ID, each read from AccessClass and
 * prefixed with a Chinese label, and closes on the cancel button or the action bar home button.
 */
package com.example.user.tms2.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;

public class InformaticaActivity extends AppCompatActivity implements View.OnClickListener {
    public AccessClass aClass = new AccessClass(this);//公共类
    TextView userName, userPhone, userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.informatica_view);
        init();
    }

    private void init() {
        userName = findViewById(R.id.information_name);
        userPhone = findViewById(R.id.information_phone);
        userId = findViewById(R.id.information_Id);
        // Each label is joined to the stored value by string concatenation, so a null stored value
        // shows as the text "null".
        String strName = "用户名：" + aClass.getUserName();
        String strPhone = "手机号：" + aClass.getUserAccount();
        String strId = "司机ID：" + aClass.getDriverId();
        userName.setText(strName);
        userPhone.setText(strPhone);
        userId.setText(strId);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when one exists.
        if (actionBar != null) {
            //设置HOME可点击
            actionBar.setHomeButtonEnabled(true);
            //设置HOME返回键显示
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_cancel){
            finish();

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

        // The home item, android.R.id.home, finishes the screen just as cancel does; any other
        // item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
