/*
 * Static helpers shared by the app: font loading with a cached default typeface, ASCII-to-Persian
 * digit conversion, boolean preference reads, text sharing, and calendar lookups. The calendar
 * methods query the Android calendar provider for the calendars of the first Google account on the
 * device. That account name is cached in ACCOUNT after the first lookup that finds one.
 * getCalendars merges the account's calendars with five built-in ones identified by
 * DatabaseHandler constants. It marks each calendar active or inactive from the comma-separated
 * "CalsID" preference, writes the active set back, and records the birthday calendar's id in
 * birthdayCalendarID. The icon tables map a day number to a drawable and are used by the
 * notification service.
 */
package com.renrivia.sal.library;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import com.renrivia.sal.R;

@SuppressLint("NewApi")
public class Utilities {
    /**
     * Name of the first Google-type account, set by getAccount on the first call that finds one
     * and then kept; while no such account exists it stays null, and each call asks AccountManager
     * again.
     */
    private static String ACCOUNT = null;
    /**
     * The cursor code reads these columns by position: 0 is the calendar id, 2 the display name
     * and 4 the colour, so reordering this array changes what getInt(0), getString(2) and
     * getInt(4) return.
     */
    public final static String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.CALENDAR_COLOR
    };
    /**
     * Stays -2000 until getCalendars meets a provider calendar whose display name is "birthdays";
     * from then on it holds that calendar's id.
     */
    public static int birthdayCalendarID = -2000;
    public static Typeface APP_TYPEFACE = null;

    /**
     * Indexed by digit value, so toPersianDigit maps '0' to '9' onto entries 0 to 9.
     */
    private static final char[] URDU_FARSI = new char[]{'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    public final static String[] URDR_FARSI_NUMBER = new String[]{"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹", "۱۰", "۱۱", "۱۲", "۱۳", "۱۴", "۱۵", "۱۶", "۱۷", "۱۸", "۱۹", "۲۰", "۲۱", "۲۲", "۲۳", "۲۴", "۲۵", "۲۶", "۲۷", "۲۸", "۲۹", "۳۰", "۳۱"};
    /**
     * Index 0 repeats the day 1 drawable so the array can be indexed directly by a 1-based day
     * number from 1 to 31; NORMAL_ICON is laid out the same way.
     */
    public final static int[] HOLIDAY_ICON = new int[]{R.drawable.day_1_g,
            R.drawable.day_1_g, R.drawable.day_2_g, R.drawable.day_3_g, R.drawable.day_4_g,
            R.drawable.day_5_g, R.drawable.day_6_g, R.drawable.day_7_g, R.drawable.day_8_g,
            R.drawable.day_9_g, R.drawable.day_10_g, R.drawable.day_11_g, R.drawable.day_12_g,
            R.drawable.day_13_g, R.drawable.day_14_g, R.drawable.day_15_g, R.drawable.day_16_g,
            R.drawable.day_17_g, R.drawable.day_18_g, R.drawable.day_19_g, R.drawable.day_20_g,
            R.drawable.day_21_g, R.drawable.day_22_g, R.drawable.day_23_g, R.drawable.day_24_g,
            R.drawable.day_25_g, R.drawable.day_26_g, R.drawable.day_27_g, R.drawable.day_28_g,
            R.drawable.day_29_g, R.drawable.day_30_g, R.drawable.day_31_g};
    public final static int[] NORMAL_ICON = new int[]{R.drawable.day_1,
            R.drawable.day_1, R.drawable.day_2, R.drawable.day_3, R.drawable.day_4,
            R.drawable.day_5, R.drawable.day_6, R.drawable.day_7, R.drawable.day_8,
            R.drawable.day_9, R.drawable.day_10, R.drawable.day_11, R.drawable.day_12,
            R.drawable.day_13, R.drawable.day_14, R.drawable.day_15, R.drawable.day_16,
            R.drawable.day_17, R.drawable.day_18, R.drawable.day_19, R.drawable.day_20,
            R.drawable.day_21, R.drawable.day_22, R.drawable.day_23, R.drawable.day_24,
            R.drawable.day_25, R.drawable.day_26, R.drawable.day_27, R.drawable.day_28,
            R.drawable.day_29, R.drawable.day_30, R.drawable.day_31};

    /**
     * Builds the default font from assets on the first call and returns that same instance on
     * later calls.
     */
    public static Typeface appTypeface(Context c) {
        if (APP_TYPEFACE == null)
            APP_TYPEFACE = appTypeface(c, "iranyekanmobileregular");

        return APP_TYPEFACE;
    }

    /**
     * Creates a new Typeface on every call from assets/fonts/<font>.ttf; the ".ttf" suffix is
     * added here, so callers pass the bare file name.
     */
    public static Typeface appTypeface(Context c, String font) {
        return Typeface.createFromAsset(c.getAssets(), "fonts/" + font + ".ttf");
    }

    /**
     * The int is first turned into its decimal text, so a minus sign survives unchanged: -12
     * becomes "-12", and only its two digits are replaced.
     */
    public static final String toPersianDigit(int num) {
        return toPersianDigit(num + "");
    }

    public static final String toPersianDigit(String numbers) {
        char[] number = new char[numbers.length()];

        for (int i = 0; i < numbers.length(); i++) {
            int c = numbers.charAt(i);
            // Only code points 48 to 57, the ASCII digits, are replaced; every other character,
            // including Persian digits already present, is copied as is, so the result keeps the
            // input's length. Example: in "a7", 'a' stays and '7' becomes URDU_FARSI[7].
            if (c >= 48 && c <= 57)
                c = URDU_FARSI[c - 48];

            number[i] = (char) c;
        }

        return new String(number);
    }

    /**
     * An unset preference counts as visible, so the ongoing notification shows by default.
     */
    public static boolean isOngoingNotificationVisible(Context c) {
        return PreferenceManager
                .getDefaultSharedPreferences(c)
                .getBoolean("show_ongoing_notification", true);

    }

    /**
     * Any key can be read this way; a missing key reads as true, not false.
     */
    public static final boolean getBooleanPreferences(Context c, String name) {
        return PreferenceManager
                .getDefaultSharedPreferences(c)
                .getBoolean(name, true);
    }

    public static void shareText(Context ctx, String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, text);
        ctx.startActivity(i);
    }

    public static String getAccount(Context c) {
        if (ACCOUNT == null) {
            // When several Google accounts exist, only the first one returned is used.
            Account[] accounts = AccountManager.get(c).getAccountsByType("com.google");
            if (accounts.length > 0)
                ACCOUNT = accounts[0].name;
        }
        return ACCOUNT;
    }

    public static CalendarData[] getCalendars(Context c) {
        String sAccount = getAccount(c);
        int i = 0;
        // Comma-separated ids of the calendars that were active at the previous call; null before
        // the first call, in which case every calendar counts as active.
        String calIds = (PreferenceManager.getDefaultSharedPreferences(c).getString("CalsID", null));

        // Wrapping the list in commas lets the loop test ",id," as an exact match: with "3,17"
        // stored, ",3,17," contains ",17," but not ",7,".
        if (calIds != null)
            calIds = "," + calIds + ",";

        CalendarData[] cLoaded;

        String tmp = "";

        // Without the calendar permission the provider refuses the query, as without an account.
        if (sAccount != null && ContextCompat.checkSelfPermission(c, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cur;
            ContentResolver cr = c.getContentResolver();
            cur = cr.query(CalendarContract.Calendars.CONTENT_URI, EVENT_PROJECTION, CalendarContract.Calendars.ACCOUNT_NAME + " = ?", new String[]{sAccount}, null);
            // The five extra slots hold the built-in calendars appended after the loop, so every
            // slot gets filled.
            cLoaded = new CalendarData[cur.getCount() + 5];

            // Use the cursor to step through the returned records
            int bir = -1, def = -1;
            while (cur.moveToNext()) {
                CalendarData calendar = new CalendarData(cur.getInt(0), cur.getString(2), cur.getInt(4));

                // A calendar missing from the saved list is marked inactive; active ones are
                // collected in tmp, which later becomes the new saved list.
                if ((calIds != null && !calIds.contains("," + calendar.id + ",")))
                    calendar.active = false;
                else
                    tmp += calendar.id + ",";

                if (calendar.name.equalsIgnoreCase("birthdays")) {
                    birthdayCalendarID = calendar.id;
                    calendar.name = c.getResources().getString(R.string.calendar_birthdays);
                    calendar.color = 0xffe91e63;
                    bir = i;
                } else if (sAccount.equalsIgnoreCase(calendar.name)) {
                    // A calendar whose display name equals the account name, ignoring case, is
                    // treated as the account's primary calendar, the same rule getPrimaryCalendar
                    // uses, and gets the localised events title.
                    calendar.name = c.getResources().getString(R.string.calendar_events);
                    def = i;
                }
                cLoaded[i++] = calendar;
            }

            // Birthdays go to the second slot, the primary calendar to the first; a birthday
            // calendar that is the only one stays in the first.
            if (bir != -1 && i > 1) {
                // If the primary calendar sits in slot 1, the swap below moves it to bir, so def
                // follows it there. Example: [A, P, B] with def 1 and bir 2 becomes [A, B, P] with
                // def 2, and the next swap gives [P, B, A].
                if (def == 1)
                    def = bir;

                CalendarData swap;
                swap = cLoaded[bir];
                cLoaded[bir] = cLoaded[1];
                cLoaded[1] = swap;
            }
            // Applied after the birthday swap, so the primary calendar always wins slot 0.
            if (def != -1) {
                CalendarData swap = cLoaded[def];
                cLoaded[def] = cLoaded[0];
                cLoaded[0] = swap;
            }

            cur.close();
        } else
            cLoaded = new CalendarData[5];

        // Built-in calendars follow the provider ones in a fixed order, with ids from
        // DatabaseHandler and names from string resources.
        cLoaded[i++] = new CalendarData(DatabaseHandler.CALENDAR_NATIONAL, c.getResources().getString(R.string.calendar_national), 0xff9c27b0);
        if (calIds != null && !calIds.contains(cLoaded[i - 1].id + ""))
            cLoaded[i - 1].active = false;
        else
            tmp += cLoaded[i - 1].id + ",";

        cLoaded[i++] = new CalendarData(DatabaseHandler.CALENDAR_ZOROASTER, c.getResources().getString(R.string.calendar_zoroaster), 0xff455a64);
        if (calIds != null && !calIds.contains(cLoaded[i - 1].id + ""))
            cLoaded[i - 1].active = false;
        else
            tmp += cLoaded[i - 1].id + ",";

        cLoaded[i++] = new CalendarData(DatabaseHandler.CALENDAR_RELIGIOUS, c.getResources().getString(R.string.calendar_religious), 0xff795548);
        if (calIds != null && !calIds.contains(cLoaded[i - 1].id + ""))
            cLoaded[i - 1].active = false;
        else
            tmp += cLoaded[i - 1].id + ",";

        cLoaded[i++] = new CalendarData(DatabaseHandler.CALENDAR_NOTES, c.getResources().getString(R.string.calendar_notes), 0xff9e9e9e);
        if (calIds != null && !calIds.contains(cLoaded[i - 1].id + ""))
            cLoaded[i - 1].active = false;
        else
            tmp += cLoaded[i - 1].id + ",";

        cLoaded[i++] = new CalendarData(DatabaseHandler.CALENDAR_POAM, c.getResources().getString(R.string.calendar_poem), 0xff000000);
        if (calIds != null && !calIds.contains(cLoaded[i - 1].id + ""))
            cLoaded[i - 1].active = false;
        else
            tmp += cLoaded[i - 1].id + ",";

        // Drops the trailing comma, so "3,7," becomes "3,7"; when nothing is active, tmp stays ""
        // and an empty list is saved.
        if (tmp.endsWith(","))
            tmp = tmp.substring(0, tmp.length() - 1);
        // Once a list is saved, a calendar that appears on the device later starts out inactive
        // because its id is not in it.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("CalsID", tmp).apply();

        return cLoaded;
    }

    /**
     * Without an account, returns only the four built-in ids; with one, the same four come first,
     * followed by the id of each calendar of the account.
     */
    public static Integer[] getCalendarsId(Context c) {
        String sAccount = Utilities.getAccount(c);
        int i = 0;
        if (sAccount == null)
            return new Integer[]{DatabaseHandler.CALENDAR_NATIONAL, DatabaseHandler.CALENDAR_ZOROASTER, DatabaseHandler.CALENDAR_RELIGIOUS, DatabaseHandler.CALENDAR_NOTES};

        Cursor cur;
        ContentResolver cr = c.getContentResolver();
        cur = cr.query(CalendarContract.Calendars.CONTENT_URI, EVENT_PROJECTION, CalendarContract.Calendars.ACCOUNT_NAME + " = ?", new String[]{sAccount}, null);

        // Four leading slots for the built-in ids, then one slot per cursor row.
        Integer[] ids = new Integer[cur.getCount() + 4];

        ids[0] = DatabaseHandler.CALENDAR_NATIONAL;
        ids[1] = DatabaseHandler.CALENDAR_ZOROASTER;
        ids[2] = DatabaseHandler.CALENDAR_RELIGIOUS;
        ids[3] = DatabaseHandler.CALENDAR_NOTES;

        i = 4;
        // Use the cursor to step through the returned records
        while (cur.moveToNext()) {
            ids[i++] = cur.getInt(0);
        }
        cur.close();

        return ids;
    }

    /**
     * Returns the id of the first calendar of the account whose display name equals the account
     * name, ignoring case, or -1 when there is no account or no such calendar.
     */
    public static int getPrimaryCalendar(Context c) {
        String sAccount = getAccount(c);
        if (sAccount == null)
            return -1;

        Cursor cur;
        ContentResolver cr = c.getContentResolver();
        cur = cr.query(CalendarContract.Calendars.CONTENT_URI, EVENT_PROJECTION, CalendarContract.Calendars.ACCOUNT_NAME + " = ?", new String[]{sAccount}, null);

        int firstId = -1;
        // Use the cursor to step through the returned records
        while (cur.moveToNext()) {
            if (sAccount.equalsIgnoreCase(cur.getString(2))) {
                firstId = cur.getInt(0);
                break;
            }
        }
        cur.close();

        return firstId;
    }
}
