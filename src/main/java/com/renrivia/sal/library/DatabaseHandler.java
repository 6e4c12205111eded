/*
 * Gathers a day's calendar content from a bundled SQLite database and the system calendar
 * provider: local events, holidays, user notes with reminder times, and a daily poem. The
 * constructor opens the database through OpenHelper, which builds it from an asset SQL script and
 * rebuilds it when DATABASE_VERSION changes. Every instance method then shares that one handle
 * until close(). Local rows are matched on a Jalali date string and on a yearless "****-MM-DD"
 * form that repeats each year. The loaders append Event objects to the caller's list and return
 * whether any matched local row is a holiday.
 */
package com.renrivia.sal.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class DatabaseHandler {

    /**
     * Calendar ids for the built-in sources. They share the calendar_id column with other ids, and
     * CALENDAR_NOTES marks user-written notes.
     */
    public static final int CALENDAR_NATIONAL = 2_000_000_001;
    public static final int CALENDAR_ZOROASTER = 2_000_000_002;
    public static final int CALENDAR_RELIGIOUS = 2_000_000_003;
    public static final int CALENDAR_NOTES = 2_000_000_004;
    public static final int CALENDAR_POAM = 2_000_000_005;
    private static final String DATABASE_NAME = "sal2.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 60;

    /**
     * The loaders read cursor columns by position, so this order must stay as is: 0 id, 1 title, 2
     * type, 3 calendar_name, 4 calendar_color, 5 calendar_id, 6 text, 7 time, 8 remind, 9
     * is_holiday.
     */
    private static final String[] DB_COLUMNS = {"id", "title", "type", "calendar_name", "calendar_color", "calendar_id", "text", "time", "remind", "is_holiday"};

    /**
     * Projection for provider instance queries; loadGoogleEventsOfDate reads positions 0 to 8 by
     * index, so reordering breaks it.
     */
    @SuppressLint("InlinedApi")
    public static final String[] CALENDAR_INSTANCE_COLUMNS =
            new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE, CalendarContract.Instances.CALENDAR_COLOR, CalendarContract.Instances.CALENDAR_DISPLAY_NAME, CalendarContract.Instances.DTSTART, CalendarContract.Instances.DTEND, CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.DESCRIPTION, CalendarContract.Instances.CALENDAR_ID, CalendarContract.Instances.EVENT_ID};

    /**
     * Writable handle opened in the constructor; every query and update goes through it.
     */
    private SQLiteDatabase db;
    private OpenHelper oh;
    private Context context;

    /**
     * getWritableDatabase runs onCreate or onUpgrade right away, so building a handler can take
     * time on first launch or after a version bump.
     */
    public DatabaseHandler(Context _context) {
        context = _context;
        oh = new OpenHelper(context);
        db = oh.getWritableDatabase();
    }

    @SuppressLint("NewApi")
    public void loadGoogleEventsOfDate(Context ctx, ArrayList<Event> eventCollection, String acc, PDate pdate) {
        // acc is pasted verbatim into an IN(...) clause, so it must be a comma-separated list of
        // calendar ids; with null or empty input the list is left untouched.
        if (acc == null || acc.length() == 0)
            return;
        // Without READ_CALENDAR permission nothing is added and no error is reported.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cur = null;
            ContentResolver cr = ctx.getContentResolver();

            // Construct the query with the desired date range.
            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            // Instances overlapping the range are returned. Trimming one second off each end drops
            // instances that only touch midnight at the start or end of the day.
            ContentUris.appendId(builder, pdate.getFirstToday() + 1000);
            ContentUris.appendId(builder, pdate.getFirstToday() + 24 * 3600 * 1000L - 1000);

            // Submit the query
            cur = cr.query(builder.build(), CALENDAR_INSTANCE_COLUMNS, CalendarContract.Events.CALENDAR_ID + " IN(" + acc + ")", null, CalendarContract.Instances.DTSTART + " ASC");
            // All-day events run between UTC midnights, so they are matched with the day's UTC
            // range; the local range also touches the day before or after.
            long utcDay = pdate.getFirstToday() + TimeZone.getDefault().getOffset(pdate.getFirstToday());

            // The cursor is walked in DTSTART order, so events are appended in start-time order
            // after any items already in the list.
            while (cur != null && cur.moveToNext()) {
                Event ev = new Event(cur.getLong(0), cur.getInt(2), cur.getString(1), cur.getString(3));
                ev.start = cur.getLong(4);
                ev.end = cur.getLong(5);
                ev.isAllDay = cur.getInt(6) == 1;
                // An all-day event is skipped unless it overlaps [utcDay, utcDay + 24h). Example
                // in a +3:30 zone: utcDay is local midnight plus 12,600,000 ms, so yesterday's
                // all-day event, which ends at that UTC midnight, is dropped.
                if (ev.isAllDay && (ev.start >= utcDay + 24 * 3600 * 1000L || ev.end <= utcDay))
                    continue;
                // An event is editable only when its calendar display name equals the configured
                // account name, ignoring case.
                ev.isEditable = cur.getString(3).compareToIgnoreCase(Utilities.getAccount(ctx)) == 0;
                ev.text = cur.getString(7);
                ev.calendarID = cur.getInt(8);
                eventCollection.add(ev);
            }
            if (cur != null)
                cur.close();


        }

    }

    /**
     * Returns false only when WRITE_CALENDAR is not granted; otherwise it returns true even if no
     * event had that id.
     */
    public static boolean deleteGoogleEvent(Context ctx, long eventID) {
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        Uri eventUri = ContentUris
                .withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        ctx.getContentResolver().delete(eventUri, null, null);
        return true;
    }


    /**
     * Items are appended in a fixed order: the poem item first when requested, then provider
     * events, then local rows. The return value comes only from the local holiday flag.
     */
    public boolean loadEvents(final Context ctx, final ArrayList<Event> eventCollection, final String accounts, PDate date, boolean poam) {
        if (poam) {
            // The poem item has id -1 and calendar CALENDAR_POAM. Its title stays empty when no
            // poem row exists for the day.
            Event e = new Event(-1, Color.BLACK, "", "poam");
            e.calendarID = CALENDAR_POAM;
            e.start = date.getTime();
            e.poam = loadSpannablePoam(date.getJalaliYear(), date.getJalaliDayOfYear());
            if (e.poam != null)
                e.Title = e.poam.toString();
            eventCollection.add(e);
        }
        loadGoogleEventsOfDate(ctx, eventCollection, accounts, date);
        return loadEventsOfDate(eventCollection, date, accounts);

    }

    /**
     * Same as the overload above but with no provider events, and the local rows are not filtered
     * by calendar.
     */
    public boolean loadEvents(final Context ctx, final ArrayList<Event> eventCollection, PDate date, boolean poam) {
        if (poam) {
            Event e = new Event(-1, Color.BLACK, "", "poam");
            e.calendarID = CALENDAR_POAM;
            e.start = date.getTime();
            e.poam = loadSpannablePoam(date.getJalaliYear(), date.getJalaliDayOfYear());
            if (e.poam != null)
                e.Title = e.poam.toString();
            eventCollection.add(e);
        }
        return loadEventsOfDate(eventCollection, date);

    }


    /**
     * db and oh are set to null, so any later call on this handler throws; a new DatabaseHandler
     * must be created.
     */
    public void close() {
        db.close();
        oh.close();
        db = null;
        oh = null;
        SQLiteDatabase.releaseMemory();
    }


    /**
     * Matches rows for this exact date or its yearly pattern. Example: month 1, day 1 also matches
     * "****-01-01". Only calendars listed in acc are included.
     */
    public boolean loadEventsOfDate(ArrayList<Event> eventCollection, PDate date, String acc) {
        String jd = date.toJalaliDateString();
        String notYeard = String.format(Locale.US, "****-%02d-%02d", date.getJalaliMonth(), date.getJalaliDay());
        long loopTime = date.getTime();
        boolean holiday = false;
        Cursor dbCursor = db.query("events", DB_COLUMNS, "calendar_id IN (" + acc + ") AND (time = ? OR time = ?)", new String[]{jd, notYeard}, null, null, null);
        // The cursor is moved before the count check; with no rows the method returns false and
        // adds nothing.
        dbCursor.moveToFirst();

        if (dbCursor.getCount() == 0) {
            dbCursor.close();
            return false;
        }
        while (!dbCursor.isAfterLast()) {
            Event ev = new Event(dbCursor.getInt(0), dbCursor.getInt(4), dbCursor.getString(1), dbCursor.getString(3));
            ev.date = jd;
            ev.text = dbCursor.getString(6);
            ev.start = loopTime;
            ev.calendarID = dbCursor.getInt(5);
            // Note rows are shown differently: the text becomes the title and the color is fixed
            // grey. start comes from remind, and a remind below 10000 means there is no reminder
            // time, so the note counts as all-day.
            if (dbCursor.getInt(5) == CALENDAR_NOTES) {
                ev.isNote = true;
                ev.isEditable = true;
                ev.color = 0xff9e9e9e;
                ev.Title = dbCursor.getString(6);
                ev.start = dbCursor.getLong(8);
                ev.isAllDay = ev.start < 10000;
            }
            // The holiday flag becomes true if any matched row, note or not, has is_holiday = 1.
            holiday = holiday || dbCursor.getInt(9) == 1;
            eventCollection.add(ev);
            dbCursor.moveToNext();
        }
        dbCursor.close();
        return holiday;
    }

    /**
     * Same as the overload above but with no calendar filter, so rows from every calendar, notes
     * included, are returned.
     */
    public boolean loadEventsOfDate(ArrayList<Event> eventCollection, PDate date) {
        String jd = date.toJalaliDateString();
        String notYeard = String.format(Locale.US, "****-%02d-%02d", date.getJalaliMonth(), date.getJalaliDay());
        long loopTime = date.getTime();
        boolean holiday = false;
        Cursor dbCursor = db.query("events", DB_COLUMNS, "(time = ? OR time = ?)", new String[]{jd, notYeard}, null, null, null);
        dbCursor.moveToFirst();

        if (dbCursor.getCount() == 0) {
            dbCursor.close();
            return false;
        }
        while (!dbCursor.isAfterLast()) {
            Event ev = new Event(dbCursor.getInt(0), dbCursor.getInt(4), dbCursor.getString(1), dbCursor.getString(3));
            ev.date = jd;
            ev.text = dbCursor.getString(6);
            ev.start = loopTime;
            ev.calendarID = dbCursor.getInt(5);
            if (dbCursor.getInt(5) == CALENDAR_NOTES) {
                ev.isNote = true;
                ev.isEditable = true;
                ev.color = 0xff9e9e9e;
                ev.Title = dbCursor.getString(6);
                ev.start = dbCursor.getLong(8);
                ev.isAllDay = ev.start < 10000;
            }
            holiday = holiday || dbCursor.getInt(9) == 1;
            eventCollection.add(ev);
            dbCursor.moveToNext();
        }
        dbCursor.close();
        return holiday;
    }

    /**
     * Returns null when no row has this id. date is taken from the time column, and non-note
     * events are marked all-day.
     */
    public Event getEvent(long id) {
        Event ev = null;
        Cursor dbCursor = db.query("events", DB_COLUMNS, "id = ?", new String[]{"" + id}, null, null, null);
        dbCursor.moveToFirst();
        while (!dbCursor.isAfterLast()) {
            ev = new Event(dbCursor.getLong(0), dbCursor.getInt(4), dbCursor.getString(1), dbCursor.getString(3));
            ev.date = dbCursor.getString(7);
            ev.text = dbCursor.getString(6);
            ev.isAllDay = true;
            ev.calendarID = dbCursor.getInt(5);
            if (dbCursor.getInt(5) == CALENDAR_NOTES) {
                ev.isNote = true;
                ev.isEditable = true;
                ev.color = 0xff9e9e9e;
                ev.Title = dbCursor.getString(6);
                ev.start = dbCursor.getLong(8);
                ev.isAllDay = ev.start < 10000;
            }
            dbCursor.moveToNext();
        }
        dbCursor.close();
        return ev;
    }

    /**
     * Deletes the row only when it is a note, so ids of built-in events are ignored.
     */
    public void removeEvent(long eventID) {
        db.delete("events", "id = ? AND calendar_name = ?", new String[]{String.valueOf(eventID), "notes"});
    }

    /**
     * Counts rows for the date or its yearly pattern, leaving out notes.
     */
    public int getEventsCount(PDate pDate) {
        String day = pDate.toJalaliDateString();
        String nd = String.format(Locale.US, "****-%02d-%02d", pDate.getJalaliMonth(), pDate.getJalaliDay());
        Cursor dbCursor = db.query("events", new String[]{"COUNT(*)"}, "calendar_id != ? AND (time = ? OR time = ?) ", new String[]{CALENDAR_NOTES + "", day, nd}, null, null, null);

        dbCursor.moveToFirst();
        int count = dbCursor.getInt(0);
        dbCursor.close();
        return count;
    }

    /**
     * pDate must already be the stored date string. Only exact matches count, with no yearly
     * pattern.
     */
    public int getNotesCount(String pDate) {
        Cursor dbCursor = db.query("events", DB_COLUMNS, "calendar_id = ? AND time =?", new String[]{CALENDAR_NOTES + "", pDate}, null, null, null);

        int count = dbCursor.getCount();
        dbCursor.close();
        return count;
    }

    /**
     * The date string goes in the time column and the reminder timestamp in remind;
     * getClosestRemind and getRemindCount compare against remind.
     */
    public void addNoteEvent(String notes, String date, long time) {
        ContentValues values = new ContentValues();
        values.put("text", notes);
        values.put("time", date);
        values.put("calendar_name", "notes");
        values.put("calendar_id", CALENDAR_NOTES);
        values.put("title", "");
        values.put("remind", time);
        values.put("calendar_color", 0xff9e9e9e);
        db.insert("events", null, values);
    }

    /**
     * Rewrites text, date and remind of the row with this id; the loaders take a note's title from
     * its text.
     */
    public void editNoteEvent(long id, String notes, String date, long time) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("text", notes);
        values.put("time", date);
        values.put("remind", time);
        db.update("events", values, "id=" + id, null);
    }

    /**
     * Finds the earliest note whose remind is more than 5 seconds after now. LIMIT is tucked into
     * the orderBy argument, and null is returned when nothing is pending.
     */
    public Event getClosestRemind() {
        String day = new PDate().getTime() + 5000 + "";
        Cursor dbCursor = db.query("events", DB_COLUMNS, "remind > ?  AND calendar_id = ?", new String[]{"" + day, CALENDAR_NOTES + ""}, null, null, "remind ASC LIMIT 1");
        Event ev = null;
        if (dbCursor.moveToFirst()) {
            ev = new Event(dbCursor.getInt(0), dbCursor.getInt(4), dbCursor.getString(1), dbCursor.getString(3));
            ev.date = dbCursor.getString(7);
            ev.isNote = true;
            ev.isEditable = true;
            ev.color = 0xff9e9e9e;
            ev.Title = dbCursor.getString(6);
            ev.start = dbCursor.getLong(8);
        }
        dbCursor.close();
        return ev;
    }

    /**
     * Counts rows from any calendar whose remind falls strictly within 50 seconds either side of
     * time. Example: time 1,000,000 counts reminds from 950,001 to 1,049,999.
     */
    public long getRemindCount(long time) {

        Cursor dbCursor = db.query("events", DB_COLUMNS, "remind > ? AND remind < ? ", new String[]{(time - 50000) + "", (time + 50000) + ""}, null, null, null);
        dbCursor.moveToFirst();
        int count = dbCursor.getCount();
        dbCursor.close();
        return count;
    }

    /**
     * Creates and migrates the schema; it keeps the asset manager because onCreate reads the SQL
     * script after construction.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        AssetManager assets;

        OpenHelper(Context _con) {
            super(_con, DATABASE_NAME, null, DATABASE_VERSION);
            assets = _con.getAssets();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // The asset holds the SQL script that builds the database
                InputStream is = assets.open("fonts/base.ttf");
                byte[] b = new byte[is.available()];
                is.read(b);
                is.close();

                // Statements are split on a semicolon at the end of a line (LF or CRLF), and blank
                // pieces are skipped. All of them run in one transaction, so an error in any
                // statement leaves nothing committed.
                String[] ss = (new String(b)).trim().split(";\\r?\\n");
                db.beginTransaction();
                try {
                    for (String s : ss)
                        if (!s.trim().equals("")) {
                            db.execSQL(s);
                        }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Very old databases are rebuilt from scratch. Rows from a legacy notes table are then
            // copied into events as note rows, first adding a remind column when the table lacks
            // one.
            if (oldVersion < 11) {
                db.execSQL("drop table if exists events");
                db.execSQL("drop table if exists poam");
                db.execSQL("drop table if exists setting");
                onCreate(db);
                Cursor c = db.rawQuery("PRAGMA table_info('notes')", null);
                if (c.getCount() > 0) {
                    Cursor first = db.rawQuery("SELECT * from notes limit 1", null);
                    if (first.getColumnIndex("remind") == -1)
                        db.execSQL("ALTER TABLE notes ADD COLUMN remind integer DEFAULT 0");
                    first.close();
                    db.execSQL("insert into events (title, text, time, remind, calendar_name, calendar_id, calendar_color) " +
                            " select '', text, date, remind, 'notes', 2000000004, -10453621 from notes");
                }
                c.close();
            } else {
                // Newer databases keep the user's notes and delete all other event rows and the
                // poem table before re-running the creation script.
                db.execSQL("DELETE FROM events WHERE calendar_id != 2000000004");
                db.execSQL("drop table if exists poam");
                onCreate(db);
            }

        }

        @Override
        public synchronized void close() {
            super.close();
        }

    }

    /**
     * Returns true if any holiday row matches the date or its yearly pattern; only the row count
     * is used.
     */
    public boolean isHoliday(PDate date) {
        String jd = date.toJalaliDateString();
        String nd = String.format(Locale.US, "****-%02d-%02d", date.getJalaliMonth(), date.getJalaliDay());
        Cursor dbCursor = db.query("events", null, "is_holiday = 1 AND (time = ? OR time = ?)", new String[]{jd, nd}, null, null, null);
        dbCursor.moveToFirst();
        if (dbCursor.getCount() == 0) {
            dbCursor.close();
            return false;
        }
        dbCursor.close();
        return true;
    }

    /**
     * Returns an array indexed by day of month (1 to 31, index 0 unused). Example: for year 1402,
     * month 5, the prefixes are "1402-05-%" and "****-05-%", and a row "1402-05-14" sets r[14].
     */
    public boolean[] monthHoliday(PDate date) {
        boolean[] r = new boolean[32];
        String jd = String.format(Locale.US, "%04d-%02d-", date.getJalaliYear(), date.getJalaliMonth());
        String nd = String.format(Locale.US, "****-%02d-", date.getJalaliMonth());
        Cursor dbCursor = db.query("events", new String[]{"time"}, "is_holiday = 1 AND (time LIKE ? OR time LIKE ?)", new String[]{jd + "%", nd + "%"}, null, null, null);
        dbCursor.moveToFirst();
        if (dbCursor.getCount() == 0) {
            dbCursor.close();
            return r;
        }
        while (!dbCursor.isAfterLast()) {
            r[Integer.parseInt(dbCursor.getString(0).split("-")[2])] = true;
            dbCursor.moveToNext();
        }
        dbCursor.close();

        return r;
    }

    /**
     * Deletes from the separate notes table by id, not from events.
     */
    public void removeNote(int noteID) {
        db.delete("notes", "id = " + noteID, null);
    }

    public String loadPoam(int id) {
        Cursor c = db.rawQuery("SELECT * FROM poam where id = '" + id + "'", null);
        String m = "";
        c.moveToFirst();
        if (c.getCount() == 0) {
            c.close();
            return "";
        }
        while (!c.isAfterLast()) {
            String[] p1 = c.getString(c.getColumnIndex("me1")).split("\n");
            String[] p2 = c.getString(c.getColumnIndex("me2")).split("\n");
            m = p1[0] + "\n" + p2[0] + "\n" + p1[1] + "\n" + p2[1];
            c.moveToNext();
        }
        c.close();
        return m;
    }

    public SpannableString loadSpannablePoam(int y, int dayOfYear) {
        // Poem rows are keyed by (year - 1393) * 1000 + day of year
        Cursor c = db.rawQuery("SELECT * FROM poam where id = '" + ((y - 1393) * 1000 + dayOfYear) + "'", null);
        c.moveToFirst();
        if (c.getCount() == 0) {
            c.close();
            return null;
        }
        String m;
        SpannableString s = null;
        while (!c.isAfterLast()) {
            String[] p1 = c.getString(c.getColumnIndex("me1")).split("\n");
            String[] p2 = c.getString(c.getColumnIndex("me2")).split("\n");
            m = p1[0] + "\n" + p2[0] + "\n" + p1[1] + "\n" + p2[1];
            s = new SpannableString(m);
            // The second and fourth lines, which come from me2, are aligned opposite. Offsets: the
            // last line starts at m.length() - p2[1].length(), and the second line starts at
            // p1[0].length() + 1 and runs for p2[0].length() characters.
            s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), m.length() - p2[1].length(), m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), p1[0].length() + 1, p1[0].length() + 1 + p2[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            c.moveToNext();
        }
        c.close();
        return s;
    }

    /**
     * Same key and layout as loadSpannablePoam, but it returns plain text and gives an empty
     * string rather than null when the row is missing.
     */
    public String loadPoam(int y, int dayOfYear) {
        Cursor c = db.rawQuery("SELECT * FROM poam where id = '" + ((y - 1393) * 1000 + dayOfYear) + "'", null);
        c.moveToFirst();
        if (c.getCount() == 0) {
            c.close();
            return "";
        }
        String m = "";
        while (!c.isAfterLast()) {
            String[] p1 = c.getString(c.getColumnIndex("me1")).split("\n");
            String[] p2 = c.getString(c.getColumnIndex("me2")).split("\n");
            m = p1[0] + "\n" + p2[0] + "\n" + p1[1] + "\n" + p2[1];
            c.moveToNext();
        }
        c.close();
        return m;
    }

    /**
     * Returns a fixed poet name for years 1393 to 1399, matching the poem key base year; any other
     * year gives an empty string.
     */
    public static String getPoet(int y) {
        switch (y) {
            case 1393:
                return "\u0628\u0627\u0628\u0627\u0637\u0627\u0647\u0631";
            case 1394:
                return "سنایی";
            case 1395:
                return "وحشی";
            case 1396:
                return "خیام";
            case 1397:
                return "ابوسعید";
            case 1398:
                return "ازرقی";
            case 1399:
                return "مهستی_گنجوی";
            default:
                return "";
        }
    }

}
