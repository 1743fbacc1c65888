/*
 * Exercises the on-site inspection screen, which loads a four-row checklist (three yes/no rows and
 * one text row) and the trucks of the selected storage. Saving writes one spotChecks record with
 * the storage, truck, driver and checker, plus one content entry per row. open waits until both
 * the list and the truck spinner are filled, because each arrives asynchronously; answer then
 * fills the rows in order and confirms. A no answer goes through a dialog to the photo screen
 * before anything is saved, and the remaining tests check what an unanswered row, a refused
 * checklist and an empty checklist leave unsent.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.CameraMoreImage.MoreImageViewActivity;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.OkhttpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Backend;

public class LocaleCheckTest extends BackendTest {

    private LocaleCheckActivity open() {
        signIn("13800000003");
        LocaleCheckActivity a = Robolectric.buildActivity(LocaleCheckActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_locale_check);
        Spinner cars = a.findViewById(R.id.LocaleCheck_carNumber);
        // Four checklist rows and two trucks are what the backend returns for the default storage;
        // waiting on both keeps answer from running before the rows exist.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 && cars.getCount() == 2);
        return a;
    }

    /** Answers the three radio rows (0 leaves one unanswered), types the remark in the text row, confirms. */
    private static void answer(LocaleCheckActivity a, String remark, int... buttons) {
        ListView list = a.findViewById(R.id.list_locale_check);
        // The loop runs one step past the radio answers, so index buttons.length is the text row:
        // three buttons cover rows 0 to 3, four rows in all.
        for (int i = 0; i <= buttons.length; i++) {
            // the screen shows two rows: scroll to each as the user does
            list.setSelection(i);
            // Idling the main looper lets the list lay out after setSelection; only visible rows
            // have views, so getChildAt needs the index relative to the first visible position.
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (i == buttons.length) {
                ((EditText) row.findViewById(R.id.et_user_input)).setText(remark);
            } else if (buttons[i] != 0) {
                // A button id of 0 leaves that row unanswered, so no click is made.
                row.findViewById(buttons[i]).performClick();
            }
        }
        a.findViewById(R.id.btn_entry).performClick();
    }

    /**
     * This is only valid after a save, because get(0) on an empty spotChecks array throws.
     */
    private static JsonObject saved() {
        return backend.table("spotChecks").get(0).getAsJsonObject();
    }

    @Test
    public void answersAreSavedWithTheTruckChecked() {
        LocaleCheckActivity a = open();
        // With all three rows answered yes, no dialog appears; saving finishes the screen, and the
        // record carries the storage and truck selected by default.
        answer(a, "板车已清洁", R.id.btn_YES, R.id.btn_YES, R.id.btn_YES);
        awaitToast("保存成功");
        assertTrue(a.isFinishing());
        assertEquals("一号库", Backend.str(saved(), "storageName"));
        assertEquals("鄂A12345", Backend.str(saved(), "carName"));
        assertEquals("王师傅", Backend.str(saved(), "truckDriverName"));
        assertEquals("张现场", Backend.str(saved(), "spotCheckUser"));
        JsonArray content = saved().getAsJsonArray("content");
        // Content keeps list order: row 1 carries its check name and money, and the text row
        // stores the typed remark under yesOrNo.
        assertEquals(4, content.size());
        assertEquals("商品车是否按规定绑扎", Backend.str(content.get(1).getAsJsonObject(), "checkName"));
        assertEquals("100", Backend.str(content.get(1).getAsJsonObject(), "checkMoney"));
        assertEquals("现场备注", Backend.str(content.get(3).getAsJsonObject(), "checkName"));
        assertEquals("板车已清洁", Backend.str(content.get(3).getAsJsonObject(), "yesOrNo"));
    }

    @Test
    public void aNoAnswerAsksForPhotosBeforeSaving() throws Exception {
        LocaleCheckActivity a = open();
        // A no on the second row opens a dialog instead of saving; the remark contains quotes to
        // check that it is stored unchanged.
        answer(a, "左侧\"A柱\"有污渍", R.id.btn_YES, R.id.btn_NO, R.id.btn_YES);
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler start the photo screen, and the spotChecks
        // table is still empty at that point.
        shadowOf(Looper.getMainLooper()).idle();
        Intent photos = shadowOf(a).getNextStartedActivity();
        assertEquals(MoreImageViewActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(0, backend.table("spotChecks").size());

        uploadPhoto(photos); // the photo screen keeps the name the server gave; confirm again
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("保存成功");
        // The saved photo name must name a file that exists in the backend's upload directory.
        assertTrue(new File(backend.uploadDir, Backend.str(saved(), "photo")).isFile());
        JsonArray content = saved().getAsJsonArray("content"); // each answer once, as typed
        assertEquals(4, content.size());
        // The no answer is stored as "否" in the second entry.
        assertEquals("否", Backend.str(content.get(1).getAsJsonObject(), "yesOrNo"));
        assertEquals("左侧\"A柱\"有污渍", Backend.str(content.get(3).getAsJsonObject(), "yesOrNo"));
    }

    @Test
    public void anUnansweredCheckIsNotSent() {
        LocaleCheckActivity a = open();
        // A 0 skips the first row, so confirming is refused with the unanswered toast.
        answer(a, "无", 0, R.id.btn_YES, R.id.btn_YES);
        awaitToast("有未填写选项，请填写");
        // Clearing toasts lets the same refusal be awaited again for the second attempt.
        ShadowToast.reset();
        answer(a, "", R.id.btn_YES, R.id.btn_YES, R.id.btn_YES); // an empty text box is unanswered too
        awaitToast("有未填写选项，请填写");
        // Neither attempt stored a check.
        assertEquals(0, backend.table("spotChecks").size());
    }

    @Test
    public void aStorageWithoutTrucksSendsNoTruckOfAnother() {
        // Renaming the second storage leaves it with no loading task, so selecting it empties the
        // truck spinner; the saved record must then have an empty truck and driver rather than
        // those of the first storage.
        backend.table("storages").get(1).getAsJsonObject().addProperty("storageName", "三号库"); // no loading task there
        LocaleCheckActivity a = open();
        Spinner cars = a.findViewById(R.id.LocaleCheck_carNumber);
        ((Spinner) a.findViewById(R.id.LocaleCheck_finished_products_warehouse)).setSelection(1);
        await(() -> cars.getCount() == 0);
        answer(a, "无", R.id.btn_YES, R.id.btn_YES, R.id.btn_YES);
        awaitToast("保存成功");
        assertEquals("三号库", Backend.str(saved(), "storageName"));
        assertEquals("", Backend.str(saved(), "carName"));
        assertEquals("", Backend.str(saved(), "truckDriverName"));
    }

    @Test
    public void confirmBeforeAChecklistAsksForTheItems() {
        signIn("13800000003");
        // Removing the signed-in user makes the server refuse the checklist request, so the list
        // has no rows; confirming then gives the unanswered toast, and OkhttpUtils.StrERROR keeps
        // the server's reason.
        backend.table("users").remove(backend.find("users", "mobile", "13800000003")); // the checklist is refused
        LocaleCheckActivity a = Robolectric.buildActivity(LocaleCheckActivity.class).setup().get();
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("有未填写选项，请填写");
        await(() -> "用户不存在".equals(OkhttpUtils.StrERROR));
    }

    @Test
    public void anEmptyChecklistIsSent() {
        JsonArray items = backend.table("checkItems");
        // Emptying checkItems before the screen opens gives an empty list, so confirming sends a
        // check with no content.
        while (items.size() > 0) {
            items.remove(0);
        }
        signIn("13800000003");
        LocaleCheckActivity a = Robolectric.buildActivity(LocaleCheckActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_locale_check);
        // Only the adapter's presence is awaited, because its count stays 0.
        await(() -> list.getAdapter() != null);
        a.findViewById(R.id.btn_entry).performClick();
        // the stand-in refuses a check without content; the screen shows no refusal, OkhttpUtils keeps its reason
        await(() -> "检查内容不能为空".equals(OkhttpUtils.StrERROR));
    }
}
