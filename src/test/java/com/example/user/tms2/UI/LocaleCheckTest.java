package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.CameraMoreImage.MoreImageViewActivity;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import standin.Backend;

public class LocaleCheckTest extends BackendTest {

    private LocaleCheckActivity open() {
        signIn("13800000003");
        LocaleCheckActivity a = Robolectric.buildActivity(LocaleCheckActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_locale_check);
        Spinner cars = a.findViewById(R.id.LocaleCheck_carNumber);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && cars.getCount() == 2);
        return a;
    }

    private static void answer(LocaleCheckActivity a, int... buttons) {
        ListView list = a.findViewById(R.id.list_locale_check);
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != 0) {
                // the screen shows two rows: scroll to each as the user does
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(buttons[i]).performClick();
            }
        }
        a.findViewById(R.id.btn_entry).performClick();
    }

    private static JsonObject saved() {
        return backend.table("spotChecks").get(0).getAsJsonObject();
    }

    @Test
    public void answersAreSavedWithTheTruckChecked() {
        LocaleCheckActivity a = open();
        answer(a, R.id.btn_YES, R.id.btn_YES, R.id.btn_YES);
        awaitToast("保存成功");
        assertTrue(a.isFinishing());
        assertEquals("一号库", Backend.str(saved(), "storageName"));
        assertEquals("鄂A12345", Backend.str(saved(), "carName"));
        assertEquals("王师傅", Backend.str(saved(), "truckDriverName"));
        assertEquals("张现场", Backend.str(saved(), "spotCheckUser"));
        JsonArray content = saved().getAsJsonArray("content");
        assertEquals(3, content.size());
        assertEquals("商品车是否按规定绑扎", Backend.str(content.get(1).getAsJsonObject(), "checkName"));
        assertEquals("100", Backend.str(content.get(1).getAsJsonObject(), "checkMoney"));
    }

    @Test
    public void aNoAnswerAsksForPhotosBeforeSaving() throws IOException {
        LocaleCheckActivity a = open();
        answer(a, R.id.btn_YES, R.id.btn_NO, R.id.btn_YES);
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MoreImageViewActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, backend.table("spotChecks").size());

        // the photo screen uploads and keeps the name the server gave; confirm again
        File photo = File.createTempFile("IMG_", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        OkhttpUtils.okHttp_uploadMultiFiles("upload/photo", Collections.singletonList(photo));
        new AccessClass(a).saveImageName(OkhttpUtils.ImageName);
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("保存成功");
        assertTrue(new File(backend.uploadDir, Backend.str(saved(), "photo")).isFile());
        assertEquals("否", Backend.str(saved().getAsJsonArray("content").get(1).getAsJsonObject(), "yesOrNo"));
    }

    @Test
    public void anUnansweredCheckIsNotSent() {
        LocaleCheckActivity a = open();
        answer(a, 0, R.id.btn_YES, R.id.btn_YES);
        awaitToast("有未填写选项，请填写");
        assertEquals(0, backend.table("spotChecks").size());
    }
}
