/*
 * Tests the on-site loading check screen, signed in as user 13800000003. The screen loads
 * warehouses, trucks and four check items from the backend and sums the fines as items are ticked.
 * It saves a record only when a photo has been taken. open waits for the four check rows to be
 * drawn, because the tests tap them by child index, and saved records are read back from the
 * backend's entryChecks table.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Backend;

public class AssessmentOfEntryTest extends BackendTest {

    private AssessmentOfEntryActivity open() {
        signIn("13800000003");
        AssessmentOfEntryActivity a = Robolectric.buildActivity(AssessmentOfEntryActivity.class).setup().get();
        ListView checks = a.findViewById(R.id.lv_check);
        // getChildCount counts laid-out rows, so 4 means the check items arrived and were drawn.
        await(() -> checks.getChildCount() == 4);
        return a;
    }

    /** The camera app takes one shot, and the screen finds it in the gallery. */
    @Test
    public void finesTickedAndPhotoTakenAreSaved() throws Exception {
        AssessmentOfEntryActivity a = open();
        // The truck spinner fills only after the warehouse list, so wait for both of its entries
        // before reading the selection.
        await(() -> ((Spinner) a.findViewById(R.id.sp_car_number)).getCount() == 2);
        assertEquals("一号库", ((Spinner) a.findViewById(R.id.sp_finished_products_warehouse)).getSelectedItem());
        assertEquals("鄂A12345", ((Spinner) a.findViewById(R.id.sp_car_number)).getSelectedItem());

        ListView checks = a.findViewById(R.id.lv_check);
        checks.getChildAt(0).findViewById(R.id.cb_content).performClick();
        checks.getChildAt(1).findViewById(R.id.cb_content).performClick();
        // Ticking rows 0 and 1 gives 2 items and 150 in fines; the next test shows row 0 alone is
        // 50, so row 1 is 100.
        assertEquals("本次现场违规考核项共计___2___项，\n考核金额共计___150___元。",
                ((TextView) a.findViewById(R.id.tv_fine_detail)).getText().toString());

        // Saving without a photo is refused (see noPhotoIsNotSaved), so one shot is taken first.
        takePhoto(a, R.id.btn_loading_check_img, R.id.gv_charge);
        a.findViewById(R.id.btn_save).performClick();
        awaitToast("保存成功");
        assertTrue(a.isFinishing());
        JsonObject saved = backend.table("entryChecks").get(0).getAsJsonObject();
        assertEquals("一号库", Backend.str(saved, "storageName"));
        assertEquals("鄂A12345", Backend.str(saved, "carName"));
        assertEquals("王师傅", Backend.str(saved, "truckDriverName"));
        assertEquals("张现场", Backend.str(saved, "spotCheckUser"));
        // Only the ticked items go into content, in list order, each one reduced to its checkId.
        assertEquals("[{\"checkId\":\"C01\"},{\"checkId\":\"C02\"}]", saved.get("content").toString());
        assertEquals(150, saved.get("checkMoney").getAsInt());
        assertEquals(1, saved.getAsJsonArray("photos").size());
    }

    @Test
    public void aReusedRowShowsItsOwnTick() {
        AssessmentOfEntryActivity a = open();
        ListView checks = a.findViewById(R.id.lv_check);
        checks.getChildAt(0).findViewById(R.id.cb_content).performClick();
        // a list hands the view of a row scrolled away to the row coming in
        View reused = checks.getAdapter().getView(1, checks.getChildAt(0), checks);
        assertFalse(((CheckBox) reused.findViewById(R.id.cb_content)).isChecked());
        // Handing the view back to position 0 must bring the tick back, so the tick is not lost
        // when the view is reused.
        reused = checks.getAdapter().getView(0, reused, checks);
        assertTrue(((CheckBox) reused.findViewById(R.id.cb_content)).isChecked());
        // Recycling must not change the totals: still 1 item and 50.
        assertEquals("本次现场违规考核项共计___1___项，\n考核金额共计___50___元。",
                ((TextView) a.findViewById(R.id.tv_fine_detail)).getText().toString());
    }

    @Test
    public void aWarehouseWithoutTrucksIsSavedWithoutATruck() throws Exception {
        // Renaming the first warehouse to one that no loading task names leaves its truck list
        // empty.
        backend.table("storages").get(0).getAsJsonObject().addProperty("storageName", "三号库"); // no loading task there
        AssessmentOfEntryActivity a = open();
        // With no trucks to count, the wait is on the loading-user spinner getting its adapter
        // instead.
        await(() -> ((Spinner) a.findViewById(R.id.sp_loading_user)).getAdapter() != null);
        takePhoto(a, R.id.btn_loading_check_img, R.id.gv_charge);
        a.findViewById(R.id.btn_save).performClick();
        awaitToast("保存成功");
        JsonObject saved = backend.table("entryChecks").get(0).getAsJsonObject();
        assertEquals("三号库", Backend.str(saved, "storageName"));
        // The test expects empty strings, not missing values, for the car and the driver when
        // there is no truck.
        assertEquals("", Backend.str(saved, "carName"));
        assertEquals("", Backend.str(saved, "truckDriverName"));
    }

    @Test
    public void noPhotoIsNotSaved() {
        AssessmentOfEntryActivity a = open();
        a.findViewById(R.id.btn_save).performClick();
        awaitToast("请拍照");
        // The refusal means no record reaches the backend.
        assertEquals(0, backend.table("entryChecks").size());
    }
}
