/*
 * Shows the login screen, keeps its fields and checkboxes in step with values stored through
 * AccessClass, and signs the user in against the server's sys/entry endpoint. On each resume it
 * requests any still-missing runtime permissions from a fixed set. If the user refuses, it offers
 * the app settings screen and checks again when that screen returns. A login starts from the
 * button, or from init when auto-login is stored as "true"; it runs the HTTP call on a new thread,
 * builds the request body in toString, and stores the returned entity fields. Results that need UI
 * go back to the main thread through mHandler: message 1 shows an upgrade dialog and message 2 an
 * error toast; success opens ChooseFunctionActivity and closes this screen.
 */
package com.example.user.tms2.UI;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.example.user.tms2.JGjpushUtils.TagAliasOperatorHelper;
import com.example.user.tms2.ProtectService;
import com.example.user.tms2.R;
import com.example.user.tms2.http.DownManager;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.example.user.tms2.utils.PackageVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views, but only the login button is routed through
 * onClick.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button LoginButton;
    private EditText pass, phcode;
    private CheckBox rember_btn, auto_btn;
    private String userNaStr, passStr;
    private TextView versionID;
    private TextView text_name;
    private Spinner spinner;
    DownManager downManager;
    /**
     * Built at field initialisation with this activity as its context; every persisted value read
     * or written here (account, password, checkbox flags, user type, guid, update URL,
     * registration ID) goes through it.
     */
    public AccessClass aClass = new AccessClass(this);
    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;
    private String Str_Seletype, Str_msg, updateUrl;
    private String[] strs = {"现场", "中转库", "装车司机", "供方业务员"};
    PackageVersion pakage = new PackageVersion(this);//注意new出来，不然没办法初始化一个对象 报空指，得不到版本

    //进入应用APP文件夹处理
    private String BASE_URL = Environment.getExternalStorageDirectory().getPath();
    /**
     * Folder under the external storage root that init creates, with a video subfolder below it;
     * each is created with mkdirs only when absent.
     */
    private String URL_REEMAN = BASE_URL + "/reeman";
    private String URL_VIDEO = URL_REEMAN + "/video";

    //动态权限更新
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Request code for the app settings screen; onActivityResult uses it to rerun the permission
     * check when the user comes back.
     */
    private static final int SETTING_REQUESTCODE = 1;
    /**
     * Checked on every resume while isNeedCheck holds; only the entries findDeniedPermissions
     * reports are requested, in a single batch.
     */
    protected String[] needPermissions = {
            //定位所需权限
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            //外部储存权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            //读取储存权限
            Manifest.permission.READ_EXTERNAL_STORAGE,
            //读取手机状态
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.VIBRATE
    };

    /**
     * Cleared once a request comes back with any refusal, so onResume stops asking again behind
     * the missing-permission dialog; after that only the return from settings triggers a recheck.
     */
    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // An empty list requests nothing, so a fully granted set shows no system prompt.
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param permissions
     * @return
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // The result keeps the order of the input array; for example, with only CAMERA and
            // VIBRATE missing, the request carries just those two.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     *
     * @param grantResults
     * @return
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty results array, which the platform delivers when a request is interrupted,
        // returns true and so shows no dialog.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only answers to the batch sent by checkPermissions are considered; one refusal among
        // them is enough to show the dialog.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // The dialog is made non-cancelable below, so the user must either close this screen or
        // open the settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page; starting it for a result lets
        // onActivityResult recheck on return.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, SETTING_REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTING_REQUESTCODE) {
            checkPermissions(needPermissions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_view);
        startService(new Intent(getApplicationContext(), ProtectService.class));

        // init must run first because it looks up the views the next calls use; ShowLogin sets the
        // checkboxes before CheckBox_OnClick attaches listeners, so restoring them writes nothing
        // back to storage.
        init();
        SpinnerView();
        //读取配置文件，回填账号、密码和勾选状态
        ShowLogin();
        //Checkbox事件
        CheckBox_OnClick();
    }

    private void init() {
        LoginButton = (Button) findViewById(R.id.btn_login);
        LoginButton.setOnClickListener(this);
        pass = (EditText) findViewById(R.id.et_psw);
        phcode = (EditText) findViewById(R.id.et_user_name);
        rember_btn = (CheckBox) findViewById(R.id.chebox_rem);
        auto_btn = (CheckBox) findViewById(R.id.chebox_auto);
        versionID = (TextView) findViewById(R.id.textView_version);
        spinner = (Spinner) findViewById(R.id.spinner_user_type);
        // Clears any stored image name each time the screen is created.
        aClass.saveImageName("");

        // Stored so that toString can send the JPush registration ID with each login request.
        String registID = JPushInterface.getRegistrationID(this);
        aClass.savedRegistrationID(registID);

        //--自动登录
        String autoLogin = aClass.getUserAutoLogin();
        // Auto-login uses the stored account and password, not the text fields, and starts before
        // ShowLogin has filled those fields.
        if ("true".equals(autoLogin)) {
            userNaStr = aClass.getUserAccount();
            passStr = aClass.getPass();
            login2();
        }


        File file = new File(URL_REEMAN);
        if (!file.exists()) {
            file.mkdirs();
        }
        //判断文件是否存在
        File file_video = new File(URL_VIDEO);
        if (!file_video.exists()) {
            file_video.mkdirs();
        }


        versionID.setText("当前版本:" + pakage.getVersionName());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_login:
                // DataChange must come first: it copies the fields into userNaStr and passStr,
                // which the worker thread later reads through toString.
                DataChange();
                login();

                break;

            default:
                break;
        }
    }

    // 创建登录的方法
    private void login() {
        // The HTTP call blocks, so it runs on a fresh thread; each click starts another one.
        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message_Login();
            }
        });
        loginThread.start();
    }

    // 创建登录的方法
    private void login2() {
        // Same threading as login, but runs Message_Login2 for the auto-login path.
        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message_Login2();
            }
        });
        loginThread.start();
    }


    private void Message_Login() {

        String requestURL = "sys/entry";
        String info = toString();
        Str_msg = OkhttpUtils.okHttp_postFromParameters(requestURL, info);
        final String userType = aClass.getUserType();
        try {
            // A missing entity or entity field makes getJSONObject or getString throw
            // JSONException, which is reported through message 2 just like a refused login.
            JSONObject jsonObject = new JSONObject(Str_msg);
            String flag, guid, truckDriverName, empNo, versionStr;

            // optString gives an empty string when flag is absent, and that counts as success in
            // the check below.
            flag = jsonObject.optString("flag");
            guid = jsonObject.getJSONObject("entity").getString("guid");
            versionStr = jsonObject.getJSONObject("entity").getString("version");
            updateUrl = jsonObject.getJSONObject("entity").getString("url");
            empNo = jsonObject.getJSONObject("entity").getString("empNo");
            truckDriverName = jsonObject.getJSONObject("entity").getString("truckDriverName");

            // These values are stored before flag is checked, so a refusal that still carries an
            // entity also overwrites the stored name, driver id, guid and update URL.
            aClass.savedUserName(truckDriverName);
            aClass.saveDriverId(empNo);
            aClass.saveGuid(guid);
            aClass.savedUpdateUrl(updateUrl);


            String packageVersion = pakage.getVersionName();

            // A flag of "0" means the server refused; any other value goes on to the version
            // check.
            if (!flag.equals("0")) {
                // If the installed version is older than the server's, the upgrade dialog opens
                // instead of continuing; an equal or newer version stores the re-login flag as
                // "true", opens ChooseFunctionActivity and closes this screen.
                if (isOlderVersion(packageVersion, versionStr)) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    aClass.saveUserReLogin("true");
                    Intent intent = new Intent(this, ChooseFunctionActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(2);
            e.printStackTrace();
        }
    }


    /**
     * 安装包的版本号是否低于服务器的：逐段按数字比较，停在第一个不同的段，缺的段算0
     */
    private static boolean isOlderVersion(String packageVersion, String versionStr) {
        // Compares numeric segments in order until a pair differs or both lists run out, treating
        // a missing segment as 0. For installed "1.2" against server "1.10", i=0 gives 1 and 1,
        // i=1 gives 2 and 10, so the result is true. For "1.2.0" against "1.2" the third pair is 0
        // and 0, so the result is false. Every segment must be a plain integer, or parseInt throws
        // NumberFormatException.
        String[] packageParts = packageVersion.split("\\.");
        //服务器的版本号
        String[] versionParts = versionStr.split("\\.");
        int package_version = 0;//安装包的版本号
        int version = 0;//服务器的版本号
        for (int i = 0; package_version == version && i < Math.max(packageParts.length, versionParts.length); i++) {
            package_version = i < packageParts.length ? Integer.parseInt(packageParts[i]) : 0;
            version = i < versionParts.length ? Integer.parseInt(versionParts[i]) : 0;
        }
        return package_version < version;
    }

    /**
     * Same request and handling as Message_Login; it is reached only from the auto-login path,
     * where userNaStr and passStr came from storage.
     */
    private void Message_Login2() {

        String requestURL = "sys/entry";
        String info = toString();
        Str_msg = OkhttpUtils.okHttp_postFromParameters(requestURL, info);
        final String userType = aClass.getUserType();
        try {
            JSONObject jsonObject = new JSONObject(Str_msg);
            String flag, guid, truckDriverName, empNo, versionStr;

            flag = jsonObject.optString("flag");
            guid = jsonObject.getJSONObject("entity").getString("guid");
            versionStr = jsonObject.getJSONObject("entity").getString("version");
            updateUrl = jsonObject.getJSONObject("entity").getString("url");
            empNo = jsonObject.getJSONObject("entity").getString("empNo");
            truckDriverName = jsonObject.getJSONObject("entity").getString("truckDriverName");

            aClass.savedUserName(truckDriverName);
            aClass.saveDriverId(empNo);
            aClass.saveGuid(guid);
            aClass.savedUpdateUrl(updateUrl);


            String packageVersion = pakage.getVersionName();

            if (!flag.equals("0")) {
                if (isOlderVersion(packageVersion, versionStr)) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    aClass.saveUserReLogin("true");
                    Intent intent = new Intent(this, ChooseFunctionActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(2);
            e.printStackTrace();
        }
    }

    /**
     * Saves account and password on every login attempt whatever the remember checkbox says; that
     * checkbox only decides whether ShowLogin puts the password back into the field.
     */
    private void DataChange() {

        userNaStr = phcode.getText().toString();
        passStr = pass.getText().toString();
        aClass.saveUserAccount(userNaStr);
        aClass.savePass(passStr);
    }

    private void ShowLogin() {

        String useracc, passstr, userRember, autoLogin;

        useracc = aClass.getUserAccount();
        passstr = aClass.getPass();
        userRember = aClass.getUserRember();
        autoLogin = aClass.getUserAutoLogin();

        if (useracc != "") {
            phcode.setText(useracc);
        }
        if ("true".equals(userRember)) {
            rember_btn.setChecked(true);
            if (passstr != "") {
                pass.setText(passstr);
            }
        } else {
            rember_btn.setChecked(false);
        }
        if ("true".equals(autoLogin)) {
            auto_btn.setChecked(true);
        } else auto_btn.setChecked(false);

    }

    private void CheckBox_OnClick() {
        rember_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("tag", "" + isChecked);      //输出当前CheckBox选中状态

                if (isChecked) {
                    // Flags are stored as the strings "true" and "false", matching the
                    // "true".equals checks in init and ShowLogin.
                    aClass.saveUserRember("true");
                } else {
                    aClass.saveUserRember("false");
                }
            }
        });
        auto_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("tag", "" + isChecked);      //输出当前CheckBox选中状态

                if (isChecked) {
                    aClass.saveUserAutoLogin("true");
                } else {
                    aClass.saveUserAutoLogin("false");
                }
            }
        });
    }

    /**
     * Created with no explicit Looper while the activity is built on the main thread, so
     * handleMessage runs there; this lets the worker thread trigger dialogs and toasts, which must
     * run on the UI thread.
     */
    private Handler mHandler = new Handler() {


        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    VersionUpdate();

                    break;
                case 2:
                    // Both refusal and parse failure show OkhttpUtils.StrERROR, not text taken
                    // from the response.
                    String str = OkhttpUtils.StrERROR;
                    Toast.makeText(LoginActivity.this, str, Toast.LENGTH_LONG).show();
                    Log.e("--StrERROR---", str);
                    break;

            }
        }
    };

    /**
     * Confirming hands off to the browser through startUpload; cancelling closes this screen and
     * ends the process, so an older version cannot go on past login.
     */
    private void VersionUpdate() {
        //创建对话框创建器
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        //设置对话框标题
        builder.setTitle("版本升级").setIcon(R.mipmap.ic_launcher).setMessage("发现新版本！请及时更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startUpload();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                });
        builder.create().show();
    }

    /**
     * 用浏览器打开更新地址，下载安装包升级版本
     */
    private void startUpload() {
        // Reads the URL saved to storage during the login parse, not the updateUrl field; after a
        // successful parse both hold the same value.
        Uri uri = Uri.parse(aClass.getUpdateUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * 初始化数据绑定spinner
     */
    private void SpinnerView() {

        //数据
        data_list = new ArrayList<String>();
        // The stored user type picks a case number, and that case fills the list with the stored
        // type first, so it becomes the spinner's initial selection at position 0.
        String str = aClass.getUserType();
        int index = -1;

        switch (str) {
            case "中转库":
                index = 0;
                break;
            case "供方业务员":
                index = 2;
                break;
            case "云仓":
                index = 3;
                break;
            case "现场":
                index = 1;
                break;
        }
        // A type with no match, including 装车司机 itself and an empty value, gives -1, whose list
        // also puts 装车司机 first.
        switch (index) {
            case 0:
                data_list.add("中转库");
                data_list.add("装车司机");
                data_list.add("现场");
                data_list.add("供方业务员");
                data_list.add("云仓");
                break;
            case 1:
                data_list.add("现场");
                data_list.add("装车司机");
                data_list.add("中转库");
                data_list.add("供方业务员");
                data_list.add("云仓");
                break;
            case 2:
                data_list.add("供方业务员");
                data_list.add("现场");
                data_list.add("中转库");
                data_list.add("装车司机");
                data_list.add("云仓");
                break;
            case 3:
                data_list.add("云仓");
                data_list.add("装车司机");
                data_list.add("中转库");
                data_list.add("现场");
                data_list.add("供方业务员");
                break;
            case -1:
                data_list.add("装车司机");
                data_list.add("中转库");
                data_list.add("现场");
                data_list.add("供方业务员");
                data_list.add("云仓");
                break;
        }

        //适配器
        arr_adapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner.setAdapter(arr_adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each selection is saved at once as the user type, which toString then sends as
                // style.
                Str_Seletype = (String) parent.getItemAtPosition(position);
                aClass.saveUserType(Str_Seletype);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(LoginActivity.this, "你没有选择任何选项:", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 登录请求的参数
     *
     * @return
     */
    @Override
    public String toString() {
        // Builds the JSON body the login methods post. JSONObject.quote escapes each value, and
        // String.valueOf turns null into the text null, so a null password is sent as
        // "pwd":"null". type is always "0". Each call also sets the JPush alias to the stored
        // guid, which is the one saved by the previous successful parse.
        String userType = aClass.getUserType();
        String Guid = aClass.getGuid();
        String registID = aClass.getRegistrationID();
        JPushInterface.setAlias(LoginActivity.this, TagAliasOperatorHelper.sequence, Guid);
        return "{\"mobile\":" + JSONObject.quote(String.valueOf(userNaStr))
                + ",\"pwd\":" + JSONObject.quote(String.valueOf(passStr))
                + ",\"type\":\"0\",\"style\":" + JSONObject.quote(String.valueOf(userType))
                + ",\"registrationId\":" + JSONObject.quote(String.valueOf(registID)) + "}";
    }

}
