/*
 * Robolectric tests of the loading history and shift rota screens against the test backend.
 * pickMonth drives the history screen's month picker, and line and sortLine join a row's text
 * views with single spaces so one assertion checks a whole row; empty views therefore leave
 * doubled or trailing spaces. The tests confirm a past day through a dialog, show that a task
 * finished today is counted but cannot be confirmed, and read the rota's two shifts.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import standin.Backend;

public class LoadingHistoryTest extends BackendTest {

    /** Opens the month picker of a history screen and picks month (0-based) of year. */
    static void pickMonth(Activity a, int year, int month) {
        a.findViewById(R.id.start_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based and the day passed is never shown, since the field shows
        // only year and month; month 4 appears as 05 after the year.
        picker.updateDate(year, month, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String shown = String.format("%d-%02d", year, month + 1);
        await(() -> shown.equals(text(a.getWindow().getDecorView(), R.id.start_date)));
    }

    @Test
    public void pickAMonthSeeTheDaysAndConfirmAPastOne() {
        signIn("13800000001");
        LoadingHistoricalActivity a = Robolectric.buildActivity(LoadingHistoricalActivity.class).setup().get();
        // The query made on opening finds no loadings, so that toast is waited for before a month
        // is picked.
        awaitToast("未查询到装车信息");
        pickMonth(a, 2025, 4);
        a.findViewById(R.id.btn_find).performClick();
        ListView list = a.findViewById(R.id.list_number);
        await(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("10", text(a.getWindow().getDecorView(), R.id.show_Number));
        // The day counts 3, 5 and 2 in rows 1 to 3 add up to the total of 10 shown above the list.
        assertEquals("5月6日 3 已确认", line(row(list, 1)));
        View may7 = row(list, 2);
        assertEquals("5月7日 5 未确认", line(may7));
        assertEquals("5月12日 2 未确认", line(row(list, 3)));

        // Confirming writes a loadingConfirms record for that day carrying the day's count, and
        // the row is redrawn as confirmed.
        may7.findViewById(R.id.rl_confirm_state).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("操作成功");
        assertEquals("5月7日 5 已确认", line(row(list, 2)));
        JsonObject confirm = backend.find("loadingConfirms", "date", "2025-05-07");
        assertEquals("5", Backend.str(confirm, "carNum"));
    }

    @Test
    public void aLoadingFinishedTodayCountsButCannotBeConfirmed() {
        // A task finished today is added before sign-in, so the history's first load already
        // includes it.
        JsonObject task = new JsonObject();
        task.addProperty("driverGuid", "u-driver-1");
        task.addProperty("finishDate", LocalDate.now() + " 09:30:00");
        backend.table("loadingTasks").add(task);
        signIn("13800000001");
        LoadingHistoricalActivity a = Robolectric.buildActivity(LoadingHistoricalActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_number);
        await(() -> list.getAdapter() != null);
        View today = row(list, 1);
        // The day label before the first space depends on today's date, so only the count and the
        // state after it are compared.
        assertEquals("1 当日不可确认", line(today).substring(line(today).indexOf(' ') + 1));
        today.findViewById(R.id.rl_confirm_state).performClick();
        awaitToast("不可确认当日数据");
        assertNull(backend.find("loadingConfirms", "date", LocalDate.now().toString()));
    }

    @Test
    public void shiftRotaListsTheDriversOfEachShift() {
        signIn("13800000006");
        LoadingSortActivity a = Robolectric.buildActivity(LoadingSortActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_Number);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 has an empty third name, hence the double space; row 1 has no finish time, hence
        // the trailing space.
        assertEquals("1 王师傅 孙师傅  白班 2025-05-06 18:00:00", sortLine(row(list, 0)));
        assertEquals("2 孙师傅 王师傅 周师傅 夜班 ", sortLine(row(list, 1)));
    }

    static String line(View row) {
        return text(row, R.id.tv_date) + " " + text(row, R.id.tv_loading_numbers) + " " + text(row, R.id.tv_confirm_state);
    }

    private static String sortLine(View row) {
        return text(row, R.id.ID) + " " + text(row, R.id.name_1) + " " + text(row, R.id.name_2) + " "
                + text(row, R.id.name_3) + " " + text(row, R.id.state) + " " + text(row, R.id.doneTime);
    }
}
