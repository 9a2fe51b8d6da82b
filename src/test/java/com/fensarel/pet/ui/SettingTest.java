/*
 * Checks the settings flows against the test server: changing the password, moving the account to
 * a new phone, the push switch, the text pages, feedback and logging out. Password and phone
 * changes are proven by logging in afterwards with LoginTest's helpers. The text pages are proven
 * by downloading the URL each WebView was told to load and finding the server's stored text in it.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6, J7 and J9: changing the password and the phone, and the settings screen. */
public class SettingTest extends AppTestBase {

    /** The page the screen's WebView loaded, as the server serves it. */
    static String page(android.app.Activity screen, int webView) throws Exception {
        // The URL the WebView was last told to load is downloaded with ZhuCeTest's helper and read
        // as UTF-8; the prefix check ensures it points at the app's post endpoint on HOST_URL.
        String url = shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
        assertTrue(url.startsWith(Config.HOST_URL + "index.php?r=post/"));
        return new String(ZhuCeTest.download(url), StandardCharsets.UTF_8);
    }

    @Test
    public void changesPasswordSoOnlyTheNewOneLogsIn() {
        loginAs("1");
        SettingUI setting = start(SettingUI.class);
        click(setting, R.id.rl_mimaxiugai);
        PassWordEditUI edit = start(PassWordEditUI.class, nextStarted(setting));
        // A wrong old password is refused with a toast and the screen stays open; the second try
        // with the seeded password finishes it.
        type(edit, R.id.et_old_password, "wrong12");
        type(edit, R.id.et_new_password, "newpw123");
        click(edit, R.id.tv_done);
        waitUntil(() -> "原密码错误".equals(toast()));
        type(edit, R.id.et_old_password, "pet123");
        click(edit, R.id.tv_done);
        waitUntil(edit::isFinishing);
        assertEquals("修改密码成功", toast());

        // After the change the old password fails and the new one logs member 1 in.
        LoginUI login = start(LoginUI.class);
        LoginTest.login(login, "13800000001", "pet123");
        waitUntil(() -> "手机号或密码错误".equals(toast()));
        LoginTest.login(login, "13800000001", "newpw123");
        waitUntil(login::isFinishing);
        assertTrue(LoginTest.loggedInAs("1"));
    }

    @Test
    public void movesAccountToNewPhoneThatThenLogsIn() {
        loginAs("1");
        SettingUI setting = start(SettingUI.class);
        click(setting, R.id.rl_ghsj);
        PhoneEditUI edit = start(PhoneEditUI.class, nextStarted(setting));
        // The change takes two code checks: first a code sent to the current phone, after which
        // the phone field clears and the button reads 完成, then a code sent to the new phone.
        type(edit, R.id.et_yanzhengma, ZhuCeTest.sendCode(server, edit, "13800000001"));
        click(edit, R.id.tv_done);
        waitUntil(() -> text(edit, R.id.et_phone).isEmpty() && text(edit, R.id.tv_done).equals("完成"));

        type(edit, R.id.et_yanzhengma, ZhuCeTest.sendCode(server, edit, "13900000009"));
        click(edit, R.id.tv_done);
        waitUntil(edit::isFinishing);
        // The member row now holds the new phone, which the login below uses with the unchanged
        // password.
        assertEquals("13900000009", server.getDb().get("members", "member_id", "1").getString("phone"));

        LoginUI login = start(LoginUI.class);
        LoginTest.login(login, "13900000009", "pet123");
        waitUntil(login::isFinishing);
        assertTrue(LoginTest.loggedInAs("1"));
    }

    @Test
    public void pushPagesFeedbackAndLogOut() throws Exception {
        loginAs("1");
        SettingUI setting = start(SettingUI.class);
        // Each tap flips the push setting, reports the new state in a toast, and stores it in the
        // preference that pushEnabled reads.
        click(setting, R.id.iv_jieshou);
        assertEquals("接收推送消息", toast());
        assertTrue(pushEnabled());
        click(setting, R.id.iv_jieshou);
        assertEquals("不接收推送消息", toast());
        assertFalse(pushEnabled());

        click(setting, R.id.rl_gywm);
        TwoPageUI about = start(TwoPageUI.class, nextStarted(setting));
        assertEquals("关于我们", text(about, R.id.tv_title));
        // Each text page must contain the text stored under its key in the server's texts object.
        assertTrue(page(about, R.id.web_xieyi).contains(server.getDb().texts.getString("about")));
        LoginUI login = start(LoginUI.class);
        click(login, R.id.tv_zhuce);
        ZhuCeUI zhuce = start(ZhuCeUI.class, nextStarted(login));
        click(zhuce, R.id.ll_zhuce);
        TwoPageUI agreement = start(TwoPageUI.class, nextStarted(zhuce));
        assertTrue(page(agreement, R.id.web_xieyi).contains(server.getDb().texts.getString("greement")));
        CePingSMUI flow = start(CePingSMUI.class);
        assertTrue(page(flow, R.id.web_liucheng).contains(server.getDb().texts.getString("flow")));

        click(setting, R.id.rl_yjfk);
        // Feedback is stored with the logged-in member's id and the contact given.
        TwoPageUI feedback = start(TwoPageUI.class, nextStarted(setting));
        type(feedback, R.id.et_fankui, "希望多一些猫粮的测评");
        type(feedback, R.id.et_lianxi, "13800000001");
        click(feedback, R.id.tv_done);
        waitUntil(feedback::isFinishing);
        JSONObject kept = server.getDb().get("feedbacks", "content", "希望多一些猫粮的测评");
        assertEquals("1", kept.getString("member_id"));
        assertEquals("13800000001", kept.getString("contact_way"));

        // Logging out clears the login and starts LoginUI with isExit set; the intent is taken
        // from the application's queue.
        click(setting, R.id.tv_login_out);
        assertFalse(MyApplication.getInstance().isLogin());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginUI.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isExit", false));
    }

    @Test
    public void pushStaysAsSetWhenTheScreenOpensAgain() {
        loginAs("1");
        // A tap on a fresh SettingUI must act on the stored state: after one tap turned push on, a
        // tap on a new screen turns it off, so opening the screen does not reset the setting.
        click(start(SettingUI.class), R.id.iv_jieshou);
        assertTrue(pushEnabled());
        SettingUI again = start(SettingUI.class);
        click(again, R.id.iv_jieshou);
        assertEquals("不接收推送消息", toast());
        assertFalse(pushEnabled());
    }

    private static boolean pushEnabled() {
        // Reads the preference file and key the push switch writes, and gives false when it was
        // never set.
        return RuntimeEnvironment.getApplication().getSharedPreferences("umeng_push_stand_in", 0).getBoolean("enabled", false);
    }
}
