/*
 * Exercises the community screens through Robolectric against the test server, with static helpers
 * that FaBuUITest also imports. communityTab opens the tab and waits for its feed, and row scrolls
 * a RecyclerView so a holder exists at a position. pull, pullOffline and spinning drive a
 * pull-to-refresh gesture and check that no header or footer is left working. Tests read outcomes
 * both from the views and from server tables through praises and follows. Several swap
 * Config.HOST_URL to DEAD_HOST or clear the active network to reach the failure paths.
 */
package com.fensarel.pet.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.fragment.AreaFragment;
import com.fensarel.pet.utils.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19-J25 and J28: topics, posts, reports, member homes, fans and follows, recommended members, video. */
public class CommunityTest extends AppTestBase {

    /** The community tab's view in a started MainUI, once its first feed page has loaded the given number of posts. */
    public static View communityTab(MainUI main, int rows) {
        // Clicking rl_area switches MainUI to the community fragment; the fragment is then found
        // by type, because no id is kept for it.
        click(main, R.id.rl_area);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AreaFragment) {
                View v = f.getView();
                RecyclerView rv = v.findViewById(R.id.recyclerview);
                // The feed has 3 items besides the posts, so communityTab(main, 6) waits for 9
                // adapter items and for the progress view to leave VISIBLE.
                waitUntil(() -> v.findViewById(R.id.base_progress).getVisibility() != View.VISIBLE
                        && rv.getAdapter().getItemCount() == rows + 3);
                return v;
            }
        }
        // Reached only when no AreaFragment is attached after the click.
        throw new AssertionError("no community tab");
    }

    /** The row at an adapter position, scrolled to and laid out. */
    public static View row(RecyclerView rv, int pos) {
        // RecyclerView binds only positions it has laid out. Scrolling and then idling the looper
        // for 50 ms lets layout run, so the holder lookup below finds the row.
        rv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        // The message names the position, so a missing row is easy to trace.
        assertNotNull("row " + pos, h);
        return h.itemView;
    }

    public static String shown(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void tap(View v, int id) {
        v.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, so its effects are visible
        // when tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /** Writes into the ReplyDialog shown last and sends it. */
    static void reply(String content) {
        // This takes the most recent dialog, so reply must follow the action that opened the
        // ReplyDialog; otherwise it writes into an older dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_content)).setText(content);
        d.findViewById(R.id.tv_send).performClick();
    }

    static String sub(View commentRow, int i) {
        ListView lv = commentRow.findViewById(R.id.lv_pinlun);
        // The item view is built straight from the adapter, so it works even if the ListView has
        // not laid that child out. The cast requires each lv_pinlun item to be a TextView.
        return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
    }

    /** A host that answers nothing: every request to it fails. */
    static final String DEAD_HOST = "http://127.0.0.1:1/";

    /** Takes the device off the network. */
    public static void offline(Activity activity) {
        // A null active NetworkInfo is what the app's connectivity checks see as having no
        // network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Pulls a list down from its top and lets go. */
    public static void pull(RecyclerView rv) {
        // The gesture starts at the top, where a downward drag pulls the refresh header.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        // All events share timestamp t. The finger goes down at y 100, makes 20 moves from 120 to
        // 500 in steps of 20, and lifts at 500: a 400 px drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 500; y += 20) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        // Idling lets the refresh callbacks and any requests they post run before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the device off the network and pulls the list: the offline message shows and the pull ends. */
    static void pullOffline(Activity activity, RecyclerView rv) {
        offline(activity);
        pull(rv);
        // This is checked without waiting, so the offline message must already be set when pull
        // returns.
        assertEquals(activity.getString(R.string.net_error), text(activity, R.id.tv_message));
        assertFalse(spinning(rv));
    }

    /** Whether a list, scrolled to its end and back to its top, shows its refresh header or load-more footer working. */
    public static boolean spinning(RecyclerView rv) {
        boolean tip = false;
        // The last position is visited first to reveal the load-more footer, then position 0 to
        // reveal the refresh header; a tip seen at either makes the result true.
        for (int pos : new int[] {count(rv) - 1, 0}) {
            rv.scrollToPosition(pos);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < rv.getChildCount(); i++) {
                View v = rv.getChildAt(i);
                // Only a TextView with positive height whose text starts with 正在 counts; a
                // collapsed header or footer of height 0 is ignored.
                tip |= v instanceof TextView && v.getLayoutParams().height > 0 && ((TextView) v).getText().toString().startsWith("正在");
            }
        }
        return tip;
    }

    /**
     * Counts praise rows that match type, record and member all at once, so the result shows
     * whether that member praised that record.
     */
    private int praises(String type, String id, String member) {
        return server.getDb().count("praises", r -> type.equals(r.getString("record_type"))
                && id.equals(r.getString("record_id")) && member.equals(r.getString("member_id")));
    }

    private boolean follows(String a, String b) {
        // True when member a follows member b.
        return server.getDb().count("follows", r -> a.equals(r.getString("member_id")) && b.equals(r.getString("follow_id"))) > 0;
    }

    @Test
    public void topicFeedListsLabelPostsAndPraises() {
        loginAs("1");
        MainUI main = start(MainUI.class);
        View tab = communityTab(main, 6);
        RecyclerView labels = tab.findViewById(R.id.rv_huati);
        // The first topic label on the tab opens that topic's feed.
        row(labels, 0).performClick();
        AreaHuati huati = start(AreaHuati.class, nextStarted(main));
        RecyclerView rv = huati.findViewById(R.id.recyclerview);
        // 4 posts plus the 3 extra items.
        waitUntil(() -> count(rv) == 4 + 3);
        assertEquals("萌宠日常", text(huati, R.id.tv_title));
        assertEquals("豆豆三岁生日快乐", shown(row(rv, 2), R.id.tv_content));
        assertEquals("豆豆第一次下水，玩疯了", shown(row(rv, 5), R.id.tv_content));

        // Row 2 holds dynamic 12. Its shown count must rise to 2, and exactly one praise row must
        // exist for member 1, so a duplicate insert would fail.
        tap(row(rv, 2), R.id.ll_zan);
        waitUntil(() -> shown(row(rv, 2), R.id.tv_zan).equals("2"));
        assertEquals(1, praises("dynamic", "12", "1"));
    }

    @Test
    public void topicDetailCommentsAndShares() {
        loginAs("1");
        MainUI main = start(MainUI.class);
        // iv_head on the tab opens topic 2's detail, which the comment check below ties to
        // record_id 2.
        communityTab(main, 6).findViewById(R.id.iv_head).performClick();
        AreaHuatiDetail detail = start(AreaHuatiDetail.class, nextStarted(main));
        RecyclerView rv = detail.findViewById(R.id.recyclerview);
        waitUntil(() -> text(detail, R.id.tv_comment_num).equals("0"));
        assertEquals("夏天怎么给狗狗降温？", shown(row(rv, 1), R.id.tv_name));

        click(detail, R.id.fl_comment);
        reply("给狗狗铺凉席");
        waitUntil(() -> text(detail, R.id.tv_comment_num).equals("1"));
        assertEquals("给狗狗铺凉席", shown(row(rv, 2), R.id.tv_content));
        // Both the text and record_id 2 must match, so the comment is stored against this topic.
        assertEquals(1, server.getDb().count("comments", c -> "给狗狗铺凉席".equals(c.getString("content"))
                && "2".equals(c.getString("record_id"))));

        click(detail, R.id.fl_praise);
        waitUntil(() -> text(detail, R.id.tv_praise_num).equals("1"));
        assertEquals(1, praises("topic", "2", "1"));

        click(detail, R.id.fl_share);
        // Tapping the share target in the latest dialog must produce a toast ending in 分享成功了.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_wx).performClick();
        assertTrue(toast(), toast().endsWith("分享成功了"));
    }

    @Test
    public void topicRepliesCollapseAfterThree() {
        loginAs("4");
        Intent intent = new Intent().putExtra("topicId", "1").putExtra("tag", "今日话题");
        AreaHuatiDetail detail = start(AreaHuatiDetail.class, intent);
        RecyclerView rv = detail.findViewById(R.id.recyclerview);
        // The good comment (6, with one reply) comes first, then the others.
        waitUntil(() -> count(rv) == 2 + 3);
        // Each pass replies to comment row 2. The count starts at 3 and rises by one each time, so
        // after pass i it reads 3 + i: 4, 5, then 6.
        for (int i = 1; i <= 3; i++) {
            row(rv, 2).performClick();
            reply("回复" + i);
            // A copy is needed because the lambda cannot capture the changing i.
            final String n = String.valueOf(3 + i);
            waitUntil(() -> text(detail, R.id.tv_comment_num).equals(n));
        }
        View c = row(rv, 2);
        // The comment now has four replies, but only three are listed while collapsed.
        assertEquals(3, ((ListView) c.findViewById(R.id.lv_pinlun)).getAdapter().getCount());
        // The newest reply is listed first.
        assertEquals("布偶小七 回复 豆豆妈：回复3", sub(c, 0));
        assertEquals("展开更多∨", shown(c, R.id.tv_open));
        tap(c, R.id.tv_open);
        // Expanding rebinds the row, so the view is fetched again before reading it.
        c = row(rv, 2);
        assertEquals(4, ((ListView) c.findViewById(R.id.lv_pinlun)).getAdapter().getCount());
        assertEquals("收起∧", shown(c, R.id.tv_open));
        // pid 6 links the three new replies to comment 6, all by member 4.
        assertEquals(3, server.getDb().count("comments", r -> "6".equals(r.getString("pid")) && "4".equals(r.getString("member_id"))));
    }

    @Test
    public void postDetailShowsCommentsFollowsAndPraises() {
        loginAs("2");
        AreaDongtaiDetail detail = start(AreaDongtaiDetail.class, new Intent().putExtra("dynamicId", "1"));
        RecyclerView rv = detail.findViewById(R.id.recyclerview);
        // header, 2 pictures, the label row, 2 comments
        waitUntil(() -> count(rv) == 2 + 2 + 1 + 2 + 1);
        View head = row(rv, 1);
        assertEquals("豆豆第一次下水，玩疯了", shown(head, R.id.tv_content));
        // Member 2 and the author already follow each other, so the button reads 相互关注.
        assertEquals("相互关注", shown(head, R.id.btn_guanzhu));
        assertEquals(2, ((RecyclerView) row(rv, 4).findViewById(R.id.rv_tag)).getAdapter().getItemCount());
        assertEquals("豆豆妈 回复 橘子铲屎官：谢谢，它可喜欢水了", sub(row(rv, 6), 0));
        // The first comment has no replies, so its sub-list is GONE.
        assertEquals(View.GONE, row(rv, 5).findViewById(R.id.ll_pinlun).getVisibility());

        click(detail, R.id.fl_comment);
        reply("下次一起去游泳");
        // The count goes from 3 to 4, and the new comment takes position 5, pushing the older
        // comments down.
        waitUntil(() -> text(detail, R.id.tv_comment_num).equals("4"));
        assertEquals("下次一起去游泳", shown(row(rv, 5), R.id.tv_content));
        row(rv, 6).performClick();
        reply("谢谢夸奖");
        waitUntil(() -> text(detail, R.id.tv_comment_num).equals("5"));
        assertEquals("橘子铲屎官 回复 柯基大腿：谢谢夸奖", sub(row(rv, 6), 0));

        // The first tap unfollows, so the label drops to +关注 and the follow row is removed. The
        // second tap restores the mutual follow.
        tap(row(rv, 1), R.id.btn_guanzhu);
        waitUntil(() -> shown(row(rv, 1), R.id.btn_guanzhu).equals("+关注"));
        assertFalse(follows("2", "1"));
        tap(row(rv, 1), R.id.btn_guanzhu);
        waitUntil(() -> shown(row(rv, 1), R.id.btn_guanzhu).equals("相互关注"));

        assertEquals("2", text(detail, R.id.tv_praise_num));
        // Member 2 had already praised this post, so the click withdraws the praise: the count
        // drops from 2 to 1 and no praise row is left.
        click(detail, R.id.fl_praise);
        waitUntil(() -> text(detail, R.id.tv_praise_num).equals("1"));
        assertEquals(0, praises("dynamic", "1", "2"));
    }

    @Test
    public void reportNeedsReasonThenIsKept() {
        loginAs("3");
        AreaDongtaiDetail detail = start(AreaDongtaiDetail.class, new Intent().putExtra("dynamicId", "2"));
        waitUntil(() -> !text(detail, R.id.tv_comment_num).isEmpty());
        click(detail, R.id.btn_right1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_jubao).performClick();
        AreaDongtaiJubao jubao = start(AreaDongtaiJubao.class, nextStarted(detail));

        // Submitting with only item 05 chosen is refused with a toast. Adding item 02 lets the
        // report go through, and the stored reason holds two terms joined by a full-width comma.
        click(jubao, R.id.ll_item05);
        click(jubao, R.id.tv_submit);
        assertEquals("请输入举报原因", toast());
        click(jubao, R.id.ll_item02);
        click(jubao, R.id.tv_submit);
        waitUntil(jubao::isFinishing);
        assertEquals("举报成功，我们会尽快处理", toast());
        assertEquals("色情，暴力", server.getDb().get("tipoffs", "dynamic_id", "2").getString("reason"));
    }

    @Test
    public void memberHomeFollowsAndOwnerDeletes() {
        loginAs("2");
        AreaPersonHome home = start(AreaPersonHome.class, new Intent().putExtra("member_id", "3"));
        RecyclerView rv = home.findViewById(R.id.recyclerview);
        // 3 posts plus 3 extra items.
        waitUntil(() -> count(rv) == 3 + 3);
        View head = row(rv, 1);
        assertEquals("柯基大腿", shown(head, R.id.tv_name));
        assertEquals("3", shown(head, R.id.tv_dongtai));
        assertEquals("+关注", shown(head, R.id.btn_edit));
        tap(head, R.id.btn_edit);
        waitUntil(() -> shown(row(rv, 1), R.id.btn_edit).equals("相互关注"));
        assertTrue(follows("2", "3"));
        // Posts by another member have no delete control.
        assertEquals(View.GONE, row(rv, 2).findViewById(R.id.tv_del).getVisibility());

        // The owner's view, with two pages of posts.
        for (int i = 0; i < 8; i++) {
            // Eight more posts by member 1 give 12 in all, more than the first page of 10. The
            // loop inserts them oldest first, so 旧动态0 ends up last.
            server.getDb().add("dynamics", "dynamic_id", com.alibaba.fastjson.JSONObject.parseObject(
                    "{\"member_id\":\"1\",\"status\":\"1\",\"content\":\"旧动态" + i + "\",\"images\":\"\",\"video\":\"\","
                            + "\"label_id\":\"\",\"view_num\":0,\"create_time\":\"2024-01-0" + (i + 1) + " 08:00\"}"));
        }
        loginAs("1");
        AreaPersonHome mine = start(AreaPersonHome.class, new Intent().putExtra("member_id", "1"));
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 10 + 3);
        // Scrolling towards the end triggers load-more, which brings in the remaining 2 posts.
        list.smoothScrollToPosition(12);
        waitUntil(() -> count(list) == 12 + 3);
        // Posts start at position 2, so the twelfth and oldest post sits at 13.
        assertEquals("旧动态0", shown(row(list, 13), R.id.tv_content));

        // Row 2 is the newest post, dynamic 12. Confirming the dialog deletes it from the list and
        // from the table.
        tap(row(list, 2), R.id.tv_del);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> count(list) == 11 + 3);
        assertEquals(null, server.getDb().get("dynamics", "dynamic_id", "12"));
    }

    @Test
    public void fansAndFollowsFollowEachRow() {
        loginAs("1");
        AreaPersonHome home = start(AreaPersonHome.class, new Intent().putExtra("member_id", "1"));
        RecyclerView rv = home.findViewById(R.id.recyclerview);
        // Any count above 3 means at least one post has loaded, enough for the header row to be
        // bound.
        waitUntil(() -> count(rv) > 3);
        tap(row(rv, 1), R.id.ll_fensi);
        AreaPersonFensi fans = start(AreaPersonFensi.class, nextStarted(home));
        RecyclerView fl = fans.findViewById(R.id.recyclerview);
        // This list has 2 items besides its rows: 2 fans plus 2.
        waitUntil(() -> count(fl) == 2 + 2);
        assertEquals("粉丝", text(fans, R.id.tv_title));
        assertEquals("布偶小七", shown(row(fl, 1), R.id.tv_name));
        assertEquals("+关注", shown(row(fl, 1), R.id.btn_guanzhu));
        assertEquals("相互关注", shown(row(fl, 2), R.id.btn_guanzhu));
        // Following back fan 4 turns the button to 相互关注 and stores the follow of member 4 by
        // member 1.
        tap(row(fl, 1), R.id.btn_guanzhu);
        waitUntil(() -> shown(row(fl, 1), R.id.btn_guanzhu).equals("相互关注"));
        assertTrue(follows("1", "4"));

        tap(row(rv, 1), R.id.ll_guanzhu);
        AreaPersonFensi follow = start(AreaPersonFensi.class, nextStarted(home));
        RecyclerView gl = follow.findViewById(R.id.recyclerview);
        waitUntil(() -> count(gl) == 3 + 2);
        assertEquals("关注", text(follow, R.id.tv_title));
        assertEquals("布偶小七", shown(row(gl, 1), R.id.tv_name));
        assertEquals("柯基大腿", shown(row(gl, 2), R.id.tv_name));
        assertEquals("已关注", shown(row(gl, 2), R.id.btn_guanzhu));
        // Unfollowing member 3 turns the button to +关注 and removes the follow row.
        tap(row(gl, 2), R.id.btn_guanzhu);
        waitUntil(() -> shown(row(gl, 2), R.id.btn_guanzhu).equals("+关注"));
        assertFalse(follows("1", "3"));
    }

    @Test
    public void emptyFollowFeedLeadsToRecommendedMembers() {
        loginAs("4");
        // The follows of member 4 are removed before MainUI starts, so the follow feed is empty
        // and communityTab waits for just its 3 extra items.
        server.getDb().t("follows").removeIf(r -> "4".equals(r.getString("member_id")));
        MainUI main = start(MainUI.class);
        View tab = communityTab(main, 0);
        assertEquals("您还没有关注人", shown(tab, R.id.tv_empty));
        tap(tab, R.id.tv_recommend);
        Intent toRec = nextStarted(main);
        AreaRecommend rec = start(AreaRecommend.class, toRec);
        RecyclerView rv = rec.findViewById(R.id.recyclerview);
        waitUntil(() -> count(rv) == 3 + 2);
        assertEquals("橘子铲屎官", shown(row(rv, 1), R.id.tv_name));
        // Follow, unfollow, follow: the button must switch both ways, and member 2 ends up
        // followed.
        tap(row(rv, 1), R.id.btn_guanzhu);
        waitUntil(() -> shown(row(rv, 1), R.id.btn_guanzhu).equals("已关注"));
        assertTrue(follows("4", "2"));
        tap(row(rv, 1), R.id.btn_guanzhu);
        waitUntil(() -> shown(row(rv, 1), R.id.btn_guanzhu).equals("+关注"));
        tap(row(rv, 1), R.id.btn_guanzhu);
        waitUntil(() -> shown(row(rv, 1), R.id.btn_guanzhu).equals("已关注"));

        // Back on the tab, the follow feed now holds the followed member's posts.
        rec.finish();
        // The result is RESULT_CANCELED with no data, so the feed must reload on the result itself
        // to show the new follow's posts.
        shadowOf(main).receiveResult(toRec, android.app.Activity.RESULT_CANCELED, null);
        RecyclerView feed = tab.findViewById(R.id.recyclerview);
        // Member 2's 3 posts plus 3 extra items.
        waitUntil(() -> count(feed) == 3 + 3);
        assertEquals("给橘子做了南瓜泥", shown(row(feed, 2), R.id.tv_content));
    }

    @Test
    public void videoPostPlaysItsUrl() {
        AreaDongtaiDetail detail = start(AreaDongtaiDetail.class, new Intent().putExtra("dynamicId", "8"));
        RecyclerView rv = detail.findViewById(R.id.recyclerview);
        // header, the video's cover, the label row
        waitUntil(() -> count(rv) == 1 + 1 + 1 + 2);
        row(rv, 2).performClick();
        AreaVideoPlayer player = start(AreaVideoPlayer.class, nextStarted(detail));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // The URL is built from Config.HOST_URL, so the player plays a file the test server hosts.
        assertEquals(Config.HOST_URL + "static/ball.mp4", video.getVideoURIString());
        // START means the player has been started, not just given the URI.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void postDetailFailuresEndTheirLoadingAndShow() {
        loginAs("2");
        // A post that is gone: share and praise find nothing to act on.
        AreaDongtaiDetail gone = start(AreaDongtaiDetail.class, new Intent().putExtra("dynamicId", "99"));
        assertEquals(gone.getString(R.string.service_error), text(gone, R.id.tv_message));
        click(gone, R.id.fl_share);
        click(gone, R.id.fl_praise);
        // A null latest dialog means neither tap opened one; this relies on no dialog having been
        // shown earlier in this test.
        assertNull(ShadowDialog.getLatestDialog());

        AreaDongtaiDetail detail = start(AreaDongtaiDetail.class, new Intent().putExtra("dynamicId", "2"));
        RecyclerView rv = detail.findViewById(R.id.recyclerview);
        // With the server unreachable a pull ends; offline too.
        Config.HOST_URL = DEAD_HOST;
        // With DEAD_HOST every request fails, so the pull must end with the error view visible and
        // no spinner left.
        pull(rv);
        waitUntil(() -> detail.findViewById(R.id.view_base_netmessage).getVisibility() == View.VISIBLE);
        assertFalse(spinning(rv));
        // HOST_URL is still DEAD_HOST here, so the offline check runs against a host that does not
        // answer either.
        pullOffline(detail, rv);
    }

    @Test
    public void topicFeedOfflineEndsItsPullAndGoneLabelIgnoresShare() {
        loginAs("1");
        // A topic that is gone has no label to share.
        AreaHuati gone = start(AreaHuati.class, new Intent().putExtra("labelId", "99"));
        // With topic 99 not loaded there is no label to share, so no dialog appears.
        click(gone, R.id.btn_right1);
        assertNull(ShadowDialog.getLatestDialog());
        AreaHuati huati = start(AreaHuati.class, new Intent().putExtra("labelId", "1"));
        RecyclerView rv = huati.findViewById(R.id.recyclerview);
        pullOffline(huati, rv);
    }

    @Test
    public void topicDetailRetryShowsListAndGoneTopicIgnoresTaps() {
        loginAs("1");
        AreaHuatiDetail gone = start(AreaHuatiDetail.class, new Intent().putExtra("topicId", "99"));
        click(gone, R.id.fl_share);
        click(gone, R.id.fl_praise);
        assertNull(ShadowDialog.getLatestDialog());

        // A first load that fails, then a retry that works, shows the list.
        String host = Config.HOST_URL;
        // The first load fails because it goes to DEAD_HOST.
        Config.HOST_URL = DEAD_HOST;
        AreaHuatiDetail detail = start(AreaHuatiDetail.class, new Intent().putExtra("topicId", "2"));
        waitUntil(() -> detail.findViewById(R.id.view_base_netmessage).getVisibility() == View.VISIBLE);
        // The working host is put back before the retry, so btn_refresh reaches the server.
        Config.HOST_URL = host;
        // The server's answered-request counter is read before the retry. Waiting for two more
        // answers shows the retry's requests came in before the list is checked.
        int answered = server.requestsAnswered();
        click(detail, R.id.btn_refresh);
        waitUntil(() -> server.requestsAnswered() >= answered + 2);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.recyclerview).getVisibility());
        assertEquals("夏天怎么给狗狗降温？", shown(row(detail.findViewById(R.id.recyclerview), 1), R.id.tv_name));
    }

    @Test
    public void fansListOfflineEndsItsPull() {
        loginAs("1");
        AreaPersonFensi fans = start(AreaPersonFensi.class, new Intent().putExtra("be_viewed_id", "1"));
        RecyclerView rv = fans.findViewById(R.id.recyclerview);
        pullOffline(fans, rv);
    }

    @Test
    public void memberHomeFailuresEndLoadingAndDialog() {
        // Eight extra posts give member 1 more than one page, so the load-more path exists later
        // in the test.
        for (int i = 0; i < 8; i++) {
            server.getDb().add("dynamics", "dynamic_id", com.alibaba.fastjson.JSONObject.parseObject("{\"member_id\":\"1\",\"status\":\"1\","
                    + "\"content\":\"旧动态" + i + "\",\"images\":\"\",\"video\":\"\",\"label_id\":\"\",\"create_time\":\"2024-01-01 08:00\"}"));
        }
        loginAs("1");
        AreaPersonHome home = start(AreaPersonHome.class, new Intent().putExtra("member_id", "1"));
        RecyclerView rv = home.findViewById(R.id.recyclerview);
        View error = home.findViewById(R.id.view_base_netmessage);
        // A pull with the server unreachable ends; a retry that works reloads.
        String host = Config.HOST_URL;
        Config.HOST_URL = DEAD_HOST;
        pull(rv);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(spinning(rv));
        Config.HOST_URL = host;
        int answered = server.requestsAnswered();
        click(home, R.id.btn_refresh);
        waitUntil(() -> server.requestsAnswered() >= answered + 2);
        // After the retry, only the first page is loaded: 10 posts plus 3.
        assertEquals(10 + 3, count(rv));

        // Offline: load-more and a pull end, and a confirmed delete closes its progress dialog.
        offline(home);
        // Scrolling to the last item while offline triggers load-more, which fails and shows the
        // error view without leaving the footer working.
        rv.smoothScrollToPosition(count(rv) - 1);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(spinning(rv));
        pull(rv);
        assertFalse(spinning(rv));
        tap(row(rv, 2), R.id.tv_del);
        // Confirming the delete while offline must toast net_error and close the progress dialog
        // it opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(home.getString(R.string.net_error), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
