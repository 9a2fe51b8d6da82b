/*
 * Searches from SearchUI's pages against the test server and acts on the results. Each page is a
 * fragment in SearchUI's ViewPager, found by its class and, for CePingFragment, by its flag
 * argument. A search typed in SearchUI reaches the pages as a broadcast with the action
 * com.fensarel.pet.refresh that carries the keyword. The later tests check that the users page
 * loads ten at a time and starts again when shown again, that a new search drops the old results,
 * and that each resume registers the listeners just once.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.R;
import com.fensarel.pet.fragment.CePingFragment;
import com.fensarel.pet.fragment.SearchDongtaiFragment;
import com.fensarel.pet.fragment.SearchUserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J11: search from the home tab, by each of SearchUI's pages; follow and praise from the results. */
public class SearchTest extends HomeJobsBase {

    /**
     * The search runs on the keyboard's search action, which onEditorAction triggers directly.
     */
    private static void search(SearchUI ui, String key) {
        EditText et = ui.findViewById(R.id.et_search);
        et.setText(key);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchListsMatchesOnEachPage() {
        loginAs("4");
        MainUI main = start(MainUI.class);
        click(main, R.id.iv_home_search);
        Intent intent = nextStarted(main);
        // The home search button opens SearchUI with flag 1.
        assertEquals(1, intent.getIntExtra("flag", 0));
        SearchUI ui = start(SearchUI.class, intent);
        search(ui, "猫");
        // Two CePingFragment pages differ only by their flag argument: 0 lists reports and 1 lists
        // assessments.
        Predicate<Fragment> reports = f -> f instanceof CePingFragment && f.getArguments().getInt("flag") == 0;
        Predicate<Fragment> assess = f -> f instanceof CePingFragment && f.getArguments().getInt("flag") == 1;
        waitUntil(() -> rows(in(ui, reports, R.id.recyclerview), R.id.tv_name).size() == 2);
        assertEquals(Arrays.asList("豆腐猫砂 测评报告", "无谷全价成猫粮 测评报告"), rows(in(ui, reports, R.id.recyclerview), R.id.tv_name));
        waitUntil(() -> rows(in(ui, assess, R.id.recyclerview), R.id.tv_state).equals(Arrays.asList("申请中")));

        // the users page: a match is followed
        SearchUI users = start(SearchUI.class, new Intent().putExtra("flag", 4));
        search(users, "橘子");
        RecyclerView userList = in(users, f -> f instanceof SearchUserFragment, R.id.recyclerview);
        waitUntil(() -> rows(userList, R.id.tv_name).equals(Arrays.asList("橘子铲屎官")));
        // Following the matching user turns the row's button text to 已关注 and stores one follow row
        // linking member 4 to member 2.
        tap(row(userList, R.id.tv_name, "橘子铲屎官").findViewById(R.id.btn_guanzhu));
        waitUntil(() -> rows(userList, R.id.btn_guanzhu).equals(Arrays.asList("已关注")));
        assertEquals(1, server.getDb().count("follows", r -> "4".equals(r.getString("member_id")) && "2".equals(r.getString("follow_id"))));

        // the posts page: a match is praised
        SearchUI posts = start(SearchUI.class, new Intent().putExtra("flag", 3));
        search(posts, "橘子");
        RecyclerView postList = in(posts, f -> f instanceof SearchDongtaiFragment, R.id.recyclerview);
        waitUntil(() -> rows(postList, R.id.tv_content).equals(Arrays.asList("给橘子做了南瓜泥", "橘子又胖了一斤")));
        // Praising the second post raises its count to 2 and stores one praise row for member 4
        // and post 2.
        tap(row(postList, R.id.tv_content, "橘子又胖了一斤").findViewById(R.id.ll_zan));
        waitUntil(() -> rows(postList, R.id.tv_zan).get(1).equals("2"));
        assertEquals(1, server.getDb().count("praises", r -> "4".equals(r.getString("member_id")) && "2".equals(r.getString("record_id"))));
    }

    @Test
    public void usersPageOnAndStartAgainWithTheirPage() {
        // Eleven members with the same name prefix give a search that fills a first page of 10 and
        // a second of 1.
        for (int i = 1; i <= 11; i++) {
            JSONObject m = new JSONObject();
            m.put("nickname", "猫友" + i);
            m.put("avatar", "");
            server.getDb().add("members", "member_id", m);
        }
        SearchUI ui = start(SearchUI.class, new Intent().putExtra("flag", 4));
        search(ui, "猫友");
        waitUntil(() -> rows(in(ui, f -> f instanceof SearchUserFragment, R.id.recyclerview), R.id.tv_name).size() == 10);
        scrollToEnd(in(ui, f -> f instanceof SearchUserFragment, R.id.recyclerview));
        waitUntil(() -> rows(in(ui, f -> f instanceof SearchUserFragment, R.id.recyclerview), R.id.tv_name).size() == 11);

        // The user goes to the first page and comes back: the users page starts again from its first page.
        ViewPager pager = ui.findViewById(R.id.vp_search);
        // The pager moves to page 0 and back to page 3 without animation; afterwards the users
        // list holds only its first page of 10.
        pager.setCurrentItem(0, false);
        settle();
        pager.setCurrentItem(3, false);
        settle();
        RecyclerView list = in(ui, f -> f instanceof SearchUserFragment, R.id.recyclerview);
        assertEquals(10, rows(list, R.id.tv_name).size());

        // A new search reaches the page as SearchUI's broadcast does, and the list is scrolled to its end
        // before the answer: only the new matches show.
        Intent key = new Intent("com.fensarel.pet.refresh").putExtra("keyWord", "猫友1");
        // Each receiver of SearchUserFragment registered for the refresh action gets the intent
        // directly, as SearchUI's broadcast would deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getEnclosingClass() == SearchUserFragment.class
                        && w.intentFilter.hasAction(key.getAction()))
                .forEach(w -> w.broadcastReceiver.onReceive(w.context, key));
        // The scroll to the end comes before the new answer, yet the list must hold only 猫友1, 猫友10
        // and 猫友11, the names that contain the new keyword.
        scrollToEnd(list);
        settle();
        assertEquals(Arrays.asList("猫友1", "猫友10", "猫友11"), rows(list, R.id.tv_name));
    }

    @Test
    public void eachPageListensOnceForTheSearchAndNotWhileAway() {
        // After two pause and resume cycles two refresh receivers are registered, the same as
        // after one resume; a pause removes them all, and after the next resume a search still
        // fills the list.
        ActivityController<SearchUI> screen = Robolectric.buildActivity(SearchUI.class, new Intent().putExtra("flag", 1)).setup();
        settle();
        screen.pause().resume().pause().resume();
        assertEquals(2, searchListeners());
        screen.pause();
        assertEquals(0, searchListeners());
        screen.resume();
        search(screen.get(), "猫");
        waitUntil(() -> rows(in(screen.get(), f -> f instanceof CePingFragment, R.id.recyclerview), R.id.tv_name).size() == 2);
    }

    /**
     * Counts the receivers registered on the application for the refresh action, whatever their
     * class.
     */
    private static long searchListeners() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction("com.fensarel.pet.refresh")).count();
    }
}
