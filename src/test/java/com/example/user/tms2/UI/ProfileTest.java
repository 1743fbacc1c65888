package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

public class ProfileTest extends BackendTest {

    @Test
    public void profileShowsTheSignedInUser() {
        signIn("13800000001");
        InformaticaActivity a = Robolectric.buildActivity(InformaticaActivity.class).setup().get();
        assertEquals("用户名：王师傅", ((TextView) a.findViewById(R.id.information_name)).getText().toString());
        assertEquals("手机号：13800000001", ((TextView) a.findViewById(R.id.information_phone)).getText().toString());
        assertEquals("司机ID：D001", ((TextView) a.findViewById(R.id.information_Id)).getText().toString());
    }

    @Test
    public void changePasswordReachesTheServer() {
        signIn("13800000002");
        FragmentPassWordActivity a = Robolectric.buildActivity(FragmentPassWordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.oldpass)).setText("123456");
        ((EditText) a.findViewById(R.id.newpass)).setText("654321");
        ((EditText) a.findViewById(R.id.agennewpass)).setText("654321");
        a.findViewById(R.id.btn_enter).performClick();
        awaitToast("修改成功");
        assertTrue(a.isFinishing());
        assertEquals("654321", Backend.str(backend.find("users", "mobile", "13800000002"), "pwd"));
    }

    @Test
    public void wrongOldPasswordSendsNothing() {
        signIn("13800000002");
        FragmentPassWordActivity a = Robolectric.buildActivity(FragmentPassWordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.oldpass)).setText("000000");
        ((EditText) a.findViewById(R.id.newpass)).setText("654321");
        ((EditText) a.findViewById(R.id.agennewpass)).setText("654321");
        a.findViewById(R.id.btn_enter).performClick();
        awaitToast("原密码错误");
        assertEquals("123456", Backend.str(backend.find("users", "mobile", "13800000002"), "pwd"));
    }
}
