/*
 * Wraps one SQLite database that a nested helper builds from an SQL script stored in the app
 * assets, and answers the calendar's queries against its events, notes, setting and poam tables.
 * The constructor opens the database at once, so the script runs on first use, and every query
 * method then reads through the shared db field. Event lookups match a day by its exact Jalali
 * date string and also by a month-day pattern with a wildcard year, so rows stored with that
 * pattern match the same day in every year. Call close once when done; the handler cannot be used
 * afterwards.
 */
package com.renrivia.sal;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylarix.android.base.Event;
import com.sylarix.android.base.Note;
import com.renrivia.sal.library.PDate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class DatabaseHandler {

  private static final int DATABASE_VERSION = 5;

  private static final String DATABASE_NAME = "sal2.db";

  /**
   * Creates the database from the asset script when none exists, and rebuilds it when
   * DATABASE_VERSION is above the stored version.
   */
  private static class OpenHelper extends SQLiteOpenHelper {

    AssetManager assets;

    OpenHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      assets = context.getAssets();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

      // Only asset I/O errors are caught here; an SQLException thrown by execSQL inside the
      // transaction propagates to the caller.
      try {
        // the asset holds the SQL script that builds the database
        InputStream input = assets.open("final.ttf");
        // The whole asset is read by one read call into a buffer sized by available(), then
        // decoded with the platform default charset.
        byte[] buffer = new byte[input.available()];
        input.read(buffer);
        input.close();

        String statements = new String(buffer);

        // Statements are split at a semicolon that ends a line, with LF or CRLF endings, so a
        // semicolon in the middle of a line stays part of its statement.
        String[] allInstructions = statements.trim().split(";\\r?\\n");

        // All statements run in one transaction: if any execSQL throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back every earlier statement.
        db.beginTransaction();
        try {
          for (String instruction : allInstructions) {
            // Pieces holding only whitespace are skipped rather than passed to execSQL.
            if (instruction.trim().equals("")) {
              continue;
            }
            db.execSQL(instruction);
          }

          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

      } catch (IOException e) {
      }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
      super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Drops the events, poam and setting tables and re-runs the full creation script, so their
      // rows come back as the script defines them; the notes table is not dropped here.
      db.execSQL("drop table events");
      db.execSQL("drop table poam");
      db.execSQL("drop table setting");
      onCreate(db);
    }

    @Override
    public synchronized void close() {
      super.close();
    }
  }

  private Context context;

  private OpenHelper openHelper;

  private SQLiteDatabase db;

  public DatabaseHandler(Context c) {

    context = c;

    openHelper = new OpenHelper(context);

    // Opening a writable database here runs onCreate or onUpgrade on first use, so this must
    // happen before any query.
    db = openHelper.getWritableDatabase();
  }

  /**
   * Closes both the database and the helper and nulls them, so any method called on this handler
   * afterwards fails on the null db.
   */
  public void close() {
    db.close();
    openHelper.close();
    db = null;
    openHelper = null;
    SQLiteDatabase.releaseMemory();
  }

  public int getEventsCount(PDate date) {

    String jalali = date.toJalaliDateString();

    // For month 3, day 7 this gives "****-03-07", so the query matches rows stored with a wildcard
    // year as well as rows for the exact date.
    String recurance = String.format(Locale.US, "****-%02d-%02d",
        date.getJalaliMonth(), date.getJalaliDay());

    Cursor c = db.query("events", new String[] { "COUNT(*)" },
        "time = ? OR time = ?", new String[] { jalali, recurance }, null,
        null, null);

    // COUNT(*) always returns exactly one row, so moveToFirst succeeds even when nothing matches;
    // the count is then 0.
    c.moveToFirst();
    int count = c.getInt(0);
    c.close();

    return count;
  }

  public int getNotesCount(String date) {

    Cursor c = db.rawQuery("SELECT COUNT(*) FROM notes where date = ?",
        new String[] { String.valueOf(date) });

    c.moveToFirst();
    int count = c.getInt(0);
    c.close();

    return count;
  }

  /**
   * Appends to the caller's list without clearing it, reading only the id, title and type columns
   * of each matching event row; with no rows the list is left untouched.
   */
  public void loadEventsOfDate(ArrayList<Event> eventList, PDate date) {

    String jalali = date.toJalaliDateString();

    String recurance = String.format(Locale.US, "****-%02d-%02d",
        date.getJalaliMonth(), date.getJalaliDay());

    Cursor c = db.query("events", null, "time = ? OR time = ?", new String[] {
        jalali, recurance }, null, null, null);

    c.moveToFirst();

    int count = c.getCount();

    if (count != 0) {
      while (!c.isAfterLast()) {

        Event event = new Event(false);
        event.id = c.getInt(c.getColumnIndex("id"));
        event.Title = c.getString(c.getColumnIndex("title"));
        event.type = c.getInt(c.getColumnIndex("type"));

        eventList.add(event);

        c.moveToNext();
      }

      c.close();
    } else {
      c.close();
    }
  }

  /**
   * Follows the same pattern for notes: each row whose date equals the given string becomes a Note
   * with its id and its text column as the body, appended to noteList.
   */
  public void loadNotesOfDate(ArrayList<Note> noteList, String date) {

    Cursor c = db.rawQuery("SELECT * FROM notes where date = ?",
        new String[] { String.valueOf(date) });

    c.moveToFirst();

    int count = c.getCount();

    if (count != 0) {
      while (!c.isAfterLast()) {

        Note note = new Note();
        note.id = c.getInt(c.getColumnIndex("id"));
        note.body = c.getString(c.getColumnIndex("text"));

        noteList.add(note);

        c.moveToNext();
      }

      c.close();
    } else {
      c.close();
    }
  }

  /**
   * The date is stored exactly as given, so it must use the same string format that getNotesCount
   * and loadNotesOfDate are later queried with.
   */
  public void addNote(String body, String date) {
    ContentValues cv = new ContentValues();
    cv.put("text", body);
    cv.put("date", date);
    db.insert("notes", null, cv);
  }

  public void editNote(int id, String body, String date) {
    ContentValues cv = new ContentValues();
    cv.put("id", id);
    cv.put("text", body);
    cv.put("date", date);
    // The row is chosen by id in the where clause; putting id in the values just rewrites it with
    // the same value.
    db.update("notes", cv, "id = " + id, null);
  }

  public void removeNote(int id) {
    db.delete("notes", "id = " + id, null);
  }

  /**
   * A day counts as a holiday here when at least one event of type 1 matches either its exact date
   * or its yearly month-day pattern.
   */
  public boolean holiday(PDate date) {

    String jalali = date.toJalaliDateString();

    String recurance = String.format(Locale.US, "****-%02d-%02d",
        date.getJalaliMonth(), date.getJalaliDay());

    Cursor c = db.query("events", null, "type = 1" + " AND "
        + "(time = ? OR time = ?)", new String[] { jalali, recurance }, null,
        null, null);

    c.moveToFirst();
    boolean result = c.getCount() != 0;
    c.close();

    return result;
  }

  /**
   * When several rows share the name, this returns the value of the last one; when none does, it
   * returns an empty string, so a missing setting and an empty value look the same.
   */
  public String getSetting(String Name) {
    Cursor c = db.rawQuery("SELECT * FROM setting where name = ?",
        new String[] { String.valueOf(Name) });

    c.moveToFirst();

    if (c.getCount() != 0) {

      String result = "";

      while (!c.isAfterLast()) {

        result = c.getString(c.getColumnIndex("value"));

        c.moveToNext();
      }

      c.close();

      return result;
    } else {
      c.close();
      return "";
    }
  }

  /**
   * Only updates existing rows: if no row has this name, nothing is written and getSetting keeps
   * returning an empty string.
   */
  public void setSetting(String name, String value) {

    db.execSQL("Update setting set value = ? where name = ?",
        new Object[] { String.valueOf(value), String.valueOf(name) });

  }

  /**
   * Looks up the poam row whose id equals the given day and keeps the result of the last row if
   * several match.
   */
  public String loadPoam(int day) {

    Cursor c = db.rawQuery("SELECT * FROM poam where id = '" + day + "'", null);

    c.moveToFirst();

    if (c.getCount() != 0) {

      String poam = "";

      while (!c.isAfterLast()) {

        // Each of me1 and me2 must hold at least two newline-separated lines; the first two of
        // each are interleaved, so me1 "A\nB" and me2 "C\nD" give "A\nC\nB\nD".
        String[] mesras1 = c.getString(c.getColumnIndex("me1")).split("\n");
        String[] mesras2 = c.getString(c.getColumnIndex("me2")).split("\n");

        poam = mesras1[0] + "\n" + mesras2[0] + "\n" + mesras1[1] + "\n"
            + mesras2[1];

        c.moveToNext();
      }

      c.close();

      return poam;
    } else {
      c.close();
      return "";
    }
  }

}
