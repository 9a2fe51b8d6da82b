/*
 * Opens MainUI's my tab for a member and checks the counters that the server's user.home answer
 * fills in, the screens its shortcuts start with their extras, and the badges. myTab keeps the
 * controller, the activity and the tab view in fields, and each test calls it first so that text
 * and tap can read the tab. Each tap reads the next started intent, which Robolectric removes from
 * its queue as it returns it.
 */
package com.fensarel.pet.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AreaCentreInfo;
import com.fensarel.pet.ui.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J34: MainUI's my tab shows the member, the counters of user.home with their badges, and opens its shortcuts. */
public class MyFragmentTest extends AppTestBase {
    private ActivityController<MainUI> controller;
    private MainUI main;
    private View tab;

    /** Opens MainUI's my tab logged in as the member and waits for user.home. */
    private void myTab(String memberId) {
        loginAs(memberId);
        controller = Robolectric.buildActivity(MainUI.class).setup();
        main = controller.get();
        click(main, R.id.rl_my);
        // The tab's view is found among the activity's fragments after rl_my switches to it; a
        // filled-in name means user.home has been answered.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                tab = f.getView();
            }
        }
        waitUntil(() -> text(R.id.tv_name).length() > 0);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent this click started, or null when it starts no screen.
     */
    private Intent tap(int id) {
        tab.findViewById(id).performClick();
        return nextStarted(main);
    }

    @Test
    public void showsCountersAndOpensShortcuts() {
        myTab("1");
        assertEquals("豆豆妈", text(R.id.tv_name));
        // The counters are joined with spaces so that one assert checks each group in order.
        assertEquals("4 2 2 1", text(R.id.tv_dongtai_count) + " " + text(R.id.tv_guanzhu_count) + " "
                + text(R.id.tv_fensi_count) + " " + text(R.id.tv_chognwu_count));
        assertEquals("3 3 3", text(R.id.tv_pinglun_count) + " " + text(R.id.tv_dianzan_count) + " "
                + text(R.id.tv_xitongxiaoxi_count));

        assertEquals("1", tap(R.id.ll_dongtai).getStringExtra("member_id"));
        Intent follows = tap(R.id.ll_guanzhu);
        assertEquals(AreaPersonFensi.class.getName(), follows.getComponent().getClassName());
        // getIntExtra's default of -1 makes a missing flag fail the assert; ll_guanzhu uses flag
        // 1, ll_fensi 0 and iv_jiahaoyou 4.
        assertEquals(1, follows.getIntExtra("flag", -1));
        assertEquals("1", follows.getStringExtra("be_viewed_id"));
        assertEquals(0, tap(R.id.ll_fensi).getIntExtra("flag", -1));
        assertEquals(4, tap(R.id.iv_jiahaoyou).getIntExtra("flag", -1));
        Intent edit = tap(R.id.tv_bianji);
        assertEquals(MyInfoUI.class.getName(), edit.getComponent().getClassName());
        assertEquals("豆豆妈", ((AreaCentreInfo) edit.getSerializableExtra("myInfo")).getNickname());
        // ids and screens are paired by index, eleven of each; each tap must start exactly the
        // screen at the same index.
        int[] ids = {R.id.iv_shezhi, R.id.ll_chongwu, R.id.ll_pinglun, R.id.ll_dianzan, R.id.ll_xitongxiaoxi,
                R.id.ll_wdcp, R.id.ll_cpzgsq, R.id.ll_wddd, R.id.ll_wdshdz, R.id.ll_wdjf, R.id.ll_wdsc};
        Class<?>[] screens = {SettingUI.class, PetUI.class, PingLunUI.class, ZanUI.class, XiTongUI.class,
                MyCePingUI.class, CePingZGUI.class, MyDingDanUI.class, MyAddressUI.class, MyJiFenUI.class,
                MyShouCangUI.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), tap(ids[i]).getComponent().getClassName());
        }
        // ll_yqhy shows a dialog instead of starting a screen.
        tap(R.id.ll_yqhy);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back on the tab from a screen that changed a count, the tab shows the new count.
        server.getDb().t("pets").add(new JSONObject().fluentPut("pet_id", "9").fluentPut("member_id", "1"));
        // A second pet for member 1 goes straight into the server's table; going through stop and
        // resume must reload user.home, taking the pet count from 1 to 2.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> text(R.id.tv_chognwu_count).equals("2"));
    }

    @Test
    public void badgesShowOnlyCountsOfOneOrMoreAndHideOnTap() {
        // Member 4's data leaves the first two badges at zero, so they are hidden, and the third
        // at 2; tapping its shortcut hides that badge.
        myTab("4");
        assertEquals(View.GONE, tab.findViewById(R.id.tv_pinglun_count).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_dianzan_count).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_xitongxiaoxi_count).getVisibility());
        assertEquals("2", text(R.id.tv_xitongxiaoxi_count));
        tap(R.id.ll_xitongxiaoxi);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_xitongxiaoxi_count).getVisibility());
    }
}
