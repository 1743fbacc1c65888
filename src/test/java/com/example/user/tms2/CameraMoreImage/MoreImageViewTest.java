/*
 * Drives the multi-photo screen against the backend, with the camera app's shots written as JPEG
 * files into the Gallery folder. The tests check four things: how the screen uploads the shots,
 * how it hands them back as data URIs, how it shrinks a large shot, and how it reacts when the
 * camera permission is missing. photoScreen from the base class opens the screen, taps the camera
 * button and waits until the grid shows the shots. Each test then taps confirm or reads what the
 * screen left behind.
 */
package com.example.user.tms2.CameraMoreImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.Gallery;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MoreImageViewTest extends BackendTest {

    @Test
    public void twoPhotosAreUploadedAndTheCallerGetsTheirNames() throws Exception {
        // signIn fills the preferences the way a login of user 13800000003 from the backend's
        // users table would.
        signIn("13800000003");
        // Two shots: photoScreen shoots 0xff0000 and then 0x00ff00 (0xff0000 >> 8), a second
        // apart, so the two JPEGs get distinct timestamped names.
        MoreImageViewActivity a = photoScreen(new Intent(), 2);
        a.findViewById(R.id.btn_entry).performClick();
        awaitToast("照片上传成功");
        assertTrue(a.isFinishing());
        // The screen leaves the uploaded names in the preferences joined by commas, so two shots
        // must split into exactly two names.
        String[] names = new AccessClass(a).getImageName().split(",");
        assertEquals(2, names.length);
        List<byte[]> sent = new ArrayList<>();
        // Only files named upload_ in the camera folder count as what the screen sent; the IMG_
        // shots themselves are skipped.
        for (File f : Gallery.dir.listFiles()) {
            if (f.getName().startsWith("upload_")) {
                sent.add(Files.readAllBytes(f.toPath()));
            }
        }
        assertEquals(2, sent.size());
        for (String name : names) {
            // Each returned name must match a file the backend stored whose bytes equal one of the
            // sent files, so names and content line up.
            byte[] held = Files.readAllBytes(new File(backend.uploadDir, name).toPath());
            assertTrue(sent.stream().anyMatch(s -> Arrays.equals(s, held)));
        }
    }

    @Test
    public void forTheOnSiteDamageScreenThePhotosGoBackAsData() throws Exception {
        signIn("13800000003");
        // The localeCarBad extra makes the screen return its photos to the caller instead of
        // uploading them.
        MoreImageViewActivity a = photoScreen(new Intent().putExtra("localeCarBad", true), 2);
        // Counting uploadDir before the tap lets the last assertion prove that nothing was
        // uploaded.
        int held = backend.uploadDir.list().length;
        a.findViewById(R.id.btn_entry).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<String> photos = shadowOf(a).getResultIntent().getExtras().getStringArrayList("photos");
        assertEquals(2, photos.size());
        // /9j/ is the Base64 form of a JPEG's leading bytes, so the data URI carries real JPEG
        // data.
        assertTrue(photos.get(1).startsWith("data:image/jpg;base64,/9j/"));
        assertEquals(held, backend.uploadDir.list().length);
    }

    @Test
    public void aLargeDetailedPhotoIsCompressedAndTheMediaQueryClosed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.register();
        MoreImageViewActivity a = Robolectric.buildActivity(MoreImageViewActivity.class).setup().get();
        a.findViewById(R.id.query).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // the camera app: a square shot full of fine detail (gravel, leaves), too much for 200 KB even at quality 0
        BufferedImage image = new BufferedImage(2400, 2400, BufferedImage.TYPE_INT_RGB);
        // The fixed seed makes the noise, and so the compressed size, the same on every run; a
        // random 24-bit colour per pixel defeats JPEG compression.
        Random random = new Random(1);
        for (int y = 0; y < 2400; y++) {
            for (int x = 0; x < 2400; x++) {
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        // shoot sleeps into the next second before writing, so this name cannot collide with an
        // earlier shot's.
        String name = Gallery.shoot(image);
        // The test expects the screen to pick the shot up from the gallery even though the camera
        // reports RESULT_CANCELED.
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        GridView grid = a.findViewById(R.id.ryMain);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // This noise cannot be squeezed below 200 KB, yet the screen must still write the upload
        // file at its lowest quality.
        assertTrue(new File(Gallery.dir, "upload_" + name).length() > 200 * 1024);
        // Gallery.last is the cursor from the latest media query; the screen must have closed it
        // after reading the shot.
        assertTrue(Gallery.last.isClosed());
    }

    @Test
    public void withoutCameraPermissionTheCodeSaysSo() {
        // No permissions are granted here, unlike in photoScreen, so the camera tap takes the
        // denied path.
        MoreImageViewActivity a = Robolectric.buildActivity(MoreImageViewActivity.class).setup().get();
        a.findViewById(R.id.query).performClick();
        assertEquals("您拒绝了打开相机的权限，无法完成", ShadowToast.getTextOfLatestToast());
        // No camera intent may be started while the permission is missing.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
