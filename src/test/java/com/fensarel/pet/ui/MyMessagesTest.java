/*
 * Tests four my-tab lists on the test server: favourites and system messages in pull-to-refresh
 * ListViews, praises and comments in RecyclerViews. Rows go into server tables through addRows,
 * and gestures are sent as synthetic MotionEvents. Each list shows a first page of ten. More come
 * by pulling up at the end of a ListView or by scrolling a RecyclerView to its last item. The
 * tests also swipe away a favourite, clear all system messages, answer a comment, and recover from
 * a refresh that cannot connect.
 */
package com.fensarel.pet.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.ShouCangInfo;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.view.SwipeListLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36-J39: favourites, system messages, praises and comments of the my tab, paged, with their actions. */
public class MyMessagesTest extends AppTestBase {

    /** Adds n rows to a table of the server; a String[] value gives each row its own. */
    private void addRows(String table, String idKey, int n, Object... kv) {
        // kv holds key and value in turn. A String[] value needs at least n entries, entry i going
        // to row i. Any other value is shared by every row.
        for (int i = 0; i < n; i++) {
            JSONObject row = new JSONObject();
            for (int k = 0; k < kv.length; k += 2) {
                row.put((String) kv[k], kv[k + 1] instanceof String[] ? ((String[]) kv[k + 1])[i] : kv[k + 1]);
            }
            server.getDb().add(table, idKey, row);
        }
    }

    /** Rows an adapter shows in a pull-to-refresh list (without its loading header and footer). */
    private static int rows(ListView list) {
        // Header and footer views are taken off the ListView's count. With one of each and ten
        // rows, 12 - 1 - 1 gives 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void touch(View v, int action, float x, float y, long down, long at) {
        // The event is recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drags from one point to another and lets go. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // Ten moves split the path evenly, 10 ms apart, and the up comes at 110 ms, so the gesture
        // is read as one continuous drag.
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x0, y0, t, t);
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, t, t + 10 * i);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1, t, t + 110);
    }

    /** Scrolls a pull-to-refresh list to its end and pulls up for the next page. */
    private static void pullUp(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // Selecting the second-to-last position scrolls near the end, and the wait lets layout
        // catch up, so the upward drag that follows pulls from the bottom.
        list.setSelection(list.getCount() - 2);
        waitUntil(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
        drag(ptr, ptr.getWidth() / 2f, ptr.getHeight() - 10, ptr.getWidth() / 2f, 10);
    }

    private static boolean shows(View v, String text) {
        // Searches v and all its descendants, depth first, for a TextView whose text contains the
        // given text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void favouritesPageAndOneIsRemovedWithASwipe() {
        loginAs("1");
        addRows("collections", "collection_id", 11, "member_id", "1", "report_id", "2", "create_time", "2024-04-01 10:00");
        MyShouCangUI ui = start(MyShouCangUI.class);
        PullToRefreshListView ptr = ui.findViewById(R.id.ptrg_base);
        ListView list = ptr.getRefreshableView();
        // Ten show first; the eleven added plus one already held make 12 after the second page.
        waitUntil(() -> rows(list) == 10);
        pullUp(ptr);
        waitUntil(() -> rows(list) == 12);

        // The user swipes a row left to bare its delete button.
        SwipeListLayout row = null;
        // The first laid-out child that is a SwipeListLayout is used, which passes over the list's
        // header.
        for (int i = 0; row == null; i++) {
            if (list.getChildAt(i) instanceof SwipeListLayout) {
                row = (SwipeListLayout) list.getChildAt(i);
            }
        }
        View item = row.findViewById(R.id.ll_item);
        // Dragging right to left across ll_item's middle shifts the item left, as its negative
        // left edge shows.
        drag(row, row.getWidth() - 20, item.getHeight() / 2f, 20, item.getHeight() / 2f);
        assertTrue(item.getLeft() < 0);
        // The row's position gives its bean, so the later checks concern the same favourite.
        ShouCangInfo info = (ShouCangInfo) list.getItemAtPosition(list.getPositionForView(row));
        item.performClick();
        assertEquals(info.getReport_id(), nextStarted(ui).getStringExtra("report_id"));
        // Delete needs the dialog's confirm; afterwards 11 remain for member 1 and this collection
        // id is gone.
        row.findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        waitUntil(() -> rows(list) == 11);
        assertEquals(11, server.getDb().where("collections", "member_id", "1").size());
        assertNull(server.getDb().get("collections", "collection_id", info.getCollection_id()));
    }

    @Test
    public void systemMessagesPageOpenTheirPageAndAreCleared() {
        loginAs("1");
        addRows("messages", "message_id", 8, "member_id", "1", "title", "通知", "content", "内容",
                "create_time", "2024-04-01 09:00");
        XiTongUI ui = start(XiTongUI.class);
        PullToRefreshListView ptr = ui.findViewById(R.id.ptrg_base);
        ListView list = ptr.getRefreshableView();
        // Eight added plus three already held make 11: ten on the first page and one more after
        // pulling up.
        waitUntil(() -> rows(list) == 10);
        pullUp(ptr);
        waitUntil(() -> rows(list) == 11);

        // The first row after the header opens a detail screen whose WebView loads the server's
        // message page for that id.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_see_more).performClick();
        Intent open = nextStarted(ui);
        XiTongDetaislUI detail = start(XiTongDetaislUI.class, open);
        assertEquals("消息详情", text(detail, R.id.tv_title));
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_details)).getLastLoadedUrl()
                .startsWith(server.getDb().host + "index.php?r=post/message&id="));

        // Clearing needs the confirm. Then the empty message shows, the clear button hides, and
        // all 11 messages are recorded in deleted_msgs.
        click(ui, R.id.tv_right);
        confirmDialog();
        waitUntil(() -> text(ui, R.id.tv_message).equals("暂无系统消息"));
        assertEquals(View.GONE, ui.findViewById(R.id.tv_right).getVisibility());
        assertEquals(11, server.getDb().where("deleted_msgs", "member_id", "1").size());
    }

    @Test
    public void praisesPageUntilNoMoreAndOpenThePost() {
        loginAs("1");
        // With the seed's three, ten praises: one full page, and the next one comes back empty.
        addRows("praises", "id", 7, "member_id", new String[]{"2", "3", "4", "2", "3", "4", "2"}, "record_type", "dynamic",
                "record_id", new String[]{"5", "5", "5", "8", "8", "8", "12"}, "create_time", "2024-04-01 10:00");
        ZanUI ui = start(ZanUI.class);
        RecyclerView list = ui.findViewById(R.id.recyclerview);
        // The adapter holds two items beyond the praises, one before them, which is why the first
        // praise is child 1. Ten praises give 12.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Scrolling to the last item asks for the next page, which comes back empty, so the toast
        // shows and the count stays 12.
        list.smoothScrollToPosition(11);
        waitUntil(() -> "没有更多数据了".equals(toast()));
        assertEquals(12, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        waitUntil(() -> list.getChildCount() > 1);
        View first = list.getChildAt(1);
        // The top praise shows post 12's text, and tapping it opens that post by dynamicId.
        assertTrue(shows(first, "豆豆三岁生日快乐"));
        first.performClick();
        assertEquals("12", nextStarted(ui).getStringExtra("dynamicId"));
    }

    @Test
    public void aPraiseOfATextPostShows() {
        loginAs("1");
        // A post with no images and no video, so its praise must show the post's text alone.
        addRows("dynamics", "dynamic_id", 1, "member_id", "1", "status", "1", "content", "今天只想说豆豆真乖",
                "images", "", "video", "", "label_id", "", "create_time", "2024-04-02 09:00");
        addRows("praises", "id", 1, "member_id", "2", "record_type", "dynamic", "create_time", "2024-04-02 10:00",
                "record_id", server.getDb().get("dynamics", "content", "今天只想说豆豆真乖").getString("dynamic_id"));
        ZanUI ui = start(ZanUI.class);
        RecyclerView list = ui.findViewById(R.id.recyclerview);
        // Three held praises plus this one, with the adapter's two extra items, give 6.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertTrue(shows(list.getChildAt(1), "今天只想说豆豆真乖"));
    }

    @Test
    public void praisesPageAgainAfterARefreshAtTheEnd() {
        loginAs("1");
        addRows("praises", "id", 7, "member_id", "2", "record_type", "dynamic", "record_id", "5", "create_time", "2024-04-01 10:00");
        ZanUI ui = start(ZanUI.class);
        RecyclerView list = ui.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.smoothScrollToPosition(11);
        waitUntil(() -> "没有更多数据了".equals(toast()));

        // Two praises are added after the list reported no more data. The pull-down refresh
        // restarts paging, so scrolling to the end then fetches them: 12 praises and 14 items.
        addRows("praises", "id", 2, "member_id", "3", "record_type", "dynamic", "record_id", "8", "create_time", "2024-04-02 10:00");
        list.scrollToPosition(0);
        waitUntil(() -> list.getChildCount() > 1);
        // Dragging down 390 px from the top pulls to refresh, and settle lets it finish before
        // scrolling again.
        drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, 400);
        settle();
        list.smoothScrollToPosition(11);
        waitUntil(() -> list.getAdapter().getItemCount() == 14);
    }

    @Test
    public void aCommentIsAnsweredAndTheReplyShowsOnThePost() {
        loginAs("1");
        PingLunUI ui = start(PingLunUI.class);
        RecyclerView list = ui.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        View first = list.getChildAt(1);
        assertEquals("生日快乐豆豆！", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        // The reply button opens a dialog with an input and a send button; the text is set
        // straight into its field.
        first.findViewById(R.id.tv_huifu).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("谢谢你还记得");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        waitUntil(() -> server.getDb().get("comments", "content", "谢谢你还记得") != null);
        JSONObject reply = server.getDb().get("comments", "content", "谢谢你还记得");
        // The reply is stored for member 1 on record 12 with pid 5.
        assertEquals("1 12 5", reply.getString("member_id") + " " + reply.getString("record_id") + " " + reply.getString("pid"));

        // Tapping the comment opens its post in AreaDongtaiDetail.
        first.performClick();
        AreaDongtaiDetail post = start(AreaDongtaiDetail.class, nextStarted(ui));
        RecyclerView detail = post.findViewById(R.id.recyclerview);
        // The comments sit below the post's pictures: scroll down until the reply shows under the comment.
        waitUntil(() -> {
            detail.scrollToPosition(detail.getAdapter().getItemCount() - 1);
            return shows(detail, "谢谢你还记得");
        });
    }

    @Test
    public void aCommentWithoutAnAnsweredOneShowsNoReplyAfterARefresh() {
        loginAs("1");
        // This added comment carries pid 2 and reply_to 1, yet exactly one laid-out row shows
        // replies, before the refresh and after it.
        addRows("comments", "comment_id", 1, "record_type", "dynamic", "record_id", "1", "member_id", "2", "pid", "2",
                "reply_to", "1", "content", "下次带它来游泳", "create_time", "2024-03-12 10:00");
        PingLunUI ui = start(PingLunUI.class);
        RecyclerView list = ui.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(1, rowsWithAReply(list));
        // A comment with pid 0 and an empty reply_to on post 12 adds one item on refresh and must
        // not add a second row with replies.
        addRows("comments", "comment_id", 1, "record_type", "dynamic", "record_id", "12", "member_id", "3", "pid", "0",
                "reply_to", "", "content", "豆豆生日快乐呀", "create_time", "2024-03-12 11:00");
        drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, 400);
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        assertEquals(1, rowsWithAReply(list));
    }

    /**
     * Counts laid-out children whose mlv_pinglun list has an adapter with at least one row.
     * Children without that list are skipped.
     */
    private static int rowsWithAReply(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ListView replies = list.getChildAt(i).findViewById(R.id.mlv_pinglun);
            if (replies != null && replies.getAdapter() != null && replies.getAdapter().getCount() > 0) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aFailedRefreshOfTheCommentsIsRetriedFromTheFirstPage() throws Exception {
        loginAs("1");
        PingLunUI ui = start(PingLunUI.class);
        RecyclerView list = ui.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        String host = Config.HOST_URL;
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so
        // requests to the new HOST_URL fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Config.HOST_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, 400);
        // The failed refresh replaces the list with the service error message.
        waitUntil(() -> text(ui, R.id.tv_message).equals(ui.getString(R.string.service_error)));
        // HOST_URL is a static field, so it is restored before the retry and the retry reaches the
        // test server.
        Config.HOST_URL = host;
        // The retry reloads from the first page, so the list shows its same five items again
        // rather than adding to them.
        click(ui, R.id.btn_refresh);
        waitUntil(list::isShown);
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
