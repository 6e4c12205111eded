/*
 * Drives the ongoing date notification, note reminders and weather loading through broadcasts,
 * alarms and the settings screen, and reads the results through Robolectric's notification and
 * alarm shadows. Weather requests go to a local WeatherServer fed from a stub table, whose address
 * is stored under "weather_server" before each test. AsyncTask work runs inline, so idle() leaves
 * each load finished. Notification views are rendered, and their images are compared pixel by
 * pixel with bitmaps drawn by the service's own text-to-bitmap method, because the title, the text
 * and the weather are shown as images.
 */
package com.renrivia.sal.services;

import static com.renrivia.sal.Fixtures.addHoliday;
import static com.renrivia.sal.Fixtures.addNote;
import static com.renrivia.sal.Fixtures.addNoteWithReminder;
import static com.renrivia.sal.Fixtures.context;
import static com.renrivia.sal.Fixtures.idle;
import static com.renrivia.sal.Fixtures.latestDialog;
import static com.renrivia.sal.Fixtures.openSettings;
import static com.renrivia.sal.Fixtures.start;
import static com.renrivia.sal.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrivia.sal.R;
import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.fragments.modern.SettingsFragment;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;

import example.weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final PDate today = new PDate();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context());
    private final NotificationManager notifications = context().getSystemService(NotificationManager.class);
    private final ShadowAlarmManager alarms = shadowOf(context().getSystemService(AlarmManager.class));
    private WeatherServer weather;

    @Before
    public void weatherServiceOnThisMachine() throws Exception {
        weather = new WeatherServer("stubs/weather.tsv");
        pref.edit().putString("weather_server", weather.address()).commit();
        // The background part of an AsyncTask runs at once on the calling thread, and its result
        // is delivered when the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopWeather() {
        weather.stop();
    }

    private Notification ongoing() {
        // The ongoing notification's ID; the reminder is posted at the ID one above it.
        return shadowOf(notifications).getNotification(SalNotificationService.NOTIFICATION_ID);
    }

    private static boolean shows(View content, int id, Bitmap expected) {
        // The rendered RemoteViews hold each part as an ImageView bitmap, and sameAs compares
        // size, config and pixels.
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.findViewById(id)).getDrawable()).getBitmap();
        return shown.sameAs(expected);
    }

    private static Bitmap text(String text, float size) {
        // Draws opaque black text at the given size, the same way the service draws its lines.
        return SalNotificationService.textAsBitmap(context(), text, size, 0xff000000);
    }

    private static Bitmap resource(int id) {
        return BitmapFactory.decodeResource(context().getResources(), id);
    }

    @Test
    public void bootShowsTodayItsCountsTheHolidayAndTheWeather() {
        // The added holiday makes today a holiday, which selects the holiday icon set and the red
        // circle.
        addHoliday(today, "holiday of the test");
        addNote(today, "note of the test", 0);
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        Notification notification = ongoing();
        // Icon arrays are indexed by day number, here the Jalali day, because no calendar setting
        // is stored.
        assertEquals(Utilities.HOLIDAY_ICON[today.getJalaliDay()], notification.getSmallIcon().getResId());
        View content = notification.contentView.apply(context(), new FrameLayout(context()));
        assertTrue(shows(content, R.id.title, text(Utilities.toPersianDigit(today.toJalaliDateNormalString()), 17)));
        // The counts are one event, the holiday, and one note, with digits turned Persian as in
        // the title.
        assertTrue(shows(content, R.id.text, text(Utilities.toPersianDigit("1 رویداد و 1 یادداشت"), 12)));
        assertTrue(shows(content, R.id.image, resource(R.drawable.notification_circle_red)));
        // Tehran in stubs/weather.tsv: code 32, 18 degrees
        assertTrue(shows(content, R.id.weather, text("18°", 14)));
        // The stub's code 32 is drawn with the sun drawable.
        assertTrue(shows(content, R.id.weather_icon, resource(R.drawable.w_sun)));
        // The loaded weather is also saved to the default preferences under w_details and w_code.
        assertEquals("تهران", pref.getString("w_details", null));
        assertEquals(32, pref.getInt("w_code", 0));
    }

    @Test
    public void theGregorianSettingShowsTheGregorianDate() {
        // The calendar choice is stored as its display text.
        pref.edit().putString("show_ongoing_notification_calendar", "تقویم میلادی").commit();
        // A date change broadcast is enough to redraw the notification with the new setting.
        context().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();
        Notification notification = ongoing();
        // The icon set still follows whether today is a Jalali holiday, but the index is the
        // Gregorian day.
        int[] icons = today.isHoliday() ? Utilities.HOLIDAY_ICON : Utilities.NORMAL_ICON;
        assertEquals(icons[today.getGregorianDay()], notification.getSmallIcon().getResId());
        View content = notification.contentView.apply(context(), new FrameLayout(context()));
        assertTrue(shows(content, R.id.title, text(Utilities.toPersianDigit(today.toGregorianDateNormalString()), 17)));
    }

    @Test
    public void turnedOffNothingShowsAndTheSettingsSwitchShowsItAtOnce() {
        pref.edit().putBoolean("show_ongoing_notification", false).commit();
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(ongoing());

        MainActivity activity = start(3);
        SettingsFragment settings = openSettings(activity);
        // Each click flips the switch, and the notification appears or goes away at once, with no
        // broadcast or idle().
        settings.findPreference("show_ongoing_notification").performClick();
        assertTrue(ongoing() != null);
        settings.findPreference("show_ongoing_notification").performClick();
        assertNull(ongoing());
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // Matches by target component and action; a null action matches the intent that has none,
        // the alarm set for the start of the next day.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(SalNotificationService.class.getName())
                    && (action == null ? intent.getAction() == null : action.equals(intent.getAction())))
                return alarm;
        }
        return null;
    }

    @Test
    public void aReminderSetInTheNoteDialogFiresItsNotification() {
        // The note dialog sets the reminder for 23:59 today, on a title of two lines.
        addNoteWithReminder(start(3), "call mom\nabout dinner", 23, 59);

        // The expected trigger is today's midnight with the hour and minute set.
        Calendar remind = today.getMidNightCalendar();
        remind.set(Calendar.HOUR_OF_DAY, 23);
        remind.set(Calendar.MINUTE, 59);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm("showNoteNotification");
        assertEquals(remind.getTimeInMillis(), alarm.triggerAtTime);

        // the note's time has come: it is no longer ahead
        ArrayList<Event> notes = new ArrayList<>();
        DatabaseHandler db = new DatabaseHandler(context());
        // Reads today's notes from that calendar ID list; the note added above is the first.
        db.loadEventsOfDate(notes, today, "2000000004");
        // The reminder is moved to the present so that, once it has fired, no reminder lies ahead.
        db.editNoteEvent(notes.get(0).id, notes.get(0).Title, today.toJalaliDateString(), System.currentTimeMillis());
        db.close();
        alarms.fireAlarm(alarm);
        idle();

        Notification reminder = shadowOf(notifications).getNotification(SalNotificationService.NOTIFICATION_ID + 1);
        // Only the title's first line is shown, followed by " ...".
        assertEquals("call mom ...", shadowOf(reminder).getContentText().toString());
        // drawn again, the ongoing notification leaves the reminder's note in its intent
        SalNotificationService.showNotification(context());
        assertEquals(notes.get(0).id, shadowOf(reminder.contentIntent).getSavedIntent().getLongExtra("ID", 0));
        // With no reminder ahead, no note alarm is left, and the alarm without an action is set
        // for the first millisecond of tomorrow.
        assertNull(alarm("showNoteNotification"));
        assertEquals(new PDate().moveToNextDay().getFirstToday(), alarm(null).triggerAtTime);
    }

    @Test
    public void aReminderRemovedInTheNoteDialogNoLongerFires() {
        MainActivity activity = start(3);
        addNoteWithReminder(activity, "call mom", 23, 59);
        assertTrue(alarm("showNoteNotification") != null);
        ((View) texts(activity.getWindow().getDecorView(), "call mom").get(0).getParent()).performClick();
        latestDialog().findViewById(R.id.btn_edit).performClick();
        latestDialog().findViewById(R.id.btn_remove).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(alarm("showNoteNotification"));
    }

    @Test
    public void theWeatherAlarmLoadsItAndAnUnknownCityOrABadAnswerKeepsIt() throws Exception {
        // Schedules the "updateWeather" alarm, which is found and fired the same way as the note
        // alarm.
        SalNotificationService.setWeatherAlarm(context());
        alarms.fireAlarm(alarm("updateWeather"));
        idle();
        // The saved load time marks a successful load; later failed loads must leave it as it is.
        long time = pref.getLong("w_time", 0);
        assertEquals("18", pref.getString("w_temp", null));

        // An unknown city ID must not overwrite the stored weather.
        pref.edit().putString("weather_city", "1").commit();
        new WeatherLoader(pref, context(), null).execute("");
        idle();
        assertEquals(time, pref.getLong("w_time", 0));

        // Port 0 lets the system choose a free loopback port, which is read back below to build
        // the server address.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            // A 200 answer whose body is plain text, not the data the loader parses.
            byte[] body = "sunny, 18 degrees".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        broken.start();
        pref.edit().putString("weather_server", "http://127.0.0.1:" + broken.getAddress().getPort())
                .putString("weather_city", "2251945").commit();
        new WeatherLoader(pref, context(), null).execute("");
        idle();
        broken.stop(0);
        // The bad answer changes neither the load time nor the city name kept from the first load.
        assertEquals(time, pref.getLong("w_time", 0));
        assertEquals("تهران", pref.getString("w_details", null));
    }

    @Test
    public void choosingAnotherCityInSettingsLoadsItsWeather() {
        MainActivity activity = start(3);
        // Firing the preference's change listener does what choosing a city in the list does, and
        // it starts a load at once.
        openSettings(activity).findPreference("weather_city").callChangeListener("2255744");
        idle();
        assertEquals("تبریز", pref.getString("w_details", null));
        assertEquals("-3", pref.getString("w_temp", null));
        // The icon is stored as the drawable that WeatherLoader gives for code 16.
        assertEquals(WeatherLoader.getIcon(16), pref.getInt("w_icon", 0));
    }
}
