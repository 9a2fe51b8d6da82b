/*
 * Drives the assessment screens through Robolectric against the test server. The apply test starts
 * each screen from the intent its caller asked for and hands each result back by hand with
 * receiveResult, then checks both the stored application and the refreshed details screen. Other
 * tests seed extra assess rows to force a second page, find the two MyCePingFragment tabs by their
 * type argument, point Config.HOST_URL at a loopback port nothing answers on, and check the closed
 * and refused states.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.R;
import com.fensarel.pet.fragment.MyCePingFragment;
import com.fensarel.pet.utils.Config;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 applying for an assessment, J14 all assessments, J16 my assessments, and the states they show. */
public class AssessTest extends HomeJobsBase {

    /**
     * Every assessment screen here reads its id from the assess_id extra. With flag 0 added,
     * RequestCPUI shows the member's stored application and its state, as the later checks read
     * them.
     */
    private static Intent assess(String id) {
        return new Intent().putExtra("assess_id", id);
    }

    @Test
    public void applyWithAnAddressAndSeeTheApplication() {
        loginAs("1");
        CePingDetailsPingUI details = start(CePingDetailsPingUI.class, assess("1"));
        // The details load asynchronously, so an empty count means nothing has arrived yet;
        // asserting before this wait would read blank text.
        waitUntil(() -> !text(details, R.id.tv_people_count).isEmpty());
        assertEquals("天然鸡肉成犬粮 2kg", text(details, R.id.tv_name));
        assertEquals("申请人数：0", text(details, R.id.tv_people_count));
        click(details, R.id.tv_chakan);
        // Robolectric records the start but does not launch anything, so the test starts
        // RequestCPUI itself and keeps this intent to route the result back later.
        Intent form = nextStarted(details);
        RequestCPUI request = start(RequestCPUI.class, form);
        assertEquals("天然鸡肉成犬粮 2kg", text(request, R.id.tv_sp_name));

        type(request, R.id.et_request_youshi, "豆豆正是成犬，想试试这款粮");
        click(request, R.id.rl_request_noaddress);
        Intent pick = nextStarted(request);
        MyAddressUI addresses = start(MyAddressUI.class, pick);
        ListView list = ((PullToRefreshListView) addresses.findViewById(R.id.ptrg_base)).getRefreshableView();
        // Waiting for the exact one-row list keeps the tap below from racing the address load.
        waitUntil(() -> rows(list, R.id.tv_name).equals(Arrays.asList("王豆豆")));
        tap(row(list, R.id.tv_name, "王豆豆").findViewById(R.id.ll_address));
        // The result reaches RequestCPUI only through this call; passing the original pick intent
        // keeps the request code the form expects.
        shadowOf(request).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("收货人：王豆豆", text(request, R.id.tv_name));
        // If the submit button were still disabled, the click below would be ignored and the wait
        // on isFinishing would time out.
        assertTrue(request.findViewById(R.id.tv_request_commot).isEnabled());
        click(request, R.id.tv_request_commot);
        waitUntil(request::isFinishing);
        // The match needs both assess 1 and member 1, so a count of exactly 1 also rules out a
        // duplicate insert from one submit.
        assertEquals(1, server.getDb().count("applies", a -> "1".equals(a.getString("assess_id")) && "1".equals(a.getString("member_id"))));

        // Only the result code is returned. The details screen must reload on its own to show the
        // applied label and a count raised from 0 to 1.
        shadowOf(details).receiveResult(form, shadowOf(request).getResultCode(), null);
        waitUntil(() -> text(details, R.id.tv_chakan).equals("已申请"));
        assertEquals("申请人数：1", text(details, R.id.tv_people_count));
        RequestCPUI shown = start(RequestCPUI.class, assess("1").putExtra("flag", 0));
        waitUntil(() -> text(shown, R.id.tv_state).equals("审核中"));
        assertEquals("豆豆正是成犬，想试试这款粮", text(shown, R.id.tv_shenqing_liyou));
        assertEquals("浙江省杭州市西湖区", text(shown, R.id.tv_address));
    }

    @Test
    public void allAssessmentsArePagedAndOpenTheirGoods() {
        // Nine clones of assessment 3, each with assess_status set to 4, make the list reach 12
        // rows in all. The first page holds 10, and scrolling to the end loads the remaining 2,
        // which the waits below check.
        JSONObject seeded = server.getDb().get("assess", "assess_id", "3");
        for (int i = 0; i < 9; i++) {
            JSONObject copy = (JSONObject) seeded.clone();
            copy.put("assess_status", 4);
            server.getDb().add("assess", "assess_id", copy);
        }
        loginAs("2");
        AllGoodsUI all = start(AllGoodsUI.class);
        RecyclerView list = all.findViewById(R.id.recyclerview);
        waitUntil(() -> rows(list, R.id.tv_state).size() == 10);
        scrollToEnd(list);
        waitUntil(() -> rows(list, R.id.tv_state).size() == 12);
        // Indexes 8 to 11 are the last four of the 12 rows, so this pins the order across the page
        // boundary.
        assertEquals(Arrays.asList("已结束", "测评中", "申请中", "申请中"), rows(list, R.id.tv_state).subList(8, 12));
        // Tapping the row in that state must open assessment 3, whose id is checked on the started
        // intent.
        tap(row(list, R.id.tv_state, "测评中"));
        assertEquals("3", nextStarted(all).getStringExtra("assess_id"));
    }

    @Test
    public void myAssessmentsAreListedByState() {
        loginAs("1");
        MyCePingUI mine = start(MyCePingUI.class);
        // The tabs are told apart only by their type argument: "1" lists the passed application
        // and "0" is the tab expected to be empty.
        RecyclerView passed = in(mine, f -> f instanceof MyCePingFragment && "1".equals(f.getArguments().getString("type")), R.id.recyclerview);
        waitUntil(() -> rows(passed, R.id.tv_state).equals(Arrays.asList("测评中")));
        TextView inReview = in(mine, f -> f instanceof MyCePingFragment && "0".equals(f.getArguments().getString("type")), R.id.tv_message);
        // isShown is checked as well as the text, because the message view can hold text while
        // hidden.
        waitUntil(() -> inReview.isShown() && inReview.getText().toString().equals("暂无申请中的测评"));

        tap(row(passed, R.id.tv_state, "测评中"));
        RequestCPUI shown = start(RequestCPUI.class, nextStarted(mine));
        waitUntil(() -> text(shown, R.id.tv_state).equals("已通过"));
        assertEquals("豆豆有口气，想试试洁齿骨", text(shown, R.id.tv_shenqing_liyou));
    }

    @Test
    public void myAssessmentsShowAFailedRequest() {
        loginAs("1");
        // Port 1 on loopback takes no connections, so every request fails and the fragment must
        // show service_error.
        Config.HOST_URL = "http://127.0.0.1:1/";
        MyCePingUI mine = start(MyCePingUI.class);
        TextView message = in(mine, f -> f instanceof MyCePingFragment && "1".equals(f.getArguments().getString("type")), R.id.tv_message);
        waitUntil(() -> message.isShown() && message.getText().toString().equals(mine.getString(R.string.service_error)));
    }

    @Test
    public void closedAndRefusedStatesShow() {
        loginAs("3");
        CePingDetailsPingUI details = start(CePingDetailsPingUI.class, assess("3"));
        waitUntil(() -> !text(details, R.id.tv_people_count).isEmpty());
        // Member 3 is not offered the apply button for assessment 3, so the view is GONE.
        assertEquals(View.GONE, details.findViewById(R.id.tv_chakan).getVisibility());
        RequestCPUI shown = start(RequestCPUI.class, assess("3").putExtra("flag", 0));
        waitUntil(() -> text(shown, R.id.tv_state).equals("未通过"));
        assertEquals("(名额已满)", text(shown, R.id.tv_beizhu));
        // Member 3 has no application for assessment 1, so the screen shows the network message
        // view instead of a state.
        RequestCPUI none = start(RequestCPUI.class, assess("1").putExtra("flag", 0));
        waitUntil(() -> none.findViewById(R.id.view_base_netmessage).isShown());
    }
}
