/*
 * Drives the on-site car damage screen under Robolectric against the backend tables prepared by
 * BackendTest. A car is found by a scanned or typed VIN, a position is picked from suggestions,
 * one photo comes back from the photo screen, and the report saved to spotCarDestroys is then
 * checked field by field. open signs in before the activity is built, and pickPosition and
 * takePhoto expect a screen that already shows a looked-up car. The later tests check what is
 * refused, and that a refused lookup clears the fields of the car looked up before it.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.CameraMoreImage.MoreImageViewActivity;
import com.example.user.tms2.R;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.Backend;

public class LocaleCarBadTest extends BackendTest {

    /**
     * The session has to exist before setup() runs the activity through its lifecycle, so signIn
     * comes first; the returned activity has its views inflated and ready to find.
     */
    private LocaleCarBadActivity open() {
        signIn("13800000003");
        return Robolectric.buildActivity(LocaleCarBadActivity.class).setup().get();
    }

    /** The position is picked from the suggestions that contain what was typed. */
    private static void pickPosition(LocaleCarBadActivity a) {
        AutoCompleteTextView part = a.findViewById(R.id.spinner_Carbad_part);
        part.requestFocus();
        part.setText("前门");
        // Filtering the suggestions is asynchronous, so the test waits for two matches to remain
        // before it opens the drop-down.
        await(() -> part.getAdapter().getCount() == 2);
        part.showDropDown();
        await(part::isPopupShowing);
        // The drop-down's list is the content view of the latest popup window recorded by the
        // application shadow; its rows exist only after layout, so the child count is awaited
        // separately.
        ListView dropDown = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await(() -> dropDown.getChildCount() == 2);
        // Position 1 is the second of the two matches, which is the text the assertion expects in
        // the box afterwards.
        dropDown.performItemClick(dropDown.getChildAt(1), 1, 1);
        assertEquals("右前门", part.getText().toString());
    }

    /** The photo screen hands one photo back as a data URI. */
    private static void takePhoto(LocaleCarBadActivity a) {
        // The camera button must start MoreImageViewActivity for a result with the localeCarBad
        // flag set to true.
        a.findViewById(R.id.Carbad_satrtCarma).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MoreImageViewActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("localeCarBad", false));
        ArrayList<String> photos = new ArrayList<>();
        photos.add(jpegDataUri());
        // The result is delivered straight to the screen's result handler with RESULT_OK and one
        // JPEG data URI in the "photos" list, as the photo screen would return it.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photos", photos));
    }

    @Test
    public void scannedCarDamageIsSavedWithPositionAndPhotos() {
        LocaleCarBadActivity a = open();
        // The scan button starts CaptureActivity for a result; the VIN is returned under "result"
        // and sets off the lookup.
        a.findViewById(R.id.scan_btn1).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "LFV2A21K5N3000417"));
        // The car fields fill in asynchronously, so the car type is awaited before the carrier and
        // province are read.
        await(() -> text(a, R.id.carBad_carType).equals("宝来"));
        assertEquals("安吉物流", text(a, R.id.carBad_Carriers));
        assertEquals("湖北省", text(a, R.id.carBad_rec_prov_tv));

        pickPosition(a);
        takePhoto(a);

        ((EditText) a.findViewById(R.id.Carbad_et_Depict)).setText("右前门划痕");
        ((EditText) a.findViewById(R.id.Carbad_et_remark)).setText("到库发现");
        // A successful save shows the upload toast and finishes the activity; the stored report is
        // then looked up by VIN.
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("现场车辆质损信息上传成功");
        assertTrue(a.isFinishing());
        JsonObject report = backend.find("spotCarDestroys", "vin", "LFV2A21K5N3000417");
        assertEquals("右前门", Backend.str(report, "destoryPosition"));
        assertEquals("划痕", Backend.str(report, "destoryType"));
        assertEquals("外观损伤", Backend.str(report, "destoryKind"));
        assertEquals("右前门划痕", Backend.str(report, "destoryDepict"));
        assertEquals("一号库", Backend.str(report, "storageName"));
        // The report holds exactly the one photo returned by takePhoto.
        assertEquals(1, report.getAsJsonArray("photos").size());
    }

    @Test
    public void lastSixCharactersListTheCarsToPickFrom() {
        LocaleCarBadActivity a = open();
        ((EditText) a.findViewById(R.id.scan_Vintext)).setText("000204");
        // Six trailing characters list every car whose VIN ends with them; the backend holds two
        // such cars here, and the second is the one asserted.
        a.findViewById(R.id.scan_btn2).performClick();
        ListView list = a.findViewById(R.id.RaoList);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("LGBH52E02KZ000204", list.getAdapter().getItem(1));

        // confirming before a pick shows the server's refusal of that lookup
        a.findViewById(R.id.btn_entry2).performClick();
        // With no row picked, confirming sends a null VIN, so the server's refusal names null.
        awaitToast("车架号null不存在");

        // A null view is enough here: performItemClick picks the row by position 1 alone, and
        // confirming then loads that car.
        list.performItemClick(null, 1, 1);
        a.findViewById(R.id.btn_entry2).performClick();
        await(() -> text(a, R.id.carBad_carType).equals("奇骏"));
        assertEquals("LGBH52E02KZ000204", text(a, R.id.carBad_carUnderpanNumber));
        assertEquals("二号库", text(a, R.id.carBad_reservoir));
    }

    @Test
    public void aFailedLookupSendsNothingOfTheCarBefore() {
        // The same scenario runs twice, once refused for a full VIN and once for six trailing
        // characters, each with its own refusal message.
        failedLookupSendsNothingOfTheCarBefore("LFV2A21K5N3000999", "车架号LFV2A21K5N3000999不存在");
        failedLookupSendsNothingOfTheCarBefore("000998", "没有车架号后六位为000998的车辆");
    }

    /** A car looked up, then a lookup of the typed VIN refused; the car is then entered at the backend and the report sent. */
    private void failedLookupSendsNothingOfTheCarBefore(String typed, String refusal) {
        // Clearing toasts stops the second run from matching a toast left over from the first.
        ShadowToast.reset();
        LocaleCarBadActivity a = open();
        ((EditText) a.findViewById(R.id.scan_Vintext)).setText("LFV2A21K5N3000417");
        a.findViewById(R.id.scan_btn2).performClick();
        await(() -> text(a, R.id.carBad_carType).equals("宝来"));
        pickPosition(a);
        ((EditText) a.findViewById(R.id.scan_Vintext)).setText(typed);
        a.findViewById(R.id.scan_btn2).performClick();
        awaitToast(refusal);

        // A copy of the first car is entered under the typed VIN only after the refusal, so the
        // save passes the VIN check while the screen still shows cleared fields; the empty
        // storage, carrier and stock-out values prove nothing of the first car was sent.
        JsonObject car = backend.find("cars", "vin", "LFV2A21K5N3000417").deepCopy();
        car.addProperty("vin", typed);
        backend.table("cars").add(car);
        takePhoto(a);
        ((EditText) a.findViewById(R.id.Carbad_et_Depict)).setText("右前门划痕");
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("现场车辆质损信息上传成功");
        JsonObject report = backend.find("spotCarDestroys", "vin", typed);
        assertEquals("", Backend.str(report, "storageName"));
        assertEquals("", Backend.str(report, "carriersName"));
        assertEquals("", Backend.str(report, "stockOutNo"));
        assertEquals("", text(a, R.id.carBad_rec_prov_tv));
    }

    @Test
    public void anEmptyVinOrNoPhotoIsRefused() {
        LocaleCarBadActivity a = open();
        // With the VIN box empty, the lookup is refused with the empty-VIN toast.
        a.findViewById(R.id.scan_btn2).performClick();
        awaitToast("车架号不能为空");

        ((EditText) a.findViewById(R.id.Carbad_et_Depict)).setText("划痕");
        // Saving checks the photo before the VIN: with a description but no photo the photo toast
        // comes first, and only once a photo is added does the empty VIN refuse the save.
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("质损照片未上传");
        takePhoto(a);
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("vin不能为空");
        // Neither refusal stored a report.
        assertEquals(0, backend.table("spotCarDestroys").size());
    }
}
