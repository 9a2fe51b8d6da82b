/*
 * Edits member 1's profile from the my tab: name, sex, signature, and an avatar returned as if
 * picked through PhotoUI. Then it checks the server row and that the stored avatar under
 * Config.OSS_SHOW_URL matches the file's bytes. It also checks the my tab once the edit result
 * arrives, and the user info a later phone login keeps in shared preferences.
 */
package com.fensarel.pet.ui;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: editing the profile from the my tab. */
public class MyInfoTest extends AppTestBase {

    @Test
    public void savesNameSexSignatureAndAvatarShownInMyTabAndNextLogin() throws Exception {
        loginAs("1");
        MainUI main = start(MainUI.class);
        click(main, R.id.rl_my);
        waitUntil(() -> StartTest.shownText(main, R.id.tv_name).equals("豆豆妈"));
        click(main, R.id.tv_bianji);
        // The edit screen is started for a result; its intent is kept so the same request can be
        // answered to MainUI later.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        MyInfoUI info = start(MyInfoUI.class, edit.intent);
        assertEquals("豆豆妈", text(info, R.id.et_name));

        type(info, R.id.et_name, "豆豆爸");
        click(info, R.id.tv_nan);
        type(info, R.id.et_qianming, "金毛豆豆的爸爸");
        click(info, R.id.rl_touxiang);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PhotoUI.class.getName(), pick.intent.getComponent().getClassName());
        // A picture file from ZhuCeTest comes back as PhotoUI's result under the path extra.
        File avatar = ZhuCeTest.picture(info);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", avatar.getPath()));
        // tv_right saves. On success the screen finishes and toasts.
        click(info, R.id.tv_right);
        waitUntil(info::isFinishing);
        assertEquals("编辑个人资料成功", toast());

        JSONObject member = server.getDb().get("members", "member_id", "1");
        assertEquals("男", member.getString("sex"));
        assertEquals("金毛豆豆的爸爸", member.getString("blurb"));
        assertTrue(member.getString("avatar").startsWith(Config.OSS_SHOW_URL));
        assertTrue(Arrays.equals(Files.readAllBytes(avatar.toPath()), ZhuCeTest.download(member.getString("avatar"))));

        // Once handed the edit result, MainUI shows the new name and signature.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitUntil(() -> StartTest.shownText(main, R.id.tv_name).equals("豆豆爸"));
        assertEquals("金毛豆豆的爸爸", StartTest.shownText(main, R.id.tv_introduction));

        LoginUI login = start(LoginUI.class);
        // The next login writes the user info JSON under userInfo, which must carry the new
        // nickname and avatar.
        LoginTest.login(login, "13800000001", "pet123");
        waitUntil(login::isFinishing);
        JSONObject kept = JSONObject.parseObject(SPUtils.getSharePreStr(login, "userInfo"));
        assertEquals("豆豆爸", kept.getString("nickname"));
        assertEquals(member.getString("avatar"), kept.getString("avatar"));
    }
}
