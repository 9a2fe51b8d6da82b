/*
 * Walks a tester application through its screens against the test server. An assessment's details
 * lead to the explanation screen, then to AskCePingUI for the pet and AskInfoUI for the applicant,
 * whose upload ends on CePingZGUI showing the review state read from the server. Wheels in dialogs
 * and the city popup are driven with synthetic touches and item clicks, and each step starts the
 * next screen from the intent its predecessor queued. Other tests reopen a stored application for
 * editing and check the status shown after login and after a refusal.
 */
package com.fensarel.pet.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: applying to be a tester, from the assessment's explanation to the application's review. */
public class QualificationTest extends HomeJobsBase {

    /** Turns a wheel of the latest dialog by some rows (up for positive) and taps the button. */
    private static void pick(int wheel, int rowsUp, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = dialog.findViewById(wheel);
        // The wheel is measured and laid out at 300 by 500 by hand before the touches, so the
        // coordinates below land inside it.
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 300, 500);
        long t = SystemClock.uptimeMillis();
        // A down at the centre, a move to this y and an up form one drag; positive rowsUp moves
        // the finger up, so rowsUp 3 drags to 250 - 300 = -50 and rowsUp -3 to 550.
        int y = 250 - rowsUp * 100;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 250, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, y, 0));
        tap(dialog.findViewById(button));
    }

    @Test
    public void testerApplicationRunsToItsReview() throws Exception {
        loginAs("2");
        CePingDetailsPingUI goods = start(CePingDetailsPingUI.class, new Intent().putExtra("assess_id", "2"));
        // Member 2 applies for assessment 2; the people count being filled shows the details have
        // loaded.
        waitUntil(() -> !text(goods, R.id.tv_people_count).isEmpty());
        click(goods, R.id.tv_chakan);
        CePingSMUI explained = start(CePingSMUI.class, nextStarted(goods));
        click(explained, R.id.tv_senqing_zige);

        // the pet
        AskCePingUI pet = start(AskCePingUI.class, nextStarted(explained));
        click(pet, R.id.ll_leixing);
        Intent kinds = nextStarted(pet);
        assertEquals(PetLeiXingUI.class.getName(), kinds.getComponent().getClassName());
        // The kind picker's result is given directly as a name and category_id, without running
        // PetLeiXingUI.
        shadowOf(pet).receiveResult(kinds, Activity.RESULT_OK, new Intent().putExtra("name", "金毛").putExtra("category_id", "1"));
        click(pet, R.id.ll_shengri);
        // Turning the year wheel by -3 rows picks the year three before the current one, and the
        // month stays at the current month.
        pick(R.id.pv_year, -3, R.id.tv_confirm);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1, and %02d pads one-digit months.
        String birthday = String.format(Locale.US, "%d.%02d", now.get(Calendar.YEAR) - 3, now.get(Calendar.MONTH) + 1);
        assertEquals(birthday, text(pet, R.id.tv_shengri));
        click(pet, R.id.ll_tizhong);
        // Three rows up on the weight wheel gives 1.5kg; the next pick is cancelled, and the
        // review screen later still shows 1.5kg.
        pick(R.id.pv_selected, 3, R.id.tv_confirm);
        assertEquals("1.5kg", text(pet, R.id.tv_tizhong));
        click(pet, R.id.ll_tizhong);
        pick(R.id.pv_selected, 2, R.id.tv_cancel);
        type(pet, R.id.et_zhuliang, "鸡肉味猫粮");
        click(pet, R.id.tv_next);
        // The next screen is queued only after tv_next's work completes, so the test waits for it
        // before taking the intent.
        waitUntil(() -> shadowOf(pet).peekNextStartedActivity() != null);

        // the applicant: a malformed phone is told, then the form goes with an uploaded picture
        AskInfoUI info = start(AskInfoUI.class, nextStarted(pet));
        type(info, R.id.et_name, "橘子妈");
        EditText phone = info.findViewById(R.id.et_phone);
        // The phone is checked when the field loses focus: a short number is typed while it has
        // focus, then focus moves to the name field and the format toast appears.
        phone.requestFocus();
        phone.setText("1390000");
        info.findViewById(R.id.et_name).requestFocus();
        assertEquals("您输入的手机格式不正确", toast());
        phone.setText("13900000002");
        click(info, R.id.ll_chegnshi);
        // The city picker is a PopupWindow, so it is found through the application shadow and not
        // the activity.
        PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView provinces = cities.getContentView().findViewById(R.id.lv_options1);
        // Position 3 in the province list and position 1 in the city list give the province and
        // city checked below.
        provinces.performItemClick(null, 3, 3);
        ((ListView) cities.getContentView().findViewById(R.id.lv_options2)).performItemClick(null, 1, 1);
        tap(cities.getContentView().findViewById(R.id.tv_options_submit));
        assertEquals("广东省深圳市", text(info, R.id.tv_chengshi));
        GridView pictures = info.findViewById(R.id.mgv_info);
        // The first cell of the picture grid opens the album, whose result carries a list of
        // paths.
        pictures.performItemClick(null, 0, 0);
        Intent album = nextStarted(info);
        File jpg = File.createTempFile("pet", ".jpg");
        // A real 8x8 JPEG is written so the upload sends image data whose length can be compared
        // later.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(jpg.getPath());
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        type(info, R.id.et_youshi, "养猫六年，每天记录橘子的饮食");
        // The upload button is enabled once every field above is filled.
        assertTrue(info.findViewById(R.id.tv_upload).isEnabled());
        click(info, R.id.tv_upload);
        waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);

        // the application, reviewed at once
        CePingZGUI review = start(CePingZGUI.class, nextStarted(info));
        // The review screen loads the application from the server; it shows 已通过 right after the
        // upload.
        waitUntil(() -> text(review, R.id.tv_sq_zhuangtai).equals("已通过"));
        // The review screen shows a space between province and city, while the form joins them.
        assertEquals("广东省 深圳市", text(review, R.id.tv_dizhi));
        assertEquals("13900000002", text(review, R.id.tv_mobile));
        assertEquals("金毛", text(review, R.id.tv_cw_leixing));
        assertEquals(birthday, text(review, R.id.tv_cw_shengri));
        assertEquals("1.5kg", text(review, R.id.tv_cw_tizhong));
        JSONObject row = server.getDb().get("abilities", "member_id", "2");
        String image = row.getJSONArray("images").getString(0);
        assertTrue(image.startsWith(Config.OSS_SHOW_URL + "imageFile/"));
        // The stored image URL is fetched and its length compared with the temp file, so the
        // upload reached the server at full size.
        try (InputStream in = new URL(image).openStream()) {
            assertEquals(jpg.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void passedApplicationIsEditedAndSentAgain() {
        // Member 1 already has a passed application in the seeded data.
        loginAs("1");
        CePingZGUI review = start(CePingZGUI.class);
        waitUntil(() -> text(review, R.id.tv_sq_zhuangtai).equals("已通过"));
        click(review, R.id.tv_sq_xiugai);
        // The edit intent is kept so the pet screen's result can be handed back to the review
        // screen at the end.
        Intent edit = nextStarted(review);
        AskCePingUI pet = start(AskCePingUI.class, edit);
        assertEquals("金毛", text(pet, R.id.tv_leixing));
        type(pet, R.id.et_zhuliang, "三文鱼狗粮");
        click(pet, R.id.tv_next);
        waitUntil(() -> shadowOf(pet).peekNextStartedActivity() != null);
        AskInfoUI info = start(AskInfoUI.class, nextStarted(pet));
        // The applicant form is filled in from the stored application.
        assertEquals("王豆豆", text(info, R.id.et_name));
        assertEquals("浙江省 杭州市", text(info, R.id.tv_chengshi));
        // Uploading with only the staple food changed keeps the stored city code and the single
        // image on the server row.
        click(info, R.id.tv_upload);
        waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        JSONObject row = server.getDb().get("abilities", "member_id", "1");
        assertEquals("三文鱼狗粮", row.getJSONObject("pet").getString("staple"));
        assertEquals("330100", row.getString("city_code"));
        assertEquals(1, row.getJSONArray("images").size());
        // The pet screen's result code is delivered with no data, and the review screen then shows
        // the new staple food.
        shadowOf(review).receiveResult(edit, shadowOf(pet).getResultCode(), null);
        waitUntil(() -> text(review, R.id.tv_cw_zhuliang).equals("三文鱼狗粮"));
    }

    @Test
    public void explanationAsksTheStatusAfterLoginAndRefusalShowsItsReason() {
        // The explanation screen opens before login; after login the broadcast below makes it ask
        // the server for the application status.
        CePingSMUI explained = start(CePingSMUI.class);
        loginAs("1");
        explained.sendBroadcast(new Intent("com.fensarel.areafrgment.update"));
        // Idling the main looper runs the broadcast's receiver and the work it starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The latest dialog closing marks the status request as done.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(explained, R.id.tv_senqing_zige);
        // Member 1 already has an application, so the apply button leads to the review screen.
        assertEquals(CePingZGUI.class.getName(), nextStarted(explained).getComponent().getClassName());

        // With apply_status 3 and a refuse_reason on the stored row, the review screen shows 未通过
        // and the reason.
        server.getDb().get("abilities", "member_id", "1").put("apply_status", 3);
        server.getDb().get("abilities", "member_id", "1").put("refuse_reason", "图片不清楚");
        CePingZGUI review = start(CePingZGUI.class);
        waitUntil(() -> text(review, R.id.tv_sq_zhuangtai).equals("未通过"));
        assertEquals("图片不清楚", text(review, R.id.tv_liyou));
    }
}
