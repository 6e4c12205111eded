package com.renrivia.sal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrivia.sal.widget.SalWidgetProvider;

/**
 * Receives the weather clock's repeating alarm and redraws the widgets.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every intent delivered here redraws all widgets; its action and extras are not read.
        SalWidgetProvider.updateAllWidgets(context);
    }
}
