/*
 * Lets the user take photos with the device camera app, then either uploads them or hands them
 * back to the calling activity. Starting the camera records a yyyyMMddHHmmss timestamp, and
 * another is recorded when the camera activity returns. The MediaStore is then scanned for image
 * paths whose file names encode a time in that window. The last five matches become small rotated
 * bitmaps in selectList and appear in the grid, and compressed copies go into sendFile with
 * namePNG set to mark them ready. The confirm button then either returns Base64 data URIs as the
 * "photos" extra when the localeCarBad extra is true, or uploads sendFile on a worker thread and
 * reports back through mHandler.
 */
package com.example.user.tms2.CameraMoreImage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Serves as the click listener for all four buttons; the action-bar up arrow is handled separately
 * in onOptionsItemSelected.
 */
public class MoreImageViewActivity extends AppCompatActivity implements  View.OnClickListener {
    private List<Map<String,Bitmap>> list;
    private RxPermissions mRxPermissions;
    private GridView gridView;
    private Calendar calendar;
    private int mYear,mMonth,mDay;
    private Button btnBack,bt;
    private View pb;
    private boolean localeCarBad;
    /**
     * Stores an image name across screens; onCreate clears it and ImageNameSave fills it after a
     * successful upload.
     */
    public AccessClass aClass = new AccessClass(this);
    /**
     * Both hold times as yyyyMMddHHmmss numbers, and comparing them as longs orders them by time
     * because every field has a fixed width with the most significant field first.
     */
    private long systemTime1,systemTime2;

    /**
     * Request code sent with every camera intent; onActivityResult loads photos only for this
     * code.
     */
    private final int REQUEST_SMALL =111;
    /**
     * Photos found for the latest capture window, at most five, in display-name order; set by the
     * loader thread and read by LoadDateImage and setResultOk.
     */
    private List<MyBitmap> selectList;
    /**
     * A readiness flag, not a file name: it is "" until LoadDateImage has compressed a non-empty
     * selection, then "1"; takeOnCamera resets it.
     */
    private String namePNG = "";
    /**
     * Compressed copies of the selected photos, built by LoadDateImage and sent by the confirm
     * button's upload thread.
     */
    private List<File> sendFile;
    private List<File> sendPhoto = new ArrayList<>();
    /**
     * Created on the main thread during field initialisation, so it runs on the main looper and
     * lets the upload thread show toasts. Codes: 1 upload started, 2 success (finishes the
     * activity), 3 failure with the response text in obj, 4 nothing ready to send.
     */
    private Handler mHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseStr="";

            switch (msg.what) {
                case 1:
                    Toast.makeText(MoreImageViewActivity.this, "照片开始上传", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    CloseView();
                    Toast.makeText(MoreImageViewActivity.this, "照片上传成功", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    if(msg.obj != null)
                    {
                        responseStr = msg.obj.toString();
                        // A null or empty response text falls back to a generic loading-error
                        // toast.
                        if(responseStr.length()>0)
                        {
                            Toast.makeText(getApplicationContext(), responseStr, Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(getApplicationContext(), "加载出错了", Toast.LENGTH_SHORT).show();
                        }
                    }else
                    {
                        Toast.makeText(getApplicationContext(), "加载出错了", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    Toast.makeText(MoreImageViewActivity.this, "请拍照后再上传", Toast.LENGTH_LONG)
                            .show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_check_show_imageview);
        // Clears any name left from an earlier upload, so a stale name is not kept while this
        // screen is open.
        aClass.saveImageName("");
        init();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back){
            finish();
        }

        if (v.getId()==R.id.query){
            startCamera();
        }
        if (v.getId() == R.id.btn_entry){
            // namePNG stays empty until LoadDateImage has finished, so this also covers a camera
            // session that found no photo.
            if (namePNG.equals("")){
                mHandler.sendEmptyMessage(4);
            }else {
                // When the caller sets localeCarBad, the network is skipped and the images go back
                // in the result intent instead.
                if (localeCarBad){
                    setResultOk();
                }else {
                    mHandler.sendEmptyMessage(1);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The network call runs off the main thread; its response is expected
                            // to parse as JSON with a flag field.
                            String responseStr =  OkhttpUtils.okHttp_uploadMultiFiles("upload/photo", sendFile);
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                String flag = jsonObject.optString("flag");
                                // optString gives "" when flag is absent, so any response other
                                // than flag "0" is treated as success.
                                if(!flag.equals("0"))
                                {
                                    ImageNameSave();
                                    mHandler.sendEmptyMessage(2);
                                }else
                                {
                                    Message message = mHandler.obtainMessage();
                                    message.what = 3;
                                    message.obj = responseStr;
                                    mHandler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                // An unparseable response is reported as OkhttpUtils.StrERROR
                                // rather than as the raw text.
                                responseStr = OkhttpUtils.StrERROR;
                                Message message = mHandler.obtainMessage();
                                message.what = 3;
                                message.obj = responseStr;
                                mHandler.sendMessage(message);
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }


            }

        }

        if (v.getId() == R.id.btn_cel){
            finish();
        }
    }
    /**
     * Builds one data URI per photo from the in-memory bitmaps, so the caller gets the rotated
     * thumbnails bounded to 300x300, not the original files; the order matches selectList.
     */
    private void setResultOk() {
        ArrayList<String> photos = new ArrayList<>();
        for (MyBitmap bitmap : selectList){
            String path = "data:image/jpg;base64,"+bitmapToBase64(bitmap.bm);
            photos.add(path);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("photos", photos);
        intent.putExtras(bundle);
        // Sets RESULT_OK with the "photos" string list; CloseView then finishes so the caller
        // receives it.
        setResult(RESULT_OK, intent);
        CloseView();
    }

    /**
     * Wires the buttons and reads the localeCarBad extra, which stays false when the extra or the
     * whole bundle is absent.
     */
    private void init(){
        mRxPermissions=new RxPermissions(this);
        calendar=Calendar.getInstance();
        bt=(Button) findViewById(R.id.query);
        btnBack=(Button) findViewById(R.id.back);
        pb=findViewById(R.id.pb);
        gridView=(GridView) findViewById(R.id.ryMain);
        bt.setOnClickListener(this);
        findViewById(R.id.btn_entry).setOnClickListener(this);
        findViewById(R.id.btn_cel).setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Shows the up arrow; pressing it reaches onOptionsItemSelected as android.R.id.home.
        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            localeCarBad = bundle.getBoolean("localeCarBad",false);
        }

    }
    @SuppressLint("CheckResult")
    private void startCamera() {
        // requestEach emits one Permission per requested name; only a grant opens the camera, and
        // both denial branches show the same toast.
        mRxPermissions.requestEach(Manifest.permission.CAMERA).subscribe(new Action1<Permission>() {
            @Override
            public void call(Permission permission) {
                if (permission.granted){
                    takeOnCamera();
                }else if (permission.shouldShowRequestPermissionRationale){
                    Toast.makeText(MoreImageViewActivity.this, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(MoreImageViewActivity.this, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code, including a cancelled camera, so the window end is set and the
        // photo scan starts whenever the camera activity returns.
        Log.e("data", "onActivityResult: "+data);
        pb.setVisibility(View.VISIBLE);
        // Closes the capture window; photos named after this second are not picked up.
        systemTime2 = getSystemTime();
        switch (requestCode) {
            case REQUEST_SMALL:
                loadCameraPhotos();
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @SuppressLint("CheckResult")
    private void loadCameraPhotos(){
        // Reading DATA paths and decoding the files needs storage read access, which is requested
        // here rather than at startup.
        mRxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Permission>() {
            @Override
            public void call(Permission permission) {
                if (permission.granted){

                    String indexStr = MediaStore.Images.Media._ID;
                    String nameStr = MediaStore.Images.Media.DISPLAY_NAME;
                    String DataStr = MediaStore.Images.Media.DATA;
                    String[] items = new String[] {indexStr, nameStr, DataStr};
                    final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                    // The query, the filtering and the bitmap decoding run on a plain thread; only
                    // the adapter update is posted back to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The DISPLAY_NAME column name is passed as the sort order, so rows
                            // come back in ascending display-name order. A null list means the
                            // query failed, and nothing on screen changes.
                            List<MyBitmap> list = getContentProvider(uri, items,nameStr);
                            if (list!= null){
                            Log.e("list", "call: "+list.toString()+".size"+list.size());
                            // keep only the last five photos
                            if (list.size()>5){
                                int size = list.size();
                                // Worked example: 8 matches give indices 3 to 7. Order follows the
                                // DISPLAY_NAME sort of the query, which the set in getContentProvider
                                // keeps.
                                list = list.subList(size-5,size);
                            }
                            Log.e("Ts-----------","Ts-----------"+(selectList == null ? 0 :list.size() ));
                            // selectList is replaced even by an empty list; in that case
                            // LoadDateImage only shows a toast.
                            selectList = list;
                            final List<MyBitmap> finalList = list;
                            // post runs the block on the main thread, which setAdapter and the
                            // visibility change require.
                            gridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    gridView.setAdapter(new Myadapter(MoreImageViewActivity.this,finalList));
                                    pb.setVisibility(View.GONE);
                                    // Compression runs here on the main thread after the grid is
                                    // filled, so it sees the new selectList.
                                    LoadDateImage();
                                }
                            });

                            }

                        }
                    }).start();


                }else if (permission.shouldShowRequestPermissionRationale){
                    Toast.makeText(MoreImageViewActivity.this, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(MoreImageViewActivity.this, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    // Collects images whose file name timestamp lies between systemTime1 and systemTime2
    public List<MyBitmap> getContentProvider(Uri baseUri, String[] items, String sortOrder) {
        List<MyBitmap> list = new ArrayList<>();
        Bitmap sourcMap = null;
        // The LinkedHashSet drops a path added more than once and keeps the order in which paths
        // were first seen.
        LinkedHashSet<String> set = new LinkedHashSet<>();
        // No selection is given, so every image row is read and the filtering is done in Java on
        // the column text.
        Cursor cur = getContentResolver().query(baseUri, items, null, null,sortOrder);

        // A null cursor returns null rather than an empty list; loadCameraPhotos checks for this.
        if (cur == null){
            return null;
        }

        while (cur.moveToNext()) {
            Log.e("lengthpro", "getContentProvider11111: "+items.length);
            // Every projected column (_ID, DISPLAY_NAME, DATA) is tested the same way; values
            // shorter than 30 characters, such as the numeric _ID, are skipped.
            for (int i = 0; i < items.length; i++) {
                String path = cur.getString(i);

                if (path != null){
                    int length = path.length();
                    // tail is the last 23 characters: "IMG_" + 8 digits + "_" + 6 digits + a
                    // 4-character extension, as in IMG_yyyyMMdd_HHmmss.jpg. Removing "_" from
                    // tail[4,19) gives the 14 digits that getSystemTime() produces.
                    if (length >= 30) {
                        String tail = path.substring(length - 23, length);
                        String camera = path.substring(length - 26, length);
                        Log.e("TS---", "ss------" + tail );
                        String type = tail.substring(0, 4);
                        String separator = tail.substring(12, 13);
                        if (type.equals("IMG_") && separator.equals("_")) {
                            String digits = tail.substring(4, 19).replace("_", "");
                            try {

                                long photoTime = Long.parseLong(digits);
                                // The start is exclusive and the end inclusive, so a photo named
                                // in the same second as systemTime2 still counts.
                                if (photoTime > systemTime1 && photoTime <= systemTime2) {

                                    set.add(path);

                                }
                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }
                        } else if (tail.substring(0, 5).equals("a/IMG")) {
                            Log.e("TS2---", "ss22------" + tail);
                            String digits = tail.substring(5, 19);
                            try {
                                long photoTime = Long.parseLong(digits);
                                Log.e("TS2", "S1----" + systemTime1);
                                Log.e("TS2", "S2----" + systemTime2);
                                Log.e("TS2", "S3----" + photoTime);

                                if (photoTime > systemTime1 && photoTime <= systemTime2) {
                                    set.add(path);
                                }
                            }catch (Exception e){
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }
                        }


                        // Third pattern, checked separately on the last 26 characters: "Camera/",
                        // 8 digits, "_", 6 digits and a 4-character extension; removing "_" from
                        // [7,22) leaves 14 digits.
                        if(camera.substring(0, 6).equals("Camera")){
                            String stamp = camera.substring(7, 22);
                            Log.e("TS2---", "ss22------" + camera);
                            String digits = camera.substring(7, 22).replace("_", "");
                            try {
                                long photoTime = Long.parseLong(digits);
                                Log.e("TS2---", "ss22------" + stamp);
                                Log.e("TS2", "S1----" + systemTime1);
                                Log.e("TS2", "S2----" + systemTime2);
                                Log.e("TS2", "S3----" + photoTime);
                                if (photoTime > systemTime1 && photoTime <= systemTime2 ) {
                                    set.add(path);
                                }
                            } catch (Exception e) {
                                Log.e("exception", "getContentProvider: " + e.toString());
                            }
                        }
                    }
                }


            }

        }
        // Closed once all rows are read; the decoding below works only from the collected paths.
        cur.close();



        // Each path is decoded within 300x300 and rotated 90 degrees. decodeFile returns null for
        // a path it cannot decode, so getWidth throws, and that path is logged and left out; the
        // list can therefore be shorter than the set.
        for (String item : set) {
            Log.e("setsize", "getContentProvider2222: " + item);
            try {
                sourcMap = convertToBitmap(item, 300, 300);
                Matrix m = new Matrix();
                int width = sourcMap.getWidth();
                int height = sourcMap.getHeight();
                m.setRotate(90);
                // The filter flag smooths the rotation; the rotated bitmap is stored, while
                // MyBitmap keeps the original path for compression.
                Bitmap RotateBitmap = Bitmap.createBitmap(sourcMap, 0, 0, width, height, m, true);
                list.add(new MyBitmap(item, RotateBitmap));
            }catch (Exception e){
                Log.e("exceptionee", "getSystemTime: " + e.toString());
            }

        }
        return list;
    }

    public void takeOnCamera() {

        // Drops readiness left from an earlier session, so the confirm button waits for this
        // capture's files.
        namePNG = "";
        // Opens the time window; the current second is excluded because the test is photoTime >
        // systemTime1.
        systemTime1 = getSystemTime();

        Intent intent = new Intent();
        try {
            // A still-image camera intent returns no picture; its result only signals that the
            // user left the camera, and the photos are then found by name in MediaStore.
            intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            startActivityForResult(intent, REQUEST_SMALL);
        } catch (Exception e) {
            try {
                intent.setAction("android.media.action.IMAGE_CAPTURE_SECURE");
                startActivityForResult(intent, REQUEST_SMALL);
            } catch (Exception e2) {
                try {
                    intent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
                    startActivityForResult(intent, REQUEST_SMALL);
                } catch (Exception e3) {
                    Toast.makeText(MoreImageViewActivity.this,"请从相册选择", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Formats the current time in the default time zone as yyyyMMddHHmmss and parses it into a
     * 14-digit long; returns 0 if parsing fails.
     */
    public long getSystemTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        long timeInMillis = System.currentTimeMillis();
        System.out.println(timeInMillis);
        Date date = new Date(timeInMillis);
        String timeint = simpleDateFormat.format(date);
        Log.e("timeintimet", "timeint: " + timeint);
        long nowTimeStamp=0;
        try{
            nowTimeStamp =  Long.valueOf(timeint);
        }catch (Exception e){
            Log.e("exception", "getSystemTime: " + e.toString());
        }

        return nowTimeStamp;
    }

    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        int sampleSize = 1;
        // Doubles the power-of-two sample size until both sides fit in w x h. Example: 4000x3000
        // with 300x300 gives sampleSize=16, a 250x187 decode. If the bounds cannot be read,
        // sampleSize stays 1.
        while (width / sampleSize > w || height / sampleSize > h) {
            sampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, halving the memory for
        // these thumbnails.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // The second pass decodes at the chosen power-of-two sample size and returns null if the
        // file cannot be decoded.
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Compresses each selected photo from its original path through BitmapUtils and collects the
     * resulting files; only a non-empty selection replaces sendFile and sets namePNG to "1".
     */
    private void LoadDateImage() {


        // Equivalent to selectList.size() >= 1, with null treated as empty.
        if(!((selectList == null ? 0 : selectList.size() )< 1))
        {

            List<File> fileList = new ArrayList<File>();
            for (int i = 0; i < (selectList == null ? 0 : selectList.size()); i++) {
                String ImageSource = selectList.get(i).getPath();
                // Compression receives the file path, so it works from the full-size original
                // rather than from the rotated thumbnail.
                String paths = BitmapUtils.compressImageUpload(ImageSource);
                File file = new File(paths);
                Log.e("compressImageUpload:", paths);
                fileList.add(file);

            }
            namePNG = "1";
            sendFile = fileList;
        }else{
            Toast.makeText(this, "请选择图片再上传", Toast.LENGTH_SHORT).show();
        }

    }
    private void uploadMultiFiles() {
        List<File> sendlist = new ArrayList<File>();

        for(int frame=0; frame<sendFile.size(); frame++)
        {
            sendlist.add(sendFile.get(frame));
        }
        int i=0;
        for(File lsfile:sendlist)
        {
            if(lsfile.exists())
            {
                String ImageSource = lsfile.getPath();
                Log.i("compressImageUpload:",BitmapUtils.compressImageUpload(ImageSource));
                i=i+1;
                sendlist.add(sendFile.get(i));

            }

        }
    }

    /**
     * Runs on the upload thread after a successful response and stores OkhttpUtils.ImageName
     * through AccessClass.
     */
    private void ImageNameSave()
    {
        aClass.saveImageName(OkhttpUtils.ImageName);
    }

    /**
     * Only finishes the activity; both success paths, upload and result return, use it to leave
     * the screen.
     */
    private void CloseView()
    {
        finish();
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, then as Base64.DEFAULT, which breaks lines every
     * 76 characters; a null bitmap or an IOException gives null.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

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

}
