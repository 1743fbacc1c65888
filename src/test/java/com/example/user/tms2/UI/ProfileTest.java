/*
 * Checks the profile screen and the password change screen against the users table. change fills
 * in the old password and the new one twice, taps enter, and returns the screen for the caller to
 * check. Two changes in a row both succeed, and the stored auto-login then signs in with the
 * latest password; a wrong old password leaves the stored password unchanged.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

public class ProfileTest extends BackendTest {

    @Test
    public void profileShowsTheSignedInUser() {
        signIn("13800000001");
        InformaticaActivity a = Robolectric.buildActivity(InformaticaActivity.class).setup().get();
        // Each label puts its caption before the signed-in user's field.
        assertEquals("用户名：王师傅", ((TextView) a.findViewById(R.id.information_name)).getText().toString());
        assertEquals("手机号：13800000001", ((TextView) a.findViewById(R.id.information_phone)).getText().toString());
        assertEquals("司机ID：D001", ((TextView) a.findViewById(R.id.information_Id)).getText().toString());
    }

    /**
     * Both new-password boxes get the same value, so only the old password can make the change
     * fail.
     */
    private static FragmentPassWordActivity change(String old, String pwd) {
        FragmentPassWordActivity a = Robolectric.buildActivity(FragmentPassWordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.oldpass)).setText(old);
        ((EditText) a.findViewById(R.id.newpass)).setText(pwd);
        ((EditText) a.findViewById(R.id.agennewpass)).setText(pwd);
        a.findViewById(R.id.btn_enter).performClick();
        return a;
    }

    @Test
    public void changePasswordTwiceThenLogInAutomatically() {
        signIn("13800000002");
        // With auto-login stored, the new login screen should sign in by itself using the changed
        // password.
        new AccessClass(RuntimeEnvironment.getApplication()).saveUserAutoLogin("true");
        FragmentPassWordActivity a = change("123456", "654321");
        awaitToast("修改成功");
        assertTrue(a.isFinishing());
        // Clearing toasts keeps the second success toast from being matched by the first.
        ShadowToast.reset();
        change("654321", "111111");
        awaitToast("修改成功");
        // The second change starts from the first one's new password, so the stored value proves
        // that both went through.
        assertEquals("111111", Backend.str(backend.find("users", "mobile", "13800000002"), "pwd"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> { // the permission requests start first
            Intent next = shadowOf(login).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && ChooseFunctionActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void wrongOldPasswordSendsNothing() {
        signIn("13800000002");
        change("000000", "654321");
        awaitToast("原密码错误");
        // The refused change left the original password in place.
        assertEquals("123456", Backend.str(backend.find("users", "mobile", "13800000002"), "pwd"));
    }
}
