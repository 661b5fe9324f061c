/*
 * Stand-in for the limxing date-picker library's dialog, on the framework DatePickerDialog: the
 * date can be picked from startYear to endYear, and the listener gets it as the year, the month
 * (1-12) and the day, month and day in two digits.
 */
package com.limxing.library;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

public class AlertView {
    private final String title;
    private final Context context;
    private final int startYear;
    private final int endYear;
    private final OnConfirmeListener listener;

    public AlertView(String title, Context context, int startYear, int endYear, OnConfirmeListener listener) {
        this.title = title;
        this.context = context;
        this.startYear = startYear;
        this.endYear = endYear;
        this.listener = listener;
    }

    public void show() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.YEAR, Math.max(startYear, Math.min(endYear, day.get(Calendar.YEAR))));
        DatePickerDialog dialog = new DatePickerDialog(context, (view, y, m, d) -> listener.result(String.valueOf(y),
                String.format(Locale.US, "%02d", m + 1), String.format(Locale.US, "%02d", d)),
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        Calendar bound = Calendar.getInstance();
        bound.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
        picker.setMinDate(bound.getTimeInMillis());
        bound.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        picker.setMaxDate(bound.getTimeInMillis());
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.show();
    }
}
