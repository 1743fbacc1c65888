/*
 * Runs a camera preview, decodes each frame with zxing and hands back the codes it finds. The
 * camera opens only when the surface exists and the permission is held, so openCamera is called
 * from surfaceCreated, onResume and the permission result, and it returns early until all of these
 * hold; closeCamera runs on pause and when the surface is lost. onPreviewFrame either delivers
 * each code to an open entry or exit page and keeps scanning, or closes the camera and finishes
 * with the code.
 */
package com.example.user.tms2.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.example.user.tms2.R;
import com.example.user.tms2.UI.CarEntryActivity;
import com.example.user.tms2.UI.CarOutActivity;
import com.example.user.tms2.utils.AccessClass;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * 扫描vin/二维码：相机预览帧用zxing解码。单扫返回 RESULT_OK 和 extras "result"；
 * 连续扫描（ScanMore 为 "true"，ActivityName 为 "CarEntry"/"CarOut"）把每个码交给该页面的
 * reMessageMoreScen 并继续扫描。返回键不带数据返回。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public AccessClass aClass = new AccessClass(this);
    private Camera camera;
    private SurfaceHolder holder;
    private TextView resultView;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * lastCode starts empty, so the first code decoded in continuous mode passes the repeat check.
     */
    private String scanMore, activityName, lastCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 条码横着扫，预览和传感器同向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_capture);
        scanMore = aClass.getScanMore();
        activityName = getIntent().getStringExtra("ActivityName");
        resultView = (TextView) findViewById(R.id.capture_result);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1. The callback checks neither the code nor the grant, because
            // openCamera checks the permission again itself.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If permission was denied, openCamera returns at its check and no preview starts.
        openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        // Clearing holder first makes any later openCamera call return until a new surface is
        // created.
        closeCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start the surface may not exist yet, so this call returns early and
        // surfaceCreated opens the camera instead.
        openCamera();
    }

    private void openCamera() {
        // The guards make repeated calls harmless: an open camera, a missing surface or a missing
        // permission each returns without any change.
        if (camera != null || holder == null
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the device lists it; other devices keep their
            // default mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Releases whatever was opened before the failure and leaves camera null, so a later
            // call can try again.
            closeCamera();
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_LONG).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from arriving while the camera is being
            // stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** 预览帧（NV21，前 宽*高 字节是亮度）解码 */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || camera == null) {
            return;
        }
        // The size comes from the current preview settings; a 1280x720 preview, for example, means
        // the first 921600 bytes are luminance.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String code;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            code = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame, or unusable frame data: skip it and wait for the next frame.
            return;
        } finally {
            // Reset after every attempt, found or not, so no state carries from one frame to the
            // next.
            reader.reset();
        }
        // Continuous mode needs both the setting "true" and a CarEntry or CarOut caller; any other
        // caller gets single-scan behaviour.
        if ("true".equals(scanMore) && ("CarEntry".equals(activityName) || "CarOut".equals(activityName))) {
            // 连续扫描：同一个码留在镜头前只交一次
            if (code.equals(lastCode)) {
                return;
            }
            // Only the last code is remembered, so scanning A, then B, then A again delivers A
            // twice.
            lastCode = code;
            resultView.setText(code);
            // If the target page's instance is null, the code is shown here but delivered nowhere.
            if ("CarEntry".equals(activityName) && CarEntryActivity.instance != null) {
                CarEntryActivity.instance.reMessageMoreScen(code);
            } else if ("CarOut".equals(activityName) && CarOutActivity.instance != null) {
                CarOutActivity.instance.reMessageMoreScen(code);
            }
            return;
        }
        // Stopping the camera before finishing keeps later frames from producing a second result.
        closeCamera();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", code);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
