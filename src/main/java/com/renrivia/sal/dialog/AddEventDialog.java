/*
 * Creates, edits or removes an event in the device calendar through the CalendarContract provider.
 * The two-argument and three-argument constructors pick add mode, which starts from now or a given
 * date, or edit mode, which loads an existing Event. Both modes fill the start and end Jalali date
 * and hour/minute fields. The date and time pickers opened from onClick change these fields, and
 * getStartTime and getEndTime turn them into milliseconds when saving. The pickers and the save
 * button are wired only when an account exists and WRITE_CALENDAR is granted; otherwise save is
 * hidden. After a save or a removal, the optional callback gets the dialog's start date and
 * oldDate.
 */
package com.renrivia.sal.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;
import com.renrivia.sal.services.SalNotificationService;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AddEventDialog extends BaseDialog implements View.OnClickListener {
    EditText body;
    /**
     * May be null; each use checks for null first.
     */
    onEventAdded callback;
    Context ctx;
    EditText description;
    /**
     * Chooses update over insert on save; editEvent supplies the row id for both update and
     * delete.
     */
    boolean editMode;
    Event editEvent;
    /**
     * Start date of the edited event before any change; it stays null in add mode.
     */
    PDate oldDate = null;
    /**
     * Jalali year, month and day; the month is used as an index into PDate.JALALI_MONTH_NAMES.
     */
    int startYear, startMonth, startDay;
    int endYear, endMonth, endDay;
    int startHour, startMinute;
    int endHour, endMinute;
    /**
     * These stay null unless the account and permission check in the init methods passes.
     */
    TextView date_start, date_end, time_start, time_end;
    View btn1, btn2;
    SwitchCompat allDaySwitch;

    /**
     * The other constructors pass a layout resource here as theme; every id looked up below must
     * exist in the shown content, or findViewById returns null.
     */
    public AddEventDialog(Context context, int theme) {
        super(context, theme);

        // Keeps the soft keyboard open so the title can be typed straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ctx = context;

        findViewById(android.R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_remove).setOnClickListener(this);

        body = (EditText) findViewById(R.id.edit_text_body_event);
        description = (EditText) findViewById(R.id.edit_text_note_event);
    }

    public AddEventDialog(Context context, onEventAdded onEventAdded) {
        this(context, R.layout.layout_add_event_dialog);
        this.callback = onEventAdded;
        initAddEvent(Sal.now());
    }

    public AddEventDialog(Context context, onEventAdded onEventAdded, PDate date) {
        this(context, R.layout.layout_add_event_dialog);
        this.callback = onEventAdded;
        // A null date falls back to the current time, the same as the two-argument constructor.
        initAddEvent(date == null? Sal.now() : date);
    }

    public AddEventDialog(Context context, Event ev, onEventAdded onEventAdded) {
        this(context, R.layout.layout_add_event_dialog);
        this.callback = onEventAdded;
        initEditEvent(ev);
        editMode = true;
        editEvent = ev;
    }

    private void initAddEvent(PDate date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // Start is the current hour at minute 0, and end is one hour later; at 14:37 this gives
        // 14:00 to 15:00.
        startHour = c.get(Calendar.HOUR_OF_DAY);
        startMinute = 0;

        startYear = date.getJalaliYear();
        startMonth = date.getJalaliMonth();
        startDay = date.getJalaliDay();

        // At 23:xx the end hour is 24, which getEndTime's lenient Calendar rolls over to 00:00 of
        // the next day.
        endHour = Math.min(24, c.get(Calendar.HOUR_OF_DAY) + 1);
        endMinute = 0;

        endYear = date.getJalaliYear();
        endMonth = date.getJalaliMonth();
        endDay = date.getJalaliDay();

        // An event that has not been saved yet has nothing to remove.
        findViewById(R.id.btn_remove).setVisibility(View.GONE);

        // Date and time pickers are wired only when an account exists and its calendar may be
        // written. Without them these fields stay null and the dialog offers no save.
        if (Utilities.getAccount(ctx) != null && ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            date_start = (TextView) findViewById(R.id.btn_date_start);
            date_end = (TextView) findViewById(R.id.btn_date_end);

            time_start = (TextView) findViewById(R.id.btn_time_start);
            time_end = (TextView) findViewById(R.id.btn_time_end);

            date_start.setOnClickListener(this);
            date_end.setOnClickListener(this);
            time_start.setOnClickListener(this);
            time_end.setOnClickListener(this);

            allDaySwitch = (SwitchCompat) findViewById(R.id.switch_allday);

            time_start.setText(dateFormat(startHour, startMinute));
            time_end.setText(dateFormat(endHour, endMinute));

            date_start.setText(startDay + " " + PDate.JALALI_MONTH_NAMES[startMonth] + " " + startYear);
            // The end date shows the start values, which equal the end values in add mode.
            date_end.setText(startDay + " " + PDate.JALALI_MONTH_NAMES[startMonth] + " " + startYear);

            // The row and the switch toggle together, and all-day hides both time buttons, because
            // getStartTime and getEndTime ignore hours when all-day is on.
            findViewById(R.id.btn_allday).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allDaySwitch.toggle();
                    if (allDaySwitch.isChecked()) {
                        time_start.setVisibility(View.GONE);
                        time_end.setVisibility(View.GONE);
                    } else {
                        time_start.setVisibility(View.VISIBLE);
                        time_end.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            findViewById(R.id.btn_save).setVisibility(View.GONE);
        }
    }

    /**
     * Locale.US keeps ASCII digits; 9 and 5 give "09:05".
     */
    public String dateFormat(int hour, int min) {
        return String.format(Locale.US, "%02d:%02d", hour, min);
    }

    private void initEditEvent(Event ev) {
        body.setText(ev.Title);
        description.setText(ev.text);

        // An all-day event runs between UTC midnights; moved by the zone's offset, they are the
        // local midnights of its days.
        long shift = ev.isAllDay ? TimeZone.getDefault().getOffset(ev.start) : 0;
        // At UTC+03:30, an all-day start at 00:00 UTC minus 3.5 hours is 20:30 UTC on the previous
        // day, which is 00:00 local on the event's own day.
        PDate d1 = new PDate(ev.start - shift);
        // Taken before any edit, so the callback can learn which date the event moved away from.
        oldDate = d1;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ev.start - shift);

        startHour = c.get(Calendar.HOUR_OF_DAY);
        startMinute = c.get(Calendar.MINUTE);

        startYear = d1.getJalaliYear();
        startMonth = d1.getJalaliMonth();
        startDay = d1.getJalaliDay();

        // An all-day event ends at the midnight after its last day.
        d1 = new PDate(ev.isAllDay ? ev.end - shift - 1 : ev.end);
        // The date uses end minus 1 ms, so a one-day all-day event ending at the next midnight
        // reports its own day; the hour read here is 00:00, but the time buttons are hidden for
        // all-day events.
        c.setTimeInMillis(ev.end - shift);

        endHour = c.get(Calendar.HOUR_OF_DAY);
        endMinute = c.get(Calendar.MINUTE);

        endYear = d1.getJalaliYear();
        endMonth = d1.getJalaliMonth();
        endDay = d1.getJalaliDay();

        if (Utilities.getAccount(ctx) != null && ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            date_start = (TextView) findViewById(R.id.btn_date_start);
            date_end = (TextView) findViewById(R.id.btn_date_end);

            time_start = (TextView) findViewById(R.id.btn_time_start);
            time_end = (TextView) findViewById(R.id.btn_time_end);

            date_start.setOnClickListener(this);
            date_end.setOnClickListener(this);
            time_start.setOnClickListener(this);
            time_end.setOnClickListener(this);

            allDaySwitch = (SwitchCompat) findViewById(R.id.switch_allday);

            // Loaded all-day events start with the switch on and the time buttons hidden, matching
            // what the toggle does.
            if (ev.isAllDay) {
                allDaySwitch.setChecked(true);
                time_start.setVisibility(View.GONE);
                time_end.setVisibility(View.GONE);
            }
            time_start.setText(dateFormat(startHour, startMinute));
            time_end.setText(dateFormat(endHour, endMinute));

            date_start.setText(startDay + " " + PDate.JALALI_MONTH_NAMES[startMonth] + " " + startYear);
            // Unlike add mode, the end label shows the stored end date.
            date_end.setText(endDay + " " + PDate.JALALI_MONTH_NAMES[endMonth] + " " + endYear);

            findViewById(R.id.btn_allday).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allDaySwitch.toggle();
                    if (allDaySwitch.isChecked()) {
                        time_start.setVisibility(View.GONE);
                        time_end.setVisibility(View.GONE);
                    } else {
                        time_start.setVisibility(View.VISIBLE);
                        time_end.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            findViewById(R.id.btn_save).setVisibility(View.GONE);
        }
    }

    /**
     * An all-day note takes its date from ev.date, and a timed one takes it from ev.start together
     * with its hour and minute; button1 is then disabled.
     */
    private void initLocalNote(Event ev) {
        if (ev.isAllDay)
            oldDate = new PDate(ev.date, true);
        else {
            oldDate = new PDate(ev.start);
            startHour = oldDate.getHours();
            startMinute = oldDate.getMinutes();
        }

        startYear = oldDate.getJalaliYear();
        startMonth = oldDate.getJalaliMonth();
        startDay = oldDate.getJalaliDay();

        findViewById(R.id.button1).setEnabled(false);
        body.setText(ev.Title);
    }

    /**
     * Rebuilds the start instant from the Jalali date fields and, unless the event is all-day,
     * startHour and startMinute; seconds and milliseconds are zeroed.
     */
    public long getStartTime(boolean isAllDay) {
        Calendar c = Calendar.getInstance();
        c.setTime(new PDate(startYear, startMonth, startDay, true));

        if (isAllDay) {
            // All-day events run from UTC midnight to UTC midnight, as the calendar provider
            // requires: the local midnight of the start day, moved by the zone's offset.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
        } else {
            c.set(Calendar.HOUR_OF_DAY, startHour);
            c.set(Calendar.MINUTE, startMinute);
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // ZONE_OFFSET plus DST_OFFSET is the zone's full offset at that date; at UTC+03:30, local
        // midnight (20:30 UTC) plus 3.5 hours is 00:00 UTC.
        return c.getTimeInMillis() + (isAllDay ? c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET) : 0);
    }

    /**
     * Mirrors getStartTime, using the end fields.
     */
    public long getEndTime(boolean isAllDay) {
        Calendar c = Calendar.getInstance();
        c.setTime(new PDate(endYear, endMonth, endDay, true));

        if (isAllDay) {
            // Hour 24 rolls over to 00:00 of the next day, so an all-day event spans the whole end
            // day; that midnight is moved to UTC as in getStartTime.
            c.set(Calendar.HOUR_OF_DAY, 24);
            c.set(Calendar.MINUTE, 0);
        } else {
            c.set(Calendar.HOUR_OF_DAY, endHour);
            c.set(Calendar.MINUTE, endMinute);
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis() + (isAllDay ? c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET) : 0);
    }

    @Override
    public void onClick(final View v) {
        // Built from the start fields as they are at click time, so on save it carries the date
        // picked in the dialog.
        final PDate date = new PDate(startYear, startMonth, startDay, true);
        // Ignores clicks from hidden views, such as the time buttons while all-day is on.
        if (v.getVisibility() == View.GONE)
            return;

        // Clears focus so the keyboard's text fields do not keep input while a picker is open.
        body.clearFocus();
        description.clearFocus();
        switch (v.getId()) {
            case R.id.btn_date:
            case R.id.btn_date_start:
                new JalaliDatePickerDialog(ctx, new JalaliDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        startYear = year;
                        startMonth = month;
                        startDay = day;

                        ((TextView)v).setText(day + " " + PDate.JALALI_MONTH_NAMES[month] + " " +
                                year);
                    }
                }, startYear, startMonth, startDay).show();
                break;
            case R.id.btn_date_end:
                new JalaliDatePickerDialog(ctx, new JalaliDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        endYear = year;
                        endMonth = month;
                        endDay = day;

                        date_end.setText(day + " " + PDate.JALALI_MONTH_NAMES[month] + " " +
                                year);
                    }
                }, endYear, endMonth, endDay).show();
                break;
            case R.id.btn_time:
            case R.id.btn_time_start:
                new JalaliTimePickerDialog(ctx, new JalaliTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        startHour = hour;
                        startMinute = minute;

                        ((TextView)v).setText(dateFormat(hour, minute));
                    }
                }, startHour, startMinute).show();
                break;
            case R.id.btn_time_end:
                new JalaliTimePickerDialog(ctx, new JalaliTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        endHour = hour;
                        endMinute = minute;

                        time_end.setText(dateFormat(endHour, endMinute));
                    }
                }, endHour, endMinute).show();
                break;
            case R.id.btn_save:
                ContentValues cv = new ContentValues();
                // The event always goes to the primary calendar, in both edit and insert.
                cv.put(CalendarContract.Events.CALENDAR_ID, Utilities.getPrimaryCalendar(ctx));
                cv.put(CalendarContract.Events.TITLE, body.getText().toString());
                cv.put(CalendarContract.Events.DESCRIPTION, description.getText().toString());
                cv.put(CalendarContract.Events.DTSTART, getStartTime(allDaySwitch.isChecked()));
                cv.put(CalendarContract.Events.DTEND, getEndTime(allDaySwitch.isChecked()));
                // The switch state decides both the time math and the ALL_DAY flag, so the stored
                // times and the flag agree.
                cv.put(CalendarContract.Events.ALL_DAY, allDaySwitch.isChecked());
                // The provider takes a zone ID, and UTC for an all-day event.
                cv.put(CalendarContract.Events.EVENT_TIMEZONE, allDaySwitch.isChecked() ? "UTC" : Calendar.getInstance().getTimeZone().getID());
                // In edit mode the row whose _ID equals editEvent.id is updated in place;
                // otherwise a new row is inserted.
                if (editMode)
                    ctx.getContentResolver().update(CalendarContract.Events.CONTENT_URI, cv, CalendarContract.Events._ID + " = ?", new String[]{String.valueOf(editEvent.id)}
                    );
                else
                    ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, cv);
                if (callback != null)
                    callback.addedOnDate(date, oldDate);
                // The callback runs before cancel, so the listener can refresh while the dialog is
                // still open.
                cancel();
                break;
            case R.id.btn_remove:
                new AlertDialog.Builder(ctx)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion goes through DatabaseHandler, and then the notification
                                // is rebuilt so it no longer shows the removed event.
                                DatabaseHandler.deleteGoogleEvent(ctx, editEvent.id);
                                if (callback != null)
                                    callback.addedOnDate(date, oldDate);
                                SalNotificationService.showNotification(ctx);
                                dialog.dismiss();
                                // Both the confirmation and this dialog close after a confirmed
                                // removal.
                                dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setMessage(R.string.remove_alert)
                        .create().show();
                break;
            case android.R.id.closeButton:
                cancel();
                break;
        }
    }

    /**
     * Receives the new start date and oldDate, which is null for newly added events.
     */
    public interface onEventAdded {
        void addedOnDate(PDate newDate, PDate oldDate);
    }
}
