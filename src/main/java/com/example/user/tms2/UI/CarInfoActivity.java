/*
 * Looks up cars by typed or scanned VIN text, shows one car in the detail fields and confirms its
 * pickup. A search posts to Conn.GET_CAR_INFO through NetTool. One match goes straight to showCar;
 * otherwise a popup list opens, and the pick there also goes to showCar. showCar stores the car in
 * carInfo, which the confirm button needs and sends to Conn.GET_CAR. On success the stored car is
 * marked confirmed locally and redrawn, while Back supplies the shared failure toast for both
 * requests.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms2.R;
import com.example.user.tms2.adapter.CarInfoPopRvAdapter;
import com.example.user.tms2.bean.CarInfoBean;
import com.example.user.tms2.inter.CallBack;
import com.example.user.tms2.inter.ClickCallBack;
import com.example.user.tms2.inter.Conn;
import com.example.user.tms2.inter.NetTool;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.zxing.activity.CaptureActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 铁路取车：输入VIN或后六位查车，多台相符时弹出选择，确认取车
 */
public class CarInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Constructed with this at field initialization; it supplies the guid, mobile account and user
     * name placed in each request body.
     */
    public AccessClass aClass = new AccessClass(this);
    private EditText et_vin;
    private TextView tv_vin, tv_car_type, tv_car_color, tv_dispatch_no, tv_dealer, tv_state;
    //当前显示的车辆
    private CarInfoBean.DataListBean carInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        et_vin = findViewById(R.id.et_vin);
        tv_vin = findViewById(R.id.tv_vin);
        tv_car_type = findViewById(R.id.tv_car_type);
        tv_car_color = findViewById(R.id.tv_car_color);
        tv_dispatch_no = findViewById(R.id.tv_dispatch_no);
        tv_dealer = findViewById(R.id.tv_dealer);
        tv_state = findViewById(R.id.tv_state);
        findViewById(R.id.btn_scan).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_Back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:         //扫描vin
                // The scanner's answer comes back in onActivityResult, which reads its "result"
                // extra.
                startActivityForResult(new Intent(this, CaptureActivity.class), 0);
                break;
            case R.id.btn_search:       //查询
                // Trimmed so stray spaces don't count as input; an all-blank field is then caught
                // by the empty check.
                getCarInfo(et_vin.getText().toString().trim());
                break;
            case R.id.btn_confirm:      //取车确认
                getCar();
                break;
            case R.id.btn_Back:
                finish();
                break;
        }
    }

    //扫描返回的vin直接查询
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Expects an OK result to carry extras with a "result" string. The field shows the
            // text as returned, and the search uses the trimmed text.
            String vin = data.getExtras().getString("result");
            et_vin.setText(vin);
            getCarInfo(vin.trim());
        }
    }

    //按VIN或后六位查询车辆
    private void getCarInfo(String vin) {
        // Checked after trimming, so "   " is rejected here without sending a request.
        if (vin.isEmpty()) {
            Toast.makeText(this, "请输入vin", Toast.LENGTH_SHORT).show();
            return;
        }
        // JSONObject.quote adds the surrounding quotes and escapes the vin, so ab"c is sent as
        // "ab\"c". guid and mobile are pasted in between literal quotes.
        String body = "{\"guid\":\"" + aClass.getGuid() + "\",\"mobile\":\"" + aClass.getUserAccount()
                + "\",\"vin\":" + JSONObject.quote(vin) + "}";
        NetTool.getInstance().postWithJsonStr(Conn.GET_CAR_INFO, body, CarInfoBean.class, new Back() {
            @Override
            public void onSuccess(CarInfoBean data) {
                // A flag of 0 means the server refused. Its errorMessage is shown and the current
                // car stays as it was.
                if (data.getFlag() == 0) {
                    Toast.makeText(CarInfoActivity.this, data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                } else if (data.getDataList().size() == 1) {
                    showCar(data.getDataList().get(0));
                } else {
                    showPopupWindow(data.getDataList());
                }
            }
        });
    }

    //确认取车
    private void getCar() {
        // A car must have been shown first, either as a single match or as a pick from the popup.
        if (carInfo == null) {
            Toast.makeText(this, "请先查询车辆", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends the shown car's vin and the user name, with the same guid and mobile as the
        // search.
        String body = "{\"guid\":\"" + aClass.getGuid() + "\",\"mobile\":\"" + aClass.getUserAccount()
                + "\",\"vin\":\"" + carInfo.getVin() + "\",\"user\":\"" + aClass.getUserName() + "\"}";
        NetTool.getInstance().postWithJsonStr(Conn.GET_CAR, body, CarInfoBean.class, new Back() {
            @Override
            public void onSuccess(CarInfoBean data) {
                if (data.getFlag() == 0) {
                    Toast.makeText(CarInfoActivity.this, data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CarInfoActivity.this, "取车成功", Toast.LENGTH_SHORT).show();
                    // The reply's data is not used. The local car is set to "1", the value showCar
                    // tests, and redrawn so the state line reads as picked up.
                    carInfo.setIsConfirm("1");
                    showCar(carInfo);
                }
            }
        });
    }

    private void showCar(CarInfoBean.DataListBean car) {
        // Storing the car here is what lets the confirm button act on it.
        carInfo = car;
        tv_vin.setText("车架号：" + car.getVin());
        tv_car_type.setText("车型：" + car.getCarTypeName());
        tv_car_color.setText("颜色：" + car.getCarColor());
        tv_dispatch_no.setText("调度单号：" + car.getDispatchNo());
        tv_dealer.setText("经销商：" + car.getDealerName() + " " + car.getToCity());
        // Only the string "1" counts as confirmed; null or any other value shows as not picked up.
        tv_state.setText("1".equals(car.getIsConfirm()) ? "状态：已取车" : "状态：未取车");
    }

    //多台车相符时选择其一
    private void showPopupWindow(final List<CarInfoBean.DataListBean> cars) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popunwindow_car_info, null);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        // The popup adapter gets only VIN strings, so a click is mapped back to its car through
        // the VIN's index in this parallel list.
        final List<String> vins = new ArrayList<>();
        for (CarInfoBean.DataListBean car : cars) {
            vins.add(car.getVin());
        }
        RecyclerView rv_vin_choice = contentView.findViewById(R.id.rv_vin_choice);
        rv_vin_choice.setLayoutManager(new LinearLayoutManager(this));
        rv_vin_choice.setAdapter(new CarInfoPopRvAdapter(this, vins, new ClickCallBack<String>() {
            @Override
            public void onClick(String vin) {
                // indexOf finds the first equal VIN, so when two cars share a VIN the first one is
                // shown.
                showCar(cars.get(vins.indexOf(vin)));
                popupWindow.dismiss();
            }
        }));
        // Anchored below the VIN input field.
        popupWindow.showAsDropDown(et_vin);
    }

    //请求的公共回调：失败时提示
    private abstract class Back implements CallBack<CarInfoBean> {
        /**
         * Both request callbacks inherit this. Any failure shows the exception message after the
         * fixed prefix and leaves the screen state unchanged.
         */
        @Override
        public void onFailed(Exception e) {
            Toast.makeText(CarInfoActivity.this, "网络连接错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        /**
         * No progress UI is shown, so the start and end hooks are empty.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onEnd() {
        }
    }
}
