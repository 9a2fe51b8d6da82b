/*
 * Drives MainUI's flash-sale tab from a goods on its first page through the details, confirm and
 * pay screens. It then checks that the countdown keeps running after the screen is stopped and
 * resumed. Robolectric does not open started screens by itself, so each next screen is built with
 * start from the intent the previous one started.
 */
package com.fensarel.pet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.ui.ConfirmUI;
import com.fensarel.pet.ui.CrashDeatilsUI;
import com.fensarel.pet.ui.MainUI;
import com.fensarel.pet.ui.MyAddressUI;
import com.fensarel.pet.ui.MyAddressTest;
import com.fensarel.pet.ui.PayUI;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: the flash-sale tab's pages, a goods' details, the order confirmed and paid. */
public class CrashFragmentTest extends AppTestBase {

    /**
     * Collects the flash-sale pages from the activity's top-level fragments, in the fragment
     * manager's order; the tests use the first one.
     */
    private static List<Crash2Fargment> pages(MainUI main) {
        List<Crash2Fargment> pages = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Crash2Fargment) pages.add((Crash2Fargment) f);
        }
        return pages;
    }

    @Test
    public void flashSaleLeadsThroughConfirmToPay() {
        loginAs("1");
        MainUI main = start(MainUI.class);
        click(main, R.id.rl_crash);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("正在抢购", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_state)).getText());

        List<Crash2Fargment> pages = pages(main);
        assertTrue(pages.size() > 0);
        View page = pages.get(0).getView();
        TextView countdown = page.findViewById(R.id.tv_jujieshu);
        // The countdown text only appears after the server answers, so the test waits for it
        // before reading the state label.
        waitUntil(() -> countdown.getText().length() > 0);
        assertEquals("距离下场开始：", ((TextView) page.findViewById(R.id.tv_jujieshu_state)).getText());

        ListView list = ((PullToRefreshListView) page.findViewById(R.id.ptrg_base)).getRefreshableView();
        // Simulates a click on list position 2, which starts that goods' details screen.
        list.performItemClick(null, 2, 0);
        CrashDeatilsUI details = start(CrashDeatilsUI.class, nextStarted(main));
        // At quantity 1 the minus button refuses and shows a toast; plus then raises the quantity
        // to 2.
        click(details, R.id.tv_jian);
        assertEquals("选择商品数量不能小于1件", toast());
        click(details, R.id.tv_jia);
        assertEquals("2", text(details, R.id.tv_number));
        click(details, R.id.tv_lijigoumai);

        ConfirmUI confirm = start(ConfirmUI.class, nextStarted(details));
        assertEquals("实付款：", text(confirm, R.id.tv_shifu));
        // Without an address, the confirm screen opens the address list to pick one.
        click(confirm, R.id.rl_request_noaddress);
        Intent toPick = nextStarted(confirm);
        MyAddressUI pick = start(MyAddressUI.class, toPick);
        waitUntil(() -> MyAddressTest.rows(pick) == 1);
        MyAddressTest.row(pick, 0).findViewById(R.id.ll_address).performClick();
        // The pick screen's result is handed back by hand, matched to the intent confirm started,
        // because Robolectric does not carry it between the screens.
        shadowOf(confirm).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        click(confirm, R.id.tv_tijiao);

        PayUI pay = start(PayUI.class, nextStarted(confirm));
        click(pay, R.id.tv_zhifubao);
        // Paying shows the success panel; going home then finishes the pay, confirm and details
        // screens, while MainUI stays.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_zhifuchenggong).getVisibility());
        click(pay, R.id.tv_fanhui_shouye);
        assertTrue(pay.isFinishing() && confirm.isFinishing() && details.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void countdownGoesOnAfterTheScreenComesBack() {
        loginAs("1");
        // Built through a controller so the test can drive the lifecycle by hand.
        ActivityController<MainUI> screen = Robolectric.buildActivity(MainUI.class).setup();
        click(screen.get(), R.id.rl_crash);
        TextView countdown = pages(screen.get()).get(0).getView().findViewById(R.id.tv_jujieshu);
        waitUntil(() -> countdown.getText().length() > 0);
        // The user opens a goods' details, or leaves the app, and comes back.
        screen.pause().stop().restart().start().resume();
        // The text after resuming is kept and the test waits for a different one, which shows the
        // countdown still ticks; waitUntil moves the looper's clock 100 ms per step.
        String shown = countdown.getText().toString();
        waitUntil(() -> !countdown.getText().toString().equals(shown));
    }
}
