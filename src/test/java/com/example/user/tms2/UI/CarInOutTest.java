/*
 * Tests booking cars into and out of the yard as the transit user. A VIN comes from one of three
 * places: the zxing scanner fed a synthetic preview frame, a typed tail that the server resolves
 * to candidates, or continuous scanning that fills a table grouped by dispatch. startScanner
 * brings up the scanner's preview surface so its camera opens. feed then draws a QR code into an
 * NV21 frame and hands it to that camera's preview callback. Each outcome is checked in the
 * backend's cars table through state.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.Backend;

public class CarInOutTest extends BackendTest {

    /**
     * VIN_A's tail 000101 is unique among the cars, so typing the tail books it directly.
     */
    static final String VIN_A = "LGBH52E01KY000101";   // 在途, dispatch FY20261201
    /**
     * VIN_C shares the tail 000305 with LGBH52E04KZ000305, so typing that tail gives a two-entry
     * candidate list.
     */
    static final String VIN_C = "LGBH52E03KY000305";   // 在途, dispatch FY20261203, tail shared with another car

    @Before
    public void signInTransit() {
        // The camera permission is granted up front so the scanner can open its camera;
        // 13800000002 is the transit user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        signIn("13800000002");
    }

    @Test
    public void scannerReturnsTheCodeOfAPreviewFrame() throws Exception {
        CarEntryActivity a = Robolectric.buildActivity(CarEntryActivity.class).setup().get();
        a.findViewById(R.id.scan_btn1).performClick();
        // The scan button starts the scanner for a result, and this same intent is handed back
        // later with the scanner's answer.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = startScanner(started);
        feed(scanner, VIN_A);
        ShadowActivity s = shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals(VIN_A, s.getResultIntent().getStringExtra("result"));
        // The scanner's result has to be delivered by hand, because the two activities are built
        // separately.
        shadowOf(a).receiveResult(started, s.getResultCode(), s.getResultIntent());
        assertEquals(VIN_A, text(a, R.id.carEntry_show_scanvin));
        a.findViewById(R.id.btn_entry).performClick();
        // Confirming books the car in, so its backend state moves from 在途 to 在库.
        await(() -> "在库".equals(state(VIN_A)));
    }

    @Test
    public void carBookedInThenOutThroughTheCandidateLists() {
        CarEntryActivity in = Robolectric.buildActivity(CarEntryActivity.class).setup().get();
        ((EditText) in.findViewById(R.id.carEntry_scan_Vintext1)).setText("000305");
        // A shared tail lists both matching VINs instead of booking either one.
        in.findViewById(R.id.scan_btn2).performClick();
        ListView inList = in.findViewById(R.id.RaoList);
        await(() -> inList.getAdapter() != null && inList.getAdapter().getCount() == 2);
        // pick clicks the row whose adapter item equals the VIN.
        pick(inList, VIN_C);
        in.findViewById(R.id.btn_entry2).performClick();
        awaitToast("车辆入库成功");
        assertEquals("在库", state(VIN_C));
        // The other car with the same tail stays 在途, which shows that only the picked car was
        // booked.
        assertEquals("在途", state("LGBH52E04KZ000305"));
        assertEquals(View.VISIBLE, in.findViewById(R.id.Scroll).getVisibility());

        // The out screen repeats the same tail search and candidate list, and books the car out.
        CarOutActivity out = Robolectric.buildActivity(CarOutActivity.class).setup().get();
        ((EditText) out.findViewById(R.id.carOut_scan_Vintext1)).setText("000305");
        out.findViewById(R.id.scan_btn2).performClick();
        ListView outList = out.findViewById(R.id.RaoList);
        await(() -> outList.getAdapter() != null && outList.getAdapter().getCount() == 2);
        pick(outList, VIN_C);
        out.findViewById(R.id.btn_entry2).performClick();
        awaitToast("车辆出库成功");
        assertEquals("已出库", state(VIN_C));
    }

    @Test
    public void uniqueTailIsBookedOnceAndTheServerRefusesTheRest() {
        CarEntryActivity a = Robolectric.buildActivity(CarEntryActivity.class).setup().get();
        EditText field = a.findViewById(R.id.carEntry_scan_Vintext1);
        field.setText("000101");
        a.findViewById(R.id.scan_btn2).performClick();
        // A unique tail is booked at once, with no list and no confirm tap.
        awaitToast("车辆入库成功");
        assertEquals("在库", state(VIN_A));
        assertEquals(View.VISIBLE, a.findViewById(R.id.Scroll).getVisibility());
        // Searching again finds the same car, now in stock, and the server's refusal text is
        // shown.
        a.findViewById(R.id.scan_btn2).performClick();
        awaitToast("车辆" + VIN_A + "已在库，不能入库");
        // For an unknown full VIN, scan_btn2 takes the field as it is and confirming brings back
        // the server's not-found message.
        field.setText("LGBH52E01KY999999");
        a.findViewById(R.id.scan_btn2).performClick();
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("车架号LGBH52E01KY999999不存在");
    }

    @Test
    public void anEntryAnsweredWithoutJsonSaysSo() throws Exception {
        CarEntryActivity a = Robolectric.buildActivity(CarEntryActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.carEntry_scan_Vintext1)).setText(VIN_A);
        a.findViewById(R.id.scan_btn2).performClick();
        // From here every request gets an HTML page with status 200, so the reply cannot be parsed
        // as JSON.
        serverAnswersEverythingWith("<html>502 Bad Gateway</html>");
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("服务器返回数据错误");
        // The car stays 在途 because the entry request never reached the backend.
        assertEquals("在途", state(VIN_A));
    }

    @Test
    public void continuousScanFillsTheDispatchTableAndItsDetail() throws Exception {
        CarEntryActivity a = Robolectric.buildActivity(CarEntryActivity.class).setup().get();
        // In continuous mode the scanner stays open, and each code is booked and added to the
        // table.
        a.findViewById(R.id.scan_more).performClick();
        CaptureActivity scanner = startScanner(shadowOf(a).getNextStartedActivityForResult().intent);
        ListView table = a.findViewById(R.id.scanMoreList);
        feed(scanner, VIN_A);
        // The table has one row per dispatch, so VIN_A's dispatch makes the first row.
        await(() -> table.getAdapter() != null && table.getAdapter().getCount() == 1);
        feed(scanner, VIN_C);
        await(() -> table.getAdapter().getCount() == 2);
        assertTrue(!scanner.isFinishing());
        // Each continuous scan books its car, so VIN_C is already in stock.
        assertEquals("在库", state(VIN_C));
        View row = table.getAdapter().getView(1, null, table);
        // Row 1 is VIN_C's dispatch FY20261203, with one car scanned and one still unscanned.
        assertEquals(Arrays.asList("FY20261203", "1", "1"),
                Arrays.asList(text(row, R.id.disNO), text(row, R.id.scanNum), text(row, R.id.NoscanNum)));
        // Earlier started activities are cleared so that the peek below sees only the detail
        // screen.
        shadowOf(a).clearNextStartedActivities();
        row.findViewById(R.id.scanNum).performClick();
        // The tap may start the detail screen only after a worker thread answers, hence the wait.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        ShowDisView detail = Robolectric.buildActivity(ShowDisView.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("FY20261203", text(detail, R.id.disStr));
        ListView list = detail.findViewById(R.id.list_Number);
        assertEquals(1, list.getAdapter().getCount());
        View detailRow = list.getAdapter().getView(0, null, list);
        // The detail row shows the VIN, the destination city and the scan state.
        assertEquals(VIN_C + " 郑州 已扫描", text(detailRow, R.id.vin) + " " + text(detailRow, R.id.toCity) + " " + text(detailRow, R.id.isScan));
    }

    @Test
    public void continuousScanRetriesACarWhoseBookingFailed() throws Exception {
        CarEntryActivity a = Robolectric.buildActivity(CarEntryActivity.class).setup().get();
        a.findViewById(R.id.scan_more).performClick();
        CaptureActivity scanner = startScanner(shadowOf(a).getNextStartedActivityForResult().intent);
        // networkDown points the app at a closed port, so VIN_A's booking fails with a network
        // error.
        networkDown();
        feed(scanner, VIN_A);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络连接错误"));
        // Service returns from here on.
        System.setProperty("tms.server", backend.baseUrl());
        ListView table = a.findViewById(R.id.scanMoreList);
        feed(scanner, VIN_C);
        // Only VIN_C's dispatch row exists, so the failed VIN_A was not kept in the table.
        await(() -> table.getAdapter() != null && table.getAdapter().getCount() == 1);
        // Scanning VIN_A again must be accepted and not taken as already scanned; it books the car
        // and adds its dispatch row.
        feed(scanner, VIN_A);
        await(() -> table.getAdapter().getCount() == 2);
        assertEquals("在库", state(VIN_A));
    }

    /** Starts the scanner as the caller did and lets its preview surface come up. */
    private static CaptureActivity startScanner(Intent intent) {
        // Built with the caller's intent, so the scanner runs in the same mode the calling screen
        // asked for.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calling surfaceCreated on each registered callback plays the surface appearing, which
        // makes the scanner open the camera that feed uses.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    /** Draws the text as a QR code into an NV21 preview frame and hands it to the open camera. */
    private static void feed(CaptureActivity scanner, String text) throws Exception {
        // The scanner keeps its open camera in the private field camera.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is size.height on each side so that it fits the frame's height; the columns
        // beyond it are painted white.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // An NV21 frame is a full luma plane followed by a half-size interleaved chroma plane, so
        // it takes width*height*3/2 bytes; 640x480, for example, gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, which keeps the picture grey; the loop then overwrites only the
        // first width*height luma bytes.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and everything else 255.
                frame[y * size.width + x] = x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static void pick(ListView list, String vin) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The candidate adapter's items are the VIN strings themselves, so they compare
            // directly with the VIN.
            if (vin.equals(adapter.getItem(i))) {
                // The click passes i as both the position and the id.
                list.performItemClick(adapter.getView(i, null, list), i, i);
            }
        }
    }

    private static String state(String vin) {
        // Reads the car's state column from the backend's cars table.
        return Backend.str(backend.find("cars", "vin", vin), "state");
    }

}
