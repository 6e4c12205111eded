/*
 * Receives alarm broadcasts and keeps the app's notifications and alarms current. onReceive
 * dispatches on the intent action: "updateWeather" runs a WeatherLoader, and
 * "showNoteNotification" posts a reminder notification and re-arms the reminder alarm. Any other
 * action, including the midnight alarm, which carries none, rebuilds the ongoing date
 * notification. showNotification draws the date from Sal.notifyNow(), the day's event and note
 * counts, and the cached weather into a custom layout. It then calls
 * SalWidgetProvider.updateAllWidgets and re-arms both the reminder-or-midnight alarm and the
 * half-hourly weather alarm, so each run schedules the next. The ids NOTIFICATION_ID and
 * NOTIFICATION_ID + 1 keep the ongoing notification apart from reminder notifications.
 */
package com.renrivia.sal.services;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;
import com.renrivia.sal.widget.SalWidgetProvider;

import java.util.Calendar;
import java.util.Locale;

public class SalNotificationService extends BroadcastReceiver {
    /**
     * Id of the ongoing notification; reminder notifications use NOTIFICATION_ID + 1, so neither
     * replaces the other.
     */
    public final static int NOTIFICATION_ID = 942746876;
    public final static String SAL_NOTIFICATION_CHANNEL_ONGOING = "SAL_NOTIFICATION_CHANNEL_ONGOING";
    public final static String SAL_NOTIFICATION_CHANNEL_EVENT = "SAL_NOTIFICATION_CHANNEL_EVENT";

    /**
     * compareTo(...) == 0 is plain string equality here; a null intent or action falls through to
     * showNotification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && "updateWeather".compareTo(intent.getAction()) == 0) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The loader gets the preferences, the context and an intent aimed at this receiver.
            new WeatherLoader(pref, context, new Intent(context, SalNotificationService.class)).execute("");
        } else if (intent != null && intent.getAction() != null && "showNoteNotification".compareTo(intent.getAction()) == 0) {
            // Handles the action setAppAlarm puts on a reminder due today; the ID, TEXT and REMIND
            // extras come from that alarm's intent.
            DatabaseHandler db = new DatabaseHandler(context);

            String today = context.getResources().getString(R.string.notification_show_note);

            // Formatting with Locale.US yields ASCII digits, which toPersianDigit then converts;
            // the count comes from db.getRemindCount for the current time.
            today = Utilities.toPersianDigit(String.format(Locale.US, today, db.getRemindCount(new PDate().getTime())));

            Intent front = new Intent(context.getApplicationContext(), MainActivity.class);
            front.putExtras(intent);
            front.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Its own request code, so the ongoing notification's intent does not replace its extras.
            PendingIntent pendingFrontIntent = PendingIntent.getActivity(context.getApplicationContext(), NOTIFICATION_ID + 1, front, PendingIntent.FLAG_UPDATE_CURRENT);
            // The timestamp comes from the REMIND extra (0 if absent), and the text shows only the
            // first line of TEXT followed by " ...".
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                    .setSmallIcon(R.drawable.ico_pen_white)
                    .setWhen(intent.getLongExtra("REMIND", 0))
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingFrontIntent)
                    .setContentTitle(Utilities.toPersianDigit(today))
                    .setChannelId(SAL_NOTIFICATION_CHANNEL_EVENT)
                    .setContentText(intent.getStringExtra("TEXT").split("\n")[0] + " ...");

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // On API 26 and later a notification appears only on an existing channel, so the
            // channel named in setChannelId is created before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = "Sal Event Channel";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(SAL_NOTIFICATION_CHANNEL_EVENT, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }

            notificationManager.notify(NOTIFICATION_ID + 1, builder.build());

            // Re-arms the alarm for the closest remaining reminder, or for the midnight refresh
            // when there is none.
            Event next = db.getClosestRemind();

            setAppAlarm(context.getApplicationContext(), next);

            db.close();

        } else {
            // Also reached by the midnight alarm, whose intent carries no action.
            showNotification(context);
        }
    }

    public final static void showNotification(Context mContext) {
        showNotification(mContext, false);
    }

    /**
     * force shows the ongoing notification even when the preference hides it; widgets, the
     * reminder alarm and the weather alarm are refreshed on every call either way.
     */
    public final static void showNotification(Context mContext, boolean force) {
        DatabaseHandler db = new DatabaseHandler(mContext);

        if (force || Utilities.isOngoingNotificationVisible(mContext.getApplicationContext()))
        {
            PDate pt = Sal.notifyNow();

            int icon;
            String today;
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ID", -1);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder;

            int ev = db.getEventsCount(pt);
            int no = db.getNotesCount(pt.toJalaliDateString());

            // Bit 1 means events today and bit 2 means notes today; e.g. 2 events and no notes
            // give 1, and both present give 3.
            int which = 0;

            if (ev > 0) which += 1;
            if (no > 0) which += 2;

            switch (which) {
                default:
                // A single space rather than "" keeps the text bitmap's measured width above zero,
                // since Bitmap.createBitmap rejects a width of 0.
                case 0:
                    today = " ";
                    break;
                case 1:
                    today = mContext.getResources().getString(R.string.notification_event_only);
                    today = Utilities.toPersianDigit(String.format(Locale.US, today, ev));
                    break;
                case 2:
                    today = mContext.getResources().getString(R.string.notification_note_only);
                    today = Utilities.toPersianDigit(String.format(Locale.US, today, no));
                    break;
                case 3:
                    today = mContext.getResources().getString(R.string.notification_event_note);
                    today = Utilities.toPersianDigit(String.format(Locale.US, today, ev, no));
                    break;
            }

            boolean isHoliday;
            String text = null;

            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Only this exact stored value selects the Gregorian date and day; anything else,
            // including the unset default "", uses the Jalali ones.
            if ("\u062a\u0642\u0648\u06cc\u0645 \u0645\u06cc\u0644\u0627\u062f\u06cc".compareTo(p.getString("show_ongoing_notification_calendar", "")) == 0) {
                text = Utilities.toPersianDigit(pt.toGregorianDateNormalString());
                if (pt.isHoliday() || db.isHoliday(pt)) {
                    // The day number, 1 to 31, indexes the icon table directly.
                    icon = Utilities.HOLIDAY_ICON[pt.getGregorianDay()];
                    isHoliday = true;
                } else {
                    icon = Utilities.NORMAL_ICON[pt.getGregorianDay()];
                    isHoliday = false;
                }
            } else {
                text = Utilities.toPersianDigit(pt.toJalaliDateNormalString());
                if (pt.isHoliday() || db.isHoliday(pt)) {
                    icon = Utilities.HOLIDAY_ICON[pt.getJalaliDay()];
                    isHoliday = true;
                } else {
                    icon = Utilities.NORMAL_ICON[pt.getJalaliDay()];
                    isHoliday = false;
                }
            }

            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_main);

            // A holiday, flagged either by PDate or by the database, gets the red circle in
            // R.id.image; any other day gets the dark one.
            if (isHoliday)
                remoteViews.setImageViewResource(R.id.image, R.drawable.notification_circle_red);
            else
                remoteViews.setImageViewResource(R.id.image, R.drawable.notification_circle_dark);

            // Time of the last weather fetch and the temperature, as cached in preferences.
            long lastTime = p.getLong("w_time", 0);
            String temp = p.getString("w_temp", null);

            // Refresh the weather when missing or older than half an hour
            if (temp == null || lastTime < System.currentTimeMillis() - (30 * 60 * 1000))
                new WeatherLoader(p, mContext, new Intent(mContext, SalNotificationService.class)).execute("");

            // Read again here instead of reusing temp; while no temperature is stored, the
            // unavailable icon and "?" are shown. w_icon is used directly as a drawable resource
            // id.
            if (p.getString("w_temp", null) != null) {
                remoteViews.setImageViewResource(R.id.weather_icon, p.getInt("w_icon", 0));
                remoteViews.setImageViewBitmap(R.id.weather, textAsBitmap(mContext, p.getString("w_temp", null) + "°", 14, 0xff000000));
            } else {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.w_na);
                remoteViews.setImageViewBitmap(R.id.weather, textAsBitmap(mContext, "?", 14, 0xff000000));
            }

            // Each text is drawn into a bitmap with the bundled font, because RemoteViews cannot
            // set a custom Typeface on a TextView; sizes are in dp.
            remoteViews.setImageViewBitmap(R.id.txt_today, textAsBitmap(mContext, "" + pt.getJalaliDay(), 24, 0xffffffff));
            remoteViews.setImageViewBitmap(R.id.title, textAsBitmap(mContext, text, 17, 0xff000000));
            remoteViews.setImageViewBitmap(R.id.text, textAsBitmap(mContext, today, 12, 0xff000000));

            // setOngoing keeps the user from dismissing the notification; the small icon is the
            // day-number drawable chosen above.
            builder = new NotificationCompat.Builder(mContext)
                    .setOngoing(true)
                    .setWhen(0)
                    .setContentIntent(pendingIntent)
                    .setContent(remoteViews)
                    .setSmallIcon(icon)
                    .setChannelId(SAL_NOTIFICATION_CHANNEL_ONGOING)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = "Sal Main Channel";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(SAL_NOTIFICATION_CHANNEL_ONGOING, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }

            // Reusing NOTIFICATION_ID updates the ongoing notification in place instead of adding
            // a second one.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }

        // Runs even when the notification is hidden, so every call keeps widgets and alarms
        // current.
        SalWidgetProvider.updateAllWidgets(mContext);

        Event next = db.getClosestRemind();
        setAppAlarm(mContext.getApplicationContext(), next);
        setWeatherAlarm(mContext.getApplicationContext());

        db.close();
    }

    /**
     * Cancels only the ongoing notification; a reminder notification under NOTIFICATION_ID + 1
     * stays.
     */
    public final static void hideNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Arms one alarm for this receiver, by default at the next midnight with no action, which
     * leads onReceive to showNotification; whenever next is not null, its details ride along as
     * extras.
     */
    public static void setAppAlarm(Context app, Event next) {
        Intent myIntent;
        long timeInMillis;
        myIntent = new Intent(app.getApplicationContext(), SalNotificationService.class);
        // Start of the next day, in milliseconds.
        timeInMillis = new PDate().moveToNextDay().getMidNightCalendar().getTimeInMillis();
        if (next != null) {
            myIntent.putExtra("ID", next.id);
            myIntent.putExtra("TEXT", next.Title);
            myIntent.putExtra("REMIND", next.start);
            myIntent.putExtra("DATE", next.start);

            // A reminder due today fires at its own time instead of midnight
            if (next.start > (timeInMillis - 86400000) && next.start < timeInMillis) {
                // Reached when the reminder starts within the 86,400,000 ms (one day) before next
                // midnight. Example: with midnight at T, a reminder at T - 3,600,000 fires at its
                // own time, while one at T + 60,000 leaves the alarm at T.
                timeInMillis = next.start;
                myIntent.setAction("showNoteNotification");
            }
        }

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Uses request code 0 with no action for the midnight case. The reminder's alarm and any
        // earlier alarm for this intent are cancelled before the new one is set, so a removed or
        // moved reminder does not fire.
        alarmManager.cancel(PendingIntent.getBroadcast(app.getApplicationContext(), 0,
                new Intent(app.getApplicationContext(), SalNotificationService.class).setAction("showNoteNotification"), PendingIntent.FLAG_UPDATE_CURRENT));
        // setWeatherAlarm also uses request code 0. PendingIntent matching compares the action but
        // not the extras, so the midnight, reminder and weather intents stay apart while
        // FLAG_UPDATE_CURRENT replaces the extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app.getApplicationContext(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        // RTC_WAKEUP wakes the device at the given wall-clock time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    }

    /**
     * Replaces any earlier weather schedule with an inexact half-hourly one starting now; RTC
     * alarms do not wake the device, so they wait until it is awake.
     */
    public static void setWeatherAlarm(Context context) {
        Intent myIntent = new Intent(context, SalNotificationService.class);
        myIntent.setAction("updateWeather");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    /**
     * Renders text right-aligned into a bitmap sized to its measured width and font height,
     * loading the bundled font anew on each call.
     */
    public static Bitmap textAsBitmap(Context c, String text, float textSize, int textColor) {
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/IRAN Sans.ttf");
        Paint paint = new Paint();
        // The dp size becomes whole pixels before measuring.
        textSize = convertDiptoPix(c, textSize);
        paint.setTextSize(textSize);
        paint.setTypeface(tf);
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        float baseline = -paint.ascent(); // ascent() is negative
        int w = (int) (paint.measureText(text) + 0.5f); // round
        // The height spans from the top of the ascent to the bottom of the descent, rounded to the
        // nearest pixel.
        int h = (int) (baseline + paint.descent() + 0.5f);

        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(image);
        // With RIGHT alignment, x = w puts the text's right edge at the bitmap's right edge, and y
        // = baseline keeps the ascent inside the top.
        canvas.drawText(text, w, baseline, paint);
        return image;
    }

    /**
     * applyDimension multiplies by the screen density, and the cast drops the fraction: 14 dp at
     * density 2.625 gives 36.75, returned as 36.
     */
    public static int convertDiptoPix(Context c, float dip) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, c.getResources().getDisplayMetrics());
    }
}
