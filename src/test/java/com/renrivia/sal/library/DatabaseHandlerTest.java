/*
 * Runs the database handler against Robolectric's application context: holiday lookups by exact
 * date and by a date repeated every year, per-month holiday flags, loading filtered by a list of
 * calendar IDs, adding, editing and removing notes, finding the next reminder, and the poem of a
 * day as text with aligned spans. A handler is opened before each test and closed after it.
 */
package com.renrivia.sal.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private DatabaseHandler db;

    @Before
    public void open() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void holidaysByFullDateAndByEveryYearDate() {
        // Ashura is stored with its full date, so the same day and month in 1404 is not a holiday.
        assertTrue(db.isHoliday(new PDate(1403, 4, 26, true)));   // Ashura 1403
        assertFalse(db.isHoliday(new PDate(1404, 4, 26, true)));
        // A yearly holiday matches in any year, here seven years later.
        assertTrue(db.isHoliday(new PDate(1410, 1, 13, true)));   // Nature Day, every year
        assertFalse(db.isHoliday(new PDate(1403, 1, 5, true)));

        // The array is indexed by day of month, so farvardin[13] is 13 Farvardin; any day inside
        // the month selects the whole month.
        boolean[] farvardin = db.monthHoliday(new PDate(1403, 1, 20, true));
        assertTrue(farvardin[1] && farvardin[4] && farvardin[12] && farvardin[13] && farvardin[22] && farvardin[23]);
        assertFalse(farvardin[5] || farvardin[14]);
        boolean[] tir1404 = db.monthHoliday(new PDate(1404, 4, 1, true));
        // 26 Tir is not flagged in 1404, which agrees with isHoliday for that year.
        assertFalse(tir1404[25] || tir1404[26]);

        ArrayList<Event> events = new ArrayList<>();
        // The last argument is a comma-separated list of calendar IDs to load from; the result
        // reports whether a holiday was among what was loaded.
        assertTrue(db.loadEventsOfDate(events, new PDate(1403, 1, 1, true), "2000000001,2000000002"));
        assertEquals(1, events.size());
        assertEquals(DatabaseHandler.CALENDAR_NATIONAL, events.get(0).calendarID);
        events.clear();
        // the holiday's calendar left out: no event and no holiday
        assertFalse(db.loadEventsOfDate(events, new PDate(1403, 1, 1, true), "2000000002"));
        assertEquals(0, events.size());
    }

    @Test
    public void notesAreAddedEditedCountedAndRemoved() {
        PDate day = new PDate(1403, 2, 10, true);
        // A reminder time of 0 leaves the note all-day, as the checks below show.
        db.addNoteEvent("buy bread\nand milk", day.toJalaliDateString(), 0);
        assertEquals(1, db.getNotesCount(day.toJalaliDateString()));
        // Notes are counted apart from events, so the note leaves getEventsCount at zero.
        assertEquals(0, db.getEventsCount(day));

        ArrayList<Event> events = new ArrayList<>();
        db.loadEventsOfDate(events, day);
        Event note = events.get(0);
        assertTrue(note.isNote && note.isEditable && note.isAllDay);
        assertEquals("buy bread\nand milk", note.Title);

        // 9 * 3600000 ms after midnight puts the reminder at 09:00 on the next day.
        long remind = new PDate(1403, 2, 11, true).getTime() + 9 * 3600000L;
        // Moving the note to 11 Ordibehesht takes it out of the count for the 10th, and the
        // nonzero reminder becomes its start and clears isAllDay.
        db.editNoteEvent(note.id, "buy bread", new PDate(1403, 2, 11, true).toJalaliDateString(), remind);
        assertEquals(0, db.getNotesCount(day.toJalaliDateString()));
        Event edited = db.getEvent(note.id);
        assertEquals("buy bread", edited.Title);
        assertEquals("1403-02-11", edited.date);
        assertEquals(remind, edited.start);
        assertFalse(edited.isAllDay);

        // bundled events are never removed this way
        ArrayList<Event> nowruz = new ArrayList<>();
        db.loadEventsOfDate(nowruz, new PDate(1403, 1, 1, true));
        db.removeEvent(nowruz.get(0).id);
        // The remove call had no effect on the bundled event, so Nowruz is still a holiday.
        assertTrue(db.isHoliday(new PDate(1403, 1, 1, true)));

        db.removeEvent(note.id);
        assertNull(db.getEvent(note.id));
    }

    @Test
    public void closestReminderIsTheNextOneAhead() {
        long now = System.currentTimeMillis();
        String today = new PDate().toJalaliDateString();
        // Three reminders for today: one an hour in the past and two ahead, at one and two hours.
        db.addNoteEvent("past", today, now - 3600000L);
        db.addNoteEvent("later", today, now + 7200000L);
        db.addNoteEvent("soon", today, now + 3600000L);
        Event next = db.getClosestRemind();
        assertEquals("soon", next.Title);
        assertEquals(now + 3600000L, next.start);
        // Twenty seconds after "soon", only one of the three reminders is counted.
        assertEquals(1, db.getRemindCount(now + 3600000L + 20000));
    }

    @Test
    public void poemLinesAlternateWithTheSecondOfEachVerseOpposite() {
        // For day 1 of 1396 the two verses give four lines, and only the second line of each verse
        // gets an opposite alignment.
        SpannableString poem = db.loadSpannablePoam(1396, 1);
        String[] lines = poem.toString().split("\n");
        assertEquals(4, lines.length);
        assertEquals("این قافله عمر عجب می‌گذرد", lines[0]);
        assertEquals("دریاب دمی که با طرب می‌گذرد", lines[1]);
        AlignmentSpan[] spans = poem.getSpans(0, poem.length(), AlignmentSpan.class);
        assertEquals(2, spans.length);
        for (AlignmentSpan span : spans) {
            assertEquals(Layout.Alignment.ALIGN_OPPOSITE, span.getAlignment());
            String covered = poem.subSequence(poem.getSpanStart(span), poem.getSpanEnd(span)).toString();
            assertTrue(covered.equals(lines[1]) || covered.equals(lines[3]));
        }
        // A day with no poem gives null.
        assertNull(db.loadSpannablePoam(1396, 300));

        ArrayList<Event> events = new ArrayList<>();
        // With the last flag true, the poem is loaded as the day's first event, with the poem's
        // text as its title.
        db.loadEvents(RuntimeEnvironment.getApplication(), events, new PDate(1396, 1, 1, true), true);
        assertEquals(DatabaseHandler.CALENDAR_POAM, events.get(0).calendarID);
        assertEquals(poem.toString(), events.get(0).Title);
    }
}
