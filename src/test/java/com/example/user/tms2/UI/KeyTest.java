/*
 * Robolectric tests of key storage against the test backend: a key put into a free location, a key
 * refused because it is already stored, scanned keys sent out to a driver, and the pass card
 * listing keys by storage or by a scanned code. Each test signs in, builds a screen with setup(),
 * drives its views, waits for the asynchronous answers through await and awaitToast, then checks
 * both the screen and the backend's keys table. Within one test method the backend state carries
 * across sign-ins, so a driver signing in later sees the keys sent out earlier.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;
import com.example.user.tms2.bean.PassCardScanResponseBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Backend;

/** Keys into and out of storage, and the pass card (#7). */
public class KeyTest extends BackendTest {

    /**
     * Counts a list's rows, giving 0 while its adapter is still unset, so it can sit in an await
     * condition that is polled before the server has answered.
     */
    private static int rows(Activity a, int list) {
        ListView lv = a.findViewById(list);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /**
     * Scans the whole keys table and keeps the last row whose vin matches, so with duplicates the
     * later row wins; returns null when no row matches.
     */
    private static JsonObject key(String vin) {
        JsonObject found = null;
        for (JsonElement e : backend.table("keys")) {
            JsonObject k = e.getAsJsonObject();
            if (Backend.str(k, "vin").equals(vin)) {
                found = k;
            }
        }
        return found;
    }

    /** Starts key entry, waits for the lists, picks storage and type, confirms the VIN typed. */
    private static KeyEntryActivity keyEntry(String vin) {
        KeyEntryActivity a = Robolectric.buildActivity(KeyEntryActivity.class).setup().get();
        Spinner storage = a.findViewById(R.id.spinner_Entry_warehouse);
        Spinner type = a.findViewById(R.id.spinner_Entry_type);
        // Both spinners are filled from the server, so selecting before each holds its two entries
        // would select in an empty list.
        await(() -> storage.getCount() == 2 && type.getCount() == 2);
        storage.setSelection(0);
        type.setSelection(1);
        ((EditText) a.findViewById(R.id.scan_Vintext)).setText(vin);
        a.findViewById(R.id.scan_btn2).performClick();
        // The VIN echoed into the second field marks the typed VIN as accepted, and callers wait
        // on the seat spinner only after this.
        await(() -> vin.equals(((TextView) a.findViewById(R.id.scan_Vintext2)).getText().toString()));
        return a;
    }

    @Test
    public void keyGoesIntoAFreeLocation() {
        signIn("13800000002");
        KeyEntryActivity a = keyEntry("LGBH52E01KY000203");
        Spinner seat = a.findViewById(R.id.spinner_Entry_seat);
        // Exactly one free location is offered for the chosen storage, and its number is the one
        // the stored key records.
        await(() -> seat.getCount() == 1);
        assertEquals("K1-03", seat.getItemAtPosition(0));
        ((EditText) a.findViewById(R.id.commodity_line)).setText("备用钥匙");
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("钥匙入库成功");
        assertTrue(a.isFinishing());
        JsonObject k = key("LGBH52E01KY000203");
        // Six fields of the stored row are joined with spaces so one assertion checks them
        // together; the type is the one at spinner position 1 and the user is the signed-in one.
        assertEquals("一号库 K1-03 维修返库 备用钥匙 李库管 在库", Backend.str(k, "storageName") + " " + Backend.str(k, "locationNo")
                + " " + Backend.str(k, "inStorageType") + " " + Backend.str(k, "inRemark") + " " + Backend.str(k, "inUser") + " " + Backend.str(k, "state"));
    }

    @Test
    public void keyAlreadyInStorageIsRefused() {
        signIn("13800000002");
        KeyEntryActivity a = keyEntry("LGBH52E01KY000204");
        await(() -> ((Spinner) a.findViewById(R.id.spinner_Entry_seat)).getCount() == 1);
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("车架号LGBH52E01KY000204的钥匙已在库");
        // The count stays at the table's seeded three rows, so the refused entry added nothing.
        assertEquals(3, backend.table("keys").size());
    }

    @Test
    public void scannedKeysGoOutToTheDriverWithHisPass() {
        signIn("13800000002");
        KeyOutActivity a = Robolectric.buildActivity(KeyOutActivity.class).setup().get();
        // The first scanned key fills the header with its storage, driver and plate; the second
        // key adds a row under the same header.
        scan(a, R.id.scan_btn1, "LGBH52E01KY000204");
        await(() -> rows(a, R.id.list_outKey_vin) == 1);
        assertEquals("一号库", ((TextView) a.findViewById(R.id.out_reservoir)).getText().toString());
        assertEquals("孙师傅", ((TextView) a.findViewById(R.id.out_driver)).getText().toString());
        assertEquals("鄂A·D1234", ((TextView) a.findViewById(R.id.outCar_Number)).getText().toString());
        scan(a, R.id.scan_btn1, "LGBH52E03KZ000406");
        await(() -> rows(a, R.id.list_outKey_vin) == 2);
        a.findViewById(R.id.btn_check_all).performClick();
        a.findViewById(R.id.btn_enterOut).performClick();
        awaitToast("钥匙出库成功");
        assertEquals("出库", Backend.str(key("LGBH52E01KY000204"), "state"));
        assertEquals("装车出库", Backend.str(key("LGBH52E03KZ000406"), "outKeyType"));
        // A key that has just gone out is refused when it is scanned again.
        scan(a, R.id.scan_btn1, "LGBH52E01KY000204");
        awaitToast("车架号LGBH52E01KY000204的钥匙不在库");

        // Signing in as the driver keeps the backend state, so his pass card lists the two keys
        // sent out above.
        signIn("13800000006");
        PassCardActivity p = Robolectric.buildActivity(PassCardActivity.class).setup().get();
        await(() -> rows(p, R.id.lv_content) == 2);
        assertEquals("一号库", ((TextView) p.findViewById(R.id.tv_out_repository)).getText().toString());
        assertEquals("13800000006", ((TextView) p.findViewById(R.id.tv_driver_phone)).getText().toString());
    }

    @Test
    public void passCardShowsByStorageOrPlantCode() {
        signIn("13800000001");
        PassCardActivity a = Robolectric.buildActivity(PassCardActivity.class).setup().get();
        Spinner storages = a.findViewById(R.id.sp_repository_area);
        await(() -> storages.getCount() == 2);
        storages.setSelection(1);
        // Runs the spinner's pending selection callback before the search is tapped, so the search
        // uses the second storage.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_search).performClick();
        await(() -> rows(a, R.id.lv_content) == 1);
        assertEquals("二号库", ((TextView) a.findViewById(R.id.tv_out_repository)).getText().toString());
        PassCardScanResponseBean.EntityBean.VinsBean car =
                (PassCardScanResponseBean.EntityBean.VinsBean) ((ListView) a.findViewById(R.id.lv_content)).getItemAtPosition(0);
        assertEquals("天籁 LGBH52E01KY000203 银色", car.getCarTypeName() + " " + car.getVin() + " " + car.getCarColor());

        // A scanned code is matched against storage names: a known name lists that storage's keys,
        // an unknown one only gives a toast.
        scan(a, R.id.btn_scan, "一号库");
        await(() -> rows(a, R.id.lv_content) == 2);
        assertEquals("王师傅", ((TextView) a.findViewById(R.id.tv_driver_name)).getText().toString());
        assertEquals("2026-11-29 09:00:00", ((TextView) a.findViewById(R.id.tv_create_time)).getText().toString());
        scan(a, R.id.btn_scan, "三号库");
        awaitToast("仓库三号库不存在");
    }
}
