/*
 * Robolectric tests for the main activity's dialogs and settings: event details, the add-note
 * editor with its reminder time, the date converter, the month view, the settings screen, the
 * support page and the splash shown at launch. Notes are checked on screen by counting views with
 * their text, and in storage by reading today's events back through a new DatabaseHandler that is
 * closed after each read. Each dialog is reached through latestDialog right after the click or
 * menu item that opens it. Work that the UI posts is run with idle before the assertions.
 */
package com.renrivia.sal.activity;

import static com.renrivia.sal.Fixtures.addNote;
import static com.renrivia.sal.Fixtures.addNoteWithReminder;
import static com.renrivia.sal.Fixtures.addPoem;
import static com.renrivia.sal.Fixtures.convertsTheEndsOfTheJalaliList;
import static com.renrivia.sal.Fixtures.idle;
import static com.renrivia.sal.Fixtures.latestDialog;
import static com.renrivia.sal.Fixtures.pickTime;
import static com.renrivia.sal.Fixtures.start;
import static com.renrivia.sal.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.Preference;

import com.renrivia.sal.R;
import com.renrivia.sal.dialog.AddNoteDialog;
import com.renrivia.sal.dialog.EventDialog;
import com.renrivia.sal.fragments.DailyViewFragment;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final PDate today = new PDate();

    private static View screen(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Returns the parent of the first view showing the text; performClick and performLongClick are
     * called on that row.
     */
    private static View row(View screen, String text) {
        return (View) texts(screen, text).get(0).getParent();
    }

    /**
     * Loads today's events with a fixed string argument and closes the handler before returning,
     * so each call reads what is stored at that moment.
     */
    private ArrayList<Event> notesOfToday() {
        ArrayList<Event> events = new ArrayList<>();
        DatabaseHandler db = new DatabaseHandler(com.renrivia.sal.Fixtures.context());
        db.loadEventsOfDate(events, today, "2000000004");
        db.close();
        return events;
    }

    @Test
    public void eventDialogShowsANoteOpensItForEditingAndThePoemIsShared() {
        addNote(today, "note of the test", 0);
        addPoem(today, "first line\nthird line", "second line\nfourth line");
        MainActivity activity = start(3);

        // Clicking the note's row opens its details dialog, with the note text in title and the
        // date in text1.
        row(screen(activity), "note of the test").performClick();
        Dialog details = latestDialog();
        assertTrue(details instanceof EventDialog);
        assertEquals("note of the test", ((TextView) details.findViewById(android.R.id.title)).getText().toString());
        assertEquals(today.toJalaliDateNormalString(), ((TextView) details.findViewById(android.R.id.text1)).getText().toString());

        // Edit opens an AddNoteDialog already filled with the note's text.
        details.findViewById(R.id.btn_edit).performClick();
        Dialog edit = latestDialog();
        assertTrue(edit instanceof AddNoteDialog);
        assertEquals("note of the test", ((EditText) edit.findViewById(R.id.edit_text_body)).getText().toString());
        edit.dismiss();

        // a note removed while its details show: its edit dialog closes as it opens
        row(screen(activity), "note of the test").performClick();
        DatabaseHandler db = new DatabaseHandler(com.renrivia.sal.Fixtures.context());
        // The note is deleted straight from storage while its details dialog shows, so the screen
        // still lists it.
        db.removeEvent(notesOfToday().get(0).id);
        db.close();
        latestDialog().findViewById(R.id.btn_edit).performClick();
        idle();
        assertTrue(latestDialog() instanceof AddNoteDialog);
        // The edit dialog is still created, but after idle it is no longer showing.
        assertFalse(latestDialog().isShowing());

        // Long-pressing the poem row sends an ACTION_SEND intent. Its text starts with the poem
        // lines in order, then a newline, a space and a hash.
        row(screen(activity), "first line\nsecond line\nthird line\nfourth line").performLongClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("first line\nsecond line\nthird line\nfourth line\n #"));
    }

    @Test
    public void aNoteIsAddedWithAReminderEditedAndRemoved() {
        MainActivity activity = start(3);
        // The reminder is set to 21:45 today. The stored start is compared, in milliseconds, with
        // today's midnight calendar set to that hour and minute.
        addNoteWithReminder(activity, "call home", 21, 45);

        Event note = notesOfToday().get(0);
        Calendar remind = today.getMidNightCalendar();
        remind.set(Calendar.HOUR_OF_DAY, 21);
        remind.set(Calendar.MINUTE, 45);
        assertEquals("call home", note.Title);
        assertEquals(remind.getTimeInMillis(), note.start);
        assertEquals(1, texts(screen(activity), "call home").size());

        row(screen(activity), "call home").performClick();
        latestDialog().findViewById(R.id.btn_edit).performClick();
        Dialog edit = latestDialog();
        // The editor of a note with a reminder shows its time button.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_time).getVisibility());
        ((EditText) edit.findViewById(R.id.edit_text_body)).setText("call home at nine");
        edit.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("call home at nine", notesOfToday().get(0).Title);
        // Changing only the text keeps the stored reminder time.
        assertEquals(remind.getTimeInMillis(), notesOfToday().get(0).start);
        assertEquals(1, texts(screen(activity), "call home at nine").size());

        row(screen(activity), "call home at nine").performClick();
        latestDialog().findViewById(R.id.btn_edit).performClick();
        // Remove asks for confirmation, and the positive button deletes the note, leaving today
        // with no events.
        latestDialog().findViewById(R.id.btn_remove).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(notesOfToday().isEmpty());
    }

    @Test
    public void reminderTimesShowTwoDigitMinutes() {
        MainActivity activity = null;
        // Runs style 4, then style 3, each in a fresh activity. After the loop, activity holds the
        // style-3 one, which the later steps use.
        for (int style : new int[]{4, 3}) {
            activity = start(style);
            addNoteWithReminder(activity, "call home " + style, 9, 5);
            TextView time = row(screen(activity), "call home " + style).findViewById(android.R.id.text2);
            // The list row shows the hour without a leading zero but the minutes with two digits:
            // 9:05.
            assertEquals("9:05", time.getText().toString());
        }
        row(screen(activity), "call home 3").performClick();
        // The details line is the date, a word, and the time in the same 9:05 form.
        assertEquals(today.toJalaliDateNormalString() + " ساعت 9:05",
                ((TextView) latestDialog().findViewById(android.R.id.text1)).getText().toString());
        latestDialog().findViewById(R.id.btn_edit).performClick();
        Dialog edit = latestDialog();
        // The editor's time button pads both parts, 09:05. Picking 9:07 updates it at once, with
        // no idle needed.
        assertEquals("09:05", ((TextView) edit.findViewById(R.id.btn_time)).getText().toString());
        pickTime(edit, R.id.btn_time, 9, 7);
        assertEquals("09:07", ((TextView) edit.findViewById(R.id.btn_time)).getText().toString());
    }

    @Test
    public void withoutAnAccountAnEventCannotBeSaved() {
        MainActivity activity = start(3);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_event));
        // In this test setup the add-event dialog hides its save button.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void theConverterTurnsJalaliIntoGregorianAndBack() {
        MainActivity activity = start(3);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_convert));
        Dialog dialog = latestDialog();
        Spinner jy = dialog.findViewById(R.id.spinner2), jm = dialog.findViewById(R.id.spinner3), jd = dialog.findViewById(R.id.spinner1);
        Spinner gy = dialog.findViewById(R.id.Spinner03), gm = dialog.findViewById(R.id.Spinner02), gd = dialog.findViewById(R.id.Spinner01);
        Spinner hy = dialog.findViewById(R.id.Spinner06), hm = dialog.findViewById(R.id.Spinner05), hd = dialog.findViewById(R.id.Spinner04);

        // The year spinner lists one year per position with the current year selected, so moving
        // back by the difference to 1403 lands on 1403. For example, from 1404 at position p it
        // selects p - 1.
        jy.setSelection(jy.getSelectedItemPosition() - (today.getJalaliYear() - 1403));
        idle();
        // Month position 0 and day position 0 together select the first day of 1403.
        jm.setSelection(0);
        idle();
        jd.setSelection(0);
        idle();
        // Positions are zero-based: Gregorian month 2 and day 19 mean 20 March 2024, and Hijri
        // month 8 and day 9 mean the tenth day of the ninth month of 1445.
        assertEquals("2024", gy.getSelectedItem().toString());
        assertEquals(2, gm.getSelectedItemPosition());
        assertEquals(19, gd.getSelectedItemPosition());
        assertEquals("1445", hy.getSelectedItem().toString());
        assertEquals(8, hm.getSelectedItemPosition());
        assertEquals(9, hd.getSelectedItemPosition());

        // The Gregorian spinners move to 1979, month 1 and day 10, which is 11 February 1979. That
        // date converts to Jalali 1357 with month position 10 and day position 21.
        gy.setSelection(gy.getSelectedItemPosition() - (2024 - 1979));
        idle();
        gm.setSelection(1);
        idle();
        gd.setSelection(10);
        idle();
        assertEquals("1357", jy.getSelectedItem().toString());
        assertEquals(10, jm.getSelectedItemPosition());
        assertEquals(21, jd.getSelectedItemPosition());

        // A shared check runs conversions at the ends of the dialog's Jalali year list.
        convertsTheEndsOfTheJalaliList(dialog.getWindow().getDecorView());
    }

    @Test
    public void theMonthViewShowsThisMonthWhole() {
        MainActivity activity = start(3);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_month_view));
        idle();
        View month = latestDialog().findViewById(R.id.month_recycler_view);
        // Exactly one page carries this month's title. That page must be as wide as the recycler,
        // and its grid exactly seven first-cells wide.
        List<TextView> title = texts(month, today.getJalaliMonthName() + " " + today.getJalaliYear());
        assertEquals(1, title.size());
        View page = (View) title.get(0).getParent();
        ViewGroup grid = page.findViewById(R.id.grid_month);
        assertEquals(month.getWidth(), page.getWidth());
        assertEquals(7 * grid.getChildAt(0).getWidth(), grid.getWidth());
    }

    @Test
    public void settingsChangeTheStyle() {
        MainActivity activity = start(3);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // settingsFragment is set while settings show, and clicking the list preference opens its
        // choices dialog.
        Preference style = activity.settingsFragment.findPreference("calendar_style");
        style.performClick();
        ListView styles = latestDialog().findViewById(R.id.list);
        // Position 3 is checked because the activity started in style 3. Choosing 0 and going back
        // must rebuild the daily view and clear settingsFragment.
        assertEquals(3, styles.getCheckedItemPosition());
        shadowOf(styles).performItemClick(0);
        activity.onBackPressed();
        idle();
        assertTrue(activity.calendarFragment instanceof DailyViewFragment);
        assertNull(activity.settingsFragment);
    }

    @Test
    public void settingsShowTheHijriDateInTheSameView() {
        MainActivity activity = start(3);
        String hijri = com.renrivia.sal.library.Utilities.toPersianDigit(
                today.getHijriDay() + " " + today.getHijriMonthName() + " " + today.getHijriYear());
        // The Hijri date is absent at first. Turning it on and going back must keep the same
        // calendar fragment object and show the date once.
        assertTrue(texts(screen(activity), hijri).isEmpty());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        activity.settingsFragment.findPreference("show_hijri_date").performClick();
        Object view = activity.calendarFragment;
        activity.onBackPressed();
        idle();
        assertEquals(view, activity.calendarFragment);
        assertEquals(1, texts(screen(activity), hijri).size());
    }

    @Test
    public void settingsTurnedOffHideTheHijriDateAndTheZarathustraName() {
        MainActivity activity = start(3);
        String hijri = com.renrivia.sal.library.Utilities.toPersianDigit(
                today.getHijriDay() + " " + today.getHijriMonthName() + " " + today.getHijriYear());
        // Two passes: on = 1 toggles both preferences on, then on = 0 toggles them off. Each pass
        // expects that many matches for the Hijri date and for today's Zarathustra day name.
        for (int on = 1; on >= 0; on--) {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
            activity.settingsFragment.findPreference("show_hijri_date").performClick();
            activity.settingsFragment.findPreference("show_zarathustra_day_name").performClick();
            activity.onBackPressed();
            idle();
            assertEquals(on, texts(screen(activity), hijri).size());
            assertEquals(on, texts(screen(activity), today.getZarathustraDayName()).size());
        }
    }

    @Test
    public void supportOpensItsPaymentPage() {
        MainActivity activity = start(3);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_support));
        Dialog support = latestDialog();
        ((EditText) support.findViewById(R.id.text_name)).setText("Sara & Ali");
        support.findViewById(R.id.button_pay).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The typed name goes into the page address percent-encoded, with spaces as %20 and the
        // ampersand as %26, followed by an empty description.
        assertEquals("http://app.example/b/parspal/1000/?name=Sara%20%26%20Ali&description=", page.getDataString());
    }

    @Test
    public void theSplashShowsTheVersionAndThePermissionsAreAskedFor() {
        // Built without start, so the launch splash is the latest dialog. The four permissions are
        // requested in one call, in this order.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("6.0", ((TextView) latestDialog().findViewById(R.id.text_version)).getText().toString());
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
