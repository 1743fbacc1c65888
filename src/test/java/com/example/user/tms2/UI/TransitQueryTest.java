package com.example.user.tms2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms2.BackendTest;
import com.example.user.tms2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** Transit queries and the railway (#10): in/out query, rail arrival check, railway pickup. */
public class TransitQueryTest extends BackendTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void railwayPickupPicksAmongMatchesAndConfirms() {
        signIn("13800000002");
        CarInfoActivity a = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_vin)).setText("000301");
        a.findViewById(R.id.btn_search).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = pop.getContentView().findViewById(R.id.rv_vin_choice);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        assertEquals(2, rv.getChildCount());
        TextView second = rv.getChildAt(1).findViewById(R.id.item_tv);
        assertEquals("LGBH52E04KS000301", second.getText().toString());
        rv.getChildAt(1).performClick();
        assertFalse(pop.isShowing());
        assertEquals("车型：奇骏", text(a, R.id.tv_car_type));
        assertEquals("状态：未取车", text(a, R.id.tv_state));

        a.findViewById(R.id.btn_confirm).performClick();
        awaitToast("取车成功");
        assertEquals("状态：已取车", text(a, R.id.tv_state));
        assertEquals("李库管", Backend.str(backend.find("cars", "vin", "LGBH52E04KS000301"), "selfConfirmUser"));

        // the next query shows it picked up, and a second pickup is refused
        CarInfoActivity b = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.et_vin)).setText("LGBH52E04KS000301");
        b.findViewById(R.id.btn_search).performClick();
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
        awaitToast("车架号999999不存在或未到站");
        assertEquals("", text(a, R.id.tv_vin));
    }
}
