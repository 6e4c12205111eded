/*
 * Static helpers for the calendar screens: cached typefaces, conversion of ASCII digits to Persian
 * digits, day-number icon tables, preference reads, a share intent, and lookups of the device
 * account's calendars through CalendarContract. getAccount caches the first Google account name in
 * a static field, and all three calendar methods depend on it. With no account they fall back to
 * the four built-in DatabaseHandler calendars, or to -1 for the primary calendar. getCalendars
 * also reads and rewrites the "CalsID" preference, which holds the comma-separated ids of the
 * active calendars.
 */
package com.sylarix.android.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Calendars;

import com.renrivia.sal.R;
import com.renrivia.sal.library.CalendarData;
import com.renrivia.sal.library.DatabaseHandler;

@SuppressLint("NewApi")
public class Utilities {
	/**
	 * The cursor code reads columns by position: 0 is the id, 2 is the display name and 4 is the
	 * color.
	 */
	public final static String[] EVENT_PROJECTION = new String[] {
			Calendars._ID, // 0
			Calendars.ACCOUNT_NAME, // 1
			Calendars.CALENDAR_DISPLAY_NAME, // 2
			Calendars.OWNER_ACCOUNT, // 3
			Calendars.CALENDAR_COLOR,// 4
	};
	/**
	 * getCalendars overwrites this with the id of the calendar whose name is "birthdays".
	 */
	public static int birthdayCalendarID = -2000;
	private static Typeface APP_TYPEFACE = null;

	private static String ACCOUNT;

	/**
	 * The font is loaded from assets on the first call only, and every later call returns the same
	 * instance.
	 */
	public static Typeface appTypeface(Context ctx) {
		if (APP_TYPEFACE == null) {
			APP_TYPEFACE = Typeface.createFromAsset(ctx.getAssets(),
					"fonts/BKoodakBold.ttf");
		}
		return APP_TYPEFACE;
	}

	/**
	 * Unlike the one-argument overload, this creates a new Typeface on each call with no caching.
	 */
	public static Typeface appTypeface(Context ctx, String fontName) {
		return Typeface.createFromAsset(ctx.getAssets(),
				"fonts/" + fontName + ".ttf");
	}

	/**
	 * Indexed directly by the number, so entry 0 is zero and entry 31 is thirty-one.
	 */
	public static final String[] URDR_FARSI_NUMBER = new String[] { "۰", "۱",
			"۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹", "۱۰", "۱۱", "۱۲", "۱۳", "۱۴",
			"۱۵", "۱۶", "۱۷", "۱۸", "۱۹", "۲۰", "۲۱", "۲۲", "۲۳", "۲۴", "۲۵", "۲۶",
			"۲۷", "۲۸", "۲۹", "۳۰", "۳۱" };
	private final static char[] URDU_FARSI = new char[] { '۰', '۱', '۲', '۳',
			'۴', '۵', '۶', '۷', '۸', '۹' };

	public final static String toPersianDigit(int input) {
		return toPersianDigit(input + "");
	}

	/**
	 * Each ASCII digit is replaced by the URDU_FARSI entry at offset c - '0', and any other
	 * character is copied unchanged; for example "12:30" keeps its colon and only the four digits
	 * change.
	 */
	public final static String toPersianDigit(String input) {
		char[] result = new char[input.length()];
		char c;
		for (int i = 0; i < input.length(); i++) {
			c = input.charAt(i);
			if (c >= '0' && c <= '9')
				c = URDU_FARSI[c - '0'];
			result[i] = c;
		}
		return new String(result);
	}

	/**
	 * Day 1 appears twice so that the array can be indexed by the day of the month (1..31) without
	 * subtracting one. HOLIDAY_ICON below follows the same layout.
	 */
	public static final int[] NORMAL_ICON = new int[] { R.drawable.day_1,
			R.drawable.day_1, R.drawable.day_2, R.drawable.day_3,
			R.drawable.day_4, R.drawable.day_5, R.drawable.day_6,
			R.drawable.day_7, R.drawable.day_8, R.drawable.day_9,
			R.drawable.day_10, R.drawable.day_11, R.drawable.day_12,
			R.drawable.day_13, R.drawable.day_14, R.drawable.day_15,
			R.drawable.day_16, R.drawable.day_17, R.drawable.day_18,
			R.drawable.day_19, R.drawable.day_20, R.drawable.day_21,
			R.drawable.day_22, R.drawable.day_23, R.drawable.day_24,
			R.drawable.day_25, R.drawable.day_26, R.drawable.day_27,
			R.drawable.day_28, R.drawable.day_29, R.drawable.day_30,
			R.drawable.day_31 };

	public static final int[] HOLIDAY_ICON = new int[] { R.drawable.day_1_g,
			R.drawable.day_1_g, R.drawable.day_2_g, R.drawable.day_3_g,
			R.drawable.day_4_g, R.drawable.day_5_g, R.drawable.day_6_g,
			R.drawable.day_7_g, R.drawable.day_8_g, R.drawable.day_9_g,
			R.drawable.day_10_g, R.drawable.day_11_g, R.drawable.day_12_g,
			R.drawable.day_13_g, R.drawable.day_14_g, R.drawable.day_15_g,
			R.drawable.day_16_g, R.drawable.day_17_g, R.drawable.day_18_g,
			R.drawable.day_19_g, R.drawable.day_20_g, R.drawable.day_21_g,
			R.drawable.day_22_g, R.drawable.day_23_g, R.drawable.day_24_g,
			R.drawable.day_25_g, R.drawable.day_26_g, R.drawable.day_27_g,
			R.drawable.day_28_g, R.drawable.day_29_g, R.drawable.day_30_g,
			R.drawable.day_31_g };

	public static boolean isOngoingNotificationVisible(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"show_ongoing_notification", true);
	}

	/**
	 * A missing key reads as true, so any flag that was never saved counts as enabled.
	 */
	public static final boolean getBooleanPreferences(Context ctx, String key) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				key, true);
	}

	public static void shareText(Context ctx, String txt) {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, txt);
		ctx.startActivity(share);
	}

	/**
	 * The name is cached only when an account exists; if the lookup finds none, the next call
	 * queries AccountManager again.
	 */
	public static String getAccount(Context ctx) {
		if (ACCOUNT == null) {
			Account[] accounts = AccountManager.get(ctx).getAccountsByType(
					"com.google");
			if (accounts.length > 0) {
				ACCOUNT = accounts[0].name;
			}
		}

		return ACCOUNT;
	}

	/**
	 * The result lists the account's calendars first, then four built-in calendars at fixed
	 * offsets after them. A calendar is marked inactive when a saved "CalsID" list exists and does
	 * not contain its id.
	 */
	public static CalendarData[] getCalendars(Context ctx) {
		CalendarData[] res;
		int position = 0;
		String ac = getAccount(ctx);
		String IDSPref = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("CalsID", null);

		if (IDSPref != null) {
			// Commas are added around the list so that only whole ids match: "3,12" becomes
			// ",3,12,", which contains ",12," but not ",1,".
			IDSPref = "," + IDSPref + ",";
		}

		String newIDS = "";

		if (ac != null) {
			ContentResolver cr = ctx.getContentResolver();
			Uri uri = Calendars.CONTENT_URI;
			String selection = Calendars.ACCOUNT_NAME + " = ?";
			Cursor cur = cr.query(uri, EVENT_PROJECTION, selection,
					new String[] { ac }, null);

			// The extra four slots hold the built-in calendars that are appended after the loop.
			res = new CalendarData[cur.getCount() + 4];

			CalendarData tmp;
			int birthdayPosition = -1;
			int defaultPosition = -1;

			while (cur.moveToNext()) {
				tmp = new CalendarData(cur.getInt(0), cur.getString(2),
						cur.getInt(4));

				// When no list has been saved, every calendar stays active and is added to the
				// list written back at the end.
				if (IDSPref != null && !IDSPref.contains("," + tmp.id + ",")) {
					tmp.active = false;
				} else {
					newIDS += tmp.id + ",";
				}

				if (tmp.name.equalsIgnoreCase("birthdays")) {
					birthdayCalendarID = tmp.id;
					tmp.name = ctx.getResources().getString(
							R.string.calendar_birthdays);
					tmp.color = 0xffe91e63;

					birthdayPosition = position;
				} else if (ac.equalsIgnoreCase(tmp.name)) {
					tmp.name = ctx.getResources().getString(
							R.string.calendar_events);
					defaultPosition = position;
				}

				res[position] = tmp;
				++position;
			}

			// Birthdays calendar goes to slot 1, the account's main calendar to slot 0; a
			// birthdays calendar that is the only one stays in slot 0
			if (birthdayPosition != -1 && position > 1) {
				// Example: for [A, main, birthdays], birthdays swaps into slot 1 and pushes main
				// to slot 2, so defaultPosition must follow it to 2; the swap below then gives
				// [main, birthdays, A].
				if (defaultPosition == 1) {
					defaultPosition = birthdayPosition;
				}

				tmp = res[birthdayPosition];
				res[birthdayPosition] = res[1];
				res[1] = tmp;
			}

			if (defaultPosition != -1) {
				tmp = res[defaultPosition];
				res[defaultPosition] = res[0];
				res[0] = tmp;
			}

			cur.close();
		} else {
			res = new CalendarData[4];
		}

		// position now equals the number of account calendars, or 0 when there is no account, so
		// the built-in calendars fill the last four slots.
		res[position] = new CalendarData(DatabaseHandler.CALENDAR_NATIONAL, ctx.getResources()
				.getString(R.string.calendar_national), 0xff9c27b0);

		if (IDSPref != null && !IDSPref.contains(DatabaseHandler.CALENDAR_NATIONAL + "")) {
			res[position].active = false;
		} else {
			newIDS += res[position].id + ",";
		}

		position++;

		res[position] = new CalendarData(DatabaseHandler.CALENDAR_ZOROASTER, ctx
				.getResources().getString(R.string.calendar_zoroaster),
				0xff455a64);

		if (IDSPref != null && !IDSPref.contains(DatabaseHandler.CALENDAR_ZOROASTER + "")) {
			res[position].active = false;
		} else {
			newIDS += res[position].id + ",";
		}

		position++;

		res[position] = new CalendarData(DatabaseHandler.CALENDAR_RELIGIOUS, ctx
				.getResources().getString(R.string.calendar_religious),
				0xff795548);

		if (IDSPref != null && !IDSPref.contains(DatabaseHandler.CALENDAR_RELIGIOUS + "")) {
			res[position].active = false;
		} else {
			newIDS += res[position].id + ",";
		}

		position++;

		res[position] = new CalendarData(DatabaseHandler.CALENDAR_NOTES, ctx
				.getResources().getString(R.string.calendar_notes), 0xff9e9e9e);

		if (IDSPref != null && !IDSPref.contains(DatabaseHandler.CALENDAR_NOTES + "")) {
			res[position].active = false;
		} else {
			newIDS += res[position].id + ",";
		}

		// Only active ids were appended, each followed by a comma, so the trailing comma is
		// stripped before the list is saved for the next call.
		if (newIDS.endsWith(",")) {
			newIDS = newIDS.substring(0, newIDS.length() - 1);
		}

		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString("CalsID", newIDS).commit();

		return res;
	}

	/**
	 * The order differs from getCalendars: the four built-in ids come first, followed by the
	 * account's calendar ids in cursor order.
	 */
	public static Integer[] getCalendarsId(Context ctx) {
		Integer[] res;
		int position = 0;
		String ac = getAccount(ctx);

		if (ac == null) {
			position = 4;
			res = new Integer[position];
			res[0] = DatabaseHandler.CALENDAR_NATIONAL;
			res[1] = DatabaseHandler.CALENDAR_ZOROASTER;
			res[2] = DatabaseHandler.CALENDAR_RELIGIOUS;
			res[3] = DatabaseHandler.CALENDAR_NOTES;
		} else {
			ContentResolver cr = ctx.getContentResolver();
			Uri uri = Calendars.CONTENT_URI;
			String selection = Calendars.ACCOUNT_NAME + " = ?";
			Cursor cur = cr.query(uri, EVENT_PROJECTION, selection,
					new String[] { ac }, null);

			res = new Integer[cur.getCount() + 4];

			res[position++] = DatabaseHandler.CALENDAR_NATIONAL;
			res[position++] = DatabaseHandler.CALENDAR_ZOROASTER;
			res[position++] = DatabaseHandler.CALENDAR_RELIGIOUS;
			res[position++] = DatabaseHandler.CALENDAR_NOTES;

			while (cur.moveToNext()) {
				res[position++] = cur.getInt(0);
			}

			cur.close();
		}

		return res;
	}

	/**
	 * Returns the id of the first calendar whose display name equals the account name, ignoring
	 * case. The result is -1 when no account exists or no calendar name matches.
	 */
	public static int getPrimaryCalendar(Context ctx) {
		int res = -1;
		String ac = getAccount(ctx);

		if (ac != null) {
			ContentResolver cr = ctx.getContentResolver();
			Uri uri = Calendars.CONTENT_URI;
			String selection = Calendars.ACCOUNT_NAME + " = ?";
			Cursor cur = cr.query(uri, EVENT_PROJECTION, selection,
					new String[] { ac }, null);

			while (cur.moveToNext()) {
				if (ac.equalsIgnoreCase(cur.getString(2))) {
					res = cur.getInt(0);
					break;
				}
			}

			cur.close();
		}

		return res;
	}
}
