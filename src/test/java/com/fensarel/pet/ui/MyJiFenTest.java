/*
 * Opens member 1's points screen and checks the total and three records through MyAddressTest.row.
 * The first record is an order spending 150 and the last a 1000 gain. It also checks that the
 * store link starts JiFenStoreUI.
 */
package com.fensarel.pet.ui;

import android.widget.TextView;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J32: the points records, newest first, with what an order spent. */
public class MyJiFenTest extends AppTestBase {

    private static String rowText(MyJiFenUI ui, int i, int id) {
        return ((TextView) MyAddressTest.row(ui, i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsThePointsRecords() {
        loginAs("1");
        MyJiFenUI ui = start(MyJiFenUI.class);
        waitUntil(() -> MyAddressTest.rows(ui) == 3);
        assertEquals("我的总积分:1200分", text(ui, R.id.tv_jifen_count));
        assertEquals("兑换商品：宠物梳", rowText(ui, 0, R.id.tv_xingdong));
        assertEquals("-150分", rowText(ui, 0, R.id.tv_bianhua));
        assertEquals("+1000分", rowText(ui, 2, R.id.tv_bianhua));
        click(ui, R.id.tv_jifenshangcheng);
        assertEquals(JiFenStoreUI.class.getName(), nextStarted(ui).getComponent().getClassName());
    }
}
