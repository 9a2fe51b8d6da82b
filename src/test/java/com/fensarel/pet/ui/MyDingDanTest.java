package com.fensarel.pet.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.fragment.DingDanFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J31: the orders by state, one cancelled, one's details and its logistics. */
public class MyDingDanTest extends AppTestBase {

    /** The page of MyDingDanUI that lists the orders of this state ("" all). */
    private static View page(MyDingDanUI ui, String state) {
        for (Fragment f : ui.getSupportFragmentManager().getFragments()) {
            if (f instanceof DingDanFragment && state.equals(f.getArguments().getString("type"))) return f.getView();
        }
        return null;
    }

    private static String rowText(View page, int i, int id) {
        return ((TextView) MyAddressTest.row(page, i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsCancelsAndOpensOrders() {
        loginAs("1");
        MyDingDanUI ui = start(MyDingDanUI.class);
        View all = page(ui, ""), unpaid = page(ui, "0");
        waitUntil(() -> MyAddressTest.rows(all) == 2 && MyAddressTest.rows(unpaid) == 1);
        assertEquals("待付款", rowText(all, 0, R.id.tv_state));
        assertEquals("待收货", rowText(all, 1, R.id.tv_state));
        assertEquals("秒杀抢购", rowText(unpaid, 0, R.id.tv_from));
        ((ViewPager) ui.findViewById(R.id.vp_dingdan)).setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View shipped = page(ui, "2");
        waitUntil(() -> MyAddressTest.rows(shipped) == 1);
        assertEquals("确认收货", rowText(shipped, 0, R.id.tv_caozuo1));

        MyAddressTest.row(all, 0).findViewById(R.id.tv_caozuo2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "订单取消".equals(rowText(all, 0, R.id.tv_state)));
        assertEquals("4", server.getDb().get("orders", "order_id", "2").getString("order_status"));

        ListView list = ((PullToRefreshListView) all.findViewById(R.id.ptrg_base)).getRefreshableView();
        list.performItemClick(null, 2, 0);
        DingDanDetailsUI details = start(DingDanDetailsUI.class, nextStarted(ui));
        waitUntil(() -> text(details, R.id.tv_dd_bianhao).equals("订单编号：202403050001"));
        assertEquals("待收货", text(details, R.id.tv_dd_zhuangtai));
        assertEquals("150积分", text(details, R.id.tv_shifukuan));

        click(details, R.id.rl_dd_wuliu);
        DingDanWLUI logistics = start(DingDanWLUI.class, nextStarted(details));
        waitUntil(() -> text(logistics, R.id.tv_kd_bianhao).equals("运单编号：YT1000000001"));
        assertEquals("承运来源：圆通速递", text(logistics, R.id.tv_kd_from));
        assertEquals(4, MyAddressTest.rows(logistics));
    }
}
