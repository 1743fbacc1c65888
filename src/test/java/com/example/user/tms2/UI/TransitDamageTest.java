/*
 * Drives two damage-report screens, TransitCarBadActivity and OtherBrandMassLossReportActivity,
 * signed in as the same user in every test. A car is found by a scan, by its full VIN, or by its
 * last six characters followed by a pick among the candidates. Damage rows are filled through
 * spinners and text fields, and photos come back from MoreImageViewActivity. Each submit is
 * checked against the zzCarDestroys or ywCarDestorys table. The refusal tests check the toasts for
 * unknown VINs, unfilled fields, a missing photo and a non-JSON reply, and that nothing is stored.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.CameraMoreImage.MoreImageViewActivity;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import standin.Backend;

/** 中转问题车 (TransitCarBadActivity) and 其它品牌批损上报 (OtherBrandMassLossReportActivity), role 中转库. */
public class TransitDamageTest extends BackendTest {

    /**
     * The car scanned in most tests; its lookup fills the storage, carrier, plate and customer
     * fields checked below.
     */
    private static final String VIN = "LFV2A21K5N3000417";

    /** Picks an option as the dropdown does: the spinner reports it once laid out. */
    private static void pick(View root, int id, int position) {
        Spinner spinner = root.findViewById(id);
        // The false argument asks for the selection without animation.
        spinner.setSelection(position, false);
        // The selected view must show the item at position, which happens only once the spinner
        // has been laid out with the new selection.
        await(() -> spinner.getSelectedView() != null
                && ((TextView) spinner.getSelectedView()).getText().equals(spinner.getItemAtPosition(position)));
        // Runs anything queued on the main looper, such as the selection callback, before the
        // caller moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transitReportSavesTheScannedCar() throws Exception {
        signIn("13800000002");
        TransitCarBadActivity a = Robolectric.buildActivity(TransitCarBadActivity.class).setup().get();
        // scan is given the scan button and the VIN; the wait on the storage name is the sign that
        // the lookup has filled the screen.
        scan(a, R.id.scan_btn1, VIN);
        await(() -> text(a, R.id.carBad_reservoir).equals("一号库"));
        assertEquals("安吉物流", text(a, R.id.carBad_Carriers));
        assertEquals("鄂A12345", text(a, R.id.carBad_CarNumber));
        assertEquals("武汉江城汽车", text(a, R.id.carBad_customerUser));
        // btn_add is followed by picks on the _2 spinners of the row it adds.
        a.findViewById(R.id.btn_add).performClick();
        // The decor view is the search root, so the added row's spinners are found wherever they
        // sit in the window.
        pick(a.getWindow().getDecorView(), R.id.spinner_Carbad_type_2, 1);
        pick(a.getWindow().getDecorView(), R.id.spinner_Carbad_2, 4);
        ((EditText) a.findViewById(R.id.Carbad_et_Depict)).setText("前杠划伤");
        ((EditText) a.findViewById(R.id.Carbad_et_remark)).setText("短驳途中");
        // The camera button must start MoreImageViewActivity for a result, and uploadPhoto is
        // given that intent to answer it.
        a.findViewById(R.id.Carbad_satrtCarma).performClick();
        Intent photos = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MoreImageViewActivity.class.getName(), photos.getComponent().getClassName());
        uploadPhoto(photos);
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("车辆质损信息上传成功");
        assertTrue(a.isFinishing());
        // destoryKind holds one value, while destoryType and destoryPosition each hold two
        // comma-joined values, one for each of the two damage rows.
        JsonObject saved = backend.find("zzCarDestroys", "vin", VIN);
        assertEquals("外观损伤", Backend.str(saved, "destoryKind"));
        assertEquals("划痕,凹陷", Backend.str(saved, "destoryType"));
        assertEquals("前保险杠,引擎盖", Backend.str(saved, "destoryPosition"));
        assertEquals("前杠划伤", Backend.str(saved, "destoryDepict"));
        assertEquals("CK20261201", Backend.str(saved, "stockOutNo"));
        assertEquals("李库管", Backend.str(saved, "spotCheckUser"));
        // The stored photo field names a file that must exist under backend.uploadDir.
        assertTrue(new File(backend.uploadDir, Backend.str(saved, "photo")).isFile());
    }

    @Test
    public void lastSixCharactersListTheCandidatesAndSaveThePickedOne() throws Exception {
        signIn("13800000002");
        TransitCarBadActivity a = Robolectric.buildActivity(TransitCarBadActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.scan_Vintext)).setText("000204");
        a.findViewById(R.id.scan_btn2).performClick();
        ListView list = a.findViewById(R.id.RaoList);
        // Two cars end in 000204, so the list must hold both, and the confirm button btn_entry2
        // becomes visible.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_entry2).getVisibility());
        // Clicks position 1, the second candidate, with no view; btn_entry2 then loads that car.
        list.performItemClick(null, 1, 1);
        a.findViewById(R.id.btn_entry2).performClick();
        await(() -> text(a, R.id.carBad_carUnderpanNumber).equals("LGBH52E02KZ000204"));
        // The picked car's storage differs from VIN's, and it is that value that ends up stored.
        assertEquals("二号库", text(a, R.id.carBad_reservoir));
        ((EditText) a.findViewById(R.id.Carbad_et_Depict)).setText("左门凹陷");
        ((EditText) a.findViewById(R.id.Carbad_et_remark)).setText("无");
        a.findViewById(R.id.Carbad_satrtCarma).performClick();
        uploadPhoto(shadowOf(a).getNextStartedActivityForResult().intent);
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("车辆质损信息上传成功");
        assertEquals("二号库", Backend.str(backend.find("zzCarDestroys", "vin", "LGBH52E02KZ000204"), "storageName"));
    }

    @Test
    public void transitUnknownVinAndMissingPhotoAreRefused() {
        signIn("13800000002");
        new AccessClass(RuntimeEnvironment.getApplication()).saveImageName("IMG_1.jpg"); // left by an earlier report
        // A stored image name exists before the screen opens, yet the report below must still be
        // refused for having no photo.
        TransitCarBadActivity a = Robolectric.buildActivity(TransitCarBadActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.scan_Vintext)).setText("LFV2A21K5N3999999");
        a.findViewById(R.id.scan_btn2).performClick();
        // Searching an unknown full VIN shows the server's refusal as a toast.
        awaitToast("车架号LFV2A21K5N3999999不存在");
        ((EditText) a.findViewById(R.id.scan_Vintext)).setText(VIN);
        a.findViewById(R.id.scan_btn2).performClick();
        await(() -> text(a, R.id.carBad_reservoir).equals("一号库"));
        ((EditText) a.findViewById(R.id.Carbad_et_Depict)).setText("前杠划伤");
        // Depict is filled but remark is empty, so the unfilled-field refusal comes before the
        // photo check.
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("有未填写选项");
        ((EditText) a.findViewById(R.id.Carbad_et_remark)).setText("无");
        a.findViewById(R.id.btn_entry).performClick();
        // With every field filled, the missing photo is now the refusal, and nothing reaches
        // zzCarDestroys.
        awaitToast("质损照片未上传");
        assertNull(backend.find("zzCarDestroys", "vin", VIN));
    }

    @Test
    public void aSecondScanShowsOnlyItsOptions() {
        signIn("13800000002");
        TransitCarBadActivity a = Robolectric.buildActivity(TransitCarBadActivity.class).setup().get();
        // The classification, type and part spinners of the first damage row.
        int[] spinners = {R.id.spinner_Carbad_classification, R.id.spinner_Carbad_type, R.id.spinner_Carbad_part};
        scan(a, R.id.scan_btn1, VIN);
        await(() -> text(a, R.id.carBad_reservoir).equals("一号库"));
        // Counts taken once the first car has loaded; after the second scan each count must be
        // unchanged, so the second car's options are not added to the first car's.
        int[] counts = new int[spinners.length];
        for (int i = 0; i < spinners.length; i++) {
            counts[i] = ((Spinner) a.findViewById(spinners[i])).getCount();
        }
        scan(a, R.id.scan_btn1, "LGBH52E02KZ000204");
        await(() -> text(a, R.id.carBad_reservoir).equals("二号库"));
        for (int i = 0; i < spinners.length; i++) {
            assertEquals(counts[i], ((Spinner) a.findViewById(spinners[i])).getCount());
        }
    }

    @Test
    public void aRefusedReportShowsWhy() throws Exception {
        signIn("13800000002");
        TransitCarBadActivity a = Robolectric.buildActivity(TransitCarBadActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.scan_Vintext)).setText("LFV2A21K5N3999999");
        a.findViewById(R.id.scan_btn2).performClick();
        // The lookup is refused, yet the form can still be filled and submitted.
        awaitToast("车架号LFV2A21K5N3999999不存在");
        ((EditText) a.findViewById(R.id.Carbad_et_Depict)).setText("前杠划伤");
        ((EditText) a.findViewById(R.id.Carbad_et_remark)).setText("无");
        a.findViewById(R.id.Carbad_satrtCarma).performClick();
        uploadPhoto(shadowOf(a).getNextStartedActivityForResult().intent);
        a.findViewById(R.id.btn_entry).performClick();
        // The submit is refused by the server with the same VIN message, and no record is stored.
        awaitToast("车架号LFV2A21K5N3999999不存在");
        assertTrue(backend.table("zzCarDestroys").isEmpty());

        // From here every reply is an HTML page, so a second tap on btn_entry shows the data-error
        // toast; the button still responds after the refusal.
        serverAnswersEverythingWith("<html>502 Bad Gateway</html>");
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("服务器返回数据错误");
    }

    private static OtherBrandMassLossReportActivity otherBrandReport() {
        signIn("13800000002");
        OtherBrandMassLossReportActivity a = Robolectric.buildActivity(OtherBrandMassLossReportActivity.class).setup().get();
        ListView rows = a.findViewById(R.id.lv_mass_loss_report);
        // The list starts with one damage row, and waiting on the child count also waits for the
        // screen's first layout.
        await(() -> rows.getChildCount() == 1);
        return a;
    }

    /**
     * getChildAt only reaches rows the ListView has laid out, which is why the screen height is
     * raised.
     */
    @Test
    @Config(qualifiers = "h1600dp") // both damage rows on screen
    public void otherBrandReportSavesEveryRow() {
        OtherBrandMassLossReportActivity a = otherBrandReport();
        ListView rows = a.findViewById(R.id.lv_mass_loss_report);
        // The VIN comes from a scan, while storage, car type and handover party are typed.
        scan(a, R.id.btn_scan, VIN);
        ((EditText) a.findViewById(R.id.et_storage_name)).setText("一号库");
        ((EditText) a.findViewById(R.id.et_car_type_name)).setText("宝来");
        ((EditText) a.findViewById(R.id.et_handover_party)).setText("安吉物流");
        a.findViewById(R.id.btn_add_mass_loss).performClick();
        // The added row shows up as a second child once the list lays out again.
        await(() -> rows.getChildCount() == 2);
        View first = rows.getChildAt(0);
        View second = rows.getChildAt(1);
        ((EditText) first.findViewById(R.id.tv_describe)).setText("前杠划伤");
        ((EditText) second.findViewById(R.id.tv_describe)).setText("左门凹陷");
        // Only the second row's spinners are set; the first row's are left as they are.
        pick(second, R.id.sp_mass_loss_level, 2);
        pick(second, R.id.sp_mass_loss_type, 1);
        pick(second, R.id.sp_mass_loss_position, 2);
        pick(second, R.id.sp_recommended_treatment, 1);
        // The first row's photo button must start MoreImageViewActivity for a result with
        // localeCarBad set to true.
        first.findViewById(R.id.tv_add_photo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MoreImageViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("localeCarBad", false));
        Bundle photos = new Bundle();
        // The result carries a photos string list holding one JPEG data URI from jpegDataUri.
        photos.putStringArrayList("photos", new ArrayList<>(java.util.Arrays.asList(jpegDataUri())));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtras(photos));
        // That one photo must appear in the first row's grid.
        assertEquals(1, ((GridView) first.findViewById(R.id.gv_charge)).getAdapter().getCount());
        a.findViewById(R.id.btn_submit).performClick();
        awaitToast("其它品牌批损上报成功");
        assertTrue(a.isFinishing());
        // Each damage field is the rows' values joined with &, first row then second; for example
        // destoryRemark is the first describe, &, then the second describe.
        JsonObject saved = backend.find("ywCarDestorys", "vin", VIN);
        assertEquals("轻微&严重", Backend.str(saved, "destoryLevel"));
        assertEquals("划痕&凹陷", Backend.str(saved, "destoryType"));
        assertEquals("前保险杠&左前门", Backend.str(saved, "destoryPosition"));
        assertEquals("现场修复&返厂维修", Backend.str(saved, "suggest"));
        assertEquals("前杠划伤&左门凹陷", Backend.str(saved, "destoryRemark"));
        assertEquals("安吉物流", Backend.str(saved, "handoverParty"));
        assertEquals("李库管", Backend.str(saved, "createuser"));
        // One photo in total, the one added to the first row.
        assertEquals(1, saved.getAsJsonArray("photos").size());
    }

    @Test
    public void otherBrandUnknownVinIsRefused() {
        OtherBrandMassLossReportActivity a = otherBrandReport();
        ((EditText) a.findViewById(R.id.et_vin)).setText("LFV2A21K5N3999999");
        a.findViewById(R.id.btn_submit).performClick();
        awaitToast("车架号LFV2A21K5N3999999不存在");
        assertTrue(backend.table("ywCarDestorys").isEmpty());
    }
}
