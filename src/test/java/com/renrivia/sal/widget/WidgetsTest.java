/*
 * Places home screen widgets the way a launcher does, through Robolectric's AppWidgetManager
 * shadow and the configure screen named in each provider's XML, then checks what each widget draws
 * and how it reacts to clicks, alarms, settings and removal. In these tests the "widget_type"
 * string in each widget's own preferences picks the kind: "1" and "2" draw dates, "3" steps
 * through notes and "4" is the weather clock. Widgets are read back as the bitmap of one ImageView
 * or as a TextView's text, and are compared with bitmaps from SalWidgetProvider.buildUpdate.
 * Weather comes from a local stub server, and AsyncTask work runs inline.
 */
package com.renrivia.sal.widget;

import static com.renrivia.sal.Fixtures.addNote;
import static com.renrivia.sal.Fixtures.context;
import static com.renrivia.sal.Fixtures.idle;
import static com.renrivia.sal.Fixtures.latestDialog;
import static com.renrivia.sal.Fixtures.openSettings;
import static com.renrivia.sal.Fixtures.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.ListPreference;

import com.renrivia.sal.AlarmManagerBroadcastReceiver;
import com.renrivia.sal.R;
import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.services.SalNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;

import example.weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final PDate today = new PDate();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
    private final ShadowAlarmManager alarms = shadowOf(context().getSystemService(AlarmManager.class));
    /**
     * Widget IDs are handed out from 1 in each test instance, one for each placed widget.
     */
    private int nextId = 1;
    private WeatherServer weather;

    @Before
    public void weatherServiceOnThisMachine() throws Exception {
        weather = new WeatherServer("stubs/weather.tsv");
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("weather_server", weather.address()).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopWeather() {
        weather.stop();
        // The static flag outlives the test instance, so without this reset the next test would
        // start as if the clock alarm were already set.
        WeatherWidget.isAlarmCreated = false; // as in a new process
    }

    /**
     * As a launcher places a widget: binds it to the provider that the manifest declares, and
     * opens the configure screen that the provider names, which draws it when left.
     */
    private int place(Class<?> provider, String type) throws Exception {
        // -1 leaves the city choice untouched.
        return place(provider, type, -1);
    }

    /**
     * Places a widget, choosing the given entry of the weather city list in its configure screen.
     */
    private int place(Class<?> provider, String type, int city) throws Exception {
        ComponentName component = new ComponentName(context(), provider);
        // GET_META_DATA is needed for metaData to hold the resource ID of the provider XML.
        ActivityInfo receiver = context().getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        XmlResourceParser xml = context().getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips to the first start tag, the root element, whose configure attribute names the
        // configure activity.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        info.configure = new ComponentName(context(), xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        // The provider must be installed in the shadow before an ID can be bound to it.
        widgets.addInstalledProvider(info);
        int id = nextId++;
        widgets.bindAppWidgetId(id, component);

        // The type goes into the widget's own preferences before the configure screen is built.
        SalWidgetProvider.getWidgetPreferences(context(), id).edit().putString("widget_type", type).commit();
        SalWidgetConfigure screen = configure(new Intent().setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).get();
        // The city list is opened only when an index is given.
        if (city >= 0)
            choose(screen, 4, city); // weather_city
        // Finishing the screen draws the widget, and idle() runs what that posts.
        screen.finish();
        idle();
        return id;
    }

    private static void choose(SalWidgetConfigure screen, int preference, int entry) {
        // Clicking a list preference row opens its choice dialog, which is then found as the
        // latest dialog.
        shadowOf(screen.getListView()).performItemClick(preference);
        AlertDialog list = (AlertDialog) latestDialog();
        shadowOf(list.getListView()).performItemClick(entry);
        list.dismiss(); // the list preference posts this to the dialog's window
        idle();
    }

    private static ActivityController<SalWidgetConfigure> configure(Intent intent) {
        return Robolectric.buildActivity(SalWidgetConfigure.class, intent).setup();
    }

    /**
     * As a launcher removes the last widget of a provider.
     */
    private void removeLast(Class<?> provider, int id) {
        ComponentName component = new ComponentName(context(), provider);
        // A launcher sends DELETED for the instance and then DISABLED once no widget of that
        // provider is left.
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(component));
        idle();
    }

    private Bitmap image(int id) {
        // Every widget drawn here is an image in imageView1; the note widget's text is read from
        // android.R.id.primary instead.
        ImageView image = widgets.getViewFor(id).findViewById(R.id.imageView1);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private String note(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(android.R.id.primary)).getText().toString();
    }

    private void click(int id, int view) {
        // idle() lets whatever the click sends be handled before the widget is read again.
        widgets.getViewFor(id).findViewById(view).performClick();
        idle();
    }

    private ShadowAlarmManager.ScheduledAlarm clockAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only the weather clock's alarm targets AlarmManagerBroadcastReceiver, so the first
            // match is the one.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AlarmManagerBroadcastReceiver.class.getName()))
                return alarm;
        }
        return null;
    }

    @Test
    public void dateWidgetsDrawTheDayOrTheChosenDateLines() throws Exception {
        int large = place(LargeWidgetClass.class, "1");
        // Type "1" draws the weekday name over "day monthname" in white.
        assertTrue(image(large).sameAs(SalWidgetProvider.buildUpdate(today.getJalaliDayOfWeekName(),
                today.getJalaliDay() + " " + today.getJalaliMonthName(), context(), Color.WHITE)));

        int medium = place(MediumWidgetClass.class, "2");
        // The date lines are year/month/day with no zero padding.
        String jalali = today.getJalaliYear() + "/" + today.getJalaliMonth() + "/" + today.getJalaliDay();
        String gregorian = today.getGregorianYear() + "/" + today.getGregorianMonth() + "/" + today.getGregorianDay();
        String hijri = today.getHijriYear() + "/" + today.getHijriMonth() + "/" + today.getHijriDay();
        // By default, type "2" puts the Jalali line above the Gregorian one.
        assertTrue(image(medium).sameAs(SalWidgetProvider.buildUpdate(today.getJalaliDayOfWeekName(),
                jalali + "\n" + gregorian, context(), Color.WHITE)));

        // With Jalali off and Hijri on, the lines must become Gregorian above Hijri.
        SalWidgetProvider.getWidgetPreferences(context(), medium).edit()
                .putBoolean("jalali_date", false).putBoolean("widget_show_hijri", true).commit();
        // the ongoing notification's refresh redraws the widgets
        SalNotificationService.showNotification(context());
        idle();
        assertTrue(image(medium).sameAs(SalWidgetProvider.buildUpdate(today.getJalaliDayOfWeekName(),
                gregorian + "\n" + hijri, context(), Color.WHITE)));
    }

    @Test
    public void noteWidgetStepsThroughTodaysNotes() throws Exception {
        int empty = place(MediumWidgetClass.class, "3");
        // With no notes today, the note widget shows the no_note string.
        assertEquals(context().getString(R.string.no_note), note(empty));

        addNote(today, "first note", 0);
        addNote(today, "second note", 0);
        addNote(today, "third note", 0);
        // Placed after the three notes, this widget starts on the first note.
        int id = place(LargeWidgetClass.class, "3");
        // button1 steps forward and wraps from the third note back to the first.
        for (String next : new String[]{"second note", "third note", "first note"}) {
            click(id, android.R.id.button1);
            assertEquals(next, note(id));
        }
        // button2 steps back, wrapping from the first note to the third.
        for (String back : new String[]{"third note", "second note", "first note"}) {
            click(id, android.R.id.button2);
            assertEquals(back, note(id));
        }

        // The new-note button starts MainActivity.
        click(id, R.id.new_note);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void twoNoteWidgetsOfTheSameSizeStepApart() throws Exception {
        addNote(today, "first note", 0);
        addNote(today, "second note", 0);
        int one = place(LargeWidgetClass.class, "3");
        int two = place(LargeWidgetClass.class, "3");
        // Stepping one widget leaves the other on its first note, so each widget keeps its own
        // position.
        click(one, android.R.id.button1);
        assertEquals("second note", note(one));
        assertEquals("first note", note(two));
    }

    @Test
    public void weatherClockShowsTheFetchedWeatherOnItsAlarmUntilTheLastWidgetGoes() throws Exception {
        int id = place(LargeWidgetClass.class, "4");
        // A weather clock keeps its weather in the widget's own preferences, not in the default
        // ones the notification uses.
        SharedPreferences pref = SalWidgetProvider.getWidgetPreferences(context(), id);
        // Tehran in stubs/weather.tsv
        assertEquals("18", pref.getString("temp", null));
        assertEquals("تهران", pref.getString("details", null));
        Bitmap before = image(id);

        ShadowAlarmManager.ScheduledAlarm alarm = clockAlarm();
        // The clock alarm repeats every ten seconds.
        assertEquals(10 * 1000, alarm.interval);
        alarms.fireAlarm(alarm);
        idle();
        // Firing the alarm redraws the widget, so its image differs from the one before.
        assertFalse(image(id).sameAs(before));

        // Removing the last weather clock must cancel the alarm, empty its preferences and delete
        // its cache file.
        removeLast(LargeWidgetClass.class, id);
        assertNull(clockAlarm());
        assertEquals(0, pref.getAll().size());
        assertFalse(Arrays.asList(context().fileList()).contains("weather_widget_cache_" + id));

        // a weather clock placed again starts its alarm again
        place(LargeWidgetClass.class, "4");
        assertNotNull(clockAlarm());
    }

    @Test
    public void weatherClocksNameTheCitiesChosenInTheirSettings() throws Exception {
        // Entries 2 and 4 of the city list.
        int isfahan = place(LargeWidgetClass.class, "4", 2);
        int tabriz = place(LargeWidgetClass.class, "4", 4);
        assertEquals("اصفهان", SalWidgetProvider.getWidgetPreferences(context(), isfahan).getString("details", null));
        assertEquals("تبریز", SalWidgetProvider.getWidgetPreferences(context(), tabriz).getString("details", null));
        // the first line, city and date, at the bottom left below the clock
        int top = WeatherWidget.convertDiptoPix(context(), 72);
        Bitmap one = image(isfahan), two = image(tabriz);
        // Takes the left half of each image from that line down; different city names must give
        // different pixels.
        assertFalse(Bitmap.createBitmap(one, 0, top, one.getWidth() / 2, one.getHeight() - top)
                .sameAs(Bitmap.createBitmap(two, 0, top, two.getWidth() / 2, two.getHeight() - top)));
    }

    @Test
    public void settingsOpenTheConfigureScreenThatChangesTheType() throws Exception {
        int id = place(LargeWidgetClass.class, "1");
        MainActivity activity = start(3);
        ListPreference instant = openSettings(activity).findPreference("widget_instant");
        // The list has one entry for each placed widget, labelled with the large widget name
        // followed by its ID.
        assertArrayEquals(new CharSequence[]{activity.getString(R.string.pref_widget_large) + " " + id}, instant.getEntries());
        // Choosing an entry starts that widget's configure screen, read back as the next started
        // activity.
        instant.callChangeListener(String.valueOf(id));
        Intent intent = shadowOf(activity).getNextStartedActivity();

        SalWidgetConfigure screen = configure(intent).get();
        // Entry 1 of the type list, the row at position 0, gives type "2".
        choose(screen, 0, 1); // widget_type
        screen.finish();
        idle();

        assertEquals("2", SalWidgetProvider.getWidgetPreferences(context(), id).getString("widget_type", null));
        // Leaving the screen reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String jalali = today.getJalaliYear() + "/" + today.getJalaliMonth() + "/" + today.getJalaliDay();
        String gregorian = today.getGregorianYear() + "/" + today.getGregorianMonth() + "/" + today.getGregorianDay();
        // The widget is redrawn at once as the two-line date widget.
        assertTrue(image(id).sameAs(SalWidgetProvider.buildUpdate(today.getJalaliDayOfWeekName(),
                jalali + "\n" + gregorian, context(), Color.WHITE)));
    }
}
