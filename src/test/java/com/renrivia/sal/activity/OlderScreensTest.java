/*
 * Robolectric tests for the standalone screens: the date converter, the month pager, the note
 * editor and the show-cast screen. Each test builds its activity with setup and passes dates as
 * PDate.getTime() values in a DATE extra. Results are checked through views, the activity's result
 * code and result intent, and notes read back through DatabaseHandler.
 */
package com.renrivia.sal.activity;

import static com.renrivia.sal.Fixtures.context;
import static com.renrivia.sal.Fixtures.convertsTheEndsOfTheJalaliList;
import static com.renrivia.sal.Fixtures.idle;
import static com.renrivia.sal.Fixtures.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrivia.sal.R;
import com.renrivia.sal.dialog.AddNoteDialog;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Reads a day's events through a new handler and closes it before returning, so each call sees
     * what is stored at that moment.
     */
    private static ArrayList<Event> notesOf(PDate day) {
        ArrayList<Event> events = new ArrayList<>();
        DatabaseHandler db = new DatabaseHandler(context());
        db.loadEventsOfDate(events, day, "2000000004");
        db.close();
        return events;
    }

    @Test
    public void dateConvertorActivityConvertsBothWays() {
        DateConvertorActivity activity = Robolectric.buildActivity(DateConvertorActivity.class).setup().get();
        idle();
        Spinner jy = activity.findViewById(R.id.spinner2), jm = activity.findViewById(R.id.spinner3), jd = activity.findViewById(R.id.spinner1);
        Spinner gy = activity.findViewById(R.id.Spinner03), gm = activity.findViewById(R.id.Spinner02), gd = activity.findViewById(R.id.Spinner01);
        Spinner hy = activity.findViewById(R.id.Spinner06), hm = activity.findViewById(R.id.Spinner05), hd = activity.findViewById(R.id.Spinner04);

        // Same year move as the dialog converter: step the year spinner back by the difference to
        // 1403. Month position 3 and day position 25 then select the 26th of the fourth month.
        jy.setSelection(jy.getSelectedItemPosition() - (new PDate().getJalaliYear() - 1403));
        idle();
        jm.setSelection(3);
        idle();
        jd.setSelection(25);
        idle();
        // 26 Tir 1403 is 16 July 2024, and 9 Muharram 1446 by the tabular Hijri calendar
        assertEquals("2024", gy.getSelectedItem().toString());
        assertEquals("ژوئیه", gm.getSelectedItem().toString());
        assertEquals("16", gd.getSelectedItem().toString());
        assertEquals("1446", hy.getSelectedItem().toString());
        assertEquals("محرم", hm.getSelectedItem().toString());
        assertEquals("9", hd.getSelectedItem().toString());

        // Gregorian day position 0 moves the date back to 1 July 2024, which the Jalali spinners
        // must show as 11 Tir.
        gd.setSelection(0);
        idle();
        assertEquals("تیر", jm.getSelectedItem().toString());
        assertEquals("11", jd.getSelectedItem().toString());

        convertsTheEndsOfTheJalaliList(activity.getWindow().getDecorView());
    }

    /**
     * Searches only the pages the ViewPager has created for one whose month title matches, and
     * fails the test with a named error if none does.
     */
    private static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.month_title)).getText().toString()))
                return page;
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void monthActivityPagesIntoTheNextYearAndReturnsTheDayTapped() {
        // 10 Esfand 1403, and the pager opens at item 12, the Esfand page.
        Intent intent = new Intent(context(), MonthActivity.class).putExtra("DATE", new PDate(1403, 12, 10, true).getTime());
        MonthActivity activity = Robolectric.buildActivity(MonthActivity.class, intent).setup().get();
        idle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(12, pager.getCurrentItem());
        GridLayout esfand = page(pager, "اسفند 1403").findViewById(R.id.grid_month);
        assertEquals(View.VISIBLE, esfand.getChildAt(30 + 7).getVisibility()); // 1403 is a leap year
        // Day d sits at child d + 7, so children 37 and 38 are days 30 and 31: Esfand 1403 has 30
        // days, and day 31 is hidden.
        assertEquals(View.GONE, esfand.getChildAt(31 + 7).getVisibility());

        // Item 13 lies past Esfand. Idling only the main looper shows a loading dialog. The full
        // idle then loads the next year, hides the dialog and leaves the pager at item 1,
        // Farvardin 1404.
        pager.setCurrentItem(13);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = latestDialog();
        assertTrue(loading.isShowing());
        idle();
        assertFalse(loading.isShowing());
        assertEquals(1, pager.getCurrentItem());
        GridLayout farvardin = page(pager, "فروردین 1404").findViewById(R.id.grid_month);
        TextView nowruz = (TextView) farvardin.getChildAt(1 + 7);
        assertEquals(0xffd32f2f, nowruz.getCurrentTextColor());

        // Tapping day 5 finishes the activity with RESULT_OK and the tapped date's time in the
        // RESULT extra.
        farvardin.getChildAt(5 + 7).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new PDate(1404, 1, 5, true).getTime(), shadowOf(activity).getResultIntent().getLongExtra("RESULT", 0));
    }

    @Test
    public void noteActivitySavesANewNoteAndEditsAStoredOne() {
        PDate day = new PDate(1403, 5, 20, true);
        Intent intent = new Intent(context(), NoteActivity.class).putExtra("DATE", day.getTime());
        NoteActivity add = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        assertEquals("۲۰", ((TextView) add.findViewById(R.id.note_day)).getText().toString());
        ((EditText) add.findViewById(R.id.note_text)).setText("pay the rent");
        // Saving returns the text as RESULT and stores it as a note on that day. An AddNoteDialog
        // built on that note's id loads the same text back.
        add.saveNote(null);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("pay the rent", shadowOf(add).getResultIntent().getStringExtra("RESULT"));
        Event note = notesOf(day).get(0);
        assertEquals("pay the rent", note.Title);
        Dialog dialog = new AddNoteDialog(context(), null, note.id, true);
        assertEquals("pay the rent", ((EditText) dialog.findViewById(R.id.edit_text_body)).getText().toString());

        // The same intent, with the id cast to int in ID and the text in TEXT, opens the editor on
        // the stored note. Saving edits that note in place, so the day still has one note.
        intent.putExtra("ID", (int) note.id).putExtra("TEXT", note.Title);
        NoteActivity edit = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        assertEquals("pay the rent", ((EditText) edit.findViewById(R.id.note_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.note_text)).setText("rent paid");
        edit.saveNote(null);
        assertEquals(1, notesOf(day).size());
        assertEquals("rent paid", notesOf(day).get(0).Title);
    }

    @Test
    public void noteActivityCancelSavesNothing() {
        PDate day = new PDate(1403, 5, 21, true);
        Intent intent = new Intent(context(), NoteActivity.class).putExtra("DATE", day.getTime());
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.note_text)).setText("never mind");
        // Cancel returns RESULT_CANCELED and stores nothing, even though text was typed.
        activity.cancelNote(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(notesOf(day).isEmpty());
    }

    @Test
    public void showCastActivityClosesFromItsButton() {
        ShowCastActivity activity = Robolectric.buildActivity(ShowCastActivity.class).setup().get();
        // The close button must finish the activity.
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
