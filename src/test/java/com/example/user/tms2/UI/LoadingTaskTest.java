/*
 * Robolectric tests of the driver's loading flow against the test backend: the task list routes
 * each task to its checklist, VIN check or loading-done screen, and those screens write flags,
 * states, photos and remarks back to the loadingTasks rows read through task. Screens are chained
 * by building the next activity from the intent the previous one started, taken with
 * shadowOf(...).getNextStartedActivity(). enterTask signs in and opens a fresh task list on each
 * call, while openOnTheSheet opens a task's detail so the menu tiles act on that task. Dialogs are
 * answered with confirm, and awaitRows lets rows lay out before getChildAt or row reads them.
 */
package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;
import com.example.user.tms2.bean.LoadingCheckBean;
import com.example.user.tms2.bean.LoadingTaskResultBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Backend;

/**
 * getChildAt returns only rows that have been laid out, so the checklist tests need a screen tall
 * enough for all three of them.
 */
@Config(qualifiers = "w360dp-h780dp") // a phone's screen: the checklist rows fit on it
public class LoadingTaskTest extends BackendTest {

    /**
     * Returns the backend's own row, so later reads see what the screens wrote and edits made to
     * it reach the screen's next load.
     */
    private static JsonObject task(String id) {
        return backend.find("loadingTasks", "id", id);
    }

    private static ListView awaitRows(Activity a, int id, int rows) {
        ListView list = a.findViewById(id);
        // Waits for exactly the given count rather than any adapter, so a list is read only once
        // it holds all its rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the rows out
        return list;
    }

    /** Opens the driver's task list and taps 进入 on a row: the intent the list starts. */
    private static Intent enterTask(int row) {
        signIn("13800000001");
        LoadingTaskActivity a = Robolectric.buildActivity(LoadingTaskActivity.class).setup().get();
        row(awaitRows(a, R.id.list_LoadingTask, 3), row).findViewById(R.id.btn_loading_enter).performClick();
        // Each call builds a new task list, so this is the intent from this tap alone and a test
        // can start the target screen with it.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Camera button, the camera app takes one photo, the screen finds it in MediaStore. */
    private static void confirm() {
        // Taps the positive button of the most recent dialog, which has to be an AlertDialog or
        // the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void taskListRoutesEachTaskToItsScreen() {
        signIn("13800000001");
        LoadingTaskActivity a = Robolectric.buildActivity(LoadingTaskActivity.class).setup().get();
        ListView list = awaitRows(a, R.id.list_LoadingTask, 3);
        assertEquals("板车号：鄂A12345", ((TextView) row(list, 0).findViewById(R.id.loadring_Information_CarNumber)).getText().toString());
        assertEquals("商品车数量：2", ((TextView) row(list, 0).findViewById(R.id.loadring_Information_carNum)).getText().toString());

        // Row 0 leads to the checklist, row 1 to the VIN check with a LoadingCheckBean in place of
        // the list bean, row 2 to loading done; row 1's id is read from that bean.
        Intent check = enterTask(0);
        assertEquals(LoadingCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("1001", check.getStringExtra("idid"));
        assertEquals("顺达物流", ((LoadingTaskResultBean.DataListBean) check.getSerializableExtra("dataListBean")).getCarriersName());
        Intent hd = enterTask(1);
        assertEquals(LoadingCheckHDActivity.class.getName(), hd.getComponent().getClassName());
        assertEquals(1002, ((LoadingCheckBean) hd.getSerializableExtra("dataListBean")).getId());
        Intent done = enterTask(2);
        assertEquals(LoadingDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("1003", done.getStringExtra("idid"));
    }

    @Test
    public void answeredChecklistOpensTheVinCheck() {
        LoadingCheckActivity a = Robolectric.buildActivity(LoadingCheckActivity.class, enterTask(0)).setup().get();
        ListView list = awaitRows(a, R.id.list_LoadCheck, 3);
        assertEquals("一号库", ((TextView) a.findViewById(R.id.loading_check_reservoir)).getText().toString());
        View yes = list.getChildAt(0).findViewById(R.id.btn_YES);
        yes.performClick();
        list.getChildAt(1).findViewById(R.id.btn_YES).performClick();
        // With the free-text item still empty, starting is refused even though both yes buttons
        // were pressed.
        a.findViewById(R.id.btn_startLoading).performClick();
        awaitToast("有未填写选项");

        ((EditText) list.getChildAt(2).findViewById(R.id.et_user_input)).setText("无异常");
        a.findViewById(R.id.btn_startLoading).performClick();
        // Starting closes the checklist and opens the VIN check with the same task id and the
        // task's two VINs.
        await(a::isFinishing);
        Intent hd = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadingCheckHDActivity.class.getName(), hd.getComponent().getClassName());
        assertEquals("1001", hd.getStringExtra("idid"));
        assertEquals(2, ((LoadingCheckBean) hd.getSerializableExtra("dataListBean")).getVins().size());
        assertEquals("1", Backend.str(task("1001"), "isSpotCheck"));
        // The third item's typed text is stored in its yesOrNo field, where a yes or no answer
        // would go.
        assertEquals("无异常", task("1001").getAsJsonArray("spotCheck").get(2).getAsJsonObject().get("yesOrNo").getAsString());
    }

    @Test
    public void aFailedItemRefusesLoadingWithAPhoto() throws Exception {
        LoadingCheckActivity a = Robolectric.buildActivity(LoadingCheckActivity.class, enterTask(0)).setup().get();
        ListView list = awaitRows(a, R.id.list_LoadCheck, 3);
        list.getChildAt(0).findViewById(R.id.btn_NO).performClick();
        list.getChildAt(1).findViewById(R.id.btn_YES).performClick();
        ((EditText) list.getChildAt(2).findViewById(R.id.et_user_input)).setText("轮胎破损");
        a.findViewById(R.id.btn_startLoading).performClick();
        // A single NO answer blocks loading and asks for a photo, even with the other items
        // answered.
        awaitToast("存在不合规项，请拍照,并不予装车");

        a.findViewById(R.id.btn_openCarmra).performClick();
        // The refusal without a photo is checked on the spot, so the toast is read at once without
        // awaiting.
        assertEquals("照片呢？", ShadowToast.getTextOfLatestToast());
        // takePhoto attaches one photo through the check screen's image button and grid; the
        // refusal then goes through a dialog.
        takePhoto(a, R.id.btnloadingcheckimg, R.id.gvchargea20);
        a.findViewById(R.id.btn_openCarmra).performClick();
        confirm();
        awaitToast("操作成功！");
        assertTrue(a.isFinishing());
        // The refusal sets noLoading and stores the one photo taken.
        assertEquals("1", Backend.str(task("1001"), "noLoading"));
        assertEquals(1, task("1001").getAsJsonArray("noLoadingPhotos").size());
    }

    @Test
    public void vinCheckConfirmsEachVinPausesAndFinishes() {
        LoadingCheckHDActivity a = Robolectric.buildActivity(LoadingCheckHDActivity.class, enterTask(1)).setup().get();
        ListView list = awaitRows(a, R.id.lv_vin, 2);
        EditText vin = a.findViewById(R.id.dkedvin1);
        vin.setText("LGBH52E03KA009999");
        a.findViewById(R.id.dkbtncx1).performClick();
        awaitToast("车架号LGBH52E03KA009999不在本装车任务中");

        // Six trailing digits are enough: 002003 is matched to the task VIN ending in them,
        // LGBH52E03KA002003, shown in row 0.
        vin.setText("002003");
        a.findViewById(R.id.dkbtncx1).performClick();
        awaitToast("核对成功");
        assertEquals("LGBH52E03KA002003", ((TextView) row(list, 0).findViewById(R.id.dkitemvin)).getText().toString());
        assertEquals(View.GONE, row(list, 1).getVisibility());
        // Finishing is refused while a VIN is still unchecked.
        a.findViewById(R.id.btn_check_finished).performClick();
        assertEquals("还未核实完毕", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btn_task_pause).performClick();
        awaitToast("已暂停");
        // Each poll taps finish again because only a tap made after the reload sees the paused
        // state and shows the paused toast.
        await(() -> { // reloaded: the task shows paused
            a.findViewById(R.id.btn_check_finished).performClick();
            return "任务暂停中！".equals(ShadowToast.getTextOfLatestToast());
        });
        // State 3 is what pausing stores for the task.
        assertEquals("3", Backend.str(task("1002"), "state"));
        a.findViewById(R.id.btn_task_open).performClick();
        awaitToast("已开启");

        // a new screen on the task: the checked VIN stays checked; the other is scanned
        LoadingCheckHDActivity b = Robolectric.buildActivity(LoadingCheckHDActivity.class, a.getIntent()).setup().get();
        list = awaitRows(b, R.id.lv_vin, 2);
        assertEquals("已核对", ((TextView) row(list, 0).findViewById(R.id.dkitemstate)).getText().toString());
        b.findViewById(R.id.dkbtnsm1).performClick();
        Intent scan = shadowOf(b).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Feeds the scanner's answer back in the result extra, the way the capture screen returns
        // it.
        shadowOf(b).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "LGBH52E03KA002004"));
        awaitToast("核对成功");
        b.findViewById(R.id.btn_check_finished).performClick();
        await(b::isFinishing);
        Intent done = shadowOf(b).getNextStartedActivity();
        assertEquals(LoadingDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("1002", done.getStringExtra("idid"));
        // Checking every VIN opens loading done for the task and sets isCheck.
        assertEquals("1", Backend.str(task("1002"), "isCheck"));
    }

    @Test
    public void vinCheckWithTheTaskIdAloneLoadsItAndShowsEachReload() {
        signIn("13800000001");
        // Only the task id is passed, so the screen loads the task itself instead of taking a bean
        // from the intent.
        LoadingCheckHDActivity a = Robolectric.buildActivity(LoadingCheckHDActivity.class,
                new Intent().putExtra("idid", "1002")).setup().get();
        awaitRows(a, R.id.lv_vin, 2);
        JsonObject added = new JsonObject();
        added.addProperty("vin", "LGBH52E03KA002005");
        added.addProperty("isChecked", 0);
        // A VIN added straight to the backend row shows up after the pause, so pausing reloads the
        // task's VINs.
        task("1002").getAsJsonArray("vins").add(added);
        a.findViewById(R.id.btn_task_pause).performClick();
        awaitToast("已暂停");
        awaitRows(a, R.id.lv_vin, 3);
    }

    @Test
    public void aChecklistThatFailedToLoadStopsStartAndRefusal() throws Exception {
        // The intent is taken while the user exists; removing the user afterwards makes the
        // checklist's load fail.
        Intent intent = enterTask(0);
        backend.table("users").remove(backend.find("users", "mobile", "13800000001"));
        LoadingCheckActivity a = Robolectric.buildActivity(LoadingCheckActivity.class, intent).setup().get();
        a.findViewById(R.id.btn_startLoading).performClick();
        assertEquals("点检项目未加载", ShadowToast.getTextOfLatestToast());
        takePhoto(a, R.id.btnloadingcheckimg, R.id.gvchargea20);
        int shown = ShadowToast.shownToastCount();
        a.findViewById(R.id.btn_openCarmra).performClick();
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one more toast, the not-loaded one, and no noLoading flag: the refusal stops
        // without writing to the task.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("点检项目未加载", ShadowToast.getTextOfLatestToast());
        assertFalse(task("1001").has("noLoading"));
    }

    @Test
    public void loadingDonePausesResumesAndFinishes() throws Exception {
        Intent intent = enterTask(2);
        LoadingDoneActivity a = Robolectric.buildActivity(LoadingDoneActivity.class, intent).setup().get();
        // The required count of 2 shows that the task has loaded into the screen.
        await(() -> "2".equals(((TextView) a.findViewById(R.id.done_mustNumber)).getText().toString()));
        a.findViewById(R.id.btn_stop).performClick();
        confirm();
        awaitToast("装车状态更改成功");
        assertTrue(a.isFinishing());

        LoadingDoneActivity paused = Robolectric.buildActivity(LoadingDoneActivity.class, intent).setup().get();
        // A paused task hides the finish button until it is started again.
        await(() -> paused.findViewById(R.id.btn_enter).getVisibility() == View.GONE);
        paused.findViewById(R.id.btn_start).performClick();
        confirm();
        // Starting sets the task's state back to 1.
        await(() -> "1".equals(Backend.str(task("1003"), "state")));

        LoadingDoneActivity b = Robolectric.buildActivity(LoadingDoneActivity.class, intent).setup().get();
        EditText count = b.findViewById(R.id.done_number);
        await(() -> "2".equals(count.getText().toString()));
        takePhoto(b, R.id.btnloadingdoneimg, R.id.gvchargea201);
        // Loading 1 of the 2 required cars makes choosing an abnormal-shipment option compulsory.
        count.setText("1");
        b.findViewById(R.id.btn_enter).performClick();
        confirm();
        awaitToast("请选择非正常装运选项");
        ((Spinner) b.findViewById(R.id.spinner_attention)).setSelection(1);
        b.findViewById(R.id.btn_enter).performClick();
        confirm();
        awaitToast("装车状态更改成功");
        JsonObject task = task("1003");
        assertEquals("4", Backend.str(task, "state"));
        assertEquals("1车辆缺失未装", Backend.str(task, "remark"));
        assertTrue(Backend.str(task, "finishDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // After finishing, the task list is opened again.
        assertEquals(LoadingTaskActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens a task's detail from 装车交接单, as the user does before a menu tile. */
    private static void openOnTheSheet(int row) {
        // The sheet and then the task's detail are opened; menu tiles tapped afterwards act on
        // that task.
        LoadingShiftActivity sheet = Robolectric.buildActivity(LoadingShiftActivity.class).setup().get();
        ListView tasks = awaitRows(sheet, R.id.list_LoadingShift, 3);
        // performItemClick takes the row view, position and id; the position and the id are the
        // same index here.
        tasks.performItemClick(row(tasks, row), row, row);
        ListView vins = Robolectric.buildActivity(LoadingTaskDatiledActivity.class, shadowOf(sheet).getNextStartedActivity())
                .setup().get().findViewById(R.id.list_LoadingTaskDatiled);
        await(() -> vins.getAdapter() != null); // its answer would otherwise clear OkhttpUtils.StrERROR of a later one
    }

    @Test
    public void menuTilesWorkOnTheTaskLastOpened() {
        signIn("13800000001");
        // The menu is built before any task is opened, so its tiles pick up the task only when
        // tapped.
        ChooseFunctionActivity menu = Robolectric.buildActivity(ChooseFunctionActivity.class).setup().get();
        openOnTheSheet(0);
        menu.findViewById(R.id.btn_Loading_Check).performClick();
        LoadingCheckActivity check = Robolectric.buildActivity(LoadingCheckActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = awaitRows(check, R.id.list_LoadCheck, 3);
        list.getChildAt(0).findViewById(R.id.btn_YES).performClick();
        list.getChildAt(1).findViewById(R.id.btn_YES).performClick();
        ((EditText) list.getChildAt(2).findViewById(R.id.et_user_input)).setText("无异常");
        check.findViewById(R.id.btn_startLoading).performClick();
        await(check::isFinishing);
        assertEquals("1", Backend.str(task("1001"), "isSpotCheck"));

        openOnTheSheet(2);
        menu.findViewById(R.id.btn_Loading_done).performClick();
        LoadingDoneActivity done = Robolectric.buildActivity(LoadingDoneActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // The plate shown belongs to task 1003, the one opened last, not to the earlier task 1001.
        await(() -> "鄂A34567".equals(((TextView) done.findViewById(R.id.done_carname)).getText().toString()));
        done.findViewById(R.id.btn_stop).performClick();
        confirm();
        awaitToast("装车状态更改成功");
        assertEquals("3", Backend.str(task("1003"), "state"));
    }

    @Test
    public void loadingDoneOfATaskNotYetCheckedAsksForARemark() throws Exception {
        signIn("13800000001");
        ChooseFunctionActivity menu = Robolectric.buildActivity(ChooseFunctionActivity.class).setup().get();
        openOnTheSheet(1);
        menu.findViewById(R.id.btn_Loading_done).performClick();
        LoadingDoneActivity done = Robolectric.buildActivity(LoadingDoneActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // Task 1002 still has unchecked VINs, so the screen warns on opening.
        awaitToast("还有车辆未核对");
        takePhoto(done, R.id.btnloadingdoneimg, R.id.gvchargea201);
        done.findViewById(R.id.btn_enter).performClick();
        confirm();
        awaitToast("请选择非正常装运选项");
        // With no abnormal option chosen nothing is saved and the state stays 1.
        assertEquals("1", Backend.str(task("1002"), "state"));
    }

    @Test
    public void handoverSheetOpensTaskDetailAndSelfShipment() {
        signIn("13800000001");
        LoadingShiftActivity sheet = Robolectric.buildActivity(LoadingShiftActivity.class).setup().get();
        ListView tasks = awaitRows(sheet, R.id.list_LoadingShift, 3);
        assertTrue(((TextView) row(tasks, 2).findViewById(R.id.item_name)).getText().toString().startsWith("板车号：鄂A34567"));
        tasks.performItemClick(row(tasks, 2), 2, 2);
        Intent detail = shadowOf(sheet).getNextStartedActivity();
        assertEquals("1003", detail.getStringExtra("ID"));
        LoadingTaskDatiledActivity d = Robolectric.buildActivity(LoadingTaskDatiledActivity.class, detail).setup().get();
        awaitRows(d, R.id.list_LoadingTaskDatiled, 2);
        assertFalse(d.findViewById(R.id.btn_LoadingCheck).isEnabled());
        d.findViewById(R.id.btn_LoadingDone).performClick();
        // the loading-done screen takes the task last opened
        assertEquals(LoadingDoneActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // Tapping loading done leaves 1003 stored as the last opened task in AccessClass.
        assertEquals("1003", new AccessClass(RuntimeEnvironment.getApplication()).getLoadingID());

        tasks.performItemClick(row(tasks, 0), 0, 0);
        detail = shadowOf(sheet).getNextStartedActivity();
        d = Robolectric.buildActivity(LoadingTaskDatiledActivity.class, detail).setup().get();
        awaitRows(d, R.id.list_LoadingTaskDatiled, 2);
        d.findViewById(R.id.btn_LoadingCheck).performClick();
        awaitRows(Robolectric.buildActivity(LoadingCheckActivity.class, shadowOf(d).getNextStartedActivity()).setup().get(),
                R.id.list_LoadCheck, 3);

        // Clears the static task-list instance, so the rebuilt detail screen is shown to load and
        // self-ship without it.
        LoadingTaskActivity.instance = null;
        d = Robolectric.buildActivity(LoadingTaskDatiledActivity.class, detail).setup().get();
        ListView vins = awaitRows(d, R.id.list_LoadingTaskDatiled, 2);
        assertEquals("A-02", ((TextView) row(vins, 0).findViewById(R.id.Loading_taskDatiled_storageName)).getText().toString());
        // A VIN with no storage location shows the placeholder text, while its car type still
        // comes from the task.
        assertEquals("无", ((TextView) row(vins, 1).findViewById(R.id.Loading_taskDatiled_storageName)).getText().toString());
        assertEquals("轩逸", ((TextView) row(vins, 1).findViewById(R.id.Loading_taskDatiled_CarTypr)).getText().toString());
        d.findViewById(R.id.btn_LoadingFree).performClick();
        awaitToast("自行装运状态更改成功");
        assertTrue(d.isFinishing());
        assertEquals("1", Backend.str(task("1001"), "selfShipment"));
        // A self-shipped task drops off the sheet, leaving two rows.
        awaitRows(Robolectric.buildActivity(LoadingShiftActivity.class).setup().get(), R.id.list_LoadingShift, 2);
    }
}
