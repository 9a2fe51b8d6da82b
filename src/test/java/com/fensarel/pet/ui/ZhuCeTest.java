/*
 * Robolectric tests of sign-up and password reset against the base class's stub server, whose
 * database is read and checked directly. sendCode clears any old code for a phone, asks for a new
 * one through the screen and returns what the server stored, so the test can type the real code.
 * Sign-up runs in order: ZhuCeUI (code, password, invite code), then ZhuCe2UI (nickname, sex,
 * avatar through PhotoUI's result), then ZhuCe3UI (pet kind). The stored member, the uploaded
 * avatar bytes and the inviter's points are then checked. Reset runs ZhuCeUI in forgotten-password
 * mode and then logs in through LoginTest's helpers.
 */
package com.fensarel.pet.ui;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 and J5: signing up through ZhuCeUI, ZhuCe2UI and ZhuCe3UI, and the forgotten-password mode of ZhuCeUI. */
public class ZhuCeTest extends AppTestBase {

    /** A JPEG on the device, as the picture picker hands back its path. */
    static File picture(Activity activity) throws Exception {
        // This writes a 40x30 all-black RGB image as a JPEG in the activity's cache dir. Its bytes
        // are later compared with the uploaded copy.
        File file = new File(activity.getCacheDir(), "avatar.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static byte[] download(String url) throws Exception {
        // This is a plain JVM download, outside the app, that reads the whole body the URL serves.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Asks the server for a code with the screen's et_phone and tv_yanzhengma; returns the code it sent. */
    static String sendCode(StubServer server, Activity screen, String phone) {
        // Removing any earlier code first means the wait below only ends once a fresh code has
        // been stored.
        server.getDb().codes.remove(phone);
        type(screen, R.id.et_phone, phone);
        click(screen, R.id.tv_yanzhengma);
        // The code reaches the test only through the server's database, not through the screen.
        waitUntil(() -> server.getDb().codes.containsKey(phone));
        return server.getDb().codes.get(phone);
    }

    @Test
    public void registersNewPhoneWithNameSexAndUploadedAvatar() throws Exception {
        LoginUI login = start(LoginUI.class);
        click(login, R.id.tv_zhuce);
        ZhuCeUI zhuce = start(ZhuCeUI.class, nextStarted(login));
        String code = sendCode(server, zhuce, "13912345678");
        waitUntil(() -> "发送验证码成功".equals(toast()));
        // This picks a six-digit code that surely differs from the real one: 111111 if the real
        // code is 000000, otherwise 000000.
        type(zhuce, R.id.et_yanzhengma, code.equals("000000") ? "111111" : "000000");
        type(zhuce, R.id.et_password, "abc12345");
        // The test reads integral from this same object again at the end. That check only passes
        // if the database updates member 1's record in place.
        JSONObject inviter = server.getDb().get("members", "member_id", "1");
        int points = inviter.getIntValue("integral");
        type(zhuce, R.id.et_yaoqingma, inviter.getString("invite_code"));
        click(zhuce, R.id.tv_zhuce);
        waitUntil(() -> "验证码错误".equals(toast()));
        // A wrong code must be refused before anything is stored, so no member exists yet for the
        // phone.
        assertNull(server.getDb().get("members", "username", "13912345678"));

        type(zhuce, R.id.et_yanzhengma, code);
        click(zhuce, R.id.tv_zhuce);
        waitUntil(() -> shadowOf(zhuce).peekNextStartedActivity() != null);
        ZhuCe2UI zhuce2 = start(ZhuCe2UI.class, nextStarted(zhuce));
        type(zhuce2, R.id.et_username, "小白妈");
        click(zhuce2, R.id.tv_zhuce_nan);
        click(zhuce2, R.id.iv_camera);
        // The camera button starts PhotoUI for a result. The test answers as the picker does, with
        // the file path in the "path" extra.
        ShadowActivity.IntentForResult pick = shadowOf(zhuce2).getNextStartedActivityForResult();
        assertEquals(PhotoUI.class.getName(), pick.intent.getComponent().getClassName());
        File avatar = picture(zhuce2);
        shadowOf(zhuce2).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", avatar.getPath()));
        click(zhuce2, R.id.tv_next);

        ZhuCe3UI zhuce3 = start(ZhuCe3UI.class, nextStarted(zhuce2));
        // iv_cat is the choice that ends up stored as pet_category "2".
        click(zhuce3, R.id.iv_cat);
        click(zhuce3, R.id.tv_wancheng);
        // ZhuCe3UI finishes once sign-up completes, and only then is MainUI checked as the next
        // screen.
        waitUntil(zhuce3::isFinishing);
        assertEquals(MainUI.class.getName(), nextStarted(zhuce3).getComponent().getClassName());
        JSONObject member = server.getDb().get("members", "username", "13912345678");
        assertEquals("abc12345", member.getString("password"));
        assertEquals("小白妈", member.getString("nickname"));
        assertEquals("男", member.getString("sex"));
        assertEquals("2", member.getString("pet_category"));
        assertTrue(member.getString("avatar").startsWith(Config.OSS_SHOW_URL));
        // Equal bytes show that the picked file was uploaded unchanged and is served back at the
        // stored avatar URL.
        assertTrue(Arrays.equals(Files.readAllBytes(avatar.toPath()), download(member.getString("avatar"))));
        // Signing up with member 1's invite code adds 50 points to that member.
        assertEquals(points + 50, inviter.getIntValue("integral"));
    }

    @Test
    public void resetModeSetsPasswordThatLogsIn() {
        LoginUI login = start(LoginUI.class);
        click(login, R.id.tv_wangjimima);
        ZhuCeUI reset = start(ZhuCeUI.class, nextStarted(login));
        // Opening ZhuCeUI from tv_wangjimima puts it in reset mode, which its title shows.
        assertEquals("忘记密码", text(reset, R.id.tv_title));
        // sendCode runs first as the argument, so the code is requested and stored before it is
        // typed into et_yanzhengma.
        type(reset, R.id.et_yanzhengma, sendCode(server, reset, "13800000002"));
        waitUntil(() -> "发送验证码成功".equals(toast()));
        type(reset, R.id.et_password, "newpass1");
        click(reset, R.id.tv_zhuce);
        waitUntil(reset::isFinishing);
        // The success toast is read after the screen finishes.
        assertEquals("密码修改成功，请登录", toast());

        LoginUI again = start(LoginUI.class);
        // The new password must work for the phone's existing account, which belongs to member 2.
        LoginTest.login(again, "13800000002", "newpass1");
        waitUntil(again::isFinishing);
        assertTrue(LoginTest.loggedInAs("2"));
    }
}
