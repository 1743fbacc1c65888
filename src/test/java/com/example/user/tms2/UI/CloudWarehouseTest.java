/*
 * Tests the cloud-warehouse screens as user 13800000005. CarEntryCloudActivity books cars in (type
 * 1) or out (type 2) from typed or scanned VINs. Its scans stay pending on the server until they
 * are confirmed. MaintainInStorageActivity records a maintenance type with photos. The helpers
 * open a screen with its type, search a VIN and read the list rows back as strings, and the
 * results are checked in the backend's cars and maintenances tables.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.Gallery;
import com.example.user.tms2.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Backend;

/** Cloud warehouse (#13): cars in and out, maintenance in storage. */
public class CloudWarehouseTest extends BackendTest {

    /**
     * The type extra selects in (1) or out (2); the tests check the title and button text it sets.
     */
    private static CarEntryCloudActivity open(String type) {
        signIn("13800000005");
        return Robolectric.buildActivity(CarEntryCloudActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarEntryCloudActivity.class).putExtra("type", type)).setup().get();
    }

    private static void type(Activity a, String vin) {
        ((EditText) a.findViewById(R.id.et_vin)).setText(vin);
        // Tapping ll_search sends the VIN typed in the field.
        a.findViewById(R.id.ll_search).performClick();
    }

    /** Each row as "vin carType location dealer". */
    private static List<String> rows(Activity a) {
        // Each row is drawn fresh from the adapter with no convertView, so it reflects the
        // adapter's current data.
        ListView lv = a.findViewById(R.id.lv_content);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            rows.add(((TextView) v.findViewById(R.id.tv_vin)).getText() + " " + ((TextView) v.findViewById(R.id.tv_car_type)).getText()
                    + " " + ((TextView) v.findViewById(R.id.tv_storage_position)).getText() + " " + ((TextView) v.findViewById(R.id.tv_dealer)).getText());
        }
        return rows;
    }

    private static JsonObject car(String vin) {
        return backend.find("cars", "vin", vin);
    }

    @Test
    public void cloudInKeepsPendingScansAndConfirmsThem() {
        CarEntryCloudActivity a = open("1");
        assertEquals("车辆入库", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("入库确认", ((TextView) a.findViewById(R.id.btn_confirm_submit)).getText().toString());
        // A found VIN is added as a pending scan and shown with its car type, location and dealer.
        type(a, "LGBH52E05KC000401");
        await(() -> rows(a).size() == 1);
        assertEquals("LGBH52E05KC000401 轩逸 Y-02 西安长安汽贸", rows(a).get(0));

        // reopened, the pending scan loads; a scanned VIN is added; confirm books both in
        CarEntryCloudActivity b = open("1");
        await(() -> rows(b).size() == 1);
        scan(b, R.id.ll_scan_vin, "LGBH52E01KY000101");
        await(() -> rows(b).size() == 2);
        assertEquals("LGBH52E01KY000101 轩逸 Y-03 武汉江城汽车", rows(b).get(1));
        // Confirming books every pending row: the list empties, and both cars get their cloud
        // location and state.
        b.findViewById(R.id.btn_confirm_submit).performClick();
        awaitToast("入库成功");
        assertEquals(0, rows(b).size());
        assertEquals("Y-02", Backend.str(car("LGBH52E05KC000401"), "cloudLocation"));
        assertEquals("在库", Backend.str(car("LGBH52E01KY000101"), "cloudState"));
    }

    @Test
    public void pendingScansJoinTheListOnTheMainThread() throws Exception {
        CarEntryCloudActivity a = open("1");
        type(a, "LGBH52E05KC000401");
        await(() -> rows(a).size() == 1);
        CarEntryCloudActivity b;
        // open returns once setup is done, so the screen's load request is in flight but still
        // unanswered.
        synchronized (backend) { // the server answers the reopened screen's load once it is up
            b = open("1");
        }
        // Returns as soon as a worker thread has posted the reply to the main looper, without
        // running it.
        awaitReplyForTheMainThread();
        // the rows the list view was told of stay until the main thread takes the reply
        assertEquals(0, ((ListView) b.findViewById(R.id.lv_content)).getAdapter().getCount());
        // await idles the main looper, which runs the posted reply, and the row appears.
        await(() -> rows(b).size() == 1);
    }

    @Test
    public void cloudOutBooksACarOut() {
        CarEntryCloudActivity a = open("2");
        assertEquals("车辆出库", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // A scanned VIN on the out screen is listed with its cloud location Y-01.
        scan(a, R.id.ll_scan_vin, "LGBH52E05KC000402");
        await(() -> rows(a).size() == 1);
        assertEquals("LGBH52E05KC000402 天籁 Y-01 西安长安汽贸", rows(a).get(0));
        a.findViewById(R.id.btn_confirm_submit).performClick();
        awaitToast("出库成功");
        assertEquals("已出库", Backend.str(car("LGBH52E05KC000402"), "cloudState"));
        // Searching the same VIN after it has left is refused, because it is no longer in the
        // cloud warehouse.
        type(a, "LGBH52E05KC000402");
        awaitToast("车辆LGBH52E05KC000402不在云仓");
    }

    @Test
    public void cloudInSendsNoBlankVin() {
        CarEntryCloudActivity a = open("1");
        // Two spaces count as blank: the screen warns and no row is added.
        type(a, "  ");
        awaitToast("请输入vin");
        assertEquals(0, rows(a).size());
    }

    @Test
    public void maintenanceSendsTypeAndPhotos() throws Exception {
        // Camera and storage permissions are granted so the photo slot starts the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("13800000005");
        MaintainInStorageActivity a = Robolectric.buildActivity(MaintainInStorageActivity.class).setup().get();
        Spinner spinner = a.findViewById(R.id.sp_choose_item);
        // The four spinner entries come from the backend's maintenance types.
        await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 4);
        // With this property set, the selection listener fires during layout; idling 100 ms lets
        // the layout run, and clearing the property keeps later tests unaffected.
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the pick fires on layout, as on a device
        // Entry 1 is the type later saved as 补电.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.clearProperty("robolectric.useRealSpinnerSelection");
        scan(a, R.id.ll_scan_vin, "LGBH52E05KC000402");

        // The first slot starts the still-image camera, and the shot written after that is read
        // from the Gallery.
        a.findViewById(R.id.rl_one_photo).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", camera.getAction());
        Gallery.register();
        Gallery.shoot(0);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView slot = (ImageView) ((android.view.ViewGroup) a.findViewById(R.id.rl_one_photo)).getChildAt(0);
        // progress_showing hides once the photo has loaded; after that the second slot shows and
        // the first holds the bitmap.
        await(() -> a.findViewById(R.id.progress_showing).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_two_photo).getVisibility());
        assertTrue(slot.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        a.findViewById(R.id.btn_confirm_submit).performClick();
        awaitToast("在库维护信息 上传成功！");
        // A successful upload clears the VIN field.
        assertEquals("", ((EditText) a.findViewById(R.id.et_vin)).getText().toString());
        JsonObject record = backend.table("maintenances").get(0).getAsJsonObject();
        assertEquals(Arrays.asList("LGBH52E05KC000402", "补电", "钱云仓"),
                Arrays.asList(Backend.str(record, "vin"), Backend.str(record, "type"), Backend.str(record, "stockUser")));
        assertEquals(1, record.getAsJsonArray("photos").size());
        // The record stores the photo's file name, and the backend holds a non-empty file under
        // that name.
        assertTrue(new File(backend.uploadDir, record.getAsJsonArray("photos").get(0).getAsString()).length() > 0);
    }

    @Test
    public void photoSlotTakesATapAgainAfterADenialOrACancelledCamera() throws Exception {
        signIn("13800000005");
        MaintainInStorageActivity a = Robolectric.buildActivity(MaintainInStorageActivity.class).setup().get();
        Spinner spinner = a.findViewById(R.id.sp_choose_item);
        await(() -> spinner.getAdapter() != null);
        View slot = a.findViewById(R.id.rl_one_photo);
        // Without the permission yet, the tap only shows the denied toast.
        slot.performClick();
        awaitToast("您拒绝了打开相机的权限，无法完成");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        slot.performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Gallery.register();
        // Cancelling with an empty gallery yields no shot, so the second slot must stay hidden.
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null); // no photo taken
        await(() -> a.findViewById(R.id.progress_showing).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.rl_two_photo).getVisibility());
        // After a denial and a cancel, the slot must still react: a third tap starts the camera
        // again.
        slot.performClick();
        assertEquals(camera.getAction(), shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void maintenanceWithNoTypeToPickIsLeftToTheServer() {
        signIn("13800000005");
        // Replacing maintainTypes with an empty array leaves the spinner with nothing to pick.
        backend.data.add("maintainTypes", new JsonArray()); // no maintenance types set up
        MaintainInStorageActivity a = Robolectric.buildActivity(MaintainInStorageActivity.class).setup().get();
        Spinner spinner = a.findViewById(R.id.sp_choose_item);
        await(() -> spinner.getAdapter() != null);
        ((EditText) a.findViewById(R.id.et_vin)).setText("LGBH52E05KC000402");
        a.findViewById(R.id.btn_confirm_submit).performClick();
        // The missing type gets the 请选择维护项目 warning, and no maintenance record is stored.
        awaitToast("请选择维护项目");
        assertEquals(0, backend.table("maintenances").size());
    }
}
