/*
 * Contract for a widget style: it reports a version, name and icon, and builds the RemoteViews for
 * one widget id and size.
 */
package com.renrivia.sal.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

public interface WidgetCreator {

    String getVersion();

    String getName();

    RemoteViews getWidgetView(Context context, SharedPreferences preference, DatabaseHandler db, int appWidgetId, String size);

    Drawable getIcon(Context context);

}
