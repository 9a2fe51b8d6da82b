package com.fensarel.pet.ui;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensarel.pet.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the home and assessment job tests (J10-J17). */
abstract class HomeJobsBase extends AppTestBase {

    /** Lays a list out tall enough for all its rows and gives the texts its rows show in the views with this id. */
    static List<String> rows(ViewGroup list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 30000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** The row of a list whose view with this id shows the text. */
    static View row(ViewGroup list, int id, String text) {
        rows(list, id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Scrolls a list to its end: the list loads its next page. */
    static void scrollToEnd(RecyclerView list) {
        rows(list, View.NO_ID);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with this id in the first fragment of the screen that passes the test. */
    @SuppressWarnings("unchecked")
    static <V extends View> V in(FragmentActivity activity, java.util.function.Predicate<Fragment> which, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (which.test(f) && f.getView() != null) {
                return (V) f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no such page");
    }
}
