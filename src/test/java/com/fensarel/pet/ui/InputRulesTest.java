/*
 * Feeds empty, malformed and valid values to the login, register, phone-edit, password-edit,
 * second register and profile screens, and compares the toast each one gives or the intent it
 * starts. Each screen is started once and reused across the loops, and answer() joins typing,
 * clicking and reading the toast. Valid values are put into the other fields first, so that only
 * the field under test can fail. The accepted values mark the edges of each rule.
 */
package com.fensarel.pet.ui;

import android.app.Activity;
import android.content.Intent;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.LoginInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The phone, code, password and name patterns of Config, with the messages the screens give. Values longer
 * than a field holds (11 digits of phone, 6 of code, 12 of password, 12 of name in ZhuCe2UI) cannot be typed.
 */
public class InputRulesTest extends AppTestBase {

    /** Types text into a field, taps a button and returns the toast it gives. */
    static String answer(Activity screen, int field, String text, int button) {
        type(screen, field, text);
        click(screen, button);
        return toast();
    }

    @Test
    public void phonePattern() {
        LoginUI login = start(LoginUI.class);
        ZhuCeUI zhuce = start(ZhuCeUI.class);
        PhoneEditUI phoneEdit = start(PhoneEditUI.class);
        assertEquals("请输入手机号", answer(zhuce, R.id.et_phone, "", R.id.tv_yanzhengma));
        assertEquals("请输入手机号", answer(phoneEdit, R.id.et_phone, "", R.id.tv_yanzhengma));
        // Ten digits, a second digit of 2, a first digit of 2, and a letter are all refused, on
        // all three screens.
        for (String bad : new String[]{"1380000000", "12800000001", "23800000001", "1380000000a"}) {
            LoginTest.login(login, bad, "pet123");
            assertEquals(bad, "手机号格式不对哦", toast());
            assertEquals(bad, "手机号格式错误，检查下哦", answer(zhuce, R.id.et_phone, bad, R.id.tv_yanzhengma));
            assertEquals(bad, "手机号格式错误，检查下哦", answer(phoneEdit, R.id.et_phone, bad, R.id.tv_yanzhengma));
        }
        // These phones pass the format check, so the login screen moves on and asks for the empty
        // password; they show that second digits from 3 to 9 are accepted.
        for (String good : new String[]{"13000000000", "19999999999"}) {
            LoginTest.login(login, good, "");
            assertEquals(good, "请输入密码哦", toast());
        }
    }

    @Test
    public void codeAndPasswordPatterns() {
        ZhuCeUI zhuce = start(ZhuCeUI.class);
        PhoneEditUI phoneEdit = start(PhoneEditUI.class);
        // The phone and the password are valid here, so only the code can fail in the loop below.
        type(zhuce, R.id.et_phone, "13912345678");
        type(zhuce, R.id.et_password, "abc123");
        assertEquals("请输入验证码", answer(zhuce, R.id.et_yanzhengma, "", R.id.tv_zhuce));
        assertEquals("请输入验证码", answer(phoneEdit, R.id.et_yanzhengma, "", R.id.tv_done));
        // Three digits are too short and a letter is refused; the code is checked before the
        // password.
        for (String bad : new String[]{"123", "12a4"}) {
            assertEquals(bad, "验证码错误，检查一下哦", answer(zhuce, R.id.et_yanzhengma, bad, R.id.tv_zhuce));
            assertEquals(bad, "验证码错误，检查一下哦", answer(phoneEdit, R.id.et_yanzhengma, bad, R.id.tv_done));
        }
        type(zhuce, R.id.et_yanzhengma, "1234");
        // Five characters are under the minimum of six, and a space is refused even when the
        // length is in range.
        for (String bad : new String[]{"12345", "abc 123"}) {
            assertEquals(bad, "密码需要在6-12字符哦", answer(zhuce, R.id.et_password, bad, R.id.tv_zhuce));
        }
        // A 6-digit code and a 12-character password pass to the server, which knows no code for the phone.
        type(zhuce, R.id.et_yanzhengma, "123456");
        type(zhuce, R.id.et_password, "abcdefghijkl");
        click(zhuce, R.id.tv_zhuce);
        waitUntil(() -> "验证码错误".equals(toast()));

        PassWordEditUI password = start(PassWordEditUI.class);
        type(password, R.id.et_new_password, "abcdef");
        assertEquals("旧密码不符合已定格式", answer(password, R.id.et_old_password, "12345", R.id.tv_done));
        type(password, R.id.et_old_password, "abcdef");
        assertEquals("新密码不符合已定格式", answer(password, R.id.et_new_password, "a b c d", R.id.tv_done));
    }

    @Test
    public void namePattern() {
        // ZhuCe2UI needs a LoginInfo under "info" to open.
        ZhuCe2UI zhuce2 = start(ZhuCe2UI.class,
                new Intent().putExtra("info", new LoginInfo("qq_1", "http://127.0.0.1/a.png", "", "男", "qq")));
        MyInfoUI myInfo = start(MyInfoUI.class, new Intent().putExtra("flag", 0));
        // The two screens give different messages for an empty name.
        assertEquals("昵称不可为空哦", answer(zhuce2, R.id.et_username, "", R.id.tv_next));
        assertEquals("昵称不能为空", answer(myInfo, R.id.et_name, "", R.id.tv_right));
        // Thirteen characters are tried on MyInfoUI only.
        assertEquals("昵称为2-12数字字母以及汉字", answer(myInfo, R.id.et_name, "豆豆豆豆豆豆豆豆豆豆豆豆豆", R.id.tv_right));
        // One character is under the minimum, and the underscore and the space are outside the
        // allowed characters.
        for (String bad : new String[]{"豆", "豆_豆", "豆 豆"}) {
            assertEquals(bad, "昵称为2-12数字字母以及汉字", answer(zhuce2, R.id.et_username, bad, R.id.tv_next));
            assertEquals(bad, "昵称为2-12数字字母以及汉字", answer(myInfo, R.id.et_name, bad, R.id.tv_right));
        }
        // Two Chinese characters and twelve letters and digits are the two edges of the rule; an
        // accepted name is passed on as the "name" extra.
        for (String good : new String[]{"豆豆", "Ab3456789012"}) {
            type(zhuce2, R.id.et_username, good);
            click(zhuce2, R.id.tv_next);
            assertEquals(good, nextStarted(zhuce2).getStringExtra("name"));
        }
    }
}
