package com.example.user.tms2.CameraMoreImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.Gallery;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreImageViewTest extends BackendTest {

    @Test
    public void twoPhotosAreUploadedAndTheCallerGetsTheirNames() throws Exception {
        signIn("13800000003");
        MoreImageViewActivity a = photoScreen(new Intent(), 2);
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("照片上传成功");
        assertTrue(a.isFinishing());
        String[] names = new AccessClass(a).getImageName().split(",");
        assertEquals(2, names.length);
        List<byte[]> sent = new ArrayList<>();
        for (File f : Gallery.dir.listFiles()) {
            if (f.getName().startsWith("upload_")) {
                sent.add(Files.readAllBytes(f.toPath()));
            }
        }
        assertEquals(2, sent.size());
        for (String name : names) {
            byte[] held = Files.readAllBytes(new File(backend.uploadDir, name).toPath());
            assertTrue(sent.stream().anyMatch(s -> Arrays.equals(s, held)));
        }
    }

    @Test
    public void forTheOnSiteDamageScreenThePhotosGoBackAsData() throws Exception {
        signIn("13800000003");
        MoreImageViewActivity a = photoScreen(new Intent().putExtra("localeCarBad", true), 2);
        int held = backend.uploadDir.list().length;
        a.findViewById(R.id.btn_entry).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<String> photos = shadowOf(a).getResultIntent().getExtras().getStringArrayList("photos");
        assertEquals(2, photos.size());
        assertTrue(photos.get(1).startsWith("data:image/jpg;base64,/9j/"));
        assertEquals(held, backend.uploadDir.list().length);
    }

    @Test
    public void withoutCameraPermissionTheCodeSaysSo() {
        MoreImageViewActivity a = Robolectric.buildActivity(MoreImageViewActivity.class).setup().get();
        a.findViewById(R.id.query).performClick();
        assertEquals("您拒绝了打开相机的权限，无法完成", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
