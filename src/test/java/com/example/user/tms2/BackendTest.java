package com.example.user.tms2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.user.tms2.utils.AccessClass;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.Backend;

/** Base of the screen tests: the stand-in backend in this JVM, fresh data for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected static Backend backend;

    @Before
    public void startBackend() throws IOException {
        if (backend == null) {
            backend = new Backend().start(0);
            System.setProperty("tms.server", backend.baseUrl());
        }
        backend.reset();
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
}
