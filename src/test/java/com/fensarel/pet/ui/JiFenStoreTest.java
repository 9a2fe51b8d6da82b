package com.fensarel.pet.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: the points store, a goods' details, the order confirmed with an address. */
public class JiFenStoreTest extends AppTestBase {

    private int points(String memberId) {
        return server.getDb().get("members", "member_id", memberId).getIntValue("integral");
    }

    @Test
    public void ordersGoodsWithPointsAndAnAddress() {
        loginAs("1");
        JiFenStoreUI store = start(JiFenStoreUI.class);
        waitUntil(() -> text(store, R.id.tv_jifen_count).equals("我的总积分：1200分"));
        GridView grid = ((PullToRefreshGridView) store.findViewById(R.id.prgv_jifen)).getRefreshableView();
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent toDetails = nextStarted(store);

        JFStoreDeailsUI details = start(JFStoreDeailsUI.class, toDetails);
        waitUntil(() -> text(details, R.id.tv_name).equals("宠物牵引绳"));
        assertEquals("300", text(details, R.id.tv_need_jifen));
        click(details, R.id.tv_jia);
        click(details, R.id.tv_lijiduihuan);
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
        shadowOf(confirm).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("收货人：王豆豆", text(confirm, R.id.tv_name));

        click(confirm, R.id.tv_tijiao);
        waitUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals(600, points("1"));
        assertEquals(3, server.getDb().t("orders").size());

        shadowOf(details).receiveResult(toConfirm, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());
        shadowOf(store).receiveResult(toDetails, Activity.RESULT_OK, null);
        waitUntil(() -> text(store, R.id.tv_jifen_count).equals("我的总积分：600分"));
    }
}
