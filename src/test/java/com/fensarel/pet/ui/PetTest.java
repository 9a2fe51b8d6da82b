/*
 * Drives the pet screens through Robolectric against the test server's database. PetUI lists the
 * logged-in member's pets, and its add button or a row tap opens MyInfoUI, which in turn starts a
 * photo picker and PetLeiXingUI for the kind. Each child screen is started by hand from the intent
 * its opener queued. returnTo runs after the child finishes so the opener gets the result and
 * reloads its list. Each test checks both the visible list and the server rows.
 */
package com.fensarel.pet.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.PetSYInfo;
import com.fensarel.pet.utils.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35: PetUI lists the pets; MyInfoUI adds one (flag 1, kind from PetLeiXingUI), changes or deletes one (flag 2). */
public class PetTest extends AppTestBase {

    /** The pet names PetUI shows. */
    private static List<String> names(PetUI ui) {
        // Collects the name text of each row that has a tv_pet_name view and skips other rows;
        // when the list is not shown the loop stops at once, so the empty-pet state gives an empty
        // list.
        List<String> names = new ArrayList<>();
        ViewGroup list = ui.findViewById(R.id.recyclerview);
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_pet_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps the pet's row; returns the MyInfoUI it opens (flag 2). */
    private static MyInfoUI open(PetUI ui, String name) {
        // Matching is by exact text, so every row with that name is clicked; the click only queues
        // an intent, and the test starts MyInfoUI itself from the intent PetUI queued.
        ViewGroup list = ui.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tv = row.findViewById(R.id.tv_pet_name);
            if (tv != null && tv.getText().toString().equals(name)) {
                row.performClick();
            }
        }
        return start(MyInfoUI.class, nextStarted(ui));
    }

    /** Waits for the screen to finish and hands its result to the screen that opened it. */
    private static void returnTo(Activity opener, Intent request, Activity done) {
        // The result code and intent are read from the finished screen, so the wait must come
        // first or the opener would get whatever the screen had set so far.
        waitUntil(done::isFinishing);
        // receiveResult calls the opener's onActivityResult with the original request, so the
        // request code is the one the opener used.
        shadowOf(opener).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The user picks a photo: PhotoUI hands back the path of a picture file. */
    private static void pickPhoto(MyInfoUI info) throws Exception {
        click(info, R.id.rl_touxiang);
        Intent photo = nextStarted(info);
        // Guards that the avatar row opens the photo picker and not another screen.
        assertEquals(PhotoUI.class.getName(), photo.getComponent().getClassName());
        // A small temporary .jpg file is written so the path handed back names a file that exists.
        File jpg = File.createTempFile("pet", ".jpg");
        Files.write(jpg.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // MyInfoUI reads the picked file from the "path" extra of a RESULT_OK result.
        shadowOf(info).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("path", jpg.getPath()));
    }

    private static void confirmDialog() {
        // Presses the positive button of the most recent AlertDialog, which in these tests is the
        // delete confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addsChangesAndDeletesPets() throws Exception {
        loginAs("1");
        PetUI pets = start(PetUI.class);
        // Member 1 starts with one pet in the seeded data.
        waitUntil(() -> names(pets).equals(List.of("豆豆")));

        // In PetUI the title bar's right button opens MyInfoUI to add a pet; the intent is kept so
        // the result can be returned to it later.
        click(pets, R.id.btn_right1);
        Intent add = nextStarted(pets);
        MyInfoUI info = start(MyInfoUI.class, add);
        pickPhoto(info);
        click(info, R.id.ll_leixing);
        Intent pick = nextStarted(info);
        PetLeiXingUI kinds = start(PetLeiXingUI.class, pick);
        GridView grid = kinds.findViewById(R.id.gv_pet);
        // The kind list loads asynchronously; it is ready when it holds seven entries.
        waitUntil(() -> grid.getCount() == 7);
        // Joining each entry's letter in grid order shows the entries arrive sorted by letter,
        // with both entries under B kept.
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            letters.append(((PetSYInfo) grid.getItemAtPosition(i)).getLetter());
        }
        assertEquals("BBHJKLT", letters.toString());
        // The letter index beside the grid holds B H J K L T; touching K selects the first kind under K.
        View index = kinds.findViewById(R.id.lli_pet);
        // The test takes each index letter to fill a 20dp row, or less when the view is shorter
        // than six such rows, with the letters centred; with density 1 and height 200, row is
        // min(20, 33.3) = 20, the block starts at (200 - 120) / 2 = 40, and K, the fourth letter,
        // has its centre at 40 + 3.5 * 20 = 110.
        float row = Math.min(20 * index.getResources().getDisplayMetrics().density, index.getHeight() / 6f);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, index.getWidth() / 2f,
                (index.getHeight() - row * 6) / 2 + row * 3.5f, 0);
        index.dispatchTouchEvent(touch);
        // Position 4 is the first entry under K in BBHJKLT, after B, B, H and J.
        waitUntil(() -> grid.getSelectedItemPosition() == 4);
        // iv_cat switches the grid to cat kinds, which reloads it with five entries.
        click(kinds, R.id.iv_cat);
        waitUntil(() -> grid.getCount() == 5);
        assertEquals("橘猫", ((PetSYInfo) grid.getItemAtPosition(1)).getName());
        // Choosing item 1 finishes PetLeiXingUI with that kind as its result.
        grid.performItemClick(null, 1, 1);
        returnTo(info, pick, kinds);
        assertEquals("橘猫", text(info, R.id.tv_leixing));
        type(info, R.id.et_name, "小橘");
        click(info, R.id.tv_nv);
        click(info, R.id.tv_bujueyu);
        click(info, R.id.tv_done);
        // Returning MyInfoUI's result to the add intent makes PetUI reload, and the new pet is
        // listed after the seeded one.
        returnTo(pets, add, info);
        waitUntil(() -> names(pets).equals(List.of("豆豆", "小橘")));
        JSONObject pet = server.getDb().get("pets", "pet_nickname", "小橘");
        // One string checks three stored fields at once: the kind id, and the sex and
        // sterilization texts chosen above.
        assertEquals("12 女 否", pet.getString("pet_type") + " " + pet.getString("sex") + " " + pet.getString("is_sterilization"));
        // The picked photo is uploaded and stored as a URL under imageFile/ on the image host in
        // Config.
        assertTrue(pet.getString("pet_avatar").startsWith(Config.OSS_SHOW_URL + "imageFile/"));

        // Tapping an existing row opens MyInfoUI for that pet with its stored kind filled in.
        MyInfoUI edit = open(pets, "小橘");
        assertEquals("橘猫", text(edit, R.id.tv_leixing));
        type(edit, R.id.et_name, "大橘");
        click(edit, R.id.tv_done);
        // The edit screen was opened by a row tap, so its own intent serves as the request the
        // result is returned to.
        returnTo(pets, edit.getIntent(), edit);
        waitUntil(() -> names(pets).equals(List.of("豆豆", "大橘")));

        MyInfoUI del = open(pets, "豆豆");
        // For an existing pet the title bar's right button deletes it, after the confirmation
        // dialog.
        click(del, R.id.btn_right1);
        confirmDialog();
        returnTo(pets, del.getIntent(), del);
        waitUntil(() -> names(pets).equals(List.of("大橘")));
        // Only the renamed pet remains on the server for member 1.
        assertEquals(1, server.getDb().where("pets", "member_id", "1").size());
    }

    @Test
    public void refusesAPetWithoutPhotoNameSexSterilizationOrKind() throws Exception {
        loginAs("1");
        // Flag 1 opens MyInfoUI to add a pet directly, without going through PetUI.
        MyInfoUI info = start(MyInfoUI.class, new Intent().putExtra("flag", 1));
        // Each press of done reports the first problem in the order photo, name, name format, sex,
        // sterilization, kind, so filling fields one by one walks through every message.
        click(info, R.id.tv_done);
        assertEquals("请选择头像", toast());
        pickPhoto(info);
        click(info, R.id.tv_done);
        assertEquals("昵称不能为空", toast());
        // A one-character name breaks the 2-to-12 length rule the toast states.
        type(info, R.id.et_name, "橘");
        click(info, R.id.tv_done);
        assertEquals("昵称为2-12数字字母以及汉字", toast());
        type(info, R.id.et_name, "小橘");
        click(info, R.id.tv_done);
        assertEquals("请选择宠物性别", toast());
        click(info, R.id.tv_nv);
        click(info, R.id.tv_done);
        assertEquals("请选择宠物绝育情况", toast());
        click(info, R.id.tv_jueyu);
        click(info, R.id.tv_done);
        assertEquals("请选择宠物类型", toast());
        // The screen stays open and the pets table still holds its seeded three rows, so no pet
        // was saved.
        assertFalse(info.isFinishing());
        assertEquals(3, server.getDb().t("pets").size());
    }

    @Test
    public void deletingTheLastPetLeavesTheEmptyView() {
        loginAs("1");
        PetUI pets = start(PetUI.class);
        waitUntil(() -> names(pets).equals(List.of("豆豆")));
        MyInfoUI del = open(pets, "豆豆");
        click(del, R.id.btn_right1);
        confirmDialog();
        returnTo(pets, del.getIntent(), del);
        // With no pets left the empty view is shown; names then returns an empty list because the
        // list view is no longer shown.
        waitUntil(() -> pets.findViewById(R.id.ll_nochongwu).isShown());
        assertEquals(List.of(), names(pets));
        // The title bar's add button is hidden, and the empty view's own add link opens MyInfoUI
        // with flag 1.
        assertEquals(View.GONE, pets.findViewById(R.id.btn_right1).getVisibility());
        click(pets, R.id.tv_add_chongwu);
        assertEquals(1, nextStarted(pets).getIntExtra("flag", 0));
    }
}
