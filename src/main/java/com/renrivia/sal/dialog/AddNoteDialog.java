/*
 * Shows a dialog for writing a note on a Jalali date, with an optional alarm time, and for editing
 * or removing a stored note. Each public constructor first goes through the layout constructor,
 * which binds the close, save and remove buttons and the body field. It then fills the date and
 * time fields from a given or current date (add mode, id stays -1) or from a database row (edit
 * mode). The date and time buttons open pickers that write startYear/Month/Day and
 * startHour/Minute. Save turns those fields into a Jalali date string and an alarm time in millis,
 * writes them, calls the callback and refreshes the notification.
 */
package com.renrivia.sal.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.services.SalNotificationService;

import java.util.Calendar;
import java.util.Locale;

public class AddNoteDialog extends BaseDialog implements View.OnClickListener {
    /**
     * -1 marks add mode, in which save inserts a new row; remove only acts on ids above 0.
     */
    long id = -1;

    /**
     * Told the note's date after a save or removal, and in edit mode also its date before editing.
     */
    AddEventDialog.onEventAdded callback;

    EditText body;

    SwitchCompat alertSwitch;
    Button btn_time;
    Button btn_date;

    /**
     * Time and Jalali date being edited; the pickers overwrite them, and save and getStartTime
     * read them.
     */
    int startHour;
    int startMinute;

    int startYear;
    int startMonth;
    int startDay;

    /**
     * Date of the stored note before editing, passed to the callback; it stays null in add mode.
     */
    PDate oldDate = null;
    /**
     * Set only by the edit constructor; in edit mode, save writes to the database only when it is
     * true.
     */
    boolean local;

    Context ctx;

    public AddNoteDialog(Context context, AddEventDialog.onEventAdded callback, PDate date) {
        this(context, R.layout.layout_dialog_add_note);
        this.callback = callback;
        // A null date falls back to the current time.
        if (date != null)
            initAddEvent(date);
        else
            initAddEvent(Sal.now());
    }

    public AddNoteDialog(Context context, AddEventDialog.onEventAdded callback) {
        this(context, R.layout.layout_dialog_add_note);
        this.callback = callback;
        initAddEvent(Sal.now());
    }

    public AddNoteDialog(Context context, AddEventDialog.onEventAdded callback, long id, boolean local) {
        this(context, R.layout.layout_dialog_add_note);
        this.callback = callback;
        this.local = local;
        initEditEvent(id, local);
    }

    public AddNoteDialog(Context context, int layoutResID) {
        super(context, layoutResID);
        ctx = context;
        // Keeps the keyboard shown while the dialog is up, for typing the body.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        findViewById(android.R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_remove).setOnClickListener(this);

        body = (EditText) findViewById(R.id.edit_text_body);
    }

    private void initAddEvent(PDate date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        startHour = calendar.get(Calendar.HOUR_OF_DAY);
        // The hour of the given date is kept but the minutes are reset, so 14:37 puts 14:00 on the
        // time button.
        startMinute = 0;

        startYear = date.getJalaliYear();
        startMonth = date.getJalaliMonth();
        startDay = date.getJalaliDay();

        alertSwitch = findViewById(R.id.switch_note_alarm);
        // Toggling the alarm shows the time button only while the switch is on; the listener reads
        // btn_time, which is assigned below before any click can reach it.
        findViewById(R.id.btn_note_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertSwitch.toggle();
                if (alertSwitch.isChecked()) {
                    btn_time.setVisibility(View.VISIBLE);
                } else {
                    btn_time.setVisibility(View.GONE);
                }
            }
        });
        // New notes have nothing to remove, and onClick ignores clicks from hidden views.
        findViewById(R.id.btn_remove).setVisibility(View.GONE);

        btn_time = (Button) findViewById(R.id.btn_time);
        btn_time.setOnClickListener(this);
        btn_time.setText(dateFormat(startHour, startMinute));
        btn_date = (Button) findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_date.setText(startDay + " " + PDate.JALALI_MONTH_NAMES[startMonth] + " " + startYear);

    }

    public String dateFormat(int hour, int minute) {
        // Locale.US keeps ASCII digits; hour 9 and minute 5 give "09:05".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    private void initEditEvent(long id, boolean local) {
        this.id = id;
        // Only local rows are read; with local false, none of the date or time fields are filled
        // here.
        if (local) {
            DatabaseHandler db = new DatabaseHandler(ctx);
            Event event = db.getEvent(id);
            db.close();
            // A missing row closes the dialog before any field that depends on the event is filled
            // in. It is not showing yet, so it closes as soon as it shows.
            if (event == null) {
                setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        dismiss();
                    }
                });
                return;
            }
            initLocalNote(event);
        }
    }

    private void initLocalNote(Event event) {
        // An all-day note is read from its date string and keeps startHour and startMinute at 0,
        // while a timed note takes its hour and minute from its start millis.
        if (event.isAllDay) {
            oldDate = new PDate(event.date, true);
        } else {
            oldDate = new PDate(event.start);
            startHour = oldDate.getHours();
            startMinute = oldDate.getMinutes();
        }

        startYear = oldDate.getJalaliYear();
        startMonth = oldDate.getJalaliMonth();
        startDay = oldDate.getJalaliDay();

        btn_time = (Button) findViewById(R.id.btn_time);
        btn_time.setOnClickListener(this);
        btn_time.setText(dateFormat(startHour, startMinute));
        btn_date = (Button) findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_date.setText(startDay + " " + PDate.JALALI_MONTH_NAMES[startMonth] + " " + startYear);

        body.setText(event.Title);

        alertSwitch = findViewById(R.id.switch_note_alarm);
        findViewById(R.id.btn_note_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertSwitch.toggle();
                if (alertSwitch.isChecked()) {
                    btn_time.setVisibility(View.VISIBLE);
                } else {
                    btn_time.setVisibility(View.GONE);
                }
            }
        });

        // Only a timed note turns the alarm switch on and shows the time button; event cannot be
        // null here, because initEditEvent returns on null.
        if (event != null && !event.isAllDay) {
            alertSwitch.setChecked(true);
            btn_time.setVisibility(View.VISIBLE);
            btn_time.setEnabled(true);
        }

    }


    /**
     * Builds millis from the Jalali start date in the default time zone, at midnight when gmt is
     * true and otherwise at startHour:startMinute, with seconds and millis cleared.
     */
    public long getStartTime(boolean gmt) {
        Calendar c = Calendar.getInstance();
        long time = new PDate(startYear, startMonth, startDay, true).getTime();
        c.setTimeInMillis(time);
        if (gmt) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
        } else {
            c.set(Calendar.HOUR_OF_DAY, startHour);
            c.set(Calendar.MINUTE, startMinute);
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public void onClick(final View v) {
        // Built before the switch so that the remove and save branches share the date the pickers
        // last set.
        final PDate date = new PDate(startYear, startMonth, startDay, true);
        // Hidden buttons, such as remove in add mode or the time button with the alarm off, do
        // nothing.
        if (v.getVisibility() == View.GONE)
            return;
        switch (v.getId()) {
            case R.id.btn_remove:
                // Deletion waits for confirmation: only OK removes the row, tells the callback,
                // refreshes the notification and closes both dialogs.
                new AlertDialog.Builder(ctx).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (id > 0) {
                            DatabaseHandler database = new DatabaseHandler(ctx);
                            database.removeEvent(id);
                            database.close();

                            if (callback != null) {

                                callback.addedOnDate(date, oldDate);
                            }
                            SalNotificationService.showNotification(ctx);
                            dialog.dismiss();
                            AddNoteDialog.this.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage(R.string.remove_alert).create().show();
                return;
            case R.id.btn_save:
                DatabaseHandler database = new DatabaseHandler(ctx);
                // Add mode inserts a row and a local edit updates the row with this id. In both
                // cases an alarm that is switched off stores time 0, and otherwise the chosen day
                // at startHour:startMinute with seconds cleared, e.g. 08:30 on that day.
                if (id == -1) {
                    long time = 0;
                    if (alertSwitch.isChecked()) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.set(Calendar.HOUR_OF_DAY, startHour);
                        calendar.set(Calendar.MINUTE, startMinute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        time = calendar.getTimeInMillis();
                    }

                    database.addNoteEvent(body.getText().toString(), date.toJalaliDateString(), time);
                } else if (local) {
                    long time = 0;
                    if (alertSwitch.isChecked()) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.set(Calendar.HOUR_OF_DAY, startHour);
                        calendar.set(Calendar.MINUTE, startMinute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        time = calendar.getTimeInMillis();
                    }
                    database.editNoteEvent(
                            id,
                            body.getText().toString(),
                            date.toJalaliDateString(),
                            time);

                }


                // Runs after each save path, with oldDate null in add mode.
                if (callback != null) {
                    callback.addedOnDate(date, oldDate);
                }
                database.close();
                SalNotificationService.showNotification(ctx);
                cancel();
                break;
            case R.id.btn_time:
            case R.id.btn_time_start:

                // The picker starts at the current time fields, and its result overwrites both the
                // fields and the clicked button's text.
                new JalaliTimePickerDialog(ctx, new JalaliTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        startHour = hour;
                        startMinute = minute;
                        ((TextView) v).setText(dateFormat(hour, startMinute));
                    }
                }, startHour, startMinute).show();
                break;
            case R.id.btn_date:
            case R.id.btn_date_start:

                // The chosen Jalali year, month and day replace the start fields, and the clicked
                // button shows the day, the month name and the year.
                new JalaliDatePickerDialog(ctx, new JalaliDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int jYear, int jMonth, int jDay) {
                        AddNoteDialog.this.startYear = jYear;
                        AddNoteDialog.this.startMonth = jMonth;
                        AddNoteDialog.this.startDay = jDay;
                        ((TextView) v).setText(jDay + " " +
                                PDate.JALALI_MONTH_NAMES[jMonth] + " " + AddNoteDialog.this.startYear);
                    }
                }, startYear, startMonth, startDay).show();
                break;
            case android.R.id.closeButton:
                cancel();
                break;
        }
    }

}
