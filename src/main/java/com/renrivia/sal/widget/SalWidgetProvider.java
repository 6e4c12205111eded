/*
 * Shared base for the calendar widgets. It keeps one SharedPreferences file per widget id and
 * turns update, options-changed and delete broadcasts into calls to each subclass's
 * updateAppWidget or into cleanup. Its static helpers send update broadcasts to one widget, to
 * every widget of a class, or to both the large and medium providers. getWidgetClass maps a widget
 * id back to its provider class, so button PendingIntents and single-widget refreshes reach the
 * class that owns the widget. buildUpdate renders weekday and date text into the bitmap used by
 * the date layouts.
 */
package com.renrivia.sal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.renrivia.sal.library.Utilities;

public abstract class SalWidgetProvider extends AppWidgetProvider {

    /**
     * Subclasses draw one widget here and push the result through the AppWidgetManager; onUpdate
     * and onReceive call it once per valid id.
     */
    protected abstract void updateAppWidget(Context context,
                                            AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Each widget id gets its own file, "SAL_WIDGET_" plus the id, for example SAL_WIDGET_42.
     * onDeleted clears the same name, so the two must stay in step.
     */
    public static SharedPreferences getWidgetPreferences(Context context,
                                                         int appWidgetId) {
        return context.getApplicationContext().getSharedPreferences("SAL_WIDGET_" + appWidgetId, Context.MODE_PRIVATE);
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE with every current id of cls; with an empty array, onReceive
     * makes no updateAppWidget call.
     */
    public static void updateWidgets(Context context, Class<?> cls) {
        Intent updateIntent = new Intent(context, cls);

        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName widgetProvider = new ComponentName(context, cls);
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetProvider);

        updateIntent
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        context.sendBroadcast(updateIntent);
    }

    /**
     * The explicit component comes from getWidgetClass, so the broadcast reaches LargeWidgetClass
     * or MediumWidgetClass, whose onReceive redraws just this id.
     */
    public static void updateWidget(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        Intent updateIntent = new Intent(context, getWidgetClass(appWidgetManager, appWidgetId));
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        context.sendBroadcast(updateIntent);
    }

    /**
     * Compares the provider's class name with the two known widget classes, and any other provider
     * yields SalWidgetProvider.class. getAppWidgetInfo returns null for an id that is not bound,
     * so the id must belong to a placed widget.
     */
    public static Class<?> getWidgetClass(AppWidgetManager appWidgetManager, int appWidgetId) {
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        String className = info.provider.getClassName();
        if (LargeWidgetClass.class.getName().equals(className)) {
            return LargeWidgetClass.class;
        } else if (MediumWidgetClass.class.getName().equals(className)) {
            return MediumWidgetClass.class;
        }
        return SalWidgetProvider.class;
    }

    /**
     * Pending intents are matched by action, component and request code, not extras. So each
     * widget uses its id as the request code, and FLAG_UPDATE_CURRENT leaves the widget id extra
     * of other widgets' intents as it is.
     */
    public static PendingIntent getProviderPendingIntent(Context context, int appWidgetId, String action) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Targeting the owning provider class means the button broadcast comes back through that
        // class's onReceive, which forwards it to the note or weather helper.
        Intent backIntent = new Intent(context, getWidgetClass(appWidgetManager, appWidgetId));
        backIntent.setAction(action);
        backIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, appWidgetId, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Does what updateWidgets does, first for LargeWidgetClass and then for MediumWidgetClass,
     * using the application context to build each ComponentName.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                context.getApplicationContext(), LargeWidgetClass.class));
        Intent largeWidgetUpdateIntent = new Intent(
                context, LargeWidgetClass.class);

        largeWidgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        largeWidgetUpdateIntent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(largeWidgetUpdateIntent);

        // Reuses the array variable; the large-widget intent already holds its own ids extra.
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                context.getApplicationContext(), MediumWidgetClass.class));

        Intent mediumWidgetUpdateIntent = new Intent(
                context, MediumWidgetClass.class);

        mediumWidgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);


        mediumWidgetUpdateIntent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(mediumWidgetUpdateIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handles two broadcast forms: an EXTRA_APPWIDGET_IDS array, as sent by the system and the
        // update helpers, or one EXTRA_APPWIDGET_ID, as put by getProviderPendingIntent.
        final String action = intent.getAction();
        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (ids != null) {
            for (int appWidgetId : ids) {
                // INVALID_APPWIDGET_ID entries are skipped, and actions other than delete,
                // options-changed and update pass on to the superclass only.
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {

                        onDeleted(context, new int[]{appWidgetId});
                    } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                        AppWidgetManager manager = AppWidgetManager.getInstance(context);
                        updateAppWidget(context, manager, appWidgetId);
                    }

                }
            }
        } else {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
                    onDeleted(context, new int[]{appWidgetId});
                } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    updateAppWidget(context, manager, appWidgetId);
                }

            }
        }
        // The platform's AppWidgetProvider then dispatches the same broadcast to its own
        // callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Called with the ids the platform wants refreshed; each is drawn independently.
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Clears the file named as in getWidgetPreferences and deletes the
            // "weather_widget_cache_" file that WeatherLoader also removes after each fetch, so no
            // stored data of a removed widget is left. commit writes synchronously.
            context.getSharedPreferences("SAL_WIDGET_" + appWidgetIds[i], Context.MODE_PRIVATE).edit().clear().commit();
            WeatherLoader.removeImage(context, "weather_widget_cache_" + appWidgetIds[i]);
        }
    }

    public static Bitmap buildUpdate(String dayOfWeek, String date, Context context, int color) {
        // Create an off-screen bitmap and a canvas to draw on it
        Bitmap myBitmap = Bitmap.createBitmap(260, 250, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);

        Paint paint = new Paint();
        Typeface clock = Utilities.appTypeface(context,
                "iranyekanmobileregular");

        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(clock);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(75);
        paint.setTextAlign(Paint.Align.CENTER);
        // The weekday is drawn at size 75 with its baseline at y 60.
        myCanvas.drawText(dayOfWeek, 130, 60, paint);

        paint.setTextSize(45);

        if (date != null) {
            // Each newline-separated part gets its own line at size 45, with baselines 50 apart
            // starting at 80 + 50: 130, 180, 230. A fourth line would fall at 280, past the
            // 250-pixel bottom. A null date leaves only the weekday, and an empty one gives a
            // single empty line.
            String strFields[] = date.split("\n");
            int i = 80;
            for (String s : strFields) {
                i = i + 50;
                myCanvas.drawText(s, 130, i, paint);
            }
        }
        return myBitmap;
    }
}
