/*
 * Dialog with three NumberPickers for Jalali year, month and day. The pickers are set up in
 * onCreate from the values given to the constructor. Every change of year or month goes through
 * onValueChange, which resets the day picker's maximum to that month's length. OK hands the three
 * values to the listener and closes; the other button just closes.
 */
package com.renrivia.sal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.renrivia.sal.R;
import com.renrivia.sal.library.PDate;

import java.util.Arrays;

/**
 * Jalali year, month and day picker that reports the choice through OnDateSetListener only when OK
 * is pressed; the day picker ends at the chosen month's length.
 */
public class JalaliDatePickerDialog extends Dialog implements NumberPicker.OnValueChangeListener {
    OnDateSetListener callback;
    int year;
    int month;
    int day;

    private NumberPicker npYear;
    private NumberPicker npMonth;
    private NumberPicker npDay;

    public JalaliDatePickerDialog(Context context, OnDateSetListener callback, int year, int month, int day) {
        super(context);
        // requestWindowFeature has to come before the content is set, and the constructor runs
        // before onCreate sets it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.callback = callback;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_date_picker_dialog);
        npYear = (NumberPicker) findViewById(R.id.npYear);
        npMonth = (NumberPicker) findViewById(R.id.npMonth);
        npDay = (NumberPicker) findViewById(R.id.npDay);

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The year picker spans 100 years on each side of the initial year.
        npYear.setMinValue(year - 100);
        npYear.setMaxValue(year + 100);
        npYear.setValue(year);
        npYear.setOnValueChangedListener(this);

        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        // copyOfRange(1, 13) drops the empty slot 0, so the twelve names line up with the values 1
        // to 12.
        npMonth.setDisplayedValues(Arrays.copyOfRange(PDate.JALALI_MONTH_NAMES, 1, 13));
        npMonth.setValue(month);
        npMonth.setOnValueChangedListener(this);

        npDay.setMinValue(1);
        // Called by hand to set npDay's maximum for the initial year and month before the day is
        // set, so a day such as 31 isn't cut down by a smaller range.
        onValueChange(npMonth, month, month);
        npDay.setValue(day);

        ((Button) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the dialog then just closes.
                if (callback != null)
                    callback.onDateSet(npYear.getValue(), npMonth.getValue(), npDay.getValue());
                dismiss();
            }
        });
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        // The year matters only for the last month, 29 days or 30 in a leap year; lowering the
        // maximum pulls a larger current day down to it, e.g. 31 becomes 30 on moving to month 7.
        npDay.setMaxValue(PDate.getJalaliMonthDayCount(npYear.getValue(), npMonth.getValue()));
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }
}
