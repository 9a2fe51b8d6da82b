/*
 * Runs the points store against the test server: the goods grid, a goods' details with a chosen
 * quantity, ConfirmUI with an address picked in MyAddressUI, and the submitted order. Every screen
 * is started on its own, so each result is handed back by hand with receiveResult and the intent
 * that opened the screen. Other tests cover refusals of quantity and balance, on the screen and by
 * the server, a second grid page loaded by a drag, and ConfirmUI opened without goods.
 */
package com.fensarel.pet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AddressInfo;
import com.fensarel.pet.bean.GoodInfo;
import com.fensarel.pet.bean.PeiSongInfo;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: the points store, a goods' details, the order confirmed with an address. */
public class JiFenStoreTest extends AppTestBase {

    /**
     * Reads a member's balance from the server's database, so that deductions can be checked where
     * they are stored.
     */
    private int points(String memberId) {
        return server.getDb().get("members", "member_id", memberId).getIntValue("integral");
    }

    @Test
    public void ordersGoodsWithPointsAndAnAddress() {
        loginAs("1");
        JiFenStoreUI store = start(JiFenStoreUI.class);
        // Member 1 starts with 1200 points.
        waitUntil(() -> text(store, R.id.tv_jifen_count).equals("我的总积分：1200分"));
        GridView grid = ((PullToRefreshGridView) store.findViewById(R.id.prgv_jifen)).getRefreshableView();
        assertEquals(5, grid.getAdapter().getCount());
        // A null view is enough for the item listener; position 0 is goods 1, priced at 300.
        grid.performItemClick(null, 0, 0);
        Intent toDetails = nextStarted(store);

        JFStoreDeailsUI details = start(JFStoreDeailsUI.class, toDetails);
        waitUntil(() -> text(details, R.id.tv_name).equals("宠物牵引绳"));
        assertEquals("300", text(details, R.id.tv_need_jifen));
        // Raises the quantity from 1 to 2, so the total is 2 × 300 = 600.
        click(details, R.id.tv_jia);
        click(details, R.id.tv_lijiduihuan);
        // The details screen starts ConfirmUI only after a server reply, so the intent has to be
        // waited for.
        waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent toConfirm = nextStarted(details);

        ConfirmUI confirm = start(ConfirmUI.class, toConfirm);
        assertEquals("600", text(confirm, R.id.tv_shifu_jf));
        assertEquals("x2", text(confirm, R.id.tv_shuliang));
        click(confirm, R.id.tv_tijiao);
        assertEquals("请填写收货地址", toast());

        click(confirm, R.id.rl_request_noaddress);
        Intent toPick = nextStarted(confirm);
        MyAddressUI pick = start(MyAddressUI.class, toPick);
        waitUntil(() -> MyAddressTest.rows(pick) == 1);
        MyAddressTest.row(pick, 0).findViewById(R.id.ll_address).performClick();
        assertTrue(pick.isFinishing());
        // The picker finishes itself with the chosen address; its result intent is handed to
        // ConfirmUI, which then shows the receiver.
        shadowOf(confirm).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("收货人：王豆豆", text(confirm, R.id.tv_name));
        type(confirm, R.id.et_liuyan, "请周末送货");

        click(confirm, R.id.tv_tijiao);
        waitUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // 1200 − 600 = 600 is left on the server.
        assertEquals(600, points("1"));
        assertEquals(3, server.getDb().t("orders").size());

        // An OK result from ConfirmUI finishes the details screen, and an OK from details makes
        // the store reload its balance.
        shadowOf(details).receiveResult(toConfirm, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());
        shadowOf(store).receiveResult(toDetails, Activity.RESULT_OK, null);
        waitUntil(() -> text(store, R.id.tv_jifen_count).equals("我的总积分：600分"));

        DingDanDetailsUI order = start(DingDanDetailsUI.class, new Intent().putExtra("order_id", "3"));
        waitUntil(() -> text(order, R.id.tv_liuyan).equals("请周末送货"));
    }

    /** ConfirmUI as JFStoreDeailsUI opens it for count pieces of goods 1 (300 points), an address picked. */
    private static ConfirmUI confirm(String count, String integral) {
        // Builds the extras the details screen sends; "integral" is the balance the screen
        // believes, so it can differ from the server's.
        GoodInfo goods = new GoodInfo();
        goods.setGoods_id("1");
        goods.setIntgeral_price("300");
        PeiSongInfo way = new PeiSongInfo();
        way.setDelivery_way("快递包邮");
        Intent intent = new Intent().putExtra("peiSongInfo", way).putExtra("info", goods)
                .putExtra("integral", integral).putExtra("count", count).putExtra("flag", 0);
        ConfirmUI ui = start(ConfirmUI.class, intent);
        click(ui, R.id.rl_request_noaddress);
        AddressInfo address = new AddressInfo();
        address.setAddress_id("1");
        shadowOf(ui).receiveResult(nextStarted(ui), Activity.RESULT_OK, new Intent().putExtra("info", address));
        return ui;
    }

    @Test
    public void totalsAgainstThePointsAndTheirRefusals() {
        loginAs("1");
        // Goods 5 costs 1500 points for one piece, more than the 1200 passed in.
        Intent toDetails = new Intent().putExtra("goods_id", "5").putExtra("integral", "1200");
        JFStoreDeailsUI details = start(JFStoreDeailsUI.class, toDetails);
        waitUntil(() -> text(details, R.id.tv_need_jifen).equals("1500"));
        // The quantity is already 1, so lowering it is refused.
        click(details, R.id.tv_jian);
        assertEquals("选择商品数量不能小于1件", toast());
        click(details, R.id.tv_lijiduihuan);
        // 1500 > 1200, so the screen refuses by itself and starts nothing.
        assertEquals("所需积分不足，请减少商品数量", toast());
        assertNull(nextStarted(details));

        // 4 × 300 = 1200 exceeds the 1000 the screen believes, so ConfirmUI refuses before any
        // server call.
        ConfirmUI tooMany = confirm("4", "1000");
        assertEquals("1200", text(tooMany, R.id.tv_shifu_jf));
        assertEquals("积分：1200", text(tooMany, R.id.tv_jine));
        click(tooMany, R.id.tv_tijiao);
        assertEquals("您的积分余额不足", toast());

        // The server's balance drops to 1000 while the screen believes 1200, so the local check
        // passes at 1200 ≤ 1200 and only the server refuses; the screen stays open and no order is
        // added.
        server.getDb().get("members", "member_id", "1").put("integral", 1000);
        ConfirmUI stale = confirm("4", "1200");
        click(stale, R.id.tv_tijiao);
        waitUntil(() -> "积分不足".equals(toast()));
        assertFalse(stale.isFinishing());
        assertEquals(2, server.getDb().t("orders").size());
    }

    /** A finger drags over a pull-to-refresh view from y0 to y1 and lets go. */
    static void drag(View v, float y0, float y1) {
        // Sends twelve events 10 ms apart: DOWN at i = 0, MOVE for i from 1 to 10 and UP at 11,
        // with y moving in tenths; for y0 = 100 and y1 = 0, step 5 is at y = 50, and the UP stays
        // at y1 because i is capped at 10.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, v.getWidth() / 2f, y0 + (y1 - y0) * Math.min(i, 10) / 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void anExchangeFromTheSecondPageReloadsTheGridOnce() {
        loginAs("1");
        // Ten copies of goods 1's record raise the store above one page.
        for (int i = 0; i < 10; i++) {
            server.getDb().add("goods", "goods_id", (JSONObject) server.getDb().get("goods", "goods_id", "1").clone());
        }
        JiFenStoreUI store = start(JiFenStoreUI.class);
        PullToRefreshGridView ptr = store.findViewById(R.id.prgv_jifen);
        GridView grid = ptr.getRefreshableView();
        // The first page here holds 10 items; with the last one on screen, an upward drag loads
        // the rest, 15 in all.
        waitUntil(() -> grid.getCount() == 10);
        grid.setSelection(9);
        waitUntil(() -> grid.getLastVisiblePosition() == 9);
        drag(ptr, ptr.getHeight() - 10, 10);
        waitUntil(() -> grid.getCount() == 15);
        // Position 12 lies on the second page.
        grid.performItemClick(null, 12, 0);
        shadowOf(store).receiveResult(nextStarted(store), Activity.RESULT_OK, null);
        // After the exchange the grid reloads; a reload that added a page twice would repeat goods
        // ids, and the set would then be smaller than the count.
        settle();
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((GoodInfo) grid.getItemAtPosition(i)).getGoods_id());
        }
        assertEquals(grid.getCount(), ids.size());
    }

    @Test
    public void confirmOpensWithoutGoods() {
        loginAs("1");
        // With no goods extra, ConfirmUI still opens and shows the label with no total.
        ConfirmUI bare = start(ConfirmUI.class, new Intent().putExtra("flag", 0));
        assertEquals("实付积分：", text(bare, R.id.tv_shifu));
    }
}
