/*
 * Covers login and the role menu. logIn grants the launcher's permissions, fills in mobile,
 * password, role and the auto-login box, and taps the login button; each test then follows what
 * the screen starts next. A good login opens ChooseFunctionActivity and finishes the login screen,
 * a wrong password shows the server's message, a saved auto-login logs in on the next start, and a
 * newer server version offers an update instead. The menu tests sign in users and check the
 * profile and cloud entries, and logging out clears auto-login and exits the process, which is
 * caught with a temporary SecurityManager.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;
import com.example.user.tms2.utils.AccessClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

public class LoginTest extends BackendTest {

    /** Starts the launcher as Android does (its permissions granted), fills the form and taps 登录. */
    private LoginActivity logIn(String mobile, String pwd, String role, boolean auto) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_user_name)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_psw)).setText(pwd);
        Spinner spinner = a.findViewById(R.id.spinner_user_type);
        // The role is chosen by matching the spinner's item text; a role that is not in the
        // spinner leaves the default selection and raises no failure here.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (role.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        ((android.widget.CheckBox) a.findViewById(R.id.chebox_auto)).setChecked(auto);
        // Idling lets the posted selection and checkbox callbacks run before the login tap.
        shadowOf(a.getMainLooper()).idle();
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    private static Intent awaitStarted(Activity a) {
        // The lambda can only capture effectively final locals, so a one-element array carries out
        // the first non-null intent that is started.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void loginOpensTheRoleMenu() {
        LoginActivity a = logIn("13800000002", "123456", "中转库", false);
        Intent next = awaitStarted(a);
        assertEquals(ChooseFunctionActivity.class.getName(), next.getComponent().getClassName());
        // Logging in finishes the login screen once the menu is started.
        await(a::isFinishing);
        ChooseFunctionActivity menu = Robolectric.buildActivity(ChooseFunctionActivity.class, next).setup().get();
        assertNotNull(menu.findViewById(R.id.ll_railway_take_their));
        // The session saved by the login is what the menu reads back through AccessClass.
        assertEquals("u-transit-1", new AccessClass(menu).getGuid());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity a = logIn("13800000002", "999999", "中转库", false);
        awaitToast("密码错误");
        // After the refusal, no activity was started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void autoLoginOnTheNextStart() {
        // Logging in with the auto box checked stores the role and the flag, so a fresh login
        // screen restores the role in the spinner and starts the menu without a tap.
        awaitStarted(logIn("13800000001", "123456", "装车司机", true));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("装车司机", ((Spinner) again.findViewById(R.id.spinner_user_type)).getSelectedItem());
        assertEquals(ChooseFunctionActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
    }

    @Test
    public void newerServerVersionOffersTheUpdate() {
        // A server version above the app's makes login show a dialog; its positive button opens
        // the backend's updateUrl with ACTION_VIEW.
        backend.data.addProperty("version", "2.0");
        LoginActivity a = logIn("13800000001", "123456", "装车司机", false);
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(backend.data.get("updateUrl").getAsString(), view.getDataString());
    }

    @Test
    public void theSameVersionWithOneMorePartOpensTheMenu() {
        // 1.0.0 compares equal to 1.0 because the extra zero part does not count as newer, so no
        // dialog appears and the menu opens.
        backend.data.addProperty("version", "1.0.0"); // the app is 1.0
        LoginActivity a = logIn("13800000001", "123456", "装车司机", false);
        assertEquals(ChooseFunctionActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionShowsTheSettingsDialog() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Calling the permission callback directly with a denied camera result must show a dialog
        // whose positive button carries R.string.setting.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.setting), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void everyRoleMenuBindsItsEntries() {
        // Each of the five users is signed in in turn, and whatever menu each one gets must route
        // the profile button to InformaticaActivity.
        for (String mobile : new String[]{"13800000001", "13800000002", "13800000003", "13800000004", "13800000005"}) {
            signIn(mobile);
            ChooseFunctionActivity menu = Robolectric.buildActivity(ChooseFunctionActivity.class).setup().get();
            menu.findViewById(R.id.btn_user).performClick();
            assertEquals(InformaticaActivity.class.getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void cloudMenuEntryOpensCloudInWithType1() {
        signIn("13800000005");
        ChooseFunctionActivity menu = Robolectric.buildActivity(ChooseFunctionActivity.class).setup().get();
        menu.findViewById(R.id.btn_CarEntry).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(CarEntryCloudActivity.class.getName(), next.getComponent().getClassName());
        // The cloud entry passes type "1" as a string extra.
        assertEquals("1", next.getStringExtra("type"));
    }

    @Test
    public void logOutClearsAutoLoginAndEndsTheApp() {
        signIn("13800000003");
        AccessClass aClass = new AccessClass(RuntimeEnvironment.getApplication());
        // Auto-login is set first so that logging out can be seen to reset it to "false".
        aClass.saveUserAutoLogin("true");
        ChooseFunctionActivity menu = Robolectric.buildActivity(ChooseFunctionActivity.class).setup().get();
        menu.findViewById(R.id.btn_outLogin).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button ends the process with exit status 0. This manager records the status
        // and throws in checkExit, so the JVM keeps running, and its empty checkPermission lets
        // every other check pass, including restoring the previous manager.
        SecurityManager before = System.getSecurityManager();
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(menu.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored even if the click fails, so later tests are
            // unaffected.
            System.setSecurityManager(before);
        }
        // The status stays -1 if exit is never called, so 0 shows that the logout reached a normal
        // exit.
        assertEquals(0, exitStatus[0]);
        assertEquals("false", aClass.getUserAutoLogin());
    }
}
