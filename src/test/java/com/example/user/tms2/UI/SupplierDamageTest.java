/*
 * Drives the damage report screen ShangpinchezhisunActivity and the history screen
 * LishizhisunActivity under Robolectric against the backend inherited from BackendTest. Before
 * each test, gallery() writes four JPEG images and signs in. fillReport looks up VIN, then fills
 * every picker, date and text field through the pick, pickDay and type helpers, and answers the
 * four gallery requests. The tests submit that report and check the stored record and the history
 * row, or check what the screens show for an unknown VIN, a non-JSON reply and refused dropdown
 * data.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.Gallery;
import com.example.user.tms2.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import standin.Backend;

public class SupplierDamageTest extends BackendTest {

    /**
     * The car every report is filed against; fillReport checks the dispatch number, car type code
     * and province its lookup fills in.
     */
    private static final String VIN = "LGBH52E01KY000101";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void gallery() throws Exception {
        // Gallery.register is handed a fresh DCIM folder inside the rule's temporary folder, so
        // each test starts from its own images.
        Gallery.register(tmp.newFolder("DCIM"));
        for (int i = 0; i < 4; i++) {
            // Writes p0.jpg to p3.jpg, four 800 by 600 RGB JPEGs, into Gallery.dir; fillReport
            // later answers four gallery picks with image ids 0 to 3, the same count.
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(Gallery.dir, "p" + i + ".jpg"));
        }
        // Signs in only after the images exist; aDropdownBeforeItsDataOpensNothing then removes
        // this number's user record.
        signIn("13800000004");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a picker field and picks the option shown with this text. */
    private static void pick(Activity a, int id, String option) {
        // The dialog read next is whatever AlertDialog was shown last, so this click must open
        // one; if it shows none, the read gets an older dialog or null.
        a.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their toString text, so option must be spelled exactly as the
            // list shows it; the first match is clicked.
            if (option.equals(list.getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Reached only when no item matched, which fails the test and names the option.
        fail(option + " not offered");
    }

    /** Taps a date field, sets the day and confirms. */
    private static void pickDay(Activity a, int id, int year, int month, int day) {
        a.findViewById(id).performClick();
        // The latest dialog is taken to be the date dialog, and its view's first child is the
        // DatePicker; months there are zero-based, so month 4 is May.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).updateDate(year, month, day);
        // The date takes effect only once the positive button confirms it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the confirm left queued on the main looper before the caller checks
        // visibility or picks the next field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShangpinchezhisunActivity reportScreen() {
        // setup() takes the activity through create, start and resume before it is returned.
        ShangpinchezhisunActivity a = Robolectric.buildActivity(ShangpinchezhisunActivity.class).setup().get();
        // Reads the private field optionsshss by reflection and waits until it is set, before any
        // picker in fillReport is tapped.
        await(() -> ReflectionHelpers.getField(a, "optionsshss") != null);
        return a;
    }

    /** Types the VIN and leaves the field, which looks the car up. */
    private static void enterVin(Activity a, String vin) {
        // Focus goes to the VIN field before typing, so the later move to spcplace is the field
        // losing focus with the VIN already in it.
        a.findViewById(R.id.spcvin).requestFocus();
        type(a, R.id.spcvin, vin);
        a.findViewById(R.id.spcplace).requestFocus();
    }

    /** Fills the report of VIN as a user does: the car looked up, every field, four photos from the gallery. */
    private static void fillReport(ShangpinchezhisunActivity a) {
        enterVin(a, VIN);
        // The lookup's result is waited for through the dispatch number it fills, so the asserts
        // and picks below never run ahead of it.
        await(() -> text(a, R.id.spcdispatchNo).equals("FY20261201"));
        assertEquals("B18", text(a, R.id.spccarTypeCode));
        assertEquals("湖北省", text(a, R.id.spctoProvince));
        pick(a, R.id.spcstorageName, "二号库");
        pick(a, R.id.spctoProvince, "湖北省");
        pick(a, R.id.spctoCity, "宜昌");
        pick(a, R.id.spccarTypeName, "天籁");
        // Picking the car type name replaces the looked-up code B18 with L34: the code follows the
        // name picked.
        assertEquals("L34", text(a, R.id.spccarTypeCode));
        // Month 4 is May under the DatePicker's zero-based months, which is why the stored
        // destroyDate starts with 2020-05-06.
        pickDay(a, R.id.spcdestroyDate, 2020, 4, 6);
        // The spclvyy row is expected to be visible once the destroy date is picked, before the
        // date-difference reason is typed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.spclvyy).getVisibility());
        type(a, R.id.spcdateDifferentReasons, "路上堵车");
        pick(a, R.id.spcoccurrenceLink, "运输途中");
        // Picking the occurrence link shows spclvyjdd, after which the expected arrival date is
        // picked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.spclvyjdd).getVisibility());
        pickDay(a, R.id.spcexpectedArrivalDate, 2020, 4, 8);
        type(a, R.id.spcplace, "宜昌服务站");
        type(a, R.id.spcdestoryPosition, "左前门");
        type(a, R.id.spcdestorySituation, "划痕");
        type(a, R.id.spcdestoryReason, "装卸碰擦");
        int[] buttons = {R.id.spcimgbtn1, R.id.spcimgbtn2, R.id.spcimgbtn3, R.id.spcimgbtn4};
        // Each of the four image buttons starts a gallery pick that is answered at once, so button
        // i gets image id i.
        for (int i = 0; i < 4; i++) {
            a.findViewById(buttons[i]).performClick();
            // getNextStartedActivityForResult takes the intent the button just started, and that
            // intent must be an ACTION_PICK.
            Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            // Answers with RESULT_OK and a MediaStore external-images URI with id i appended, as a
            // user's pick from the gallery would.
            shadowOf(a).receiveResult(gallery, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i)));
        }
    }

    @Test
    public void aSavedReportShowsInTheCarsHistory() {
        // Read-external-storage is granted before the screen opens, because fillReport hands back
        // gallery photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShangpinchezhisunActivity a = reportScreen();
        fillReport(a);
        // The report counts as sent once the awaited toast appears and the screen is finishing.
        a.findViewById(R.id.btn_shangpinchetijiao).performClick();
        awaitToast("提交成功");
        assertTrue(a.isFinishing());
        // The stored record is found in tranCarDestroys by VIN; its date, city and photo count
        // come from the picks in fillReport.
        JsonObject saved = backend.find("tranCarDestroys", "vin", VIN);
        // Only the date is checked; the trailing space allows whatever time follows it.
        assertTrue(Backend.str(saved, "destroyDate").startsWith("2020-05-06 "));
        assertEquals("宜昌", Backend.str(saved, "toCity"));
        // Four photos, one for each image button.
        assertEquals(4, saved.getAsJsonArray("photos").size());

        // A fresh history screen is opened and queried by the same VIN.
        LishizhisunActivity h = Robolectric.buildActivity(LishizhisunActivity.class).setup().get();
        type(h, R.id.lsedvin, VIN);
        h.findViewById(R.id.lsbtnselect).performClick();
        ListView rows = h.findViewById(R.id.lslvlslv);
        // Waits for the list's adapter to be set before counting rows.
        await(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        String row = rows.getAdapter().getItem(0).toString();
        // The row must begin with the destroy date and contain the occurrence link, place,
        // position and situation typed in fillReport, separated by spaces, followed by the
        // reporter label.
        assertTrue(row, row.startsWith("2020-05-06 ") && row.contains("运输途中 宜昌服务站 左前门 划痕 申报人:赵业务"));
    }

    @Test
    public void anUnknownVinShowsTheServersMessageOnBothScreens() {
        ShangpinchezhisunActivity a = reportScreen();
        enterVin(a, "LGBH52E01KY999999");
        // The server's message, naming the VIN, is shown as a toast, and the dispatch number stays
        // empty.
        awaitToast("车架号LGBH52E01KY999999不存在");
        assertEquals("", text(a, R.id.spcdispatchNo));

        // The history screen shows the server's refusal for a second unknown VIN in the same form.
        LishizhisunActivity h = Robolectric.buildActivity(LishizhisunActivity.class).setup().get();
        type(h, R.id.lsedvin, "LGBH52E01KY999998");
        h.findViewById(R.id.lsbtnselect).performClick();
        awaitToast("车架号LGBH52E01KY999998不存在");
    }

    @Test
    public void aSubmitAnsweredWithoutJsonSaysSoAndCanBeSentAgain() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShangpinchezhisunActivity a = reportScreen();
        fillReport(a);
        // Set only after fillReport, so the lookup and dropdowns got normal answers; from here
        // every reply is this HTML page.
        serverAnswersEverythingWith("<html>502 Bad Gateway</html>");
        a.findViewById(R.id.btn_shangpinchetijiao).performClick();
        awaitToast("服务器返回数据错误");
        // After the failed submit the button is still clickable and the activity is not finishing,
        // so the report can be sent again.
        assertTrue(a.findViewById(R.id.btn_shangpinchetijiao).isClickable());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aDropdownBeforeItsDataOpensNothing() {
        backend.table("users").remove(backend.find("users", "mobile", "13800000004")); // the dropdown data is refused
        // Built directly, without reportScreen's wait on optionsshss; the refusal toast is awaited
        // instead.
        ShangpinchezhisunActivity a = Robolectric.buildActivity(ShangpinchezhisunActivity.class).setup().get();
        awaitToast("用户不存在");
        a.findViewById(R.id.spcstorageName).performClick();
        // A picker tapped after that refusal must open no AlertDialog at all, which
        // getLatestAlertDialog shows as null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
