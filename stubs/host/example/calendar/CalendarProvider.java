package example.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.List;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), another program
 * that does not run under Robolectric: a ContentProvider on an in-memory SQLite database with the
 * members the app calls. Queries need the calendar permission, as on the device. Calendars are
 * queried by account, Instances by .../instances/when/{begin}/{end}
 * (the events that overlap that range), and Events are inserted, updated by _id and deleted by
 * their URI. Calendars are inserted as an account's sync would insert them.
 */
public class CalendarProvider extends ContentProvider {
    private static final String INSTANCES = "(SELECT e._id AS event_id, e.title, c.calendar_color, c.calendar_displayName,"
            + " e.dtstart, e.dtend, e.allDay, e.description, e.calendar_id"
            + " FROM Events e JOIN Calendars c ON e.calendar_id = c._id)";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null name makes the database in-memory, so unlike the device's provider nothing
        // persists once this provider is recreated.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " calendar_displayName TEXT, ownerAccount TEXT, calendar_color INTEGER)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                        + " description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER, eventTimezone TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0).equals("calendars") ? "Calendars" : "Events";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Permission Denial: reading the calendar requires " + Manifest.permission.READ_CALENDAR);
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("instances")) {
            SQLiteQueryBuilder instances = new SQLiteQueryBuilder();
            instances.setTables(INSTANCES);
            instances.appendWhere("dtstart < " + Long.parseLong(path.get(3)) + " AND dtend > " + Long.parseLong(path.get(2)));
            return instances.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * The device's provider requires WRITE_CALENDAR for inserts, updates and deletes; this stub
     * checks no permission on writes.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), CalendarContract.Events._ID + " = ?", new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
