/*
 * Exercises the report screens against the test server: CePingUI's list for a category,
 * CePingDetailsUI with collecting, the members' reports tab and sharing, plus list paging, offline
 * handling and recreation. Each screen is started from the intent its predecessor queued. Rows are
 * added to the server database before a screen opens to shape what it loads, and read after an
 * action to confirm what was stored.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 reports, J17 sharing a report, and the paging of the report list. */
public class ReportTest extends HomeJobsBase {

    /**
     * Builds the extras CePingUI reads for the category it lists and its title.
     */
    private static Intent category(String id, String title) {
        return new Intent().putExtra("category_id", id).putExtra("title", title);
    }

    @Test
    public void reportsDetailCollectionAndMembersReports() {
        loginAs("2");
        CePingUI list = start(CePingUI.class, category("1", "狗粮"));
        RecyclerView reports = list.findViewById(R.id.recyclerview);
        // Category 1 holds two reports in the seeded data.
        waitUntil(() -> rows(reports, R.id.tv_name).size() == 2);
        assertEquals(Arrays.asList("天然鸡肉成犬粮 测评报告", "低敏三文鱼幼犬粮 测评报告"), rows(reports, R.id.tv_name));
        tap(row(reports, R.id.tv_name, "天然鸡肉成犬粮 测评报告"));

        CePingDetailsUI details = start(CePingDetailsUI.class, nextStarted(list));
        waitUntil(() -> text(details, R.id.tv_name).equals("天然鸡肉成犬粮 测评报告"));
        assertEquals("用户测评得分：8.5分", text(details, R.id.tv_yhcp_score));
        // Collecting shows its toast once the server answers and stores exactly one row for member
        // 2 and report 1, which the favourites screen then lists.
        click(details, R.id.ll_shoucang);
        waitUntil(() -> "收藏成功".equals(toast()));
        assertEquals(1, server.getDb().count("collections", c -> "2".equals(c.getString("member_id")) && "1".equals(c.getString("report_id"))));
        MyShouCangUI favourites = start(MyShouCangUI.class);
        ListView kept = ((PullToRefreshListView) favourites.findViewById(R.id.ptrg_base)).getRefreshableView();
        waitUntil(() -> rows(kept, R.id.tv_name).contains("天然鸡肉成犬粮 测评报告"));

        // ll_yonghu switches the details to the members' reports, listed in the details' own
        // RecyclerView.
        click(details, R.id.ll_yonghu);
        RecyclerView members = details.findViewById(R.id.recyclerview);
        waitUntil(() -> rows(members, R.id.tv_cper_name).equals(Arrays.asList("柯基试吃报告", "豆豆吃了一个月的感受")));
        tap(row(members, R.id.tv_cper_name, "柯基试吃报告"));
        XiTongDetaislUI one = start(XiTongDetaislUI.class, nextStarted(details));
        waitUntil(() -> text(one, R.id.tv_name).equals("柯基大腿"));
        assertEquals("8分", text(one, R.id.tv_score));
    }

    @Test
    public void reportIsSharedThroughTheSharePanel() {
        // Sharing works without a login; the share panel is a dialog whose button reports the
        // result in a toast and closes it.
        CePingDetailsUI details = start(CePingDetailsUI.class, new Intent().putExtra("report_id", "4"));
        waitUntil(() -> text(details, R.id.tv_name).equals("无谷全价成猫粮 测评报告"));
        click(details, R.id.ll_fenxiang);
        Dialog panel = ShadowDialog.getLatestDialog();
        tap(panel.findViewById(R.id.ll_share_wx));
        assertEquals("WEIXIN 分享成功了", toast());
        assertFalse(panel.isShowing());
    }

    @Test
    public void sortTabReloadsFromTheFirstPage() {
        JSONObject seeded = server.getDb().get("reports", "report_id", "1");
        // Ten copies of report 1 are added with growth 0 to 9, giving category 1 twelve reports: a
        // first page of 10 and a second of 2.
        for (int i = 0; i < 10; i++) {
            JSONObject copy = (JSONObject) seeded.clone();
            copy.put("growth", i);
            server.getDb().add("reports", "report_id", copy);
        }
        CePingUI list = start(CePingUI.class, category("1", "狗粮"));
        RecyclerView reports = list.findViewById(R.id.recyclerview);
        waitUntil(() -> rows(reports, R.id.tv_name).size() == 10);
        // Scrolling to the end loads the next page, which adds the last two.
        scrollToEnd(reports);
        waitUntil(() -> rows(reports, R.id.tv_name).size() == 12);

        // Changing the sort tab drops the loaded pages and loads the first page again, so the
        // count falls back to 10.
        click(list, R.id.tv_chengzhangqi);
        waitUntil(() -> rows(reports, R.id.tv_name).size() == 10);
    }

    @Test
    public void reportOfflineShowsTheErrorAndRetryShowsTheReport() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the screen starts no load, so the progress view stays hidden; the
        // network is restored before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        CePingDetailsUI details = start(CePingDetailsUI.class, new Intent().putExtra("report_id", "4"));
        assertEquals(View.GONE, details.findViewById(R.id.base_progress).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        click(details, R.id.btn_refresh);
        waitUntil(() -> text(details, R.id.tv_name).equals("无谷全价成猫粮 测评报告"));
        assertTrue(details.findViewById(R.id.tv_name).isShown());

        // A report id the server does not have ends with the network message view shown.
        CePingDetailsUI missing = start(CePingDetailsUI.class, new Intent().putExtra("report_id", "99"));
        waitUntil(() -> missing.findViewById(R.id.view_base_netmessage).isShown());
    }

    @Test
    public void rotatedDetailsKeepOneFragment() {
        // The controller is built by hand so the activity can be recreated as on a rotation.
        ActivityController<CePingDetailsUI> rotated = Robolectric.buildActivity(CePingDetailsUI.class,
                new Intent(RuntimeEnvironment.getApplication(), CePingDetailsUI.class).putExtra("report_id", "4")).setup();
        settle();
        rotated.recreate();
        settle();
        // After recreation the fragment manager holds one fragment, so the restored fragment is
        // not added a second time.
        assertEquals(1, rotated.get().getSupportFragmentManager().getFragments().size());
    }
}
