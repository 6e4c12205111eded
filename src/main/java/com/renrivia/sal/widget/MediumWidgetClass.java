/*
 * Builds and refreshes the medium home-screen widget in the same way as the large one, passing
 * size "2-1" to the note and weather helpers. updateAppWidget reads the per-widget "widget_type"
 * setting. It draws a weekday-and-date bitmap for type 1 and for unlisted types, and otherwise
 * takes whole views from SimpleNoteWidget or WeatherWidget. onReceive forwards broadcasts for type
 * 3 and 4 widgets to those helpers, then lets SalWidgetProvider redraw or clean up.
 */
package com.renrivia.sal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.renrivia.sal.R;
import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.PDate;

public class MediumWidgetClass extends SalWidgetProvider {
    @Override
    protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                   int appWidgetId) {


        // One date object serves every branch, so all calendars shown come from the same moment.
        PDate date = new PDate();
        PendingIntent pendingIntent;
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means all medium widgets share this
        // PendingIntent, which is enough since the intent has no per-widget extras.
        pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        DatabaseHandler db = new DatabaseHandler(context);
        // Get the layout for the App Widget and attach an on-click listener
        // to the buttons
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.layout_widget);
        // This applies to the layout built just above; in the type 3 and 4 branches views is
        // replaced by the helper's own result.
        views.setOnClickPendingIntent(R.id.widget_base_layout, pendingIntent);
        SharedPreferences pref = getWidgetPreferences(context, appWidgetId);

        // Saved as a string: a missing value means type 1, and a value that is not a whole number
        // makes Integer.parseInt throw.
        int type = Integer.parseInt(pref.getString("widget_type", "1"));
        switch (type) {
            case 1:

                // One line only, day number, space, month name, so buildUpdate draws a single date
                // line.
                String text = date.getJalaliDay() + " " + date.getJalaliMonthName();
                Bitmap bmp = buildUpdate(date.getJalaliDayOfWeekName(), text, context, pref.getInt("widget_color", Color.WHITE));
                views.setImageViewBitmap(R.id.imageView1, bmp);
                break;
            case 3:
                views = new SimpleNoteWidget().getWidgetView(context, pref, db, appWidgetId, "2-1");
                break;
            case 4:
                views = new WeatherWidget().getWidgetView(context, pref, db, appWidgetId, "2-1");
                break;
            // Also reached for type 2 and any unlisted number.
            default:

                String separator;
                // text and bmp are declared in case 1, but their scope is the whole switch block.
                // A jump straight to default leaves them unassigned, so text must be set here
                // before use.
                text = "";
                // The separator turns into a newline only after a date has been added, so no shown
                // line starts blank. With all three calendars enabled, text holds three lines,
                // which buildUpdate places at baselines 130, 180 and 230.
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
                bmp = buildUpdate(date.getJalaliDayOfWeekName(), text, context, pref.getInt("widget_color", Color.WHITE));
                views.setImageViewBitmap(R.id.imageView1, bmp);
                break;
        }


        // Closed only after the helpers have used it, so they must not keep it past getWidgetView.
        db.close();
        // Tell the AppWidgetManager to perform an update on the current app
        // widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Update broadcasts carry an id array. Button broadcasts from getProviderPendingIntent
        // carry one id and reach this class because getWidgetClass resolves it as the widget's
        // provider.
        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (ids != null) {
            final int N = ids.length;
            for (int i = 0; i < N; i++) {
                int appWidgetId = ids[i];
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    SharedPreferences pref = getWidgetPreferences(context, appWidgetId);
                    // Types other than 3 and 4 have no receiver of their own and are handled only
                    // by the superclass call below.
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
        // Runs after forwarding so update, options-changed and delete actions still reach
        // SalWidgetProvider.
        super.onReceive(context, intent);
    }

}
