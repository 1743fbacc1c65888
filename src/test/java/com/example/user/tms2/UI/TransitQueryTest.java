/*
 * Drives the transit query screens and the railway screens for one signed-in user against the test
 * backend. These are the in/out query by dispatch or VIN with its detail list, the rail arrival
 * check list with its scan and six-character filters, and the railway pickup search, popup choice
 * and confirm. Each test builds a screen with Robolectric, enters a VIN or number by typing or by
 * scan, and waits for the reply in views or a toast; rows reads list rows through the adapter.
 * Other tests cover refusals, a network failure, a reply held back until the tap is over, and a
 * fresh HTTP client.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;
import com.example.user.tms2.inter.NetTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Backend;

/** Transit queries and the railway (#10): in/out query, rail arrival check, railway pickup. */
public class TransitQueryTest extends BackendTest {

    /**
     * Builds each row with getView and a null convertView, so rows off screen are read too, and
     * returns the text of the TextView with id in adapter order.
     */
    private static List<String> rows(ListView lv, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        }
        return rows;
    }

    @Test
    public void inOutQueryCountsADispatchAndListsItsCars() {
        signIn("13800000002");
        backend.find("cars", "vin", "LGBH52E03KR000301").addProperty("state", "在库"); // one car of the dispatch booked in
        QureyActivity a = Robolectric.buildActivity(QureyActivity.class).setup().get();
        // Scans another car of the same dispatch; the query answers with that dispatch's totals.
        scan(a, R.id.query_btn, "LGTQ94O81SF665544");
        a.findViewById(R.id.query_commint).performClick();
        // The result panel l turns visible once the reply is shown.
        await(() -> a.findViewById(R.id.l).getVisibility() == View.VISIBLE);
        assertEquals("DIS20261203", text(a, R.id.query_dispatchNo));
        // Of the dispatch's three cars, the one set in stock above counts as scanned (1) and the
        // other two as not (2).
        assertEquals("2", text(a, R.id.query_noScanNum));
        assertEquals("1", text(a, R.id.query_scanNum));

        // Tapping the unscanned count starts the detail screen with isScan 0 and inOrOut 0, and
        // the detail screen answers with the two unscanned cars.
        a.findViewById(R.id.query_noScanNum).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("0", detail.getStringExtra("isScan"));
        assertEquals("0", detail.getStringExtra("inOrOut"));
        // The detail screen is built from that very intent, as the tap would have opened it.
        QureyActivityTwo b = Robolectric.buildActivity(QureyActivityTwo.class, detail).setup().get();
        ListView lv = b.findViewById(R.id.query_lv);
        await(() -> lv.getAdapter() != null);
        assertEquals("DIS20261203", text(b, R.id.two_dispatchNo));
        // Both unscanned VINs, in adapter order, and both rows marked as not scanned.
        assertEquals(Arrays.asList("LGBH52E03KR000302", "LGTQ94O81SF665544"), rows(lv, R.id.vin));
        assertEquals(Arrays.asList("未扫描", "未扫描"), rows(lv, R.id.isScan));
    }

    @Test
    public void dispatchDetailShowsANetworkFailure() throws Exception {
        signIn("13800000002");
        // The detail intent is built by hand with the extras the query screen sends.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), QureyActivityTwo.class)
                .putExtra("isScan", "0").putExtra("dispatchNo", "DIS20261203").putExtra("inOrOut", "0");
        // The network goes down before setup, so the screen's first request fails.
        networkDown();
        Robolectric.buildActivity(QureyActivityTwo.class, detail).setup();
        // String.valueOf turns a null latest-toast text into the string null, so polling before
        // any toast appears does not throw.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络连接错误"));
    }

    @Test
    public void inOutQueryShowsTheServersRefusal() {
        signIn("13800000002");
        QureyActivity a = Robolectric.buildActivity(QureyActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.query_danhao)).setText("20269999");
        a.findViewById(R.id.query_commint).performClick();
        awaitToast("调度单号DIS20269999不存在");
        ((EditText) a.findViewById(R.id.query_vin)).setText("LGBH52E09XX000000");
        a.findViewById(R.id.query_commint).performClick();
        awaitToast("车架号LGBH52E09XX000000不存在");
        // After both refusals the result panel was never shown.
        assertEquals(View.GONE, a.findViewById(R.id.l).getVisibility());
    }

    @Test
    public void railCheckListsArrivalsAndFiltersByScannedVin() {
        signIn("13800000002");
        TranCheckCarActivity a = Robolectric.buildActivity(TranCheckCarActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.dklvvintran);
        // Three arrivals are listed on open, before any filter.
        await(() -> lv.getAdapter().getCount() == 3);
        // Row 1's time is shown as year-month-day hours:minutes:seconds.
        assertEquals("2026-12-15 09:42:00",
                ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.trainitemstime)).getText().toString());
        // A scan narrows the list to the scanned car.
        scan(a, R.id.dkbtnstran, "LGTQ94O81SF665544");
        await(() -> lv.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("LGTQ94O81SF665544"), rows(lv, R.id.trainitemvin));
        // The VIN field is empty again after the scan.
        assertEquals("", text(a, R.id.dkedvintran));
    }

    @Test
    public void railCheckRowsChangeOnTheMainThread() throws Exception {
        signIn("13800000002");
        TranCheckCarActivity a = Robolectric.buildActivity(TranCheckCarActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.dklvvintran);
        await(() -> lv.getAdapter().getCount() == 3);
        ((EditText) a.findViewById(R.id.dkedvintran)).setText("KS000301");
        // The tap and the main-looper drain run inside a block synchronized on backend, so the
        // reply comes only after the block ends.
        synchronized (backend) { // the server answers once the tap is over
            a.findViewById(R.id.dkbtnstran2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        awaitReplyForTheMainThread();
        // the rows the list view was told of stay until the main thread takes the reply
        assertEquals(3, lv.getAdapter().getCount());
        // Once the main thread takes the reply, the list shrinks to the one matching arrival.
        await(() -> lv.getAdapter().getCount() == 1);
    }

    @Test
    public void railCheckRefusesShortAndUnknownVins() {
        signIn("13800000002");
        TranCheckCarActivity a = Robolectric.buildActivity(TranCheckCarActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.dklvvintran);
        await(() -> lv.getAdapter().getCount() == 3);
        ((EditText) a.findViewById(R.id.dkedvintran)).setText("00301");
        // Five characters are refused with a prompt to enter the last six.
        a.findViewById(R.id.dkbtnstran2).performClick();
        awaitToast("VIN输入后六位");
        ((EditText) a.findViewById(R.id.dkedvintran)).setText("999999");
        a.findViewById(R.id.dkbtnstran2).performClick();
        // Six characters that match no arrival give a refusal naming them, and the list keeps its
        // three rows.
        awaitToast("没有车架号999999的到车核对记录");
        assertEquals(3, lv.getAdapter().getCount());
    }

    @Test
    public void railwayPickupPicksAmongMatchesAndConfirms() {
        signIn("13800000002");
        CarInfoActivity a = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_vin)).setText("000301");
        a.findViewById(R.id.btn_search).performClick();
        // The popup is the application's latest PopupWindow, present once the reply has arrived.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = pop.getContentView().findViewById(R.id.rv_vin_choice);
        // The popup's RecyclerView is measured and laid out by hand at 1000 by 1000 pixels so that
        // it creates its item views; only then can getChildCount give 2.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        assertEquals(2, rv.getChildCount());
        TextView second = rv.getChildAt(1).findViewById(R.id.item_tv);
        assertEquals("LGTQ94O81SF665544", second.getText().toString());
        // Clicking the second item closes the popup and loads that car's type and pickup state.
        rv.getChildAt(1).performClick();
        assertFalse(pop.isShowing());
        assertEquals("车型：奇骏", text(a, R.id.tv_car_type));
        assertEquals("状态：未取车", text(a, R.id.tv_state));

        // Confirming changes the state shown to picked up and records the signed-in user as
        // selfConfirmUser on the backend car.
        a.findViewById(R.id.btn_confirm).performClick();
        awaitToast("取车成功");
        assertEquals("状态：已取车", text(a, R.id.tv_state));
        assertEquals("李库管", Backend.str(backend.find("cars", "vin", "LGTQ94O81SF665544"), "selfConfirmUser"));

        // the next query (scanned) shows it picked up, and a second pickup is refused
        CarInfoActivity b = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        // A new screen found by scan shows the car as already picked up, and a second confirm is
        // refused with a toast.
        scan(b, R.id.btn_scan, "LGTQ94O81SF665544");
        await(() -> text(b, R.id.tv_state).equals("状态：已取车"));
        b.findViewById(R.id.btn_confirm).performClick();
        awaitToast("该车已取车确认");
    }

    @Test
    public void railwayPickupShowsTheServersRefusal() {
        signIn("13800000002");
        CarInfoActivity a = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_vin)).setText("999999");
        a.findViewById(R.id.btn_search).performClick();
        // The server refuses the unmatched six characters and no car is shown, so tv_vin stays
        // empty.
        awaitToast("车架号999999不存在或未到站");
        assertEquals("", text(a, R.id.tv_vin));
    }

    @Test
    public void railwayPickupLeavesTheFilesInTheStorageRoot() throws Exception {
        // Two files are written at the external storage root: notes.txt under Documents, which is
        // checked at the end, and journal directly at the root.
        File root = Environment.getExternalStorageDirectory();
        File notes = new File(root, "Documents/notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "出车记录".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "journal").toPath(), "出车日志".getBytes(StandardCharsets.UTF_8)); // not an HTTP cache's journal
        // instance is a static field, since set is called with a null target; clearing it makes
        // the next NetTool use start from no client.
        Field instance = NetTool.class.getDeclaredField("instance"); // the app starts afresh: a new HTTP client
        instance.setAccessible(true);
        instance.set(null, null);
        signIn("13800000002");
        CarInfoActivity a = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_vin)).setText("LGTQ94O81SF665544");
        a.findViewById(R.id.btn_search).performClick();
        // The search reply is awaited before the file check, so the new client has served a
        // request by then.
        await(() -> text(a, R.id.tv_car_type).equals("车型：奇骏"));
        // The notes file written before the client was made must still be there.
        assertTrue(notes.exists());
    }
}
