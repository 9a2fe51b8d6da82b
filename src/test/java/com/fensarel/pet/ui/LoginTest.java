/*
 * Drives the login screen on the test server. The first test checks each input error message in
 * turn, then a correct phone login, then that a fresh splash start logs the same member in again.
 * The second test taps the three third-party buttons. A platform's first tap creates a member and
 * leads through the two sign-up screens; a later tap on the same button goes straight to MainUI.
 * The static login and loggedInAs helpers are also used by other tests in the package.
 */
package com.fensarel.pet.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 and J3: logging in with phone and password, auto-login at the next start, and third-party log-in. */
public class LoginTest extends AppTestBase {

    /** Types a phone and password into LoginUI and taps 登录. */
    static void login(LoginUI login, String phone, String password) {
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_denglu);
    }

    /**
     * True only when the application reports a login and its user's member id equals memberId,
     * which must not be null.
     */
    static boolean loggedInAs(String memberId) {
        MyApplication app = MyApplication.getInstance();
        return app.isLogin() && memberId.equals(app.getUserInfo().getMember_id());
    }

    @Test
    public void phoneLoginKeepsUserAndLogsInAgainAtNextStart() {
        // Waiting until the splash screen has started its next activity lets its startup finish
        // before MainUI is opened by hand.
        SplashUI first = start(SplashUI.class);
        waitUntil(() -> nextStarted(first) != null);
        MainUI main = start(MainUI.class);
        // While logged out, the my tab shows a dialog whose positive button leads to LoginUI.
        // Idling the main looper runs that click's queued work, so nextStarted(main) finds the
        // intent.
        click(main, R.id.rl_my);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginUI login = start(LoginUI.class, nextStarted(main));

        // Each call fails on its first bad field: an empty phone, a ten-digit phone, a missing
        // password. Only the wrong password needs the server, so that toast is awaited rather than
        // read at once.
        login(login, "", "");
        assertEquals("请输入手机号哦", toast());
        login(login, "1380000000", "pet123");
        assertEquals("手机号格式不对哦", toast());
        login(login, "13800000001", "");
        assertEquals("请输入密码哦", toast());
        login(login, "13800000001", "wrong99");
        waitUntil(() -> "手机号或密码错误".equals(toast()));
        assertFalse(MyApplication.getInstance().isLogin());

        // A good login finishes LoginUI and stores the push registration id as the member's
        // device_id.
        login(login, "13800000001", "pet123");
        waitUntil(login::isFinishing);
        assertTrue(loggedInAs("1"));
        assertEquals(PushAgent.getInstance(login).getRegistrationId(),
                server.getDb().get("members", "member_id", "1").getString("device_id"));

        SplashUI splash = start(SplashUI.class);
        // The new splash start begins logged out and turns logged in as member 1 once it has moved
        // on.
        assertFalse(MyApplication.getInstance().isLogin());
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(loggedInAs("1"));
    }

    @Test
    public void qqWechatAndSinaLogIn() throws Exception {
        LoginUI login = start(LoginUI.class);
        click(login, R.id.iv_qq);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent first = nextStarted(login);
        // The first QQ log-in registers a member with register_type qq and is already logged in
        // while ZhuCe2UI finishes the sign-up.
        assertEquals(ZhuCe2UI.class.getName(), first.getComponent().getClassName());
        String id = server.getDb().get("members", "register_type", "qq").getString("member_id");
        assertTrue(loggedInAs(id));

        // The first time finishes the sign-up with the platform's name and avatar.
        ZhuCe2UI zhuce2 = start(ZhuCe2UI.class, first);
        click(zhuce2, R.id.tv_next);
        ZhuCe3UI zhuce3 = start(ZhuCe3UI.class, nextStarted(zhuce2));
        click(zhuce3, R.id.tv_wancheng);
        waitUntil(zhuce3::isFinishing);
        // ZhuCe3UI keeps the platform's avatar (an http:// address), which the server serves.
        assertTrue(ZhuCeTest.download(server.getDb().get("members", "member_id", id).getString("avatar")).length > 0);

        // Once signed up, the same button logs in and goes straight to MainUI.
        LoginUI again = start(LoginUI.class);
        click(again, R.id.iv_qq);
        waitUntil(again::isFinishing);
        assertEquals(MainUI.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(loggedInAs(id));

        // Each of the other two buttons finishes LoginUI; their members are then found by
        // register_type wechat and blog.
        for (int button : new int[]{R.id.iv_wx, R.id.iv_wb}) {
            LoginUI other = start(LoginUI.class);
            click(other, button);
            waitUntil(other::isFinishing);
        }
        assertNotNull(server.getDb().get("members", "register_type", "wechat"));
        assertTrue(loggedInAs(server.getDb().get("members", "register_type", "blog").getString("member_id")));
    }
}
