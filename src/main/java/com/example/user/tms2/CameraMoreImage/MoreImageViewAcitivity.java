/*
 * Lets the user take photos with the system camera, then gathers the photos taken in that session
 * and uploads them. The time is recorded as a yyyyMMddHHmmss number before the camera launches and
 * again when it returns. A background thread then scans the device image store for paths whose
 * embedded timestamp falls between those two values. Up to five matches are shown as grid
 * thumbnails and passed through BitmapUtils.compressImageUpload into the upload list, which marks
 * the screen ready. The confirm button sends that list through OkhttpUtils on another thread, and
 * a main-thread Handler turns the outcome into toasts and closes the screen on success.
 */
package com.example.user.tms2.CameraMoreImage;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class MoreImageViewAcitivity extends AppCompatActivity implements View.OnClickListener {
    public AccessClass aClass=new AccessClass(this);
    private Button bt;
    private View pb;
    private GridView gridView;
    /**
     * This request code goes with every camera launch; onActivityResult scans for photos only when
     * the result comes back with it.
     */
    private int REQUEST_SMALL = 111;
    private List<Map<String, Bitmap>> list;
    /**
     * This is the upload gate: takeOnCamera empties it, LoadDateImage sets it to "1" once files
     * are prepared, and the confirm button uploads only when it is not empty.
     */
    private String namePNG="";
    /**
     * 申请权限的工具类
     */
    private RxPermissions mRxPermissions;
    private int mYear;
    private int mMonth;
    private int mDay;
    private Calendar calendar;
    /**
     * Holds at most five photos from the last scan, in display-name order; LoadDateImage
     * compresses these.
     */
    private List<MyBitmap> selectList;
    /**
     * These bound the capture window as yyyyMMddHHmmss numbers: systemTime1 is set just before the
     * camera starts, and systemTime2 when any activity result arrives.
     */
    private long systemTime1;
    private long systemTime2;
    private List<File> sendPhoto=new ArrayList<>();
    /**
     * Stays null until LoadDateImage runs with at least one photo; the namePNG gate keeps the
     * upload from reading it before then.
     */
    private List<File> sendFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_check_show_imageview);
        // The saved image name is cleared on entry; only a successful upload sets it again, in
        // ImageNameSave.
        aClass.saveImageName("");
        init();
    }


    private void init() {
        mRxPermissions = new RxPermissions(this);
        calendar = Calendar.getInstance();
        bt =  findViewById(R.id.query);
        pb = findViewById(R.id.pb);
        gridView =  findViewById(R.id.ryMain);

        bt.setOnClickListener(this);
        findViewById(R.id.btn_entry).setOnClickListener(this);
        findViewById(R.id.btn_cel).setOnClickListener(this);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

    }

    /**
     * 启动系统的相机
     */

    private void startCarmare() {

        // requestEach emits one Permission per requested permission; only a granted camera
        // permission leads to takeOnCamera, and both denial paths show the same message.
        mRxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {//如果获得了相机的授权，就执行相机的方法
                            takeOnCamera();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            Toast.makeText(MoreImageViewAcitivity.this, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MoreImageViewAcitivity.this, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("data", "onActivityResult: " + data);
        // The end of the window is stamped for every returning request, but the scan runs only for
        // REQUEST_SMALL; resultCode is not checked, so a cancelled capture still scans whatever
        // falls in the window.
        pb.setVisibility(View.VISIBLE);
        systemTime2 = getSystemTime();
        if (requestCode == REQUEST_SMALL) {
            loadCameraPhotos();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 读取本地数据库的图片
     */

    private void loadCameraPhotos() {
        // The query and thumbnail decoding run on a new thread so the main thread stays free;
        // results return through gridView.post, because views may only be touched on the main
        // thread.
        mRxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            //若通过则
                            final String[] strings = {MediaStore.MediaColumns._ID,
                                    MediaStore.MediaColumns.DISPLAY_NAME,
                                    MediaStore.Images.Media.DATA};
                            final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //按显示名排序查询
                                    final List<MyBitmap> list = getContentProvider(uri, strings, MediaStore.MediaColumns.DISPLAY_NAME);
                                    if (list != null) {
                                        Log.e("list", "call: "+list.toString()+".size" +list.size());
                                        List<MyBitmap> myList;
                                        // Keeps at most five entries: the last five in list order.
                                        // That order is the display-name sort, which the set in
                                        // getContentProvider keeps.
                                        if (list.size() > 5) {
                                            myList = list.subList(list.size() - 5, list.size());
                                        } else {
                                            myList = list;
                                        }
                                        Log.e("Ts-----------", "Ts-----------" + (selectList == null ? 0 : myList.size()));
                                        // selectList must be set before the posted runnable calls
                                        // LoadDateImage, which reads it.
                                        selectList = myList;
                                        final List<MyBitmap> finalList = myList;
                                        gridView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The adapter gets the same list stored in
                                                // selectList, so the grid shows exactly the photos
                                                // that will be prepared for upload.
                                                gridView.setAdapter(new Myadapter(MoreImageViewAcitivity.this, finalList));

                                                pb.setVisibility(View.GONE);
                                                // LoadDateImage runs only after the grid is filled,
                                                // and on the main thread, so compressImageUpload
                                                // runs there too.
                                                LoadDateImage();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            if (permission.shouldShowRequestPermissionRationale) {
                                Toast.makeText(MoreImageViewAcitivity.this, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MoreImageViewAcitivity.this, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }





    //筛选规则：按文件名中的拍摄时间，取在拍照前后两个时间点之间的图片
    public List<MyBitmap> getContentProvider(Uri uri, String[] projection, String sortOrder) {
        // Every projected column of every row is read as text and checked against three name
        // patterns. A value qualifies when its 14-digit stamp is greater than systemTime1 and at
        // most systemTime2, so a photo stamped in the very second the camera launched is excluded.
        // Matches go into an insertion-ordered set, which keeps the query's display-name order and
        // drops repeats.
        List<MyBitmap> list = new ArrayList<>();
        /**
         * 去除相同的元素
         */
        LinkedHashSet<String> set = new LinkedHashSet<>();
        // No selection is passed, so every row of the external image table is read.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, sortOrder);

        // When there is no cursor, null is returned, and loadCameraPhotos then leaves the grid
        // unchanged.
        if (cursor == null) {
            return null;
        }
        //Cursor与SLQ中的游标比较相像，每一次循环图片表中的一条信息，但是Cursor也不是一运行就读取所有的信息
        //而是在每执行一次next（）方法后，再向后的一条信息，就是把，cursor的指针向下移动一格
        while (cursor.moveToNext()) {
            Log.e("lengthpro", "getContentProvider11111: "+projection.length);
            for (int i = 0; i < projection.length; i++) {
                String value = cursor.getString(i);
                if (value != null) {
                    int length = value.length();
                    // Values under 30 characters, such as the numeric ID, are skipped; this also
                    // keeps the fixed offsets below inside the string, since the longest suffix
                    // taken is 26 characters.
                    if (length >= 30) {//####################重要隐患，名字最好加工下
                        //下面是照片时间的指数点的获取
                            String tail = value.substring(length - 23, length);
                            String camera=value.substring(length - 26, length);
                    Log.e("TS---", "ss------" + tail);
                    String type = tail.substring(0, 4);
                    String separator = tail.substring(12,13);
                        // In the first pattern, tail is IMG_yyyyMMdd_HHmmss plus a four-character
                        // ending such as .jpg, so characters 4 to 18, with the underscore removed,
                        // give the 14-digit stamp.
                        if (type.equals("IMG_") && separator.equals("_")) {
                            tail = tail.substring(4, 19).replace("_", "");
                            try {
                                // A stamp that is not a number throws NumberFormatException, which
                                // is caught below, so that value is only logged and skipped.
                                long photoTime = Long.valueOf(tail);
                                if (photoTime > systemTime1 && photoTime <= systemTime2) {//时间的比较
                                    set.add(value);
                                }
                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }
                        }else if(tail.substring(0, 5).equals("a/IMG")){
                            Log.e("TS2---","ss22------"+tail);
                            tail = tail.substring(5, 19);
                            try {
                                long photoTime = Long.valueOf(tail);
                                Log.e("TS2","S1----"+systemTime1);
                                Log.e("TS2","S2----"+systemTime2);
                                Log.e("TS2","S3----"+photoTime);
                                if (photoTime > systemTime1 && photoTime <= systemTime2) {//时间的比较
                                    set.add(value);
                                }
                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }
                        }
                       // This check runs whatever the two above found: camera is Camera, one
                       // separator character, yyyyMMdd_HHmmss and a four-character ending, so
                       // characters 7 to 21 minus the underscore give the stamp. A path that
                       // matches twice is still kept once by the set.
                       if(camera.substring(0,6).equals("Camera")){
                            Log.e("TS2---","ss22------"+camera);
                            String stamp=camera.substring(7,22);
                            String digits = camera.substring(7,22).replace("_","");
                            try {
                                long photoTime = Long.valueOf(digits);
                                Log.e("TS2---","ss22------"+stamp);

                                Log.e("TS2","S1----"+systemTime1);
                                Log.e("TS2","S2----"+systemTime2);
                                Log.e("TS2","S3----"+photoTime);
                                if (photoTime > systemTime1 && photoTime <= systemTime2) {//时间的比较
                                    set.add(value);
                                }
                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }
                        }

                    }

                }
            }
        }
        cursor.close();

        for (String str : set) {
            Log.e("setsize", "getContentProvider2222: " + str);
            try {
                // Thumbnails are decoded only after the cursor is closed, each within 300×300; a
                // path whose decoding throws is logged and left out, so the list can be shorter
                // than the set.
                Bitmap bitmap = convertToBitmap(str, 300, 300);
                MyBitmap myBitmap = new MyBitmap(str, bitmap);
                list.add(myBitmap);
            } catch (Exception e) {
                Log.e("exceptionee", "getSystemTime: " + e.toString());
            }
        }

        return list;
    }

    public void takeOnCamera() {
        // Clearing namePNG blocks the upload until the scan after this capture has prepared new
        // files.
        namePNG = "";
        // The window start is stamped before the camera opens, so only photos stamped in a later
        // second can match.
        systemTime1 = getSystemTime();
        Intent intent = new Intent();
        // Each action is tried in turn: startActivityForResult throws when no activity handles an
        // action, which moves on to the next, and the toast appears only when all three fail.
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
                    Toast.makeText(MoreImageViewAcitivity.this, "请从相册选择", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 以 yyyyMMddHHmmss 形式的数字返回当前时间，解析失败时返回 0
     *
     * @return
     */

    public long getSystemTime() {
        // The fixed-width pattern makes the number grow with time, so stamps compare correctly as
        // longs: 09:05:03 on a given day ends in 090503, which is greater than 090459 for
        // 09:04:59. Fourteen digits fit easily in a long.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        long didtime = System.currentTimeMillis();
        System.out.println("" + didtime);

        String time = formatter.format(new Date(didtime));
        Log.e("timeintimet", "timeint: " + time);

        // Stays 0 if parsing fails; a start bound of 0 would let every older photo with a valid
        // stamp match.
        long timeintvalue= 0;
        try {
            timeintvalue = Long.valueOf(time);
        } catch (Exception e) {
            Log.e("exception", "getSystemTime: " + e.toString());
        }
        return timeintvalue;
    }

    /**
     * 用于对图片文件进行压缩，防止图片太大曹成内存溢出。
     */

    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        int scale = 1;
        // The sample size doubles until both sides fit within w×h. A 4000×3000 photo with 300×300
        // goes 1, 2, 4, 8, 16 and stops at 16, since 4000/16 = 250 and 3000/16 = 187. If the
        // bounds cannot be read, the dimensions are not positive and scale stays 1.
        while (true) {
            if (width / scale > w || height / scale > h) {
                scale *= 2;
            } else {
                break;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        opts.inPreferredConfig = Bitmap.Config.RGB_565; //减少内存
        return BitmapFactory.decodeFile(path, opts);
    }

    // 压缩选中的图片并准备上传的文件列表
    private void LoadDateImage() {
        // Each selected path is replaced by the path that compressImageUpload returns, and namePNG
        // becomes "1" only when at least one file was prepared.
        int p = (selectList == null ? 0 : selectList.size());
        if (p >= 1) {
            File mFile;
            List<File> list = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                String originPath = selectList.get(i).getPath();
                String compressImageUpload = BitmapUtils.compressImageUpload(originPath);
                mFile = new File(compressImageUpload);
                Log.e("compressImageUpload:", compressImageUpload);
                list.add(mFile);
            }
                namePNG = "1";
                // sendFile is replaced rather than appended to, so each capture session uploads
                // only its own photos.
                sendFile=list;
        } else {
            Toast.makeText(MoreImageViewAcitivity.this, "请选择图片再上传", Toast.LENGTH_SHORT).show();
        }
    }



    private void uploadMultiFiles() {

        List<File> mList=new ArrayList<>();
        for(int i=0;i<sendFile.size();i++){
            mList.add(sendFile.get(i));
        }
        int i=0;
        for (File file : mList) {
            if(file.exists()) {
                String compressImageUpload = BitmapUtils.compressImageUpload(file.getPath());
                Log.i("compressImageUpload:", compressImageUpload);
                i=i+1;
                mList.add(sendFile.get(i));
            }
        }
    }


    private void ImageNameSave(){
        aClass.saveImageName(OkhttpUtils.ImageName);
    }

    private void CloseView(){
        finish();
    }

    /**
     * Created during activity construction with the no-argument constructor, so it is bound to the
     * main thread, where the toasts and finish must run. The codes are 1 for upload started, 2 for
     * success, 3 for failure and 4 for nothing to upload.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message message){
            String str = OkhttpUtils.StrERROR;
            switch(message.what){
                case 1:
                    Toast.makeText(MoreImageViewAcitivity.this,"照片开始上传",Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    CloseView();
                    Toast.makeText(MoreImageViewAcitivity.this,"照片上传成功",Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // The error text kept in OkhttpUtils takes priority over the message payload
                    // whenever it is not empty.
                    if(str.equals("")){
                        Toast.makeText(MoreImageViewAcitivity.this,message.obj.toString(),Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(MoreImageViewAcitivity.this,str,Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4:
                    Toast.makeText(MoreImageViewAcitivity.this,"请拍照后再上传",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.query){
            startCarmare();
        }
        if (view.getId() == R.id.btn_entry) {
            // An empty namePNG means no capture session has produced files yet, so code 4 is sent
            // instead of uploading.
            if(namePNG.equals("")){
                mHandler.sendEmptyMessage(4);
            }else {
                mHandler.sendEmptyMessage(1);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The upload runs off the main thread and its response is parsed as JSON,
                        // where a flag of "0" means failure. optString returns an empty string for
                        // a missing flag, which takes the success branch.
                        String strE=OkhttpUtils.okHttp_uploadMultiFiles("upload/photo",sendFile);
                        try {
                            JSONObject jObj = new JSONObject(strE);
                            String strFlag=jObj.optString("flag");
                            if(strFlag.equals("0")){
                                Message m=mHandler.obtainMessage();
                                m.what=3;
                                m.obj=strE;
                                mHandler.sendMessage(m);
                            }else{
                                // The image name is saved only on success, before code 2 closes
                                // the screen.
                                ImageNameSave();
                                mHandler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON goes to code 3 with the raw text
                            // as its payload.
                            mHandler.obtainMessage(3, strE).sendToTarget();
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        if(view.getId()==R.id.btn_cel){
            finish();
        }
    }
}
