/*
 * Application that keeps its single instance in a static field, so the static helpers can read
 * settings, colors and calendars without a Context, and that records which activity is in front.
 * Every helper that uses app depends on onCreate having run. now() and notifyNow() each build a
 * fresh PDate at the current moment. currentActivity is set on each resume and cleared on the
 * matching pause, so it is null between a pause and the next resume.
 */
package com.renrivia.sal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.renrivia.sal.library.CalendarData;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;

/**
 * The application: today's date, the year the pagers start from, the calendars and settings the
 * views read, and the activity in front.
 */
public class Sal extends Application implements Application.ActivityLifecycleCallbacks {
    private static Sal app;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created, since the static helpers below read settings and
        // resources through it.
        app = this;
        registerActivityLifecycleCallbacks(this);
    }

    public static PDate now() {
        return new PDate();
    }

    public static PDate notifyNow() {
        return new PDate();
    }

    /**
     * Millis of 1 Farvardin 00:00 of the current Jalali year.
     */
    public static long year() {
        // The Jalali constructor yields local midnight of day 1, month 1 of the year that now()
        // falls in.
        return new PDate(now().getJalaliYear(), 1, 1, true).getTime();
    }

    /**
     * The comma-joined ids of the calendars that Utilities.getCalendars marks active.
     */
    public static String activeCalendars() {
        StringBuilder ids = new StringBuilder();
        // Calendars with ids 3 (active), 5 (inactive) and 7 (active) give "3,7"; null entries are
        // skipped, and with none active the result is the empty string.
        for (CalendarData calendar : Utilities.getCalendars(app)) {
            if (calendar != null && calendar.active)
                ids.append(ids.length() == 0 ? "" : ",").append(calendar.id);
        }
        return ids.toString();
    }

    public static boolean showHijriDate() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_hijri_date", false);
    }

    public static boolean showZarathustraDayName() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_zarathustra_day_name", false);
    }

    public static int holidayColor() {
        return ContextCompat.getColor(app, R.color.holiday_color);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is still the one recorded, so a pause of any other
        // activity never drops the current one.
        if (currentActivity == activity)
            currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
