/*
 * Robolectric tests of the app's start path, run against the base class's helpers and stub server.
 * The first test goes in order. A first SplashUI opens GuideUI and saves the splash picture URL.
 * The guide's enter button opens MainUI. A second SplashUI, started later in the same test so the
 * state saved so far is still there, goes straight to MainUI. MainUI's tabs then swap the fragment
 * in fl_content, and the "my" tab is held back by a login prompt until a member is logged in. The
 * second test checks that leaving the splash at once starts nothing.
 */
package com.fensarel.pet.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.fragment.AreaFragment;
import com.fensarel.pet.fragment.CrashFragment;
import com.fensarel.pet.fragment.HomeFragment;
import com.fensarel.pet.fragment.MyFragment;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start, the first-run guide, and MainUI's tabs. */
public class StartTest extends AppTestBase {

    @Test
    public void firstRunGoesThroughGuideThenMain() {
        SplashUI splash = start(SplashUI.class);
        // The next screen is polled for rather than read at once, since the splash may start it
        // later than start returns.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent guide = nextStarted(splash);
        assertEquals(GuideUI.class.getName(), guide.getComponent().getClassName());
        // The splash picture URL is saved separately from the routing, so it gets its own wait.
        // The expected value is HOST_URL joined with the path the stub server answers.
        waitUntil(() -> !SPUtils.getSharePreStr(splash, Config.SPLASH_PIC).isEmpty());
        assertEquals(Config.HOST_URL + "static/start_720x1280.png", SPUtils.getSharePreStr(splash, Config.SPLASH_PIC));

        GuideUI guideUI = start(GuideUI.class, guide);
        click(guideUI, R.id.tv_enter);
        assertEquals(MainUI.class.getName(), nextStarted(guideUI).getComponent().getClassName());

        // This runs in the same test after the guide, so the saved first-run state is still
        // present and the guide is skipped.
        SplashUI again = start(SplashUI.class);
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent main = nextStarted(again);
        assertEquals(MainUI.class.getName(), main.getComponent().getClassName());

        MainUI mainUI = start(MainUI.class, main);
        // The home tab is the one MainUI shows on open.
        assertTrue(shown(mainUI) instanceof HomeFragment);
        click(mainUI, R.id.rl_area);
        assertTrue(shown(mainUI) instanceof AreaFragment);
        click(mainUI, R.id.rl_crash);
        assertTrue(shown(mainUI) instanceof CrashFragment);
        click(mainUI, R.id.rl_my);
        // With no member logged in, rl_my leaves the crash tab in place and opens the login
        // question dialog checked next.
        assertTrue(shown(mainUI) instanceof CrashFragment);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有登录，是否去登录？", shadowOf(ask).getMessage().toString());

        loginAs("1");
        click(mainUI, R.id.rl_my);
        assertTrue(shown(mainUI) instanceof MyFragment);
        // The nickname reaches tv_name after the tab is shown, so it is polled for. Member 1's
        // record holds this name.
        waitUntil(() -> shownText(mainUI, R.id.tv_name).equals("豆豆妈"));
    }

    @Test
    public void leavingSplashAtOnceOpensNothing() {
        // setup() runs create, start and resume, so the splash is fully up before back is pressed.
        ActivityController<SplashUI> c = Robolectric.buildActivity(SplashUI.class).setup();
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // This advances the paused main looper's clock by 2 s and runs every task that falls due.
        // Any start the splash had posted with a delay would fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertNull(nextStarted(c.get()));
    }

    /** The fragment MainUI shows in fl_content. */
    static Fragment shown(MainUI main) {
        // getFragments also lists hidden tabs, so the id check alone is not enough. The visible
        // fragment in fl_content is the shown tab. If none is visible the method returns null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_content && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The text of a view of the shown tab (several tabs have views of the same id). */
    static String shownText(MainUI main, int id) {
        // A null shown tab, or an id that is not a TextView, makes this throw rather than return
        // text.
        return ((TextView) shown(main).getView().findViewById(id)).getText().toString();
    }
}
