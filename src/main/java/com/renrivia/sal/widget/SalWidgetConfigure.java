package com.renrivia.sal.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.renrivia.sal.R;

/**
 * The widgets' settings, kept in the widget's own preference file. Leaving it redraws the widget.
 */
public class SalWidgetConfigure extends PreferenceActivity {
    int appWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Each widget id gets its own preference file, so two widgets keep separate settings. An
        // intent without the id falls back to the file named after INVALID_APPWIDGET_ID.
        getPreferenceManager().setSharedPreferencesName("SAL_WIDGET_" + appWidgetId);
        addPreferencesFromResource(R.xml.pref_widget);
    }

    @Override
    public void finish() {
        // The weather clock draws the chosen city's name, from the same list as its id.
        ListPreference city = (ListPreference) findPreference("weather_city");
        // getEntry is null while no city is chosen, and then the stored name is left as it was.
        if (city.getEntry() != null)
            city.getEditor().putString("weather_city_name", city.getEntry().toString()).commit();
        // The name is committed first, so the redraw reads the new one.
        SalWidgetProvider.updateWidget(this, appWidgetId);
        // A widget host adds the widget only when its configuration activity returns RESULT_OK
        // with the widget's id.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        super.finish();
    }
}
