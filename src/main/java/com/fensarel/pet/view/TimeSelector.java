package com.fensarel.pet.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fensarel.pet.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date picker dialog at the bottom of the screen: a year, a month and a day wheel kept between a
 * start and an end date. Confirm hands the chosen date to the ResultHandler as "yyyy-MM-dd".
 * Dates are read from their first numbers in year, month, day order ("1970-01-01",
 * "2017-06-12 08:30:00", "2017-06" with day 1), whatever the separators.
 */
public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    /** The wheels that setScrollUnit can show. */
    public enum SCROLLTYPE {
        YEAR, MONTH, DAY
    }

    private ResultHandler handler;
    private Dialog selectorDialog;
    private PickerView pv_year, pv_month, pv_day;
    private View ll_year, ll_month, ll_day;
    private int[] start, end;
    private int year, month, day;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        handler = resultHandler;
        start = parse(startDate);
        end = parse(endDate);
        year = end[0];
        month = end[1];
        day = end[2];

        selectorDialog = new Dialog(context, R.style.time_dialog);
        selectorDialog.setCanceledOnTouchOutside(true);
        selectorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.widget_time_selector, null);
        selectorDialog.setContentView(view);
        Window window = selectorDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.windowAnimations = R.style.timepopwindow_anim_style;
        window.setAttributes(lp);

        ll_year = view.findViewById(R.id.ll_year);
        ll_month = view.findViewById(R.id.ll_month);
        ll_day = view.findViewById(R.id.ll_day);
        pv_year = (PickerView) view.findViewById(R.id.pv_year);
        pv_month = (PickerView) view.findViewById(R.id.pv_month);
        pv_day = (PickerView) view.findViewById(R.id.pv_day);
        pv_year.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                year = Integer.parseInt(text);
                refresh();
            }
        });
        pv_month.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                month = Integer.parseInt(text);
                refresh();
            }
        });
        pv_day.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                day = Integer.parseInt(text);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectorDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handle(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
                selectorDialog.dismiss();
            }
        });
    }

    /**
     * Year, month and day from the first three numbers of the text; a missing month or day is 1.
     * Text without a year gives null.
     */
    private static int[] parse(String date) {
        int[] ymd = {0, 1, 1};
        if (date == null) {
            return null;
        }
        String[] parts = date.trim().split("\\D+");
        int n = 0;
        for (String part : parts) {
            if (part.length() > 0 && n < 3) {
                ymd[n++] = Integer.parseInt(part);
            }
        }
        return n == 0 ? null : ymd;
    }

    /**
     * Preselects a date; a text without a year leaves the selection as it is.
     */
    public void setDate(String date) {
        int[] ymd = parse(date);
        if (ymd != null) {
            year = ymd[0];
            month = ymd[1];
            day = ymd[2];
        }
    }

    /**
     * Shows only the wheels named; the others keep their value.
     */
    public void setScrollUnit(SCROLLTYPE... types) {
        ll_year.setVisibility(View.GONE);
        ll_month.setVisibility(View.GONE);
        ll_day.setVisibility(View.GONE);
        for (SCROLLTYPE type : types) {
            switch (type) {
                case YEAR:
                    ll_year.setVisibility(View.VISIBLE);
                    break;
                case MONTH:
                    ll_month.setVisibility(View.VISIBLE);
                    break;
                case DAY:
                    ll_day.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public void show() {
        refresh();
        selectorDialog.show();
    }

    /**
     * Keeps the selection between the start and the end date and fills each wheel with the
     * values allowed for the selected year and month.
     */
    private void refresh() {
        year = Math.max(start[0], Math.min(end[0], year));
        int minMonth = year == start[0] ? start[1] : 1;
        int maxMonth = year == end[0] ? end[1] : 12;
        month = Math.max(minMonth, Math.min(maxMonth, month));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int minDay = year == start[0] && month == start[1] ? start[2] : 1;
        int maxDay = year == end[0] && month == end[1] ? end[2] : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.max(minDay, Math.min(maxDay, day));

        fill(pv_year, start[0], end[0], year, "%d");
        fill(pv_month, minMonth, maxMonth, month, "%02d");
        fill(pv_day, minDay, maxDay, day, "%02d");
    }

    private static void fill(PickerView picker, int from, int to, int selected, String format) {
        List<String> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            values.add(String.format(Locale.US, format, i));
        }
        picker.setData(values);
        picker.setSelected(String.format(Locale.US, format, selected));
    }
}
