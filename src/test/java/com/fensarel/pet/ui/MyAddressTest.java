/*
 * Tests member 1's address list on the test server. It starts with one address; a second is added
 * after a rejected phone number, then edited, and the first one is deleted. Results from
 * EditAddressUI are handed to MyAddressUI with receiveResult before its reload is awaited. The
 * list, rows and row helpers read the ptrg_base pull-to-refresh list through its wrapped adapter,
 * and the order and points tests use them too.
 */
package com.fensarel.pet.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J33: the addresses, deleted, added and changed. */
public class MyAddressTest extends AppTestBase {

    /** The list of a screen or page whose pull-to-refresh list is ptrg_base. */
    private static ListView list(Object screen) {
        // An Activity is searched from its window's decor view. Anything else is cast to View,
        // such as a fragment's page.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        return ((PullToRefreshListView) root.findViewById(R.id.ptrg_base)).getRefreshableView();
    }

    /** The rows of that list (its header and footer views not counted). */
    public static int rows(Object screen) {
        // The pull-to-refresh ListView wraps its adapter in a HeaderViewListAdapter for its
        // loading views. Counting the wrapped adapter leaves those out, so an empty list gives 0.
        return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter().getCount();
    }

    /** Row i of that list, as its adapter makes it. */
    public static View row(Object screen, int i) {
        ListAdapter a = ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
        // Passing no view to recycle builds a fresh row from the adapter's current data, whether
        // or not that row is on screen.
        return a.getView(i, null, list(screen));
    }

    /**
     * Province, city and area are fixed, and save is tapped last, so each call is one save
     * attempt.
     */
    private static void fill(EditAddressUI edit, String consignee, String phone, String address) {
        type(edit, R.id.et_consignee, consignee);
        type(edit, R.id.et_phone, phone);
        type(edit, R.id.et_province, "江苏省");
        type(edit, R.id.et_city, "南京市");
        type(edit, R.id.et_area, "鼓楼区");
        type(edit, R.id.et_address, address);
        click(edit, R.id.tv_save);
    }

    private static String rowText(MyAddressUI ui, int i, int id) {
        return ((TextView) row(ui, i).findViewById(id)).getText().toString();
    }

    @Test
    public void addsChangesAndDeletesAddresses() {
        loginAs("1");
        Intent toList = new Intent();
        toList.putExtra("flag", 0);
        MyAddressUI ui = start(MyAddressUI.class, toList);
        waitUntil(() -> rows(ui) == 1);
        assertEquals("浙江省杭州市西湖区文三路100号", rowText(ui, 0, R.id.tv_address));

        click(ui, R.id.btn_right1);
        Intent toAdd = nextStarted(ui);
        EditAddressUI add = start(EditAddressUI.class, toAdd);
        // A five-digit phone is refused with a toast, and the same screen then takes the corrected
        // second try.
        fill(add, "李四", "12345", "中山路1号");
        assertEquals("您输入的手机格式不正确", toast());
        fill(add, "李四", "13900000000", "中山路1号");
        waitUntil(add::isFinishing);
        // The add screen's result code goes back to MyAddressUI. After the reload the new address
        // is row 0, ahead of the first one.
        shadowOf(ui).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
        waitUntil(() -> rows(ui) == 2);
        assertEquals("李四", rowText(ui, 0, R.id.tv_name));

        // The row's edit link opens EditAddressUI with its fields already filled from that
        // address.
        row(ui, 0).findViewById(R.id.tv_edit).performClick();
        Intent toEdit = nextStarted(ui);
        EditAddressUI edit = start(EditAddressUI.class, toEdit);
        assertEquals("中山路1号", text(edit, R.id.et_address));
        fill(edit, "李四", "13900000000", "中山路2号");
        waitUntil(edit::isFinishing);
        shadowOf(ui).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        // The row shows more than the street, so only the end is compared. The count stays 2, so
        // an edit changes a row rather than adding one.
        waitUntil(() -> rowText(ui, 0, R.id.tv_address).endsWith("中山路2号"));
        assertEquals(2, rows(ui));

        // Deleting row 1, address 1, needs the dialog's confirm, and it then leaves the server
        // table as well.
        row(ui, 1).findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(ui) == 1);
        assertEquals("李四", rowText(ui, 0, R.id.tv_name));
        assertEquals(null, server.getDb().get("addresses", "address_id", "1"));
    }
}
