/*
 * Tests member 1's order screens. These are the per-state pages of MyDingDanUI, cancelling an
 * unpaid order, and the details and logistics screens, plus both adapters built straight from
 * beans. Pages are DingDanFragment views found by their type argument and read through
 * MyAddressTest's row helpers. The adapter test records every callback through a dynamic proxy, so
 * the buttons' effects and their order are checked as one string. The last test changes an order
 * on the server and pulls the logistics list to reload it.
 */
package com.fensarel.pet.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.DingDanAdapter;
import com.fensarel.pet.adapter.DingDanDetailsAdapter;
import com.fensarel.pet.bean.DingDanBean;
import com.fensarel.pet.bean.GoodInfo;
import com.fensarel.pet.bean.SpecInfo;
import com.fensarel.pet.fragment.DingDanFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J31: the orders by state, one cancelled, one's details and its logistics. */
public class MyDingDanTest extends AppTestBase {

    /** The page of MyDingDanUI that lists the orders of this state ("" all). */
    private static View page(MyDingDanUI ui, String state) {
        // Only fragments the manager already holds are searched, so a page the ViewPager has not
        // created gives null. That is why the shipped page is looked up only after moving to it.
        for (Fragment f : ui.getSupportFragmentManager().getFragments()) {
            // The empty type marks the page of all orders; the others carry an order status as a
            // string, such as "0" for unpaid.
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
        // Each page loads on its own, so the wait covers both lists.
        waitUntil(() -> MyAddressTest.rows(all) == 2 && MyAddressTest.rows(unpaid) == 1);
        assertEquals("待付款", rowText(all, 0, R.id.tv_state));
        assertEquals("待收货", rowText(all, 1, R.id.tv_state));
        assertEquals("秒杀抢购", rowText(unpaid, 0, R.id.tv_from));
        ((ViewPager) ui.findViewById(R.id.vp_dingdan)).setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View shipped = page(ui, "2");
        waitUntil(() -> MyAddressTest.rows(shipped) == 1);
        assertEquals("确认收货", rowText(shipped, 0, R.id.tv_caozuo1));

        // On the unpaid row 0, order 2, tv_caozuo2 is cancel; after the confirm its status is 4 on
        // the server.
        MyAddressTest.row(all, 0).findViewById(R.id.tv_caozuo2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "订单取消".equals(rowText(all, 0, R.id.tv_state)));
        assertEquals("4", server.getDb().get("orders", "order_id", "2").getString("order_status"));

        ListView list = ((PullToRefreshListView) all.findViewById(R.id.ptrg_base)).getRefreshableView();
        // Position 2 is the second order, 待收货, because the list's header takes position 0.
        list.performItemClick(null, 2, 0);
        DingDanDetailsUI details = start(DingDanDetailsUI.class, nextStarted(ui));
        waitUntil(() -> text(details, R.id.tv_dd_bianhao).equals("订单编号：202403050001"));
        assertEquals("待收货", text(details, R.id.tv_dd_zhuangtai));
        assertEquals("150积分", text(details, R.id.tv_shifukuan));
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_dd_wuliu).getVisibility());

        click(details, R.id.rl_dd_wuliu);
        DingDanWLUI logistics = start(DingDanWLUI.class, nextStarted(details));
        waitUntil(() -> text(logistics, R.id.tv_kd_bianhao).equals("运单编号：YT1000000001"));
        assertEquals("承运来源：圆通速递", text(logistics, R.id.tv_kd_from));
        assertEquals(4, MyAddressTest.rows(logistics));
    }

    @Test
    public void eachStateShowsItsButtonsAndTotals() {
        // One order per status from 0 to 4. Each has two goods: 2 items at 299.8 and 3 items with
        // no price, so every row counts 5 items.
        List<DingDanBean> orders = new ArrayList<>();
        for (int status = 0; status <= 4; status++) {
            GoodInfo a = new GoodInfo(), b = new GoodInfo();
            a.setGoods_price("299.8");
            a.setGoods_num("2");
            b.setGoods_num("3");
            DingDanBean o = new DingDanBean();
            o.setOrder_status(status);
            // Source 2 (statuses 0 to 3) shows point prices, where 299.8 becomes 300 and 599.6
            // becomes 600. Source 3 (status 4) shows money prices as given.
            o.setSource(status == 4 ? 3 : 2);
            o.setActual_pay("599.6");
            // Created 239.5 seconds ago, which the unpaid row's countdown shows as 06:00 left.
            o.setCreate_time(String.valueOf(System.currentTimeMillis() - 239500));
            o.setGoods(Arrays.asList(a, b));
            orders.add(o);
        }
        StringBuilder calls = new StringBuilder();
        // Each callback is recorded as its method name without CallBack plus its first argument,
        // the row position. For example, a zhiFuCallBack call for row 0 gives zhiFu0.
        DingDanAdapter.DingDanCallBack log = (DingDanAdapter.DingDanCallBack) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DingDanAdapter.DingDanCallBack.class},
                (proxy, m, args) -> calls.append(m.getName().replace("CallBack", "")).append(args[0]).append(' '));
        DingDanAdapter adapter = new DingDanAdapter(RuntimeEnvironment.getApplication(), log, orders);
        String[] expected = {
                "待付款|支付|取消订单|支付倒计时：06:00", "待发货|查看订单|-|-", "待收货|确认收货|查看物流|-",
                "订单完成|删除订单|-|退货客服电话：400-000-0000", "订单取消|删除订单|-|-"};
        // A fresh row is built per order: its state and three buttons are joined with |, with -
        // for a hidden button.
        for (int i = 0; i < orders.size(); i++) {
            View row = adapter.getView(i, null, null);
            StringBuilder shown = new StringBuilder(((TextView) row.findViewById(R.id.tv_state)).getText());
            for (int id : new int[]{R.id.tv_caozuo1, R.id.tv_caozuo2, R.id.tv_caozuo3}) {
                TextView button = row.findViewById(id);
                shown.append('|').append(button.getVisibility() == View.VISIBLE ? button.getText() : "-");
                // Only visible first and second buttons are clicked. tv_caozuo3 holds the
                // countdown or the service phone text.
                if (id != R.id.tv_caozuo3 && button.getVisibility() == View.VISIBLE) button.performClick();
            }
            assertEquals(expected[i], shown.toString());
            String totals = ((TextView) row.findViewById(R.id.tv_jiage)).getText() + " " + ((TextView) row.findViewById(R.id.tv_count)).getText()
                    + ((TextView) row.findViewById(R.id.tv_zongjia)).getText();
            assertEquals(i < 4 ? "积分：300 共5件商品 合计：积分600" : "￥：299.8 共5件商品 合计：￥599.6", totals);
        }
        assertEquals("zhiFu0 quxiao0 chaKandd1 shouHuo2 chaKanwl2 shanChu3 shanChu4 ", calls.toString());

        loginAs("1");
        // Order 2 is unpaid here. Its countdown has run out, yet pay and cancel stay shown. The
        // amount has two decimals and the paid sum has none.
        Intent toUnpaid = new Intent().putExtra("order_id", "2");
        DingDanDetailsUI details = start(DingDanDetailsUI.class, toUnpaid);
        waitUntil(() -> text(details, R.id.tv_caozuo3).equals("倒计时结束"));
        assertEquals("待付款 支付 取消订单 ￥19.90 ￥19.9", text(details, R.id.tv_dd_zhuangtai) + " " + text(details, R.id.tv_caozuo1)
                + " " + text(details, R.id.tv_caozuo2) + " " + text(details, R.id.tv_jine) + " " + text(details, R.id.tv_shifukuan));
    }

    @Test
    public void logisticsReloadOnAPullAndGoodsRowsShowTheirOwnSpec() {
        loginAs("1");
        DingDanWLUI logistics = start(DingDanWLUI.class, new Intent().putExtra("order_id", "1"));
        waitUntil(() -> MyAddressTest.rows(logistics) == 4);
        // With order 1 at status 3 on the server, the next load brings a fifth tracking row and
        // the signed-for state.
        server.getDb().get("orders", "order_id", "1").put("order_status", 3);
        PullToRefreshListView ptr = logistics.findViewById(R.id.ptrg_base);
        // A downward drag from the top of the list pulls to refresh.
        JiFenStoreTest.drag(ptr, 10, ptr.getHeight() - 10);
        waitUntil(() -> MyAddressTest.rows(logistics) == 5);
        assertEquals("已签收", text(logistics, R.id.tv_kd_state));
        assertFalse(ptr.isRefreshing());

        GoodInfo sized = new GoodInfo(), plain = new GoodInfo();
        SpecInfo spec = new SpecInfo();
        spec.setAttr_key("尺寸");
        spec.setAttr_val("M");
        sized.setAttr(Arrays.asList(spec));
        // Only the first goods carries a spec (尺寸 M); the second has none.
        DingDanDetailsAdapter adapter = new DingDanDetailsAdapter(logistics, Arrays.asList(sized, plain), 2);
        View row = adapter.getView(0, null, null);
        assertEquals("尺寸:M", ((TextView) row.findViewById(R.id.tv_sp_guige)).getText().toString());
        // Row 0's view is reused for the goods with no spec, so the spec text must be cleared
        // rather than left at 尺寸:M.
        adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_sp_guige)).getText().toString());
    }
}
