/*
 * Stand-in for the limxing date-picker library's inline picker, on framework views: a title, a
 * DatePicker and Cancel/OK buttons. OK hands the chosen day's start (local time, epoch millis)
 * to the OK listener.
 */
package com.limxing.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The constructor builds every child, so the setters only change the title, the picked date and
 * the listeners, and a button with no listener does nothing. OK clears its Calendar before setting
 * the date, so the time handed on is midnight.
 */
public class DataWheelView extends LinearLayout {
    public interface OnListenerCancelClick {
        void selectCancelData();
    }

    public interface OnListenerOKClick {
        void selectData(long time);
    }

    private final TextView title;
    private final DatePicker picker;
    private OnListenerCancelClick cancelListener;
    private OnListenerOKClick okListener;

    public DataWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        picker = new DatePicker(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.selectCancelData();
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (okListener != null) {
                Calendar day = Calendar.getInstance();
                day.clear();
                day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                okListener.selectData(day.getTimeInMillis());
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(title);
        addView(picker);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleName(String name) {
        title.setText(name);
    }

    public void setDateWithUser(int year, int month, int day) {
        picker.updateDate(year, month, day);
    }

    public void setListenerCancelClick(OnListenerCancelClick listener) {
        cancelListener = listener;
    }

    public void setListenerOKClick(OnListenerOKClick listener) {
        okListener = listener;
    }
}
