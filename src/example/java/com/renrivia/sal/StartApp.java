/*
 * Runs the whole app on Robolectric and prints what it shows, instead of asserting anything. It
 * points the "weather_server" setting at a local WeatherServer, grants the permissions, and
 * registers an account with one calendar and one event in CalendarProvider. It then broadcasts
 * BOOT_COMPLETED, waits for "w_temp" to appear in the default preferences and reports the ongoing
 * notification. Next it builds MainActivity, prints and closes the splash dialog, prints every
 * visible non-empty text in the activity's window, and draws that window into target/start.png.
 * The main looper is idled between steps because under Robolectric main-thread tasks posted by the
 * app run only when it is idled.
 */
package com.renrivia.sal;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.services.SalNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

import example.calendar.CalendarProvider;
import example.weather.WeatherServer;

/**
 * The README's start command: starts MainActivity on Robolectric, prints what the screen shows and
 * writes target/start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // the weather service's stand-in, reached through the app's setting
        WeatherServer weather = new WeatherServer("stubs/weather.tsv");
        Context context = RuntimeEnvironment.getApplication();
        // commit() stores the address synchronously, so it is in place before the boot broadcast
        // below makes anything read the setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("weather_server", weather.address()).commit();

        // a Google account whose calendar, in the calendar provider's stand-in, has an event today
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
        // The account type "com.google" marks it as a Google account, and its name is the same one
        // the calendar row below carries in ACCOUNT_NAME.
        shadowOf(AccountManager.get(context)).addAccount(new Account("sara@gmail.com", "com.google"));
        // Registering CalendarProvider under CalendarContract.AUTHORITY sends the content-resolver
        // inserts below, and the app's calendar queries, to that provider.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "sara@gmail.com");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "sara@gmail.com");
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff3f51b5);
        ContentValues event = new ContentValues();
        // CALENDAR_ID is the id at the end of the Uri returned by inserting the calendar row, so
        // the calendar has to be inserted before the event.
        event.put(CalendarContract.Events.CALENDAR_ID, ContentUris.parseId(
                context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar)));
        event.put(CalendarContract.Events.TITLE, "جلسه");
        // getFirstToday is local midnight, and 10 * 3,600,000 ms is ten hours, so the event runs
        // from 10:00 to 11:00 today.
        event.put(CalendarContract.Events.DTSTART, Sal.now().getFirstToday() + 10 * 3600000L);
        event.put(CalendarContract.Events.DTEND, Sal.now().getFirstToday() + 11 * 3600000L);
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);

        // the device has booted: the ongoing notification with today's date and the weather
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Without this wait the notification and "w_temp" would be read before the weather result
        // reaches the main thread.
        waitForWeather(context);
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(SalNotificationService.NOTIFICATION_ID);
        // "?" is printed when no temperature was stored within the wait, and "(not shown)" when no
        // notification with SalNotificationService.NOTIFICATION_ID exists.
        System.out.println("== notification: " + Sal.notifyNow().toJalaliDateNormalString() + ", weather "
                + PreferenceManager.getDefaultSharedPreferences(context).getString("w_temp", "?") + "° "
                + PreferenceManager.getDefaultSharedPreferences(context).getString("w_details", "")
                + (notification != null ? "" : " (not shown)"));

        // setup() takes the activity through create, start and resume, so MainActivity.onCreate
        // has shown the splash dialog and onResume has run by the time it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor advances the main looper's clock by one second, which runs tasks posted with
        // delays up to then, such as MainActivity's 500 ms jump to a pending date.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== splash");
        // getLatestDialog is the last dialog shown, here the SplashDialog that
        // MainActivity.onCreate opens.
        print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Clicking btn_close and then idling lets the dialog close before the screen behind it is
        // printed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        print(screen);

        // The bitmap has the decor view's laid-out size; with the qualifiers above, 411 x 731 dp
        // at xhdpi (2x) gives 822 x 1462 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class is what gives this canvas real rendering.
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
        weather.stop();
    }

    /**
     * The weather loads in the background; its result is handed to the main thread.
     */
    private static void waitForWeather(Context context) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so about five seconds at most; each round idles the
        // main looper so the result handed to it gets stored. On timeout it returns quietly and
        // "w_temp" stays unset.
        for (int i = 0; i < 100 && PreferenceManager.getDefaultSharedPreferences(context).getString("w_temp", null) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Prints depth-first in child order, one line per view; buttons count as well because
        // Button extends TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
