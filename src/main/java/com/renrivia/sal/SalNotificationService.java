/*
 * Keeps an ongoing notification that shows today's Jalali date, a day-number icon and a count of
 * today's events and notes. onReceive refreshes it on boot and on time or time-zone changes, and
 * also through per-minute time ticks when the clock reads zero hours and zero minutes. The first
 * refresh registers this receiver for those ticks on the application context. Nothing happens
 * while Utilities reports the ongoing notification as not visible, and hideNotification removes
 * the notification by the same fixed id.
 */
package com.renrivia.sal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.NotificationCompat;

import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;

import java.util.Calendar;

public class SalNotificationService extends BroadcastReceiver
{
	/**
	 * The same id is used by showNotification and hideNotification, so each notify replaces the
	 * previous notification instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 942746876;

	/**
	 * ACTION_TIME_TICK is delivered only to receivers registered at run time, which is why
	 * showNotification registers with this filter.
	 */
	private static IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);

	/**
	 * Index 0 repeats the day 1 icon so that a Jalali day from 1 to 31 indexes its own icon
	 * directly, giving 32 entries in all.
	 */
	private static final int[] HOLIDAY_ICON = new int[] {
			R.drawable.day_1_g, R.drawable.day_1_g, R.drawable.day_2_g,
			R.drawable.day_3_g, R.drawable.day_4_g, R.drawable.day_5_g,
			R.drawable.day_6_g, R.drawable.day_7_g, R.drawable.day_8_g,
			R.drawable.day_9_g, R.drawable.day_10_g, R.drawable.day_11_g,
			R.drawable.day_12_g, R.drawable.day_13_g, R.drawable.day_14_g,
			R.drawable.day_15_g, R.drawable.day_16_g, R.drawable.day_17_g,
			R.drawable.day_18_g, R.drawable.day_19_g, R.drawable.day_20_g,
			R.drawable.day_21_g, R.drawable.day_22_g, R.drawable.day_23_g,
			R.drawable.day_24_g, R.drawable.day_25_g, R.drawable.day_26_g,
			R.drawable.day_27_g, R.drawable.day_28_g, R.drawable.day_29_g,
			R.drawable.day_30_g, R.drawable.day_31_g };

	private static final int[] NORMAL_ICON = new int[] { R.drawable.day_1,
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

	/**
	 * Being static, the flag covers every instance in the process and resets only when the process
	 * restarts.
	 */
	private static boolean notRegisteredForBroadcast = true;

	public void onReceive(Context context, Intent intent)
	{

		if (!Utilities.isOngoingNotificationVisible(context))
		{
			return;
		}

		// Boot, clock changes and time-zone changes can move the current date, so each of them
		// refreshes the notification at once.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				|| Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
				|| Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()))
		{

			showNotification(context);
		} else if (Intent.ACTION_TIME_TICK.equals(intent.getAction()))
		{
			// Calendar.HOUR is the 12-hour field, so this test holds at both 00:00 and 12:00 and
			// the notification refreshes twice a day.
			int hour = Calendar.getInstance().get(Calendar.HOUR);
			int minute = Calendar.getInstance().get(Calendar.MINUTE);

			if (hour == 0 && minute == 0)
			{
				showNotification(context);
			}
		}
	}

	public void showNotification(Context context)
	{
		PDate currentDate = new PDate();

		Intent intent = new Intent(context, MainActivity.class);

		// Tapping the notification opens MainActivity.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				0);

		DatabaseHandler dh = new DatabaseHandler(context);

		int eCount = dh.getEventsCount(currentDate);

		int nCount = dh.getNotesCount(currentDate.toJalaliDateString());

		String text = "";

		// The text uses one of three format strings: both counts when both are non-zero, otherwise
		// whichever count is non-zero. For example, 2 events and 1 note fill
		// notification_event_note with 2 and 1; with no events and no notes the text stays empty.
		if (eCount > 0 && nCount > 0)
		{

			text = context.getResources().getString(
					R.string.notification_event_note);

			text = Utilities.toPersianDigit(String.format(text, eCount, nCount));

		} else if (nCount > 0)
		{

			text = context.getResources().getString(
					R.string.notification_note_only);

			text = Utilities.toPersianDigit(String.format(text, nCount));

		} else if (eCount > 0)
		{

			text = context.getResources().getString(
					R.string.notification_event_only);

			text = Utilities.toPersianDigit(String.format(text, eCount));

		}

		int icon = NORMAL_ICON[currentDate.getJalaliDay()];

		// The holiday icon is used when PDate or the database handler reports a holiday; the
		// handler is closed right after, before the notification is built.
		if (currentDate.isHoliday() || dh.isHoliday(currentDate))
		{
			icon = HOLIDAY_ICON[currentDate.getJalaliDay()];
		}

		dh.close();

		// setOngoing keeps the user from swiping the notification away, and the title is today's
		// Jalali date.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(icon).setOngoing(true).setWhen(0)
				.setContentIntent(pIntent)
				.setContentTitle(Utilities.toPersianDigit(currentDate.toJalaliDateNormalString()))
				.setContentText(text);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		// The flag is shared by all instances, so the ticks are registered for once.
		if (notRegisteredForBroadcast)
		{
			context.getApplicationContext().registerReceiver(this,
					intentFilter);
			notRegisteredForBroadcast = false;
		}
	}

	/**
	 * Only cancels the notification; the receiver stays registered for time ticks.
	 */
	public void hideNotification(Context context)
	{
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(NOTIFICATION_ID);
	}

}
