/*
 * Shows a function menu whose layout and set of wired buttons depend on the stored user type, then
 * routes each tap to the matching screen. onCreate reads the user type from AccessClass, inflates
 * one of five layouts for it, and passes the same type to init, which makes this activity the
 * click listener for the buttons that layout contains. onClick switches on the tapped view id and
 * starts the target activity; the car entry and car out buttons also read the view tag, so one id
 * can open two different screens. Logging out goes through a confirmation dialog that writes the
 * saved login flags and ends the process.
 */
package com.example.user.tms2.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;

/**
 * 功能相关页
 */

public class ChooseFunctionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * AccessClass is built with this activity as its argument when the field is initialised; its
     * methods are used here from onCreate onward for the user type, the scan flag and the login
     * flags.
     */
    public AccessClass aClass = new AccessClass(this);//公共类

    /**
     * Assigned only for the 中转库 user type; for every other type init never sets it and it stays
     * null.
     */
    private LinearLayout carInfoLl;                                     //铁路取车


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user type decides both the layout and, in init, which buttons get listeners, so it
        // is read once here and the same string is passed on.
        String userType = aClass.getUserType();                         //获取用户类型
        // Each case inflates its own layout before any findViewById runs, because the ids looked
        // up afterwards exist only in the inflated layout. The first three types also wire one
        // button that only their layout has; 供方业务员 and 云仓 wire their extra buttons in init
        // instead.
        switch (userType) {
            case "装车司机":
                setContentView(R.layout.choosefunction_loadingview);
                findViewById(R.id.btn_Loading_sort).setOnClickListener(this);
                break;
            case "中转库":
                setContentView(R.layout.choosefunction_transitview);
                findViewById(R.id.ll_other_brand_mass_lost_report).setOnClickListener(this);
                break;
            case "现场":
                setContentView(R.layout.choosefunction_localeview);
                findViewById(R.id.btn_assessment_of_entry).setOnClickListener(this);
                break;
            case "供方业务员":
                setContentView(R.layout.choosefunction_gongfangview);
                break;
            case "云仓":
                setContentView(R.layout.choosefunction_cloud_storage_view);
                break;
        }
        //判断屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics(); //创建DisplayMetrics，用于获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm); //获取屏幕信息
        // Resets the saved scan-more flag to "false" each time this menu is created.
        aClass.saveScanMore("false");
        // Must run after setContentView, because init looks up views by id in the inflated layout.
        init(userType);
    }

    //初始化相关信息

    private void init(String UserType) {

        //个人信息
        findViewById(R.id.btn_user).setOnClickListener(this);
        //退出登录
        findViewById(R.id.btn_outLogin).setOnClickListener(this);
        //密码修改
        findViewById(R.id.btn_changePW).setOnClickListener(this);
        // There are three groups. 供方业务员 gets the two 滞损 report buttons, and 云仓 gets three tagged
        // buttons. Every other type gets the shared loading, key, gate and transit buttons, plus
        // three more when the type is 中转库. The user, logout and password buttons above are wired
        // for all types.
        if (UserType.equals("供方业务员")) {
            //历史滞损上报
            findViewById(R.id.btn_lishizhisun).setOnClickListener(this);
            //商品车滞损上报
            findViewById(R.id.btn_shangpinchezhisun).setOnClickListener(this);
        }else if(UserType.equals("云仓")) {
            //车辆入库
            ImageView btnCarEntry = findViewById(R.id.btn_CarEntry);
            //车辆出库
            ImageView btnCarOut = findViewById(R.id.btn_CarOut);
            //保养入库
            ImageView btnMaintain = findViewById(R.id.btn_maintain_in_storage);
            // onClick checks this tag to tell the cloud-storage buttons apart from the same
            // btn_CarEntry and btn_CarOut ids, which the shared branch wires without a tag.
            btnCarEntry.setTag("云仓");
            btnCarOut.setTag("云仓");
            btnMaintain.setTag("云仓");
            btnCarEntry.setOnClickListener(this);
            btnCarOut.setOnClickListener(this);
            btnMaintain.setOnClickListener(this);
        }else {
            //装车共用
            //车辆资料信息
            findViewById(R.id.btn_Loading_Information).setOnClickListener(this);
            //装车核单
            findViewById(R.id.btn_Loading_Check).setOnClickListener(this);
            //装车交接单
            findViewById(R.id.btn_Loading_Shift).setOnClickListener(this);
            //装车完成
            findViewById(R.id.btn_Loading_done).setOnClickListener(this);
            //钥匙入库
            findViewById(R.id.btn_KeyEntry).setOnClickListener(this);
            //钥匙出库
            findViewById(R.id.btn_KeyOut).setOnClickListener(this);
            //通行证打印
            findViewById(R.id.ll_pass_card).setOnClickListener(this);
            //现场核单
            findViewById(R.id.btn_localCheck).setOnClickListener(this);
            //现场问题车
            findViewById(R.id.btn_localCarBad).setOnClickListener(this);
            //车辆入库
            findViewById(R.id.btn_CarEntry).setOnClickListener(this);
            //车辆出库
            findViewById(R.id.btn_CarOut).setOnClickListener(this);
            //中转问题车
            findViewById(R.id.btn_TraCarBad).setOnClickListener(this);
            //门卫交接任务
            findViewById(R.id.btn_Shift_Task).setOnClickListener(this);
            //门卫交接单历史记录
            findViewById(R.id.btn_shift_Record).setOnClickListener(this);
            // 装车历史记录
            findViewById(R.id.btn_Loading_his).setOnClickListener(this);
            // 中转库 shares the button list above with 装车司机 and 现场, and adds the three transit-only
            // buttons found in its layout.
            if (UserType.equals("中转库")) {
                //中转出入库查询
                findViewById(R.id.iv_inbound_outbound_query).setOnClickListener(this);
                //铁路到车核对
                findViewById(R.id.iv_railway_real_vehicle_check).setOnClickListener(this);
                //铁路取车
                carInfoLl = findViewById(R.id.ll_railway_take_their);
                carInfoLl.setOnClickListener(this);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // One Intent is filled per tap; ExieLogin does not use it, and an id with no case starts
        // nothing.
        Intent i = new Intent();
        switch (v.getId()) {
            // The tag decides the target. Tag "云仓" opens CarEntryCloudActivity with extra type
            // "1"; no tag or any other tag opens CarEntryActivity. Example: a 现场 user's
            // btn_CarEntry has no tag, so the null check sends the tap to CarEntryActivity.
            case R.id.btn_CarEntry:     //车辆入库
                if(v.getTag() != null){
                    if(v.getTag().toString().equals("云仓")){   //云仓入库
                        i.setClass(ChooseFunctionActivity.this,CarEntryCloudActivity.class);
                        i.putExtra("type","1");
                    }else{
                        i.setClass(ChooseFunctionActivity.this,CarEntryActivity.class);
                    }
                }else{
                    i.setClass(ChooseFunctionActivity.this,CarEntryActivity.class);
                }
                startActivity(i);
                break;
            // Same scheme as car entry: tag "云仓" opens CarEntryCloudActivity with type "2", so one
            // cloud screen serves both directions through that extra; otherwise CarOutActivity
            // opens.
            case R.id.btn_CarOut:       //车辆出库
                if(v.getTag() != null){
                    if(v.getTag().toString().equals("云仓")){   //云仓出库
                        i.setClass(ChooseFunctionActivity.this,CarEntryCloudActivity.class);
                        i.putExtra("type","2");
                    }else{
                        i.setClass(ChooseFunctionActivity.this,CarOutActivity.class);
                    }
                }else{
                    i.setClass(ChooseFunctionActivity.this,CarOutActivity.class);
                }
                startActivity(i);
                break;
            // btn_Loading_sort, btn_assessment_of_entry and ll_other_brand_mass_lost_report are
            // wired in onCreate, each only for its own user type's layout.
            case R.id.btn_Loading_sort: //装车分拣
                i.setClass(ChooseFunctionActivity.this,LoadingSortActivity.class);
                startActivity(i);
                break;
            case R.id.btn_assessment_of_entry: //入库核验
                i.setClass(ChooseFunctionActivity.this,AssessmentOfEntryActivity.class);
                startActivity(i);
                break;
            case R.id.btn_user:
                i.setClass(ChooseFunctionActivity.this,InformaticaActivity.class);
                startActivity(i);
                break;
            // Does not navigate; it first asks for confirmation in a dialog.
            case R.id.btn_outLogin:
                ExieLogin();
                break;
            case R.id.btn_changePW:
                i.setClass(ChooseFunctionActivity.this,FragmentPassWordActivity.class);
                startActivity(i);
                break;
            case R.id.btn_Loading_Information:
                i.setClass(ChooseFunctionActivity.this,LoadingTaskActivity.class);
                startActivity(i);
                break;
            case R.id.btn_Loading_Check:
                i.setClass(ChooseFunctionActivity.this,LoadingCheckActivity.class);
                startActivity(i);
                break;
            case R.id.btn_Loading_Shift:
                i.setClass(ChooseFunctionActivity.this,LoadingShiftActivity.class);
                startActivity(i);
                break;
            case R.id.btn_Loading_done:
                i.setClass(ChooseFunctionActivity.this,LoadingDoneActivity.class);
                startActivity(i);
                break;
            case R.id.btn_KeyEntry:
                i.setClass(ChooseFunctionActivity.this,KeyEntryActivity.class);
                startActivity(i);
                break;
            case R.id.btn_KeyOut:
                i.setClass(ChooseFunctionActivity.this,KeyOutActivity.class);
                startActivity(i);
                break;
            case R.id.ll_pass_card:
                i.setClass(ChooseFunctionActivity.this, PassCardActivity.class);
                startActivity(i);
                break;
            case R.id.btn_localCheck:
                i.setClass(ChooseFunctionActivity.this,LocaleCheckActivity.class);
                startActivity(i);
                break;
            case R.id.btn_localCarBad:
                i.setClass(ChooseFunctionActivity.this,LocaleCarBadActivity.class);
                startActivity(i);
                break;
            case R.id.btn_TraCarBad:
                i.setClass(ChooseFunctionActivity.this,TransitCarBadActivity.class);
                startActivity(i);
                break;
            case R.id.btn_Shift_Task:
                i.setClass(ChooseFunctionActivity.this,ShiftTaskActivity.class);
                startActivity(i);
                break;
            case R.id.btn_shift_Record:
                i.setClass(ChooseFunctionActivity.this,ShiftHistoricalActivity.class);
                startActivity(i);
                break;
            case R.id.ll_other_brand_mass_lost_report://其它品牌批损上报
                i.setClass(ChooseFunctionActivity.this,OtherBrandMassLossReportActivity.class);
                startActivity(i);
                break;
            case R.id.btn_Loading_his://装车历史记录
                i.setClass(ChooseFunctionActivity.this,LoadingHistoricalActivity.class);
                startActivity(i);
                break;
            case R.id.iv_inbound_outbound_query://中转出入库查询
                i.setClass(ChooseFunctionActivity.this,QureyActivity.class);
                startActivity(i);
                break;
            case R.id.iv_railway_real_vehicle_check://铁路到车核对
                i.setClass(ChooseFunctionActivity.this,TranCheckCarActivity.class);
                startActivity(i);
                break;
            // Reached only through carInfoLl, which gets a listener only for 中转库 users.
            case R.id.ll_railway_take_their://铁路取车
                i.setClass(ChooseFunctionActivity.this,CarInfoActivity.class);
                startActivity(i);
                break;
            case R.id.btn_lishizhisun://历史滞损上报
                i.setClass(ChooseFunctionActivity.this,LishizhisunActivity.class);
                startActivity(i);
                break;
            case R.id.btn_shangpinchezhisun://商品车滞损上报
                i.setClass(ChooseFunctionActivity.this,ShangpinchezhisunActivity.class);
                startActivity(i);
                break;
            case R.id.btn_maintain_in_storage://保养入库
                i.setClass(ChooseFunctionActivity.this,MaintainInStorageActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Builds a two-button confirmation dialog; the cancel button has a null listener, so it only
     * dismisses the dialog.
     */
    private void ExieLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChooseFunctionActivity.this); // 创建对话框对象
        builder.setTitle("退出登录").setIcon(R.mipmap.ic_launcher).setMessage("是否确认退出？")// 设置对话框标题
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {// 清除自动登录状态并结束进程
                        // Both login flags are written as "false" before the process is killed,
                        // because no code in this process runs after killProcess.
                        aClass.saveUserAutoLogin("false");
                        aClass.saveUserReLogin("false");
                        // Kills the app's own process by its pid; System.exit(0) follows as a
                        // second way to end it.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }).setNegativeButton("取消", null);
        builder.create().show();
    }
}
