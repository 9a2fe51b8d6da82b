/*
 * Starts the main screen against the test server and checks the report header, the category strip
 * and the recommended assessment rows. It then taps the switch and checks that cat data replaces
 * the dog data and that the choice is saved. Last, it taps a category and an assessment and reads
 * the extras of the intents they start. beside() finds the value of a row label by its place among
 * the label's siblings.
 */
package com.fensarel.pet.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.fensarel.pet.R;
import com.fensarel.pet.utils.SPUtils;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** J10: the home tab and its dog / cat switch. */
public class HomeTest extends HomeJobsBase {

    /** The number that stands beside a label of a row. */
    private static String beside(View row, int label) {
        // The value must be the next child of the label's own parent; if the layout puts a view
        // between them, this returns the wrong text or fails the cast.
        ViewGroup line = (ViewGroup) row.findViewById(label).getParent();
        return ((TextView) line.getChildAt(line.indexOfChild(row.findViewById(label)) + 1)).getText().toString();
    }

    @Test
    public void homeShowsServerDataAndSwitchesToCats() {
        MainUI main = start(MainUI.class);
        // The header fills only after the server replies, so asserting before the name is
        // non-empty would see an empty text.
        waitUntil(() -> !text(main, R.id.tv_name).isEmpty());
        assertEquals("冻干鸡胸肉零食 测评报告", text(main, R.id.tv_name));
        assertEquals("平台评测得分：8.2分", text(main, R.id.tv_pingtai_score));
        RecyclerView categories = main.findViewById(R.id.recyclerview_horizontal);
        assertEquals(Arrays.asList("狗粮", "狗零食"), rows(categories, R.id.tv_title));
        RecyclerView home = main.findViewById(R.id.recyclerview_home);
        assertEquals(Arrays.asList("测评中", "申请中"), rows(home, R.id.tv_state));
        // The 测评中 row shows the assessment with assess_id 3, so its points and goods count are
        // read from the server's record instead of being written as literals.
        JSONObject assess = server.getDb().get("assess", "assess_id", "3");
        View testing = row(home, R.id.tv_state, "测评中");
        assertEquals(assess.getString("apply_integral"), beside(testing, R.id.tv_sqjf));
        assertEquals(assess.getString("goods_num"), beside(testing, R.id.tv_cssl));

        click(main, R.id.iv_switch);
        waitUntil(() -> text(main, R.id.tv_name).equals("豆腐猫砂 测评报告"));
        // The switch is stored in shared preferences under pet_category, with "1" for cats.
        assertEquals("1", SPUtils.getSharePreStr(main, "pet_category"));
        assertEquals(Arrays.asList("猫粮", "猫砂"), rows(categories, R.id.tv_title));
        assertEquals(Arrays.asList("申请中"), rows(home, R.id.tv_state));

        // a category opens its reports, a recommended assessment its goods
        tap(row(categories, R.id.tv_title, "猫砂"));
        // nextStarted gives the intent the tap started; the 猫砂 category carries id "4" and the
        // only cat assessment carries assess_id "2".
        assertEquals("4", nextStarted(main).getStringExtra("category_id"));
        tap(row(home, R.id.tv_state, "申请中"));
        assertEquals("2", nextStarted(main).getStringExtra("assess_id"));
    }
}
