/*
 * Robolectric tests of XRecyclerView's refresh and load-more states. setUp builds it in a bare
 * Activity with a linear layout, one header TextView and an inner adapter of 20 rows 100 px high,
 * and a listener counts onRefresh and onLoadMore. scrollToEnd and pull drive it by scrolling and
 * by touch events, and idle runs 2 s of the main looper's posted work after each step. The
 * load-more test checks the order of events. Reaching the end loads once. It loads again only
 * after loadMoreComplete, refreshComplete or re-enabling, and setLoadingMoreEnabled(false) stops
 * it. The refresh test checks that a pull must be long enough and fires once until
 * refreshComplete, with load-more held back meanwhile.
 */
package com.fensarel.pet.xrecyclerview;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** XRecyclerView's refresh / load-more / no-more states, driven as the lists' screens drive them. */
@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {
    private XRecyclerView rv;
    private final List<String> rows = new ArrayList<>();
    private RecyclerView.Adapter<?> inner;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        // setup() gives a resumed activity, so the view is laid out once it is set as content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rv = new XRecyclerView(activity, null);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // The header is added before the adapter. The wrapped positions are therefore 0 for the
        // refresh header, 1 for this view and 2 for row 0.
        rv.addHeaderView(new TextView(activity));
        for (int i = 0; i < 20; i++) {
            rows.add("row " + i);
        }
        inner = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                // The fixed 100 px height makes 20 rows taller than the screen, so reaching the
                // end takes real scrolling.
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(tv) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        // setAdapter wraps inner. rv.getAdapter() then counts the inner rows plus 3, for example
        // 20 + 3 = 23 at first.
        rv.setAdapter(inner);
        rv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(rv);
        idle();
    }

    private static void idle() {
        // This advances the paused main looper's clock by 2 s and runs what falls due, such as
        // smooth-scroll frames and posted state changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Scrolls back a little, flings to the last row and lets the scroll stop. */
    private void scrollToEnd() {
        // Scrolling back first means each call ends in a fresh scroll that stops at the last row,
        // even when the list already sits at the end.
        rv.scrollBy(0, -300);
        // The last wrapped position is the footer, past the inner rows.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
    }

    /** Drags from y=100 down by dy and lets go. */
    private void pull(int dy) {
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // This moves in 20 px steps down to 100 + dy. For example, dy = 200 sends 10 moves ending
        // at y = 300, while dy = 30 sends 2 moves.
        for (int y = 100; y < 100 + dy; y += 20) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + 20, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
        idle();
    }

    @Test
    public void loadsMoreAtTheEndUntilCompletedOrDisabled() {
        // The adapter sees its own positions after the refresh header and the header view.
        assertEquals("row 0", ((TextView) rv.findViewHolderForAdapterPosition(2).itemView).getText());
        // An idle scroll state while the end is not in view must not start a load.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, loads);

        scrollToEnd();
        assertEquals(1, loads);
        scrollToEnd();
        // The second trip to the end comes while the first load is still open, so the count stays
        // at 1.
        assertEquals("no second call while loading", 1, loads);

        // A page comes in: the screen adds it, notifies its adapter and ends the loading.
        for (int i = 20; i < 30; i++) {
            rows.add("row " + i);
        }
        inner.notifyDataSetChanged();
        // The screen adds rows and notifies the inner adapter before ending the load. The wrapped
        // count is then 30 rows plus the 3 extra views.
        rv.loadMoreComplete();
        idle();
        assertEquals(30 + 3, rv.getAdapter().getItemCount());
        scrollToEnd();
        assertEquals(2, loads);

        // Most screens end it with refreshComplete alone, in onFinished.
        rv.refreshComplete();
        scrollToEnd();
        assertEquals(3, loads);

        // A short page: no more to load.
        rv.setLoadingMoreEnabled(false);
        scrollToEnd();
        assertEquals(3, loads);
        rv.setLoadingMoreEnabled(true);
        scrollToEnd();
        assertEquals(4, loads);
    }

    @Test
    public void pullAtTheTopRefreshesOnceUntilCompleted() {
        // 30 px is too short a pull, and the header springs back without a refresh.
        pull(30);
        assertEquals("a short pull springs back", 0, refreshes);
        pull(200);
        assertEquals(1, refreshes);
        pull(200);
        assertEquals("no second call while refreshing", 1, refreshes);
        scrollToEnd();
        // While a refresh is open, reaching the end must not call onLoadMore.
        assertEquals("no load-more while refreshing", 0, loads);

        rv.refreshComplete();
        // scrollToEnd left the list at the bottom. A pull refreshes only from the top, so the list
        // is returned there first.
        rv.scrollToPosition(0);
        idle();
        pull(200);
        assertEquals(2, refreshes);
    }
}
