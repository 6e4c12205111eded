/*
 * Builds and refreshes the large home-screen widget, whose look depends on the per-widget
 * "widget_type" setting. Type 1 draws the weekday and the Jalali day and month into a bitmap.
 * Types 3 and 4 hand drawing to SimpleNoteWidget and WeatherWidget with size "4-2". Any other
 * value draws the weekday over a stack of calendar dates. onReceive forwards broadcasts for type 3
 * and 4 widgets to those helpers before SalWidgetProvider's own dispatch, which in turn calls
 * updateAppWidget, and onDisabled clears the shared weather alarm when the last large widget goes
 * away.
 */
package com.renrivia.sal.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.renrivia.sal.AlarmManagerBroadcastReceiver;
import com.renrivia.sal.R;
import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.PDate;

public class LargeWidgetClass extends SalWidgetProvider {

    @Override
    protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                   int appWidgetId) {

        PendingIntent pendingIntent;
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every large widget the same activity
        // PendingIntent, which is enough because the intent carries no extras that differ per
        // widget.
        pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Only the type 3 and 4 helpers read this handler, and it is closed after the switch, so
        // they must finish with it before getWidgetView returns.
        DatabaseHandler db = new DatabaseHandler(context);
        // Get the layout for the App Widget and attach an on-click listener
        // to the buttons
        SharedPreferences pref = getWidgetPreferences(context, appWidgetId);
        RemoteViews views = null;
        // The type is saved as a string: a widget with no saved value is treated as type 1, and a
        // value that is not a whole number makes Integer.parseInt throw NumberFormatException.
        int type = Integer.parseInt(pref.getString("widget_type", "1"));
        switch (type) {
            case 1:
                PDate currentDate = new PDate();
				views = new RemoteViews(context.getPackageName(),
                        R.layout.layout_widget);
                // The date argument is a single line, the day number, a space and the month name,
                // so buildUpdate draws just one date line under the weekday.
                Bitmap bmp = buildUpdate(currentDate.getJalaliDayOfWeekName(), currentDate.getJalaliDay() + " " + currentDate.getJalaliMonthName(), context, pref.getInt("widget_color", Color.WHITE));
                views.setImageViewBitmap(R.id.imageView1, bmp);
                break;
            case 3:
                views = new SimpleNoteWidget().getWidgetView(context, pref, db, appWidgetId, "4-2");
                break;
            case 4:
                views = new WeatherWidget().getWidgetView(context, pref, db, appWidgetId, "4-2");
                break;
            // Also reached for type 2 and any unlisted number.
            default:
                PDate date = new PDate();
                String separator;
                String text = "";
                views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
                // The separator becomes a newline only once a date is already in text, so the
                // first shown calendar never starts with a blank line. With Jalali and Gregorian
                // on and Hijri off, text becomes two lines, "Y/M/D\nY/M/D". With all three off it
                // stays empty, and buildUpdate draws one empty line.
                if (pref.getBoolean("jalali_date", true)) {
                    text = date.getJalaliYear() + "/" + date.getJalaliMonth() + "/" + date.getJalaliDay();
                    separator = "\n";
                } else {
                    separator = "";
                }
                if (pref.getBoolean("widget_show_gregorian",
                        true)) {
                    text = text + separator + date.getGregorianYear()
                            + "/" + date.getGregorianMonth() + "/"
                            + date.getGregorianDay();
                    separator = "\n";
                }
                if (pref.getBoolean("widget_show_hijri",
                        false)) {
                    text = text + separator + date.getHijriYear() + "/"
                            + date.getHijriMonth() + "/"
                            + date.getHijriDay();
                }
                Bitmap bmp_ = buildUpdate(date.getJalaliDayOfWeekName(), text, context, pref.getInt("widget_color", Color.WHITE));
                views.setImageViewBitmap(R.id.imageView1, bmp_);
                break;
        }
        // Set after the switch so the tap-to-open action also applies to the views returned by the
        // note and weather helpers.
        views.setOnClickPendingIntent(R.id.widget_base_layout, pendingIntent);
        db.close();
        // Tell the AppWidgetManager to perform an update on the current app
        // widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    /**
     * The platform calls this when the last instance of this provider is removed.
     */
    @Override
    public void onDisabled(Context context) {
        // stop alarm :-) and let a weather clock placed later start it again
        WeatherWidget.isAlarmCreated = false;
        // AlarmManager.cancel matches pending intents by target component, action and request
        // code, so this request-code-0 broadcast to AlarmManagerBroadcastReceiver cancels only an
        // alarm that was registered in the same form.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
                        context, AlarmManagerBroadcastReceiver.class),
                0);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Update broadcasts carry an EXTRA_APPWIDGET_IDS array. Button broadcasts from
        // getProviderPendingIntent carry one EXTRA_APPWIDGET_ID and are addressed to this class
        // because getWidgetClass resolves it as the widget's provider. Both forms are read so note
        // and weather widgets receive their own actions.
        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (ids != null) {
            final int N = ids.length;
            for (int i = 0; i < N; i++) {
                int appWidgetId = ids[i];
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    SharedPreferences pref = getWidgetPreferences(context, appWidgetId);
                    // Only types 3 and 4 have their own receivers; other types rely on the
                    // superclass call below.
                    int type = Integer.parseInt(pref.getString("widget_type", "1"));
                    switch (type) {
                        case 3:
                            new SimpleNoteWidget().onReceive(context, intent);
                            break;
                        case 4:
                            new WeatherWidget().onReceive(context, intent);
                            break;
                    }
                }
            }
        } else {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SharedPreferences pref = getWidgetPreferences(context, appWidgetId);
                int type = Integer.parseInt(pref.getString("widget_type", "1"));
                switch (type) {
                    case 3:
                        new SimpleNoteWidget().onReceive(context, intent);
                        break;
                    case 4:
                        new WeatherWidget().onReceive(context, intent);
                        break;
                }
            }
        }
        // Runs after forwarding, so SalWidgetProvider still redraws or cleans up each listed
        // widget for update, options-changed and delete actions.
        super.onReceive(context, intent);
    }
}
