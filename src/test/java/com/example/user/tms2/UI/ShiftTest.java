/*
 * Tests the move-task flow on the orderMoves table and the history screen. The task list is
 * queried for the first storage, a driver claims a move, takes its key once the scanned VIN
 * matches, and then ends the move. isMove goes from "0" (unclaimed) to "1" (in progress for a
 * driver) to "2" (finished), and the list and its two counters follow those values. The history
 * screen lists finished moves per day for a chosen month and confirms a past day, while today's
 * row cannot be confirmed. line and pickMonth are shared with LoadingHistoryTest.
 */
package com.example.user.tms2.UI;

import static com.example.user.tms2.UI.LoadingHistoryTest.line;
import static com.example.user.tms2.UI.LoadingHistoryTest.pickMonth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import standin.Backend;

public class ShiftTest extends BackendTest {

    private static String task(String id, String key) {
        // Reads one field of the move with the given id, straight from the backend.
        return Backend.str(backend.find("orderMoves", "id", id), key);
    }

    /** Opens the handover tasks; the spinner shows the storages and picks 一号库, the first. */
    private static ShiftTaskActivity open() {
        ShiftTaskActivity a = Robolectric.buildActivity(ShiftTaskActivity.class).setup().get();
        Spinner spinner = a.findViewById(R.id.spinner_shift_start);
        // The selection toast is awaited as the sign that the spinner made its first selection;
        // two entries are expected in it.
        awaitToast("你的选择项是:一号库");
        assertEquals(2, spinner.getCount());
        return a;
    }

    private static void query(ShiftTaskActivity a) {
        a.findViewById(R.id.btn_query).performClick();
        ListView list = a.findViewById(R.id.list_shiftTask);
        // The list is ready once its adapter exists and has at least one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    private static String status(ShiftTaskActivity a, int i) {
        // Returns the status text of row i in the task list.
        return text(row(a.findViewById(R.id.list_shiftTask), i), R.id.daochezhuangtai);
    }

    @Test
    public void claimTakeTheKeyByScanAndFinishTheMove() {
        // Move 1 goes to another driver; all three moves are still listed and counted as waiting,
        // and none is in progress.
        backend.find("orderMoves", "id", "1").addProperty("moveUser", "孙师傅");
        signIn("13800000001");
        ShiftTaskActivity a = open();
        query(a);
        assertEquals(3, ((ListView) a.findViewById(R.id.list_shiftTask)).getAdapter().getCount());
        assertEquals("3", text(a.getWindow().getDecorView(), R.id.daidaokunum));
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.daokuzhongnum));

        // Claiming starts ShiftDrawkeyActivity for a result, and the intent is kept both to build
        // that screen and to hand its result back later.
        a.findViewById(R.id.daokulingqu).performClick();
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult[] claimed = new ShadowActivity.IntentForResult[1];
        await(() -> (claimed[0] = shadow.getNextStartedActivityForResult()) != null);
        // Move 2 is the one offered, and it is shown as not yet moved.
        ShiftDrawkeyActivity d = Robolectric.buildActivity(ShiftDrawkeyActivity.class, claimed[0].intent).setup().get();
        assertEquals("LGBH52E03KY000315", text(d.getWindow().getDecorView(), R.id.detale_Vin));
        assertEquals("未倒库", text(d.getWindow().getDecorView(), R.id.zhuangtailingyaoshi));
        d.findViewById(R.id.scan_btn1).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanned VIN must match the move's VIN before btn_find reports a match; only after
        // that does entry take the key, which marks move 2 as "1" under the signed-in driver.
        shadowOf(d).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "LGBH52E03KY000315"));
        d.findViewById(R.id.btn_find).performClick();
        assertEquals("核对成功", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btn_entry).performClick();
        awaitToast("倒库钥匙领取成功");
        assertTrue(d.isFinishing());
        assertEquals("1", task("2", "isMove"));
        assertEquals("王师傅", task("2", "moveUser"));

        // The key screen's result code and intent are fed back to the task screen, which refreshes
        // so that row 1 shows as in progress.
        shadow.receiveResult(claimed[0].intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        await(() -> "倒库中".equals(status(a, 1)));
        a.findViewById(R.id.daokuend).performClick();
        // Ending asks for confirmation first; after it, move 2 is "2" with today's finish date,
        // and the list drops it, leaving two rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("操作成功");
        assertEquals("2", task("2", "isMove"));
        assertTrue(task("2", "finishDate").startsWith(LocalDate.now().toString()));
        await(() -> ((ListView) a.findViewById(R.id.list_shiftTask)).getAdapter().getCount() == 2);
    }

    @Test
    public void finishingTheLastMoveEmptiesTheList() {
        // Moves 1 and 3 are finished and move 2 is in progress for this driver, so the in-progress
        // counter starts at 1.
        backend.find("orderMoves", "id", "1").addProperty("isMove", "2");
        backend.find("orderMoves", "id", "3").addProperty("isMove", "2");
        JsonObject moving = backend.find("orderMoves", "id", "2");
        moving.addProperty("isMove", "1");
        moving.addProperty("moveUser", "王师傅");
        signIn("13800000001");
        ShiftTaskActivity a = open();
        query(a);
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.daokuzhongnum));
        a.findViewById(R.id.daokuend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("操作成功");
        // Ending the only move empties the list and zeroes both counters.
        await(() -> ((ListView) a.findViewById(R.id.list_shiftTask)).getAdapter().getCount() == 0);
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.daidaokunum));
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.daokuzhongnum));
        a.findViewById(R.id.daokuend).performClick();
        // Ending again with nothing claimed is refused with a toast that is read directly, without
        // waiting.
        assertEquals("请先领取倒库任务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void claimNeedsAQueryAndNoMoveOfMineUnfinished() {
        // Move 3 in progress for this driver blocks a new claim.
        JsonObject moving = backend.find("orderMoves", "id", "3");
        moving.addProperty("isMove", "1");
        moving.addProperty("moveUser", "王师傅");
        signIn("13800000001");
        ShiftTaskActivity a = open();
        a.findViewById(R.id.daokulingqu).performClick();
        // Before any query the claim is refused at once with a toast that is read directly.
        assertEquals("没有任务，请查询", ShadowToast.getTextOfLatestToast());
        query(a);
        a.findViewById(R.id.daokulingqu).performClick();
        awaitToast("您有未结束的倒库任务，请先结束倒库");
        // After a query, the server refuses the claim and move 1 stays unassigned.
        assertEquals("", task("1", "moveUser"));
    }

    @Test
    public void aKeyForAnotherVinIsNotTaken() {
        backend.find("orderMoves", "id", "2").addProperty("moveUser", "王师傅");
        signIn("13800000001");
        // The key screen is built directly from move 2's JSON, passed under "datajs".
        Intent intent = new Intent().putExtra("datajs", backend.find("orderMoves", "id", "2").toString());
        ShiftDrawkeyActivity d = Robolectric.buildActivity(ShiftDrawkeyActivity.class, intent).setup().get();
        ((EditText) d.findViewById(R.id.scan_Vintext)).setText("000316");
        d.findViewById(R.id.btn_find).performClick();
        // Six characters that do not match the move's VIN are refused by btn_find.
        assertEquals("与当前VIN不一致", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btn_entry).performClick();
        assertEquals("请先核对VIN", ShadowToast.getTextOfLatestToast());
        // Entry without a successful check is refused, so the move stays at "0".
        assertEquals("0", task("2", "isMove"));
    }

    @Test
    public void historyPicksAMonthAndConfirmsAPastDay() {
        signIn("13800000001");
        ShiftHistoricalActivity a = Robolectric.buildActivity(ShiftHistoricalActivity.class).setup().get();
        // The month index is zero-based: 4 selects the May rows asserted below.
        pickMonth(a, 2025, 4);
        a.findViewById(R.id.btn_find).performClick();
        ListView list = a.findViewById(R.id.list_number);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Three rows come back, and the count above the list matches them; row 1 is a day with two
        // moves still unconfirmed.
        assertEquals("3", text(a.getWindow().getDecorView(), R.id.show_Number));
        View may6 = row(list, 1);
        assertEquals("5月6日 2 未确认", line(may6));
        assertEquals("5月9日 1 已确认", line(row(list, 2)));

        may6.findViewById(R.id.rl_confirm_state).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("操作成功");
        assertEquals("5月6日 2 已确认", line(row(list, 1)));
        // After confirming, the row reads confirmed and the backend holds a confirm record for
        // that day with its count of two.
        assertEquals("2", Backend.str(backend.find("orderMoveConfirms", "date", "2025-05-06"), "orderMoveNum"));
    }

    @Test
    public void historyNeedsAMonthAndTodayCannotBeConfirmed() {
        JsonObject done = backend.find("orderMoves", "id", "1");
        done.addProperty("isMove", "2");
        done.addProperty("moveUser", "王师傅");
        // Finishing move 1 today for this driver puts a today row into the current month.
        done.addProperty("finishDate", LocalDate.now() + " 09:00:00");
        signIn("13800000001");
        ShiftHistoricalActivity a = Robolectric.buildActivity(ShiftHistoricalActivity.class).setup().get();
        a.findViewById(R.id.btn_find).performClick();
        // Querying before a month is picked is refused.
        awaitToast("请选择要查询的日期");
        LocalDate now = LocalDate.now();
        // Subtracting one turns the month value into the zero-based index that pickMonth expects.
        pickMonth(a, now.getYear(), now.getMonthValue() - 1);
        a.findViewById(R.id.btn_find).performClick();
        ListView list = a.findViewById(R.id.list_number);
        await(() -> list.getAdapter() != null);
        View today = row(list, 1);
        // Today's row reads "当日不可确认"; tapping it gives the refusal toast, and no confirm record is
        // written for today.
        assertTrue(line(today).endsWith(" 1 当日不可确认"));
        today.findViewById(R.id.rl_confirm_state).performClick();
        assertEquals("不可确认当日数据", ShadowToast.getTextOfLatestToast());
        assertNull(backend.find("orderMoveConfirms", "date", now.toString()));
    }
}
