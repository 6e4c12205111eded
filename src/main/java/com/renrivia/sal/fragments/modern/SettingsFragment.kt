/*
 * Builds the general settings screen from R.xml.pref_general and attaches listeners that react to
 * its changes. The notification toggles show, hide or refresh the ongoing notification through
 * SalNotificationService. A city change is saved first and then starts a WeatherLoader. The widget
 * picker lists the ids of every placed Large and Medium widget, and choosing one opens
 * SalWidgetConfigure for that id. onCreatePreferences must inflate the XML before
 * setupSimplePreferencesScreen runs, because findPreference finds nothing earlier.
 */
package com.renrivia.sal.fragments.modern

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.renrivia.sal.R
import com.renrivia.sal.dialog.SelectableItemsDialog
import com.renrivia.sal.services.SalNotificationService
import com.renrivia.sal.services.WeatherLoader
import com.renrivia.sal.widget.LargeWidgetClass
import com.renrivia.sal.widget.MediumWidgetClass
import com.renrivia.sal.widget.SalWidgetConfigure

class SettingsFragment : PreferenceFragmentCompat() {

    private val chengeWeather = Preference.OnPreferenceChangeListener { preference, newValue ->
        val pref = PreferenceManager.getDefaultSharedPreferences(preference.context)

        // The value is committed before the loader starts, so the preferences handed to
        // WeatherLoader already hold the new city.
        pref.edit().putString(preference.key, newValue as String).commit()

        WeatherLoader(
            pref,
            preference.context,
            Intent(preference.context, SalNotificationService::class.java)
        ).execute("")

        true
    }
    var showNotificationOnChange =
        Preference.OnPreferenceChangeListener { preference, newValue ->
            if (preference.key == "show_ongoing_notification") {
                // The cast throws ClassCastException if the preference does not deliver a Boolean.
                val value = newValue as Boolean
                if (value)
                    SalNotificationService.showNotification(preference.context, true)
                else SalNotificationService.hideNotification(preference.context)
            }
            true
        }

    var updateNotificationOnChange =
        Preference.OnPreferenceChangeListener { preference, newValue ->
            PreferenceManager.getDefaultSharedPreferences(preference.context)
                .edit().putString(preference.key, newValue as String).commit()

            // The new string is committed just before this, so the stored value is current when
            // the notification is redrawn.
            SalNotificationService.showNotification(preference.context)
            true
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_general, rootKey)
        setupSimplePreferencesScreen()
    }

    private fun setupSimplePreferencesScreen() {
        findPreference<Preference>("show_ongoing_notification")?.onPreferenceChangeListener = showNotificationOnChange

        findPreference<Preference>("show_ongoing_notification_calendar")?.onPreferenceChangeListener =
            updateNotificationOnChange

        findPreference<Preference>("weather_city")?.onPreferenceChangeListener = chengeWeather


        val widgetInstant = findPreference<ListPreference>("widget_instant")
        val widgetManager = AppWidgetManager.getInstance(context)
        // getAppWidgetIds gives an empty array when no widget of that class is placed, so the list
        // can end up with no entries.
        val widgetIds = widgetManager.getAppWidgetIds(
            ComponentName(
                context,
                LargeWidgetClass::class.java
            )
        )
        val widgetIdsMedium = widgetManager.getAppWidgetIds(
            ComponentName(
                context,
                MediumWidgetClass::class.java
            )
        )
        // Entries hold the shown labels and values the matching ids; both arrays must have the same
        // length and order.
        val labels = arrayOfNulls<String>(widgetIds.size + widgetIdsMedium.size)
        val values = arrayOfNulls<String>(widgetIds.size + widgetIdsMedium.size)
        val prefLarge = resources.getString(R.string.pref_widget_large)
        val prefMedium = resources.getString(R.string.pref_widget_medium)
        // Medium entries start at offset widgetIds.size. For example, large ids [5, 9] and medium
        // [12] give labels "<large> 5", "<large> 9", "<medium> 12" and values "5", "9", "12".
        widgetIds.forEachIndexed { i, item ->
            labels[i] = "$prefLarge $item"
            values[i] = "" + item
        }
        widgetIdsMedium.forEachIndexed { i, item ->
            labels[widgetIds.size + i] = "$prefMedium $item"
            values[widgetIds.size + i] = "" + item
        }
        // The !! throws if the XML has no widget_instant preference.
        widgetInstant!!.entries = labels
        widgetInstant.entryValues = values
        widgetInstant.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                // The value is one of the id strings built above, so it parses back to the widget
                // id.
                val id = newValue.toString().toInt()
                val intent = Intent(context, SalWidgetConfigure::class.java)
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                startActivity(intent)

                return true
            }
        }
        val calendarStyle = findPreference<Preference>("calendar_style")!!
        calendarStyle.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // The stored style is read on each click, and 3 is used when calendar_style was
                // never saved.
                val dialog = SelectableItemsDialog(
                    context, PreferenceManager.getDefaultSharedPreferences(
                        context
                    ).getInt("calendar_style", 3)
                )
                dialog.show()
                // Returning false reports the click as unhandled.
                return false
            }
        }
    }
}
