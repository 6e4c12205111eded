/*
 * Launcher activity that hosts one calendar fragment in R.id.container, chosen by the
 * "calendar_style" setting, and lays a SettingsFragment over it on demand. onCreate shows the
 * calendar and the splash, asks for any missing permissions and reads a DATE extra, and onResume
 * later jumps to that date. Back from the settings removes them, then either rebuilds the calendar
 * if the style changed or shows the hidden one again with its settings refreshed. Menu items,
 * dialogs and callbacks all act on calendarFragment, so it must exist before any of them runs.
 */
package com.renrivia.sal.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrivia.sal.R;
import com.renrivia.sal.dialog.AddEventDialog;
import com.renrivia.sal.dialog.AddNoteDialog;
import com.renrivia.sal.dialog.DateConvertDialog;
import com.renrivia.sal.dialog.MonthViewDialog;
import com.renrivia.sal.dialog.SplashDialog;
import com.renrivia.sal.dialog.SupportDialog;
import com.renrivia.sal.fragments.BaseFragment;
import com.renrivia.sal.fragments.DailyViewFragment;
import com.renrivia.sal.fragments.HorizontalViewFragment;
import com.renrivia.sal.fragments.VerticalViewFragment;
import com.renrivia.sal.fragments.WeeklyViewFragment;
import com.renrivia.sal.fragments.modern.ModernDailyViewFragment;
import com.renrivia.sal.fragments.modern.SettingsFragment;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;

import java.util.ArrayList;

/**
 * The launcher: shows the calendar in the style that "calendar_style" names, and opens the dialogs
 * and settings from its menu.
 */
public class MainActivity extends AppCompatActivity implements BaseFragment.MonthViewListener, AddEventDialog.onEventAdded {
    /**
     * Requested together in onCreate, but only the ones not yet granted are asked for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS};

    BaseFragment calendarFragment;
    SettingsFragment settingsFragment;
    int calendarStyle;
    /**
     * A date waiting for the next onResume, taken from the launch intent or from a later one.
     */
    PDate pendingDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // commitNow inside showCalendar makes calendarFragment ready before the splash, the menu
        // or onResume use it.
        showCalendar();
        new SplashDialog(this).show();

        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        readDate(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readDate(intent);
    }

    /**
     * A reminder notification hands the note's time in DATE.
     */
    private void readDate(Intent intent) {
        // 0 stands for no extra, so any time at or before the epoch is ignored as well.
        long date = intent.getLongExtra("DATE", 0);
        if (date > 0)
            pendingDate = new PDate(date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingDate != null) {
            // Cleared before posting, so a second onResume does not jump again; the copy is final
            // because the Runnable captures it.
            final PDate date = pendingDate;
            pendingDate = null;
            // after the calendar's own first layout, which goes to today
            calendarFragment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoDate(date);
                }
            }, 500);
        }
    }

    private void showCalendar() {
        // The default is 3, and any value other than 0, 1, 2 or 4, including 3, falls to the
        // default branch and shows HorizontalViewFragment.
        calendarStyle = PreferenceManager.getDefaultSharedPreferences(this).getInt("calendar_style", 3);
        switch (calendarStyle) {
            case 0:
                calendarFragment = DailyViewFragment.newInstance(calendarStyle, this);
                break;
            case 1:
                calendarFragment = WeeklyViewFragment.newInstance(calendarStyle, this);
                break;
            case 2:
                calendarFragment = VerticalViewFragment.newInstance(calendarStyle, this);
                break;
            case 4:
                calendarFragment = ModernDailyViewFragment.newInstance(calendarStyle, this);
                break;
            default:
                calendarFragment = HorizontalViewFragment.newInstance(calendarStyle, this);
                break;
        }
        // replace with commitNow removes the old calendar and attaches the new one synchronously,
        // before this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, calendarFragment).commitNow();
    }

    private void showSettings() {
        settingsFragment = new SettingsFragment();
        // The calendar is hidden rather than removed, so it keeps its state and back can show it
        // again; invalidateOptionsMenu makes onPrepareOptionsMenu hide the calendar actions.
        getSupportFragmentManager().beginTransaction().hide(calendarFragment).add(R.id.container, settingsFragment).commitNow();
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // With no settings open, back behaves as usual.
        if (settingsFragment == null) {
            super.onBackPressed();
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(settingsFragment).commitNow();
        settingsFragment = null;
        // calendarStyle is the style the current fragment was built with; if the stored one now
        // differs, e.g. 0 chosen while 3 was shown, a DailyViewFragment is built in its place.
        if (calendarStyle != PreferenceManager.getDefaultSharedPreferences(this).getInt("calendar_style", 3)) {
            showCalendar();
        } else {
            getSupportFragmentManager().beginTransaction().show(calendarFragment).commitNow();
            // The kept calendar is told the settings may have changed, so it redraws with them.
            calendarFragment.notifySettingChanged(true);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the account's calendars can be read now
        calendarFragment.notifySettingChanged(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The calendar_actions group is visible only while no settings fragment is open.
        menu.setGroupVisible(R.id.calendar_actions, settingsFragment == null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_today:
                calendarFragment.gotoToday();
                return true;
            case R.id.action_months:
                if (calendarFragment.isMonthOpen())
                    calendarFragment.hideMonths();
                else
                    calendarFragment.showMonths();
                return true;
            case R.id.action_add_note:
                new AddNoteDialog(this, this, calendarFragment.currentDate()).show();
                return true;
            case R.id.action_add_event:
                new AddEventDialog(this, this, calendarFragment.currentDate()).show();
                return true;
            case R.id.action_convert:
                new DateConvertDialog(this).show();
                return true;
            case R.id.action_month_view:
                new MonthViewDialog(this).show();
                return true;
            case R.id.action_settings:
                showSettings();
                return true;
            case R.id.action_support:
                new SupportDialog(this).show();
                return true;
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The today buttons of the calendar layouts call this through android:onClick.
     */
    public void onTodayClick(View view) {
        calendarFragment.gotoToday();
    }

    public void gotoDate(PDate date) {
        // Also reached from the delayed Runnable in onResume for a date handed in by an intent.
        calendarFragment.gotoDate(date);
    }

    @Override
    public void addedOnDate(PDate newDate, PDate oldDate) {
        // Redraws newDate and, when one is given, oldDate too, so both affected days show the
        // change.
        calendarFragment.notifyDateChanged(newDate);
        if (oldDate != null)
            calendarFragment.notifyDateChanged(oldDate);
    }

    @Override
    public void onMonthViewChanged(PDate date) {
        // With the month name and year, the title shows the year in Persian digits.
        setTitle(Utilities.toPersianDigit(date.getJalaliMonthName() + " " + date.getJalaliYear()));
    }

    @Override
    public void onMonthViewHide() {
    }
}
