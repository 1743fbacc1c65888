package com.example.user.tms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.user.tms2.CameraMoreImage.MoreImageViewActivity;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import standin.Backend;

/** Base of the screen tests: the stand-in backend in this JVM, fresh data for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected static Backend backend;
    private static HttpServer otherServer;

    @Before
    public void startBackend() throws IOException {
        if (backend == null) {
            backend = new Backend().start(0);
        }
        stopOtherServer();
        System.setProperty("tms.server", backend.baseUrl());
        backend.reset();
    }

    private static void stopOtherServer() {
        if (otherServer != null) {
            otherServer.stop(0);
            otherServer = null;
        }
    }

    /** From here the app's requests find no server (a closed port), until tms.server is set back or the test ends. */
    protected static void networkDown() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("tms.server", "http://127.0.0.1:" + closed.getLocalPort() + "/vehicle-app/rest/");
        }
    }

    /** Waits (30 s at most) until a worker thread has posted its reply to the main thread, without running it. */
    protected static void awaitReplyForTheMainThread() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    /** From here to the test's end every request gets this body with status 200, as from a proxy's page or a server answering something else. */
    protected static void serverAnswersEverythingWith(String body) throws IOException {
        stopOtherServer();
        otherServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        otherServer.createContext("/", exchange -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        otherServer.start();
        System.setProperty("tms.server", "http://127.0.0.1:" + otherServer.getAddress().getPort() + "/");
    }

    /** Leaves the preferences as a login of this user with its role does. */
    protected static void signIn(String mobile) {
        JsonObject user = backend.find("users", "mobile", mobile);
        AccessClass aClass = new AccessClass(RuntimeEnvironment.getApplication());
        aClass.saveUserAccount(mobile);
        aClass.savePass(Backend.str(user, "pwd"));
        aClass.saveUserType(Backend.str(user, "role"));
        aClass.savedUserName(Backend.str(user, "name"));
        aClass.saveDriverId(Backend.str(user, "empNo"));
        aClass.saveGuid(Backend.str(user, "guid"));
    }

    /** Idles the main looper until the condition holds (worker threads answer in between), 30 s at most. */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 30 s; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The row the adapter draws for list position i. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the scan button; the scanner opens and hands back this code. */
    protected static void scan(Activity a, int button, String code) {
        a.findViewById(button).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    /** Taps the photo button; the camera app takes one shot, and the screen's grid shows it. */
    protected static void takePhoto(Activity a, int button, int gridId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(button).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
        Gallery.register();
        Gallery.shoot(0);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        GridView grid = a.findViewById(gridId);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }

    /** A small JPEG as the photo screens hand photos on: a data URI. */
    protected static String jpegDataUri() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return "data:image/jpg;base64," + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** The photo screen opened with this intent: the camera app takes the shots, the screen shows them. */
    protected static MoreImageViewActivity photoScreen(Intent intent, int shots) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.register();
        MoreImageViewActivity a = Robolectric.buildActivity(MoreImageViewActivity.class, intent).setup().get();
        a.findViewById(R.id.query).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
        for (int i = 0; i < shots; i++) {
            Gallery.shoot(0xff0000 >> 8 * i);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        GridView grid = a.findViewById(R.id.ryMain);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == shots);
        return a;
    }

    /** The photo screen a screen started, as the user works it: one shot, then 确定 uploads it. */
    protected static void uploadPhoto(Intent intent) throws Exception {
        photoScreen(intent, 1).findViewById(R.id.btn_entry).performClick();
        awaitToast("照片上传成功");
    }
}
