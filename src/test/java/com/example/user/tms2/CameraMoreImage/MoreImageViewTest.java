package com.example.user.tms2.CameraMoreImage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.Gallery;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public class MoreImageViewTest extends BackendTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void gallery() throws Exception {
        Gallery.register(tmp.newFolder("DCIM", "Camera"));
    }

    /** Waits for the next second of the wall clock, which the screen's time window counts in. */
    private static void nextSecond() throws InterruptedException {
        Thread.sleep(1010 - System.currentTimeMillis() % 1000);
    }

    /** The camera app: in the next second, a real JPEG named as it names its shots. */
    private File takePhoto(int rgb) throws Exception {
        nextSecond();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, rgb);
        File file = new File(Gallery.dir, "IMG_" + stamp + ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Opens the photo screen as the callers do, takes two photos and waits for their thumbnails. */
    private MoreImageViewActivity twoPhotos(Intent intent) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        MoreImageViewActivity a = Robolectric.buildActivity(MoreImageViewActivity.class, intent).setup().get();
        a.findViewById(R.id.query).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
        takePhoto(0xff0000);
        takePhoto(0x00ff00);
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        GridView grid = a.findViewById(R.id.ryMain);
        await(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        return a;
    }

    @Test
    public void twoPhotosAreUploadedAndTheCallerGetsTheirNames() throws Exception {
        signIn("13800000003");
        MoreImageViewActivity a = twoPhotos(new Intent());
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
        MoreImageViewActivity a = twoPhotos(new Intent().putExtra("localeCarBad", true));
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
