/*
 * Collects a vehicle damage record in a form, fills its dropdowns and vehicle fields from a
 * server, and posts the record with four gallery pictures. On start, getData fetches the picker
 * lists on a worker thread and stores them in rejsonObject. A VIN lookup in getDataByVin stores
 * its reply in jsonObjectvin. Both hand control back through mHandler, whose message codes select
 * bindData, bindVinData, an error toast or the success path. The submit button runs checkdata on
 * the main thread, then saveData, which builds the JSON with uploadJsonStr and posts it on another
 * worker thread. A separate group of methods opens the camera, finds the new photos in the media
 * store by the time in their file names, and shows thumbnails in a grid.
 */
package com.example.user.tms2.UI;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.user.tms2.CameraMoreImage.BitmapUtils;
import com.example.user.tms2.CameraMoreImage.MyBitmap;
import com.example.user.tms2.CameraMoreImage.Myadapter;
import com.example.user.tms2.R;
import com.example.user.tms2.bean.ShangpincheBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.Fileutil2;
import com.example.user.tms2.utils.OkhttpUtils;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/*
 * 商品车质损录入
 * */
public class ShangpinchezhisunActivity extends AppCompatActivity {

    /**
     * Its getters supply the guid, account, driver id and user name that getData and getDataByVin
     * place in request bodies. It is built in a field initializer, so it receives the activity
     * before onCreate has run.
     */
    public AccessClass aClass = new AccessClass(this);
    /**
     * Set to this activity in onCreate; uploadJsonStr builds its own AccessClass from it, so it
     * must be set before the first submit.
     */
    protected Context context;
    /**
     * Created in onCreate; startCarmare and loadCameraPhotos call requestEach on it, so neither
     * may run before onCreate.
     */
    private RxPermissions mRxPermissions;//权限框架
    Button btn_Backspczs;

    /**
     * Each field maps to one ShangpincheBean property in uploadJsonStr. Apart from the reason and
     * the two arrival dates, each must be non-empty after trim for checkdata to pass. Several are
     * filled by pickers or by bindVinData rather than typed.
     */
    EditText dispatchNo, disDate, carriersName, carName;
    EditText storageName, toProvince, toCity, consigneeName;
    EditText carTypeName, carTypeCode, vin, stockOutNo;
    EditText destroyDate, dateDifferentReasons, place, occurrenceLink;
    EditText expectedArrivalDate, dateOfArrival, destoryPosition, destorySituation, destoryReason;
    /**
     * Their visibility is switched by the occurrenceLink choice in showPickerView, and checkdata
     * requires expectedArrivalDate or dateOfArrival only while the matching row is visible.
     */
    LinearLayout spclvyjdd, spclvdd;//预计到达点，到达点
    /**
     * Shown by selectdate when the picked destroyDate falls on a day other than today; while it is
     * visible, checkdata requires dateDifferentReasons.
     */
    LinearLayout spclvyy;

    /**
     * Reassigned on every showPickerView call and read again inside that picker's select callback,
     * so the callback resolves the chosen index against the list of the picker opened last.
     */
    List<String> options1Items;

    /**
     * Filled by bindData from the server's entity. They stay null until that reply has been bound,
     * and showPickerView then opens nothing for their fields.
     */
    List<String> optionscfd;  //仓储地代码
    List<String> optionscarTypeName; //车型名称
    List<String> optionsfshj;//事故环节
    List<String> optionsshss;//省市
    /**
     * Starts empty and is replaced only when a province is picked, so the city picker opens
     * nothing until then.
     */
    List<String> optionsshssshiji = new ArrayList<>(); //市

    /**
     * Car type entries from the server. mapcx maps each carTypeName to its carTypeCode, and when
     * two entries share a name the later code wins.
     */
    JSONArray jsonArraycx;
    Map mapcx;
    /**
     * jsonObjectshss maps each province name to a string of its cities. rejsonObject and
     * jsonObjectvin are written on worker threads just before a message is sent, and are read by
     * bindData and bindVinData on the main thread.
     */
    JSONObject jsonObjectshss, rejsonObject,jsonObjectvin;//获取下拉框数据

    private View pb;
    private Button bt;
    private Button btn_shangpinchetijiao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindview assigns the form fields and their picker listeners. getData then starts the
        // dropdown request, whose reply reaches bindData later through mHandler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangpinchezhisun);
        context = ShangpinchezhisunActivity.this;
        bindview();
        getData();

        mRxPermissions = new RxPermissions(this);

        bt = (Button) findViewById(R.id.queryss);
        // loadCameraPhotos posts its thumbnail adapter to this grid.
        gridView = (GridView) findViewById(R.id.ryMainss);
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        btn_shangpinchetijiao = (Button) findViewById(R.id.btn_shangpinchetijiao);
        btn_shangpinchetijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so a second tap cannot start another submission. It is re-enabled
                // here on a failed check, and in saveData once a reply has come back.
                btn_shangpinchetijiao.setClickable(false);
                if (checkdata()) {
                    saveData();
                } else {
                    btn_shangpinchetijiao.setClickable(true);
                }
            }
        });

        // Bound here because checkdata reads their visibility on every submit. Each starts with
        // the visibility the layout gives it until a picker changes it.
        spclvyjdd = (LinearLayout) findViewById(R.id.spclvyjdd);
        spclvdd = (LinearLayout) findViewById(R.id.spclvdd);
        spclvyy = (LinearLayout) findViewById(R.id.spclvyy);
        // Each of the four buttons starts a gallery pick with its own request code.
        // onActivityResult uses that code to choose which bitmap field and ImageView receive the
        // picture.
        spcimgbtn1 = (Button) findViewById(R.id.spcimgbtn1);
        spcimgbtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starttuku(RC_CHOOSE_PHOTO1);
            }
        });
        spcimgbtn2 = (Button) findViewById(R.id.spcimgbtn2);
        spcimgbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starttuku(RC_CHOOSE_PHOTO2);
            }
        });
        spcimgbtn3 = (Button) findViewById(R.id.spcimgbtn3);
        spcimgbtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starttuku(RC_CHOOSE_PHOTO3);
            }
        });
        spcimgbtn4 = (Button) findViewById(R.id.spcimgbtn4);
        spcimgbtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starttuku(RC_CHOOSE_PHOTO4);
            }
        });

        // Closes the form without saving; anything entered so far is dropped.
        btn_Backspczs = (Button) findViewById(R.id.btn_Backspczs);
        btn_Backspczs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Bound after the button listeners are set. This works because only onActivityResult
        // writes to these views, after a pick has returned.
        spcimg1 = (ImageView) findViewById(R.id.spcimg1);
        spcimg2 = (ImageView) findViewById(R.id.spcimg2);
        spcimg3 = (ImageView) findViewById(R.id.spcimg3);
        spcimg4 = (ImageView) findViewById(R.id.spcimg4);

    }

    // 多图加载
    public static final int RC_CHOOSE_PHOTO1 = 1;
    public static final int RC_CHOOSE_PHOTO2 = 2;
    public static final int RC_CHOOSE_PHOTO3 = 3;
    public static final int RC_CHOOSE_PHOTO4 = 4;
    /**
     * The request codes 1 to 4 above also serve as permission request codes in starttuku, so a
     * permission reply can be routed to the same picture slot.
     */
    ImageView spcimg1, spcimg2, spcimg3, spcimg4;
    private Button spcimgbtn1, spcimgbtn2, spcimgbtn3, spcimgbtn4;

    /**
     * If read access to external storage is missing, it asks for it and passes the slot code as
     * the request code; otherwise it opens the gallery at once. For example, tapping spcimgbtn3
     * without the permission sends request code 3, and onRequestPermissionsResult then calls
     * choosePhoto(3).
     */
    private void starttuku(int tuku) {


        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    tuku);
        } else {
            choosePhoto(tuku);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Opens the gallery for the slot named by requestCode without reading grantResults, so the
        // pick starts whether or not the request was granted.
        choosePhoto(requestCode);
    }

    //相册选择
    private void choosePhoto(int tuku) {
        // The pick targets the external images collection, and the slot code passed as the request
        // code comes back in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, tuku);
    }

    // 获得选择或者拍摄的图片地址
    Bitmap bit1, bit2, bit3, bit4;

    /**
     * Each pick stores the decoded picture in bit1 to bit4 for its slot, replacing any earlier
     * one. checkdata requires all four to be non-null, and uploadJsonStr encodes them in slot
     * order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, changes nothing, so the slot keeps its
        // previous picture.
        if (data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The content URI is turned into a file path, and BitmapUtils.getImage loads the
            // picture from that path.
            String path = Fileutil2.getFilePathByUri(this, uri);
            // Only codes 1 to 4 select a slot. Any other request code, such as REQUEST_SMALL,
            // falls through the switch with no effect.
            switch (requestCode) {
                case RC_CHOOSE_PHOTO1:
                    bit1 = BitmapUtils.getImage(path);
                    spcimg1.setImageBitmap(bit1);
                    break;
                case RC_CHOOSE_PHOTO2:
                    bit2 = BitmapUtils.getImage(path);
                    spcimg2.setImageBitmap(bit2);
                    break;
                case RC_CHOOSE_PHOTO3:
                    bit3 = BitmapUtils.getImage(path);
                    spcimg3.setImageBitmap(bit3);
                    break;
                case RC_CHOOSE_PHOTO4:
                    bit4 = BitmapUtils.getImage(path);
                    spcimg4.setImageBitmap(bit4);
                    break;
            }
        }

    }

    //点击保存数据
    private void saveData() {
        // Runs on a new thread because the OkhttpUtils call waits for the server reply. Results
        // reach the main thread only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The JSON is built inside the thread, from the field values and bitmaps as they
                // are when the thread runs.
                String para = uploadJsonStr();
                String jsonStr = OkhttpUtils.okHttp_postFromParameters("tranCarDestroy/saveCarInfo", para);
                try {
                    // A reply that is not a JSON object raises JSONException and ends in message
                    // 3, the generic error toast.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String flag = jsonObject.optString("flag");
                    // Re-enabled before the flag is examined, so a flag other than 0 or 1 also
                    // leaves the button usable, though nothing is shown.
                    btn_shangpinchetijiao.setClickable(true);
                    // Flag 0 sends the server's errorMessage as message 0, in a Bundle under msg.
                    // Flag 1 sends message 2, which shows the success toast and closes the
                    // activity.
                    switch (flag) {
                        case "0":
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("msg", jsonObject.getString("errorMessage"));
                            msg.setData(data);
                            msg.what = 0;
                            mHandler.sendMessage(msg);

                            break;
                        case "1":
                            mHandler.sendEmptyMessage(2);
                            break;
                    }
                } catch (JSONException e) {
                    btn_shangpinchetijiao.setClickable(true);
                    mHandler.sendEmptyMessage(3);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    //检查数据
    private boolean checkdata() {
        // Checks the conditional rows first, then the always-required fields in form order, then
        // the four pictures. The first failure shows one toast and returns false, so only one
        // problem is reported per tap. Text is trimmed, so a field holding only spaces counts as
        // empty.
        if (spclvyjdd.getVisibility() == View.VISIBLE) {
            if (expectedArrivalDate.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (spclvdd.getVisibility() == View.VISIBLE) {
            if (dateOfArrival.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        if (spclvyy.getVisibility() == View.VISIBLE) {
            if (dateDifferentReasons.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        if (dispatchNo.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (disDate.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (carriersName.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (carName.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (storageName.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (toProvince.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (toCity.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (consigneeName.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (carTypeName.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (carTypeCode.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (vin.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (stockOutNo.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (destroyDate.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (destoryReason.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (place.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (occurrenceLink.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (destoryPosition.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (destorySituation.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请检查数据，有未填写项", Toast.LENGTH_SHORT).show();
            return false;
        }
        // All four slots must hold a picture, and any null slot fails with the same message.
        if (bit1 == null) {
            Toast.makeText(getApplicationContext(), "图片需上传4张", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (bit2 == null) {
            Toast.makeText(getApplicationContext(), "图片需上传4张", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (bit3 == null) {
            Toast.makeText(getApplicationContext(), "图片需上传4张", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (bit4 == null) {
            Toast.makeText(getApplicationContext(), "图片需上传4张", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //上传商品车质损录入数据
    private String uploadJsonStr() {
        // A fresh AccessClass supplies mobile, guid and username. Everything else comes from the
        // form fields, trimmed.
        final AccessClass classa = new AccessClass(context);
        ShangpincheBean spcb = new ShangpincheBean();
        spcb.setMobile(classa.getUserAccount());
        spcb.setGuid(classa.getGuid());

        spcb.setDispatchNo(dispatchNo.getText().toString().trim());
        spcb.setDisDate(disDate.getText().toString().trim());
        spcb.setCarriersName(carriersName.getText().toString().trim());
        spcb.setCarName(carName.getText().toString().trim());
        spcb.setStorageName(storageName.getText().toString().trim());
        spcb.setToProvince(toProvince.getText().toString().trim());
        spcb.setToCity(toCity.getText().toString().trim());
        spcb.setConsigneeName(consigneeName.getText().toString().trim());
        spcb.setCarTypeName(carTypeName.getText().toString().trim());

        spcb.setCarTypeCode(carTypeCode.getText().toString().trim());
        spcb.setVin(vin.getText().toString().trim());
        spcb.setStockOutNo(stockOutNo.getText().toString().trim());
        spcb.setDestroyDate(destroyDate.getText().toString().trim());
        // dateDifferentReasons, expectedArrivalDate and dateOfArrival are copied whatever their
        // row's visibility, so a hidden row sends whatever its field holds, which may be empty.
        spcb.setDateDifferentReasons(dateDifferentReasons.getText().toString().trim());

        spcb.setPlace(place.getText().toString().trim());
        spcb.setOccurrenceLink(occurrenceLink.getText().toString().trim());
        spcb.setExpectedArrivalDate(expectedArrivalDate.getText().toString().trim());
        spcb.setDateOfArrival(dateOfArrival.getText().toString().trim());
        spcb.setDestoryPosition(destoryPosition.getText().toString().trim());
        spcb.setDestorySituation(destorySituation.getText().toString().trim());
        spcb.setDestoryReason(destoryReason.getText().toString().trim());
        spcb.setUsername(classa.getUserName());

        //图片
        List<String> phs = new ArrayList<>();
        // Each picture becomes a data URI string, in slot order 1 to 4. checkdata has already made
        // sure no slot is null before saveData reaches this point.
        phs.add("data:image/jpg;base64," + bitmapToBase64(bit1));
        phs.add("data:image/jpg;base64," + bitmapToBase64(bit2));
        phs.add("data:image/jpg;base64," + bitmapToBase64(bit3));
        phs.add("data:image/jpg;base64," + bitmapToBase64(bit4));
        spcb.setPhotos(phs);

        // fastjson turns the bean's properties into the request body string that saveData passes
        // to OkhttpUtils.
        return JSON.toJSONString(spcb);
    }

    /**
     * bitmap转为base64
     *
     * @param bitmap
     * @return
     */
    public String bitmapToBase64(Bitmap bitmap) {
        // Compresses the bitmap as JPEG at quality 100 into memory, then Base64-encodes the bytes.
        // Base64.DEFAULT inserts line breaks into long output. A null bitmap returns null and
        // nothing is encoded.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // toByteArray still returns the data after close, because closing a
                // ByteArrayOutputStream has no effect.
                byte[] bitmapBytes = baos.toByteArray();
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

    //绑定控件id
    private void bindview() {
        // Binds every form field. Fields that open a picker pass a type string that showPickerView
        // or selectdate matches exactly, so a new picker field needs the same string in its
        // listener and in the picker method.
        dispatchNo = (EditText) findViewById(R.id.spcdispatchNo);

        disDate = (EditText) findViewById(R.id.spcdisDate);
        disDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("disDate");
            }
        });
        carriersName = (EditText) findViewById(R.id.spccarriersName);
        carName = (EditText) findViewById(R.id.spccarName);

        storageName = (EditText) findViewById(R.id.spcstorageName);
        storageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView("storageName");
            }
        });
        toProvince = (EditText) findViewById(R.id.spctoProvince);
        toProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView("toProvince");
            }
        });
        toCity = (EditText) findViewById(R.id.spctoCity);
        toCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView("toCity");
            }
        });
        consigneeName = (EditText) findViewById(R.id.spcconsigneeName);

        carTypeName = (EditText) findViewById(R.id.spccarTypeName);
        carTypeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView("carTypeName");
            }
        });
        carTypeCode = (EditText) findViewById(R.id.spccarTypeCode);
        vin = (EditText) findViewById(R.id.spcvin);
        // Runs both when the field gains focus and when it loses it. Whenever the VIN is non-empty
        // after trim, either change starts a new lookup, so moving into and out of a filled field
        // sends two requests.
        vin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (vin.getText()!=null && vin.getText().toString().trim().length()>0 ) {
                 getDataByVin();
                }

            }
        });
        stockOutNo = (EditText) findViewById(R.id.spcstockOutNo);

        destroyDate = (EditText) findViewById(R.id.spcdestroyDate);
        destroyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("destroyDate");
            }
        });
        dateDifferentReasons = (EditText) findViewById(R.id.spcdateDifferentReasons);
        place = (EditText) findViewById(R.id.spcplace);
        occurrenceLink = (EditText) findViewById(R.id.spcoccurrenceLink);
        occurrenceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView("occurrenceLink");
            }
        });

        expectedArrivalDate = (EditText) findViewById(R.id.spcexpectedArrivalDate);
        expectedArrivalDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("expectedArrivalDate");
            }
        });
        dateOfArrival = (EditText) findViewById(R.id.spcdateOfArrival);
        dateOfArrival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("dateOfArrival");
            }
        });
        destoryPosition = (EditText) findViewById(R.id.spcdestoryPosition);
        destorySituation = (EditText) findViewById(R.id.spcdestorySituation);
        destoryReason = (EditText) findViewById(R.id.spcdestoryReason);

    }
    /**
     * Looks up vehicle data for the typed VIN. The body is built by string concatenation. The VIN
     * goes through JSONObject.quote, which adds the surrounding quotes and escapes any quotes and
     * backslashes inside it, while guid, empNo and mobile are placed between quotes unchanged.
     */
    private void getDataByVin() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String empNo = aClass.getDriverId();
                String mobile = aClass.getUserAccount();

                String para ="{"+ "\"guid\":\"" +aClass.getGuid()+"\",";
                para +=(  "\"vin\":"+JSONObject.quote(vin.getText().toString().trim())+"," +
                        "\"empNo\":\"" +empNo+ "\"," +
                        "\"mobile\":\"" + mobile+"\""+"}");
                String jsonStr = OkhttpUtils.okHttp_postFromParameters("tranCarDestroy/getCarInfo", para);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String flag = jsonObject.optString("flag");
                    // Flag 6 carries the server's errorMessage to a toast. Flag 1 stores the
                    // entity and sends message 5 for bindVinData. Any other flag sends nothing.
                    switch (flag) {
                        case "6":
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("msg", jsonObject.getString("errorMessage"));
                            msg.setData(data);
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                            break;
                        case "1":
                            jsonObjectvin = new JSONObject();
                            // The entity is stored before the message is sent, so bindVinData
                            // finds it when message 5 is handled.
                            jsonObjectvin = jsonObject.getJSONObject("entity");
                            mHandler.sendEmptyMessage(5);

                            break;
                    }

                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(3);
                    e.printStackTrace();
                }

            }
        }).start();

    }
    //请求数据

    private void getData() {
        // Fetches the dropdown data with a body that holds only guid and mobile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                aClass.getDriverId();
                String mobile = aClass.getUserAccount();
                String guid = aClass.getGuid();
                aClass.getUserName();

                String para ="{"+ "\"guid\":\"" +guid+"\",";
                para +=  "\"mobile\":\"" + mobile+"\"" + "}";
                String jsonStr = OkhttpUtils.okHttp_postFromParameters("tranCarDestroy/into", para);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String flag = jsonObject.optString("flag");
                    // Flag 0 shows the server's errorMessage. Flag 1 stores the entity in
                    // rejsonObject and sends message 1, so bindData builds the picker lists on the
                    // main thread. Any other flag sends nothing.
                    switch (flag) {
                        case "0":
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("msg", jsonObject.getString("errorMessage"));
                            msg.setData(data);
                            msg.what = 0;
                            mHandler.sendMessage(msg);

                            break;
                        case "1":
                            rejsonObject = new JSONObject();
                            rejsonObject = jsonObject.getJSONObject("entity");
                            mHandler.sendEmptyMessage(1);

                            break;
                    }

                } catch (JSONException e) {
                    // A reply that is not a JSON object ends in message 3, the generic error
                    // toast.
                    mHandler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * 获取到的数据进行绑定
     */
    private void bindVinData() {

        // Fills the form from the VIN reply. getString throws when a key is absent, so fields set
        // before the missing key keep their new text, later fields keep their old text, and a
        // toast reports the error. The vin field itself is overwritten with the server's value.
        if (jsonObjectvin==null) {
            return;
        }
        try {
            dispatchNo.setText(jsonObjectvin.getString("dispatchNo"));
            carName.setText(jsonObjectvin.getString("carName"));
            storageName.setText(jsonObjectvin.getString("storageName")); //仓储地名称

            toProvince.setText(jsonObjectvin.getString("toProvince"));//到达地省
            toCity.setText(jsonObjectvin.getString("toCity"));//到达地城市


            consigneeName.setText(jsonObjectvin.getString("consigneeName"));//收车方名称

            carTypeName.setText(jsonObjectvin.getString("carTypeName"));//车型名称
            carTypeCode.setText(jsonObjectvin.getString("carTypeCode"));//车型代码

            vin.setText(jsonObjectvin.getString("vin"));
            stockOutNo.setText(jsonObjectvin.getString("stockOutNo"));//出库编号

            carriersName.setText(jsonObjectvin.getString("carriersName"));//承运方名称
            disDate.setText(jsonObjectvin.getString("disDate"));//调度时间
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "vin数据返回错误", Toast.LENGTH_SHORT).show();
        }


    }

    //ui绑定数据
    private void bindData() {
        // Expects an entity with cfd and fshj as bracketed comma-separated strings, cx as an array
        // of objects holding carTypeName and carTypeCode, and shss as an object keyed by province.
        // If a step throws, lists built before it stay set, later ones keep their old value, and
        // the error is only logged.
        if (rejsonObject==null) {
            return;
        }
        try {
            String cfd = rejsonObject.getString("cfd");
            // For example, cfd "[\"A\",\"B\"]" becomes two items, each still wrapped in quotes;
            // the picker callback strips the quotes.
            optionscfd = tolist(cfd);
            jsonArraycx = new JSONArray();
            jsonArraycx = rejsonObject.getJSONArray("cx");

            mapcx = new HashMap();
            String carTypeName;
            optionscarTypeName = new ArrayList<>();
            int cxlength = jsonArraycx.length();
            for (int i = 0; i < cxlength; i++) {
                carTypeName = jsonArraycx.getJSONObject(i).getString("carTypeName");
                optionscarTypeName.add(carTypeName);

                // The map key is the same raw name that was added to the picker list. The picker's
                // cleaned text therefore finds it as long as the name holds no quotes and no outer
                // spaces.
                mapcx.put(jsonArraycx.getJSONObject(i).getString("carTypeName"),jsonArraycx.getJSONObject(i).getString("carTypeCode"));
            }



            String fshj = rejsonObject.getString("fshj");
            optionsfshj = tolist(fshj);

            jsonObjectshss = new JSONObject();
            jsonObjectshss = rejsonObject.getJSONObject("shss");
            // Each key of shss becomes a province in the province picker; its city string is read
            // only when that province is picked.
            Iterator it = jsonObjectshss.keys();
            optionsshss = new ArrayList<>();
            while (it.hasNext()) {
                String key = (String) it.next();
                optionsshss.add(key);//key是省份
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("---::", e.getMessage());
        }
    }

    /**
     * 去掉首尾的括号后按逗号拆分
     */
    private List<String> tolist(String ddstring) {
        // Drops the first and last characters and splits the rest on commas, without trimming the
        // items. For "[\"A\",\"B\"]" the result is "\"A\"" and "\"B\""; for "[]" it is one empty
        // string. The input must be at least two characters long, and an item containing a comma
        // is split in two. Arrays.asList returns a fixed-size list that cannot be added to.
        List<String> list = new ArrayList<>();
        ddstring = ddstring.substring(1, ddstring.length() - 1);
        String[] s = ddstring.split(",");
        list = Arrays.asList(s);


        return list;
    }


    //---------------------------------------------------------------下拉框处理

    private void showPickerView(final String type) {
        // An unrecognised type leaves an empty list, and the size check below then returns without
        // opening anything.
        options1Items = new ArrayList<>();
        if (type.equals("storageName")) {
            options1Items = optionscfd;
        } else if (type.equals("toProvince")) {
            options1Items = optionsshss;
        } else if (type.equals("toCity")) {
            options1Items = optionsshssshiji;

        } else if (type.equals("carTypeName")) {
            options1Items = optionscarTypeName;
        } else if (type.equals("occurrenceLink")) {
            options1Items = optionsfshj;
        }
        // options1Items is the list picked for this type. The select callback reads the same field
        // when the user confirms. It is null until the dropdown data has loaded.
        int size = options1Items == null ? 0 : options1Items.size();
        if (size == 0) {
            return;
        }
        // 选项选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).toString();
                // options1 is the index of the chosen row. Quotes are removed and spaces trimmed,
                // so the tolist item "\"A\"" is shown as A.
                tx = tx.replace("\"", "").trim();

                if (type.equals("storageName")) {
                    storageName.setText(tx);
                } else if (type.equals("toProvince")) {
                    toProvince.setText(tx);
                    try {
                        // The cleaned province name is the key into shss, and that province's city
                        // string replaces the city list. If the key is absent, the exception is
                        // only printed and the previous city list stays. The city field is not
                        // cleared, so an earlier city stays shown until a new one is picked.
                        optionsshssshiji = tolist(jsonObjectshss.getString(tx));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type.equals("toCity")) {
                    toCity.setText(tx);
                } else if (type.equals("carTypeName")) {
                    carTypeName.setText(tx);
                    // Fills the type code from mapcx, using the cleaned name as the key.
                    carTypeCode.setText(mapcx.get(tx).toString());
                } else if (type.equals("occurrenceLink")) {
                    occurrenceLink.setText(tx);
                    // Choosing 到店交车 shows the actual arrival row and hides the expected one; any
                    // other link does the reverse. After a choice, checkdata therefore requires
                    // exactly one of the two dates.
                    if (tx.equals("到店交车")){
                        spclvdd.setVisibility(View.VISIBLE);
                        spclvyjdd.setVisibility(View.GONE);
                    }else{
                        spclvyjdd.setVisibility(View.VISIBLE);
                        spclvdd.setVisibility(View.GONE);
                    }
                }


            }
        })

                .setTitleText("请选择")//标题
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色

                .setContentTextSize(20)//滚轮文字大小
                .build();

        // setPicker receives the same list that the callback reads, so the index it returns lines
        // up with the entries shown.
        pvOptions.setPicker(options1Items);
        pvOptions.show();

    }
    //------------------------------------------------------ 日期选择器
    private void selectdate(final String type) {
        // The picker offers year, month, day, hour, minute and second. The three-letter year
        // pattern prints the full year, as yyyy would, because SimpleDateFormat truncates the year
        // only when the pattern has exactly two letters.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
                if (type.equals("disDate")) {
                    disDate.setText(formatter.format(date));
                } else if (type.equals("destroyDate")) {
                    destroyDate.setText(formatter.format(date));
                    // Compares only the day part of now and of the picked time. A different hour
                    // on the current day hides the reason row, while any time on the previous day
                    // shows it.
                    Date now = new Date();
                    SimpleDateFormat formattert = new SimpleDateFormat("yyy-MM-dd");
                    String now1 = formattert.format(now);
                    String now2 = formattert.format(date);
                    if (!now1.equals(now2)) {
                        spclvyy.setVisibility(View.VISIBLE);
                    } else {
                        spclvyy.setVisibility(View.GONE);
                    }
                } else if (type.equals("expectedArrivalDate")) {
                    expectedArrivalDate.setText(formatter.format(date));
                } else if (type.equals("dateOfArrival")) {
                    dateOfArrival.setText(formatter.format(date));
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, true})
                .build();

        // The picker opens at the current date and time.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    //handle

    private Handler mHandler = new Handler() {
        // The handler is created with the no-argument constructor during field initialisation, so
        // it runs on the main thread's looper. Code 0 shows the msg string from the Bundle, 1
        // binds the dropdown data, 5 binds the VIN data, 2 shows success and finishes, and 3 shows
        // OkhttpUtils.StrERROR.
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 0: {
                    String errmsg = OkhttpUtils.StrERROR;
                    errmsg = msg.getData().getString("msg");
                    Toast.makeText(ShangpinchezhisunActivity.this, errmsg, Toast.LENGTH_LONG).show();
                    break;
                }
                case 1:
                    bindData();
                    break;
                case 5:
                    bindVinData();
                    break;
                case 2:
                    Toast.makeText(ShangpinchezhisunActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                    // Closes the form once the server has reported success.
                    finish();
                    break;
                case 3:
                    Toast.makeText(ShangpinchezhisunActivity.this, OkhttpUtils.StrERROR, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    //图片加载
    // ----------------------------------------------------------------------------------------------------

    private GridView gridView;

    /**
     * Both hold times as yyyyMMddHHmmss numbers from getSystemTime. systemTime1 is taken when the
     * camera opens, and getContentProvider keeps only photos whose name time is after it and not
     * after systemTime2.
     */
    private long systemTime1;
    private long systemTime2;
    /**
     * Holds the photos last shown in the grid; LoadDateImage reads their paths.
     */
    private List<MyBitmap> selectList;

    /**
     * Opens the camera only when CAMERA is granted. Both denial branches show the same toast.
     */
    private void startCarmare() {
        mRxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            takeOnCamera();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            Toast.makeText(ShangpinchezhisunActivity.this, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show();
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            Toast.makeText(ShangpinchezhisunActivity.this, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * takeOnCamera resets namePNG. LoadDateImage sets it to "1" and puts the compressed files into
     * sendFile.
     */
    private String namePNG = "";
    private List<File> sendFile;

    public void takeOnCamera() {
        namePNG = "";
        // Opens the capture window that getContentProvider filters photos against.
        systemTime1 = getSystemTime();
        Intent intent = new Intent();

        // Tries three camera actions in turn and moves on only when startActivityForResult throws,
        // for instance when no app handles the action. If all three fail, the user is told to
        // choose from the gallery instead.
        try {
            intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            startActivityForResult(intent, REQUEST_SMALL);
        } catch (Exception e) {

            try {
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
                startActivityForResult(intent, REQUEST_SMALL);

            } catch (Exception e2) {
                try {
                    intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
                    startActivityForResult(intent, REQUEST_SMALL);

                } catch (Exception e3) {
                    Toast.makeText(this, "请从相册选择", Toast.LENGTH_SHORT).show();
                }

            }


        }
    }

    /**
     * Formats the current time as yyyyMMddHHmmss and parses it as a long. The result is a 14-digit
     * number that grows with time, because each field has a fixed width and the fields run from
     * year down to second. A parse failure returns 0.
     */
    public long getSystemTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        long currentTime = System.currentTimeMillis();//获取系统时间
        System.out.println(currentTime);
        String dateString = formatter.format(new Date(currentTime)).toString();
        long timeLong = 0;
        try {
            timeLong = Long.valueOf(dateString);
        } catch (Exception e) {
            Log.e("exception", "getSystemTime: " + e.toString());
        }
        return timeLong;
    }

    /**
     * 111 lies outside the gallery codes 1 to 4, so a camera result never lands in a gallery slot
     * in onActivityResult.
     */
    private int REQUEST_SMALL = 111;


    /**
     * Loads matching photos only for REQUEST_SMALL, and passes every result on to the superclass.
     */
    protected void onActivityResult33(int requestCode, int resultCode, Intent data) {

        // Closes the capture window. It must be taken before loadCameraPhotos so that photos saved
        // during the camera session fall inside it.
        systemTime2 = getSystemTime();
        if (requestCode == REQUEST_SMALL) {
            loadCameraPhotos();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sorting by display name puts time-stamped camera names in time order, so the last rows hold
     * the newest photos.
     */
    final static String sortOrder = MediaStore.Images.Media.DISPLAY_NAME;

    /**
     * Asks for storage read access, then queries the media store on a new thread. A denial only
     * shows a toast.
     */
    private void loadCameraPhotos() {
        mRxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            String[] projection = new String[]{
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.Media.DATA,

                            };
                            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<MyBitmap> subcontent = getContentProvider(uri, projection, sortOrder);
                                    if (subcontent != null) {
                                        // Keeps at most five photos. With seven matches,
                                        // subList(2, 7) keeps the last five; four or five matches
                                        // are kept whole.
                                        if (subcontent.size() > 4) {
                                            subcontent = subcontent.subList(subcontent.size() - 5, subcontent.size());
                                        }
                                        int selectSize = 0;
                                        if (selectList != null) {
                                            selectSize = selectList.size();
                                        }
                                        // selectList and the grid now refer to the same list.
                                        // gridView.post makes the adapter change run on the main
                                        // thread.
                                        selectList = subcontent;
                                        final List<MyBitmap> finalSubcontent = subcontent;
                                        gridView.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                gridView.setAdapter(new Myadapter(ShangpinchezhisunActivity.this, finalSubcontent));

                                            }
                                        });

                                    }

                                }
                            }).start();

                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            Toast.makeText(ShangpinchezhisunActivity.this, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show();
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            Toast.makeText(ShangpinchezhisunActivity.this, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    /**
     * Scans every row and every projected column, reading each value as a string. It keeps values
     * of at least 30 characters whose ending carries a camera-style name with a time inside the
     * capture window.
     */
    public List<MyBitmap> getContentProvider(Uri mImageUri, String[] projection, String sortOrder) {
        List<MyBitmap> rlist = new ArrayList<>();
        // A set, so a path matched by more than one column or branch is loaded once. It keeps the
        // query's name order, so rlist ends with the latest photos.
        LinkedHashSet<String> matchedPaths = new LinkedHashSet<>();
        Cursor mCursor = this.getContentResolver().query(mImageUri,
                projection, //Which columns to return
                null,     // WHERE clause; which rows to return (all rows)
                null,       // WHERE clause selection arguments (none)
                sortOrder); // Order-by clause (ascending by name)
        // Null when the provider cannot be queried; loadCameraPhotos treats null as nothing to show.
        if (mCursor == null) {
            return null;
        }

        while (mCursor.moveToNext()) {
            for (int i = 0; i < projection.length; i++) {
                String value = mCursor.getString(i);
                if (value != null) {
                    int strLength = value.length();
                    if (strLength >= 30) {
                        // tail23 covers names like IMG_YYYYMMDD_HHMMSS.jpg: IMG_ sits at 0 to 3,
                        // the date digits at 4 to 11, an underscore at 12 and the time at 13 to
                        // 18. Taking 4 to 19 and removing the underscore yields the same 14-digit
                        // form that getSystemTime produces.
                        String tail23 = value.substring(strLength - 23, strLength);
                        // tail26 covers endings like Camera/YYYYMMDD_HHMMSS.jpg, where the stamp
                        // sits at 7 to 21.
                        String tail26 = value.substring(strLength - 26, strLength);
                        String head = tail23.substring(0, 4);
                        String separator = tail23.substring(12, 13);
                        if (head.equals("IMG_") && separator.equals("_")) {
                            String stamp = tail23.substring(4, 19);
                            stamp = stamp.replace("_", "");
                            try {
                                // A stamp that is not a number throws here, and the value is
                                // logged and skipped.
                                Long time = Long.valueOf(stamp);
                                // The window is open at systemTime1 and closed at systemTime2, so
                                // a photo stamped in the same second the camera opened is left
                                // out.
                                if (time > systemTime1 && time <= systemTime2) {
                                    matchedPaths.add(value);
                                }
                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }
                        } else if (tail23.substring(0, 5).equals("a/IMG")) {
                            Log.e("TS2---", "ss22------" + tail23);
                            // Here the tail reads a/IMG followed directly by 14 digits and a
                            // four-character extension, so positions 5 to 19 hold the stamp with
                            // no separator to remove.
                            String stamp = tail23.substring(5, 19);
                            try {
                                Long time = Long.valueOf(stamp);
                                if ((time > systemTime1) && (time <= systemTime2)) {
                                    matchedPaths.add(value);
                                }
                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }

                        }
                        // This check is separate from the two above and runs for every value of at
                        // least 30 characters.
                        if (tail26.substring(0, 6).equals("Camera")) {
//20180730_160233
                            String stamp = tail26.substring(7, 22);
                            stamp = stamp.replace("_", "");
                            try {
                                Long time = Long.valueOf(stamp);
                                if (time > systemTime1 && time <= systemTime2) {
                                    matchedPaths.add(value);
                                }
                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }
                        }

                    }
                }

            }
        }

        // Each matched path is decoded to a thumbnail of at most 300 by 300. A path that throws is
        // logged and left out, and the rest keep their order.
        for (String s : matchedPaths) {
            Bitmap smallBitmap = null;
            try {
                smallBitmap = convertToBitmap(s, 300, 300);
                rlist.add(new MyBitmap(s, smallBitmap));
            } catch (Exception e) {
                Log.e("exceptionee", "getSystemTime: " + e.toString());
            }
        }

        return rlist;
    }

    /**
     * With at least one selected photo, each is compressed by BitmapUtils.compressImageUpload and
     * the returned path is wrapped in a File. namePNG then becomes "1" and sendFile takes the
     * list. With no selected photo, a toast asks for a picture.
     */
    private void LoadDateImage() {
        int selectSize = 0;
        if (selectList != null) {
            selectSize = selectList.size();
        }
        if (selectSize >= 1) {
            List<File> files = new ArrayList<>();


            for (int i = 0; i < selectList.size(); i++) {
                String path = selectList.get(i).getPath();
                path = BitmapUtils.compressImageUpload(path);

                File photo = new File(path);
                files.add(photo);
            }
            namePNG = "1";
            sendFile = files;
        } else {
            Toast.makeText(this, "请选择图片再上传", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes at a power-of-two reduction. For a 4000 by 3000 image and a 300 by 300 target,
     * inSampleSize goes 1, 2, 4, 8, 16 and stops at 16, since 250 by 187 fits. RGB_565 uses 2
     * bytes per pixel. If the file cannot be decoded, the bounds stay negative, the loop ends at
     * 1, and decodeFile returns null.
     */
    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int inSampleSize = 1;
        // 设置为ture只获取图片大小
        opts.inJustDecodeBounds = true;
        // 返回为空
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        // 按2的倍数缩小，直到不超过目标宽高
        for (; width / inSampleSize > w || height / inSampleSize > h; inSampleSize *= 2) {
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = inSampleSize;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, opts);
    }

}
