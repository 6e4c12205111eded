/*
 * Drives MainActivity under Robolectric against a calendar provider registered for
 * CalendarContract's authority, checking that account events show, are added, edited, moved and
 * removed, and are stored as the platform expects. Setup moves the default zone before computing
 * today, grants permissions, adds the account and creates three calendars; teardown restores the
 * zone and clears Utilities' static state so that one test's account cannot leak into the next.
 * Timed events are built with at, in local time, and all-day ones with utcMidnight, since the
 * calendar contract keeps all-day events on UTC day bounds.
 */
package com.renrivia.sal.activity;

import static com.renrivia.sal.Fixtures.addNoteWithReminder;
import static com.renrivia.sal.Fixtures.context;
import static com.renrivia.sal.Fixtures.idle;
import static com.renrivia.sal.Fixtures.latestDialog;
import static com.renrivia.sal.Fixtures.pickDate;
import static com.renrivia.sal.Fixtures.pickTime;
import static com.renrivia.sal.Fixtures.start;
import static com.renrivia.sal.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrivia.sal.R;
import com.renrivia.sal.library.CalendarData;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.TimeZone;

import example.calendar.CalendarProvider;

/**
 * A Google account on the device, its calendars in the calendar provider's stand-in, in Tehran's
 * time zone (UTC+3:30), where a day's local and UTC midnights differ.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {
    private static final int PRIMARY_COLOR = 0xff3f51b5;
    /**
     * Read when the class loads, before any test sets Tehran, so teardown can restore the runner's
     * own zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private PDate today;
    private long work, birthdays, primary;

    private static long insert(android.net.Uri uri, ContentValues values) {
        // parseId takes the row id from the end of the Uri the provider returns.
        return ContentUris.parseId(context().getContentResolver().insert(uri, values));
    }

    private static long calendar(String name, int color) {
        ContentValues values = new ContentValues();
        // Account name and owner match the account added in setup.
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, "sara@gmail.com");
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "sara@gmail.com");
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        return insert(CalendarContract.Calendars.CONTENT_URI, values);
    }

    private static long event(long calendar, String title, long start, long end, boolean allDay) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendar);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, "");
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, allDay);
        return insert(CalendarContract.Events.CONTENT_URI, values);
    }

    private static long at(PDate day, int hour, int minute) {
        // at works in the default zone, which is Tehran during tests, and Calendar is lenient:
        // at(day, 24, 0) rolls over to the next day's local midnight.
        Calendar c = day.getMidNightCalendar();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    private static long utcMidnight(PDate day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear drops the current time's fields so that only the date is set; the month is
        // 0-based, hence the -1.
        c.clear();
        c.set(day.getGregorianYear(), day.getGregorianMonth() - 1, day.getGregorianDay());
        return c.getTimeInMillis();
    }

    /**
     * dtstart, dtend and allDay of a stored event, or null when it is gone.
     */
    private static long[] stored(long id) {
        Cursor c = context().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"dtstart", "dtend", "allDay"}, "_id = ?", new String[]{String.valueOf(id)}, null);
        // moveToFirst is false when no row matches, so a deleted event gives null.
        long[] row = c.moveToFirst() ? new long[]{c.getLong(0), c.getLong(1), c.getLong(2)} : null;
        c.close();
        return row;
    }

    @Before
    public void anAccountWithThreeCalendars() {
        // Set before new PDate so that today is the current date in Tehran.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        today = new PDate();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        shadowOf(AccountManager.get(context())).addAccount(new Account("sara@gmail.com", "com.google"));
        // Registers the provider under the calendar authority, so the resolver calls here and the
        // app's own queries reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        work = calendar("Work", 0xff009688);
        birthdays = calendar("Birthdays", 0xff000000);
        primary = calendar("sara@gmail.com", PRIMARY_COLOR);
    }

    @After
    public void aNewProcessHasNoAccountCached() {
        TimeZone.setDefault(ZONE);
        // Puts the private static ACCOUNT back to null and birthdayCalendarID back to -2000, so
        // the next test finds no account from this one.
        ReflectionHelpers.setStaticField(Utilities.class, "ACCOUNT", null);
        Utilities.birthdayCalendarID = -2000;
    }

    @Test
    public void accountEventsShowWithTheirColourTheCakeAndOnlyForChosenCalendars() {
        // The primary calendar, named as the account, comes first and birthdays second, although
        // work was created first; only these two slots are checked.
        CalendarData[] calendars = Utilities.getCalendars(context());
        assertEquals(primary, calendars[0].id);
        assertEquals(birthdays, calendars[1].id);
        // CalsID lists the chosen calendars by id, comma-separated; work is left out, so its
        // standup must stay hidden.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("CalsID", primary + "," + birthdays + ",2000000001,2000000002,2000000003,2000000004,2000000005").commit();
        event(primary, "team meeting", at(today, 10, 0), at(today, 11, 0), false);
        // All-day from 12:01 to at(today, 24, 0), the next local midnight.
        event(birthdays, "Ali's birthday", at(today, 12, 1), at(today, 24, 0), true);
        event(work, "standup", at(today, 9, 0), at(today, 9, 15), false);

        // Calendar styles 3 and 4 are both checked, each in a newly started activity.
        for (int style : new int[]{3, 4}) {
            View screen = start(style).getWindow().getDecorView();
            assertEquals(PRIMARY_COLOR, texts(screen, "team meeting").get(0).getCurrentTextColor());
            TextView birthday = texts(screen, "Ali's birthday").get(0);
            assertEquals(context().getColor(R.color.birthday_color), birthday.getCurrentTextColor());
            // Index 2 of getCompoundDrawables is the right drawable; sameAs compares the two
            // bitmaps pixel by pixel.
            assertTrue(((BitmapDrawable) birthday.getCompoundDrawables()[2]).getBitmap()
                    .sameAs(BitmapFactory.decodeResource(context().getResources(), R.drawable.ic_birthday_cake)));
            assertTrue(texts(screen, "standup").isEmpty());
        }
    }

    @Test
    public void theModernViewKeepsAccountEventsAfterANoteAndShowsThemOnEarlierDays() {
        PDate yesterday = new com.renrivia.sal.Day().addDays(-1);
        event(primary, "team meeting", at(today, 10, 0), at(today, 11, 0), false);
        event(primary, "dentist", at(yesterday, 10, 0), at(yesterday, 11, 0), false);
        MainActivity activity = start(4);
        addNoteWithReminder(activity, "call home", 21, 45);
        View screen = activity.getWindow().getDecorView();
        // One each: adding the note must neither duplicate it nor drop the account event from the
        // refreshed list.
        assertEquals(1, texts(screen, "call home").size());
        assertEquals(1, texts(screen, "team meeting").size());
        // Moving back a day must load that day's account events too.
        activity.gotoDate(yesterday);
        idle();
        assertEquals(1, texts(screen, "dentist").size());
    }

    @Test
    public void eventsAreAddedOnAPickedDateAndTimeAndAllDay() {
        PDate day = today.cloneWithMonthsDiff(1);
        MainActivity activity = start(3);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_event));
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.edit_text_body_event)).setText("concert");
        // Start and end fall on the same day, a month ahead; only this first event gets times.
        pickDate(add, R.id.btn_date_start, day);
        pickDate(add, R.id.btn_date_end, day);
        pickTime(add, R.id.btn_time_start, 20, 30);
        pickTime(add, R.id.btn_time_end, 22, 0);
        add.findViewById(R.id.btn_save).performClick();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_event));
        add = latestDialog();
        ((EditText) add.findViewById(R.id.edit_text_body_event)).setText("trip");
        pickDate(add, R.id.btn_date_start, day);
        pickDate(add, R.id.btn_date_end, day);
        // The second event gets dates only and is marked all-day.
        add.findViewById(R.id.btn_allday).performClick();
        add.findViewById(R.id.btn_save).performClick();

        // Rows come back in _id order, so the first one is the timed event.
        Cursor c = context().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"title", "dtstart", "dtend", "allDay", "calendar_id", "eventTimezone"}, null, null, "_id");
        c.moveToFirst();
        assertEquals("concert", c.getString(0));
        assertEquals(at(day, 20, 30), c.getLong(1));
        assertEquals(at(day, 22, 0), c.getLong(2));
        // New events go to the primary calendar, not to work or birthdays.
        assertEquals(primary, c.getLong(4));
        // A timed event is stored as local instants with the device zone.
        assertEquals("Asia/Tehran", c.getString(5));
        c.moveToNext();
        assertEquals("trip", c.getString(0));
        // The all-day event spans one UTC day: 24 * 3600000 = 86,400,000 ms from UTC midnight,
        // with zone UTC.
        assertEquals(utcMidnight(day), c.getLong(1));
        assertEquals(utcMidnight(day) + 24 * 3600000L, c.getLong(2));
        assertEquals(1, c.getInt(3));
        assertEquals("UTC", c.getString(5));
        c.close();

        activity.gotoDate(day);
        idle();
        View screen = activity.getWindow().getDecorView();
        assertEquals(1, texts(screen, "concert").size());
        assertEquals(1, texts(screen, "trip").size());
        // The trip's stored end, the next UTC midnight, falls after local midnight on the
        // following day, yet the trip must not show there.
        activity.gotoDate(new PDate(day.getTime()).moveToNextDay());
        idle();
        assertTrue(texts(screen, "trip").isEmpty());
    }

    private Dialog edit(MainActivity activity, String title) {
        ((View) texts(activity.getWindow().getDecorView(), title).get(0).getParent()).performClick();
        latestDialog().findViewById(R.id.btn_edit).performClick();
        return latestDialog();
    }

    @Test
    public void anEventIsEditedUnchangedMovedAndRemoved() {
        // Inserted at 10:45 to 11:15 local, so the times shown in the dialog are checked with
        // minutes that are not round.
        long id = event(primary, "dentist", at(today, 10, 45), at(today, 11, 15), false);
        MainActivity activity = start(3);

        Dialog dialog = edit(activity, "dentist");
        // The edit dialog shows the stored times in local 24-hour form.
        assertEquals("10:45", ((TextView) dialog.findViewById(R.id.btn_time_start)).getText().toString());
        assertEquals("11:15", ((TextView) dialog.findViewById(R.id.btn_time_end)).getText().toString());
        // Saving without changes must leave both instants as inserted.
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(at(today, 10, 45), stored(id)[0]);
        assertEquals(at(today, 11, 15), stored(id)[1]);

        dialog = edit(activity, "dentist");
        pickTime(dialog, R.id.btn_time_start, 16, 0);
        // The shown start time updates as soon as the picker closes, before saving.
        assertEquals("16:00", ((TextView) dialog.findViewById(R.id.btn_time_start)).getText().toString());
        pickTime(dialog, R.id.btn_time_end, 17, 0);
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(at(today, 16, 0), stored(id)[0]);
        assertEquals(at(today, 17, 0), stored(id)[1]);

        // Lets the list refresh with the new times before the row is clicked again.
        idle();
        edit(activity, "dentist").findViewById(R.id.btn_remove).performClick();
        AlertDialog ask = (AlertDialog) latestDialog();
        // Cancelling the confirmation closes it and keeps the event.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(stored(id) == null);
        edit(activity, "dentist").findViewById(R.id.btn_remove).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(stored(id) == null);
    }

    @Test
    public void anEventMovedToTheNextDayLeavesTodaysRow() {
        PDate tomorrow = new com.renrivia.sal.Day().addDays(1);
        event(primary, "dentist", at(today, 10, 0), at(today, 11, 0), false);
        MainActivity activity = start(2);
        Dialog dialog = edit(activity, "dentist");
        pickDate(dialog, R.id.btn_date_start, tomorrow);
        pickDate(dialog, R.id.btn_date_end, tomorrow);
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        View screen = activity.getWindow().getDecorView();
        // Only one row: moving the event must take it off today's list.
        assertEquals(1, texts(screen, "dentist").size());
        // the row's list is tagged with its day
        assertEquals(tomorrow.getFirstToday(), ((View) texts(screen, "dentist").get(0).getParent().getParent()).getTag());
    }

    @Test
    public void anAllDayEventSavedUnchangedKeepsItsDay() {
        // Stored as all-day on today's UTC bounds, which in Tehran begin after local midnight;
        // saving must not shift the event to a local-midnight instant.
        long id = event(primary, "holiday trip", utcMidnight(today), utcMidnight(today) + 24 * 3600000L, true);
        MainActivity activity = start(3);
        edit(activity, "holiday trip").findViewById(R.id.btn_save).performClick();
        assertEquals(utcMidnight(today), stored(id)[0]);
        assertEquals(utcMidnight(today) + 24 * 3600000L, stored(id)[1]);
    }

    @Test
    public void anAccountWithOnlyItsBirthdaysShowsThem() {
        // Deleting work and primary leaves the account with only its birthdays calendar.
        context().getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, work), null, null);
        context().getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, primary), null, null);
        // The birthday is all-day on today's UTC bounds, as the provider holds all-day events.
        event(birthdays, "Ali's birthday", utcMidnight(today), utcMidnight(today) + 24 * 3600000L, true);
        assertEquals(1, texts(start(3).getWindow().getDecorView(), "Ali's birthday").size());
    }

    @Test
    public void eventsNeedTheCalendarPermissionNotTheLocation() {
        event(primary, "team meeting", at(today, 10, 0), at(today, 11, 0), false);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Without location permission the events still show.
        app.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(1, texts(start(3).getWindow().getDecorView(), "team meeting").size());

        // Without calendar permission, events are hidden and the add-event dialog hides its save
        // button.
        app.denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start(3);
        assertTrue(texts(activity.getWindow().getDecorView(), "team meeting").isEmpty());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_event));
        assertEquals(View.GONE, latestDialog().findViewById(R.id.btn_save).getVisibility());
    }
}
