/*
 * Stand-in for the limxing picker library's dialog, written from its one caller, which reads the
 * month and day it hands on as a time of day (HH:mm): on the framework TimePickerDialog in 24-hour
 * form, the listener gets this year (kept from startYear to endYear), the hour (00-23) as the month
 * and the minute (00-59) as the day, in two digits each.
 */
package com.limxing.library;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;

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
        Calendar now = Calendar.getInstance();
        String year = String.valueOf(Math.max(startYear, Math.min(endYear, now.get(Calendar.YEAR))));
        TimePickerDialog dialog = new TimePickerDialog(context, (view, hour, minute) -> listener.result(year,
                String.format(Locale.US, "%02d", hour), String.format(Locale.US, "%02d", minute)),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.show();
    }
}
