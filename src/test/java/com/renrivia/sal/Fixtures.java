/*
 * Robolectric helpers for the activity tests: rows are written straight into the app's SQLite
 * file, dialogs are driven by clicking their views and taking ShadowDialog's latest dialog, and
 * idle advances the main looper's fake clock so that posted work runs. The picker helpers depend
 * on order: each button click has to open a new dialog so that the next latestDialog call returns
 * it.
 */
package com.renrivia.sal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.fragments.modern.SettingsFragment;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.PDate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test data in the app's own database, and MainActivity started as a launcher starts it.
 */
public class Fixtures {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void insert(String table, ContentValues values) {
        // The handler is opened and closed first so that any setup its constructor does has run
        // before the file is opened directly.
        new DatabaseHandler(context()).close();
        SQLiteDatabase db = context().openOrCreateDatabase("sal2.db", Context.MODE_PRIVATE, null);
        db.insert(table, null, values);
        db.close();
    }

    public static void addHoliday(PDate day, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("type", 1);
        values.put("calendar_name", "national");
        values.put("calendar_color", 0xff9c27b0);
        values.put("calendar_id", DatabaseHandler.CALENDAR_NATIONAL);
        values.put("text", "");
        values.put("time", day.toJalaliDateString());
        values.put("is_holiday", 1);
        insert("events", values);
    }

    public static void addPoem(PDate day, String me1, String me2) {
        ContentValues values = new ContentValues();
        // Example: Jalali year 1395 and day of year 40 give id 2040.
        values.put("id", (day.getJalaliYear() - 1393) * 1000 + day.getJalaliDayOfYear());
        values.put("me1", me1);
        values.put("me2", me2);
        insert("poam", values);
    }

    public static void addNote(PDate day, String text, long remind) {
        DatabaseHandler db = new DatabaseHandler(context());
        db.addNoteEvent(text, day.toJalaliDateString(), remind);
        db.close();
    }

    public static void idle() {
        // Runs the tasks posted to the main looper within the next two seconds of fake time,
        // moving the clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Starts MainActivity in the given calendar style and closes the splash.
     */
    public static MainActivity start(int style) {
        // commit rather than apply, so the style is written before the activity reads preferences
        // while it is created.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("calendar_style", style).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The latest dialog after startup is expected to be the splash; its close button is looked
        // up there.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        idle();
        return activity;
    }

    /**
     * Adds a note on the day shown, with a reminder at the given time, through the menu's note
     * dialog.
     */
    public static void addNoteWithReminder(MainActivity activity, String text, int hour, int minute) {
        // The menu handler is called directly with a fake item, so no options menu has to be
        // inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_note));
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.edit_text_body)).setText(text);
        add.findViewById(R.id.btn_note_alarm).performClick();
        pickTime(add, R.id.btn_time, hour, minute);
        add.findViewById(R.id.btn_save).performClick();
        idle();
    }

    /**
     * Picks a date in the date picker that the dialog's button opens.
     */
    public static void pickDate(Dialog dialog, int button, PDate date) {
        dialog.findViewById(button).performClick();
        // The picker that the button just opened is now the latest dialog.
        Dialog picker = latestDialog();
        ((NumberPicker) picker.findViewById(R.id.npYear)).setValue(date.getJalaliYear());
        ((NumberPicker) picker.findViewById(R.id.npMonth)).setValue(date.getJalaliMonth());
        ((NumberPicker) picker.findViewById(R.id.npDay)).setValue(date.getJalaliDay());
        picker.findViewById(R.id.button1).performClick();
    }

    /**
     * Picks a time in the time picker that the dialog's button opens.
     */
    public static void pickTime(Dialog dialog, int button, int hour, int minute) {
        dialog.findViewById(button).performClick();
        Dialog picker = latestDialog();
        ((NumberPicker) picker.findViewById(R.id.npHour)).setValue(hour);
        ((NumberPicker) picker.findViewById(R.id.npMinute)).setValue(minute);
        picker.findViewById(R.id.button1).performClick();
    }

    private static String shown(View screen, int spinner) {
        return ((Spinner) screen.findViewById(spinner)).getSelectedItem().toString();
    }

    /**
     * Picks the first day of a date converter's Jalali year list, then Esfand of its last year,
     * and checks that the Gregorian and Hijri spinners show the day that the Jalali ones show.
     */
    public static void convertsTheEndsOfTheJalaliList(View screen) {
        // spinner2, spinner3 and spinner1 are the Jalali year, month and day; Spinner03,
        // Spinner02, Spinner01 and Spinner06, Spinner05, Spinner04 are the Gregorian and Hijri
        // year, month and day, as the assertions read them.
        Spinner jy = screen.findViewById(R.id.spinner2), jm = screen.findViewById(R.id.spinner3), jd = screen.findViewById(R.id.spinner1);
        // Index 0 is the list's first year and getCount() - 1 is its last.
        for (int end : new int[]{0, jy.getCount() - 1}) {
            jy.setSelection(end);
            // AdapterView posts its selection callbacks, so idling lets the converter react before
            // the next spinner is set.
            idle();
            // Index 0 is the first month on the first year; index 11, the twelfth month, on the
            // last year.
            jm.setSelection(end == 0 ? 0 : 11);
            idle();
            jd.setSelection(0);
            idle();
            // The year is parsed from the shown text because its position is only an index into
            // the listed years; month and day are positions plus one.
            PDate day = new PDate(Integer.parseInt(shown(screen, R.id.spinner2)), jm.getSelectedItemPosition() + 1, jd.getSelectedItemPosition() + 1, true);
            // Gregorian and Hijri months are compared by position plus one, years and days by
            // shown text.
            assertEquals(day.getGregorianYear() + "/" + day.getGregorianMonth() + "/" + day.getGregorianDay(), shown(screen, R.id.Spinner03) + "/"
                    + (((Spinner) screen.findViewById(R.id.Spinner02)).getSelectedItemPosition() + 1) + "/" + shown(screen, R.id.Spinner01));
            assertEquals(day.getHijriYear() + "/" + day.getHijriMonth() + "/" + day.getHijriDay(), shown(screen, R.id.Spinner06) + "/"
                    + (((Spinner) screen.findViewById(R.id.Spinner05)).getSelectedItemPosition() + 1) + "/" + shown(screen, R.id.Spinner04));
        }
    }

    public static SettingsFragment openSettings(MainActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static List<TextView> texts(View view, CharSequence text) {
        List<TextView> found = new ArrayList<>();
        // Matches only views shown on screen, with their ancestors visible, whose text is exactly
        // equal; buttons and edit texts count since they are TextViews. Children are searched
        // depth-first, so matches come in tree order.
        if (view.isShown() && view instanceof TextView && text.toString().equals(((TextView) view).getText().toString()))
            found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) view).getChildAt(i), text));
        }
        return found;
    }
}
