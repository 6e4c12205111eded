/*
 * Picks an hour and a minute with two number pickers and reports them through OnTimeSetListener.
 * The constructor only stores the start values. onCreate, which runs when the dialog is first
 * shown, builds the pickers, sets their ranges and then the stored values. OK sends the picked
 * values to the callback and closes the dialog; Cancel closes it without calling the callback.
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

public class JalaliTimePickerDialog extends Dialog {
    public static final String J_YEAR = "jYear";
    public static final String J_MONTH = "jMonth";
    public static final String J_DAY = "jDay";

    public static final String G_YEAR = "gYear";
    public static final String G_MONTH = "gMonth";
    public static final String G_DAY = "gDay";

    OnTimeSetListener callback;
    int hour;
    int minute;

    public JalaliTimePickerDialog(Context context, OnTimeSetListener callback, int hour, int minute) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.callback = callback;
        this.hour = hour;
        this.minute = minute;
    }

    private NumberPicker npHour;
    private NumberPicker npMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_time_picker_dialog);
        npHour = (NumberPicker) findViewById(R.id.npHour);
        npMinute = (NumberPicker) findViewById(R.id.npMinute);
        Button btnOkay = (Button) findViewById(R.id.button1);
        Button btnCancel = (Button) findViewById(R.id.button2);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Ranges are set before the values so that setValue lands inside them; hours run 0–23 and
        // wrap from 23 back to 0.
        npHour.setMinValue(0);
        npHour.setMaxValue(23);
        npHour.setWrapSelectorWheel(true);

        npMinute.setMinValue(0);
        npMinute.setMaxValue(59);

        npHour.setValue(hour);
        npMinute.setValue(minute);

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, OK just closes the dialog.
                if (callback != null)
                    callback.onTimeSet(npHour.getValue(), npMinute.getValue());
                dismiss();
            }
        });
    }

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }
}
