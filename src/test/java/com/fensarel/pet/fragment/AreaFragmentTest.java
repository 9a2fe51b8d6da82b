/*
 * Logs member 1 in, opens MainUI's community tab, and checks the topic, the label list, the follow
 * feed, the two-page recommend feed and praising against the test server's data.
 */
package com.fensarel.pet.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.ui.MainUI;

import org.junit.Test;

import static com.fensarel.pet.ui.CommunityTest.communityTab;
import static com.fensarel.pet.ui.CommunityTest.count;
import static com.fensarel.pet.ui.CommunityTest.row;
import static com.fensarel.pet.ui.CommunityTest.tap;
import static com.fensarel.pet.ui.CommunityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J18: the community tab's topic, labels, follow and recommend feeds, and praises. */
public class AreaFragmentTest extends AppTestBase {

    /**
     * Counts rows in the server's praises table for a dynamic with this id by member 1, so the
     * count is 1 while the praise stands and 0 after it is taken back.
     */
    private int praisedBy1(String dynamicId) {
        return server.getDb().count("praises", r -> "dynamic".equals(r.getString("record_type"))
                && dynamicId.equals(r.getString("record_id")) && "1".equals(r.getString("member_id")));
    }

    /**
     * Reads, through Robolectric's shadow, the resource id the praise icon's drawable was created
     * from, which tells the selected icon from the normal one.
     */
    private static int zanIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_zan)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void communityTabShowsFeedsAndPraises() {
        loginAs("1");
        MainUI main = start(MainUI.class);
        View tab = communityTab(main, 6);
        RecyclerView rv = tab.findViewById(R.id.recyclerview);
        assertEquals("夏天怎么给狗狗降温？", shown(tab, R.id.tv_title));
        assertEquals(4, count((RecyclerView) tab.findViewById(R.id.rv_huati)));
        // The follow feed: the six posts of members 2 and 3, newest first.
        assertEquals("洗澡后的柯基像棉花糖", shown(row(rv, 2), R.id.tv_content));
        assertEquals(View.GONE, tab.findViewById(R.id.ll_empty).getVisibility());
        // Tapping the row opens the post by its dynamicId, and tapping its info area opens the
        // poster by member_id.
        row(rv, 2).performClick();
        assertEquals("11", nextStarted(main).getStringExtra("dynamicId"));
        tap(row(rv, 2), R.id.ll_info);
        assertEquals("3", nextStarted(main).getStringExtra("member_id"));

        // The recommend feed: twelve posts on two pages.
        tap(tab, R.id.ll_tj);
        // Posts start at row 2 and one row trails them, so ten posts make 13 rows and twelve make
        // 15.
        waitUntil(() -> count(rv) == 10 + 3);
        assertEquals("豆豆三岁生日快乐", shown(row(rv, 2), R.id.tv_content));
        // Scrolling to the last row asks for the second page, whose two posts end at row 13.
        rv.smoothScrollToPosition(count(rv) - 1);
        waitUntil(() -> count(rv) == 12 + 3);
        assertEquals("豆豆第一次下水，玩疯了", shown(row(rv, 13), R.id.tv_content));
        assertEquals("2", shown(row(rv, 13), R.id.tv_zan));

        // Member 1 praised post 2 already: praising flips between cancel and add.
        tap(row(rv, 12), R.id.ll_zan);
        // Row 12 holds post 2; the count shown goes from 1 to 0 and back to 1 as the praise is
        // cancelled and added again.
        waitUntil(() -> shown(row(rv, 12), R.id.tv_zan).equals("0"));
        assertEquals(0, praisedBy1("2"));
        assertEquals(R.mipmap.icon_area_head_item_zan_normal, zanIcon(row(rv, 12)));
        tap(row(rv, 12), R.id.ll_zan);
        waitUntil(() -> shown(row(rv, 12), R.id.tv_zan).equals("1"));
        assertEquals(1, praisedBy1("2"));
        assertEquals(R.mipmap.icon_area_head_item_zan_selected, zanIcon(row(rv, 12)));
    }
}
