/*
 * Shows the current day's notes one at a time, with next, back and new buttons, inside a large or
 * medium widget. getWidgetView loads the day's notes from DatabaseHandler, picks one using the
 * "current" value in the widget's preferences, and writes the normalized value back. onReceive
 * changes that value when a button is pressed and asks for a redraw through updateWidget. The
 * buttons' PendingIntents are addressed to the hosting provider class, which forwards their
 * broadcasts here, so this class serves as a helper of the hosting providers.
 */
package com.renrivia.sal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.renrivia.sal.R;
import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;
import com.renrivia.sal.library.WidgetCreator;

import java.util.ArrayList;

public class SimpleNoteWidget extends SalWidgetProvider implements WidgetCreator {

    private static final String BACK_BTN = "SimpleNoteWidget.BACK";
    private static final String NEW_BTN = "SimpleNoteWidget.NEW";
    private static final String NEXT_BTN = "SimpleNoteWidget.NEXT";

    /**
     * Left empty: in the shown code this class's views come only from getWidgetView, called by
     * LargeWidgetClass and MediumWidgetClass.
     */
    @Override
    protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

    }

    @Override
    public String getName() {
        return "Simple Note Widget";
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.ico_pen);
    }

    @Override
    public RemoteViews getWidgetView(Context context, SharedPreferences sharedPreferences, DatabaseHandler db, int appWidgetId, String size) {
        PDate date = new PDate();

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        RemoteViews views = null;

        // Any size other than "4-2", such as the medium "2-1", uses the medium layout.
        if (size.compareTo("4-2") == 0)
            views = new RemoteViews(context.getPackageName(), R.layout.widget_simple_note_layout);
        else
            views = new RemoteViews(context.getPackageName(), R.layout.widget_simple_note_medium_layout);


        // Each button's PendingIntent uses the widget id as request code, so several note widgets
        // keep separate buttons.
        PendingIntent nxtIntent = getProviderPendingIntent(context, appWidgetId, NEXT_BTN);

        views.setOnClickPendingIntent(android.R.id.button1, nxtIntent);

        PendingIntent backIntent = getProviderPendingIntent(context, appWidgetId, BACK_BTN);

        views.setOnClickPendingIntent(android.R.id.button2, backIntent);

        PendingIntent newIntent = getProviderPendingIntent(context, appWidgetId, NEW_BTN);

        views.setOnClickPendingIntent(R.id.new_note, newIntent);


        ArrayList<Event> events = new ArrayList<>();
        db.loadEventsOfDate(events, date, DatabaseHandler.CALENDAR_NOTES + "");

        int currentPos = sharedPreferences.getInt("current", 0);
        // BACK from the first note stores the value negated, for example 3 becomes -3: the note
        // before the first, which is the last one.
        boolean last = currentPos < 0;
        currentPos = Math.abs(currentPos);


        // "current" stores note index * 10 + day of week; a stored index is only reused on the same day
        int current;
        // Worked example on weekday 3: a stored 23 picks index 2, and a stored -3 picks the last
        // note. A stored 25 carries weekday 5, so the index resets to 0 and a new day starts at
        // the first note.
        if (date.getJalaliDayOfWeek() == currentPos % 10)
            current = last ? events.size() - 1 : currentPos / 10;
        else
            current = 0;
        Intent clickIntent = new Intent(context, MainActivity.class);
        if (events.size() > 0) {
            // Wraps past the end: with 3 notes, index 3 reached by NEXT becomes 0. With no notes
            // the index is not wrapped and the no-note text is shown.
            current = current % events.size();
            views.setTextViewText(android.R.id.primary, events.get(current).Title);
        } else {
            views.setInt(android.R.id.primary, "setText", R.string.no_note);
        }

        clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(android.R.id.primary,
                clickPendingIntent);

        // The wrapped index is stored back, so the next NEXT or BACK starts from the note actually
        // on screen; index 0 on weekday 3 stores 3.
        current = current * 10 + (date.getJalaliDayOfWeek());

        // commit writes before the views are returned, so a button pressed next reads this value.
        sharedPreferences.edit().putInt("current", current).commit();

        // Only the large layout shows the calendar header, and NORMAL_ICON is indexed by the
        // Jalali day of the month.
        if (size.compareTo("4-2") == 0) {
            views.setOnClickPendingIntent(android.R.id.tabs,
                    pendingIntent);

            views.setImageViewResource(R.id.imageView1,
                    Utilities.NORMAL_ICON[date.getJalaliDay()]);
            views.setTextViewText(android.R.id.title,
                    date.getJalaliDayOfWeekName());
            views.setTextViewText(R.id.text3,
                    date.getGregorianDay() + "");
            views.setTextViewText(R.id.text4,
                    date.getGregorianEnglishMonthName());

            views.setTextViewText(android.R.id.text2,
                    date.getJalaliMonthName());
        }

        return views;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Other actions, including update broadcasts forwarded by the hosting provider, are
        // ignored here.
        if (NEXT_BTN.equals(intent.getAction())) {
            SharedPreferences sharedPreferences = getWidgetPreferences(context, appWidgetId);
            int currentPos = sharedPreferences.getInt("current", 0);
            // Adding 10 moves to the next index and leaves the weekday digit unchanged: 23 becomes
            // 33.
            sharedPreferences.edit().putInt("current", currentPos + 10).commit();
            // Redraws only this widget; getWidgetView wraps the index if it has passed the last
            // note.
            updateWidget(context, appWidgetId);
        } else if (BACK_BTN.equals(intent.getAction())) {
            SharedPreferences sharedPreferences = getWidgetPreferences(context, appWidgetId);
            int currentPos = sharedPreferences.getInt("current", 0);
            // At index 0 the value is negated. For example, 4 becomes -4, which getWidgetView
            // reads as the last note on weekday 4.
            if (currentPos < 10)
                currentPos = -currentPos;
            else
                currentPos = currentPos - 10;
            sharedPreferences.edit().putInt("current", currentPos).commit();
            updateWidget(context, appWidgetId);
        } else if (NEW_BTN.equals(intent.getAction())) {
            // Started from a broadcast receiver rather than an activity, so FLAG_ACTIVITY_NEW_TASK
            // is needed; CLEAR_TOP and SINGLE_TOP reuse an open MainActivity.
            Intent newNoteIntent = new Intent(context, MainActivity.class);
            newNoteIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newNoteIntent);
        }
    }
}
