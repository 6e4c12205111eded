/*
 * Builds the view for one calendar day from a day value passed in the fragment arguments. It shows
 * the Jalali day number and week day, the Gregorian and Hijri dates, the Zarathustra day name when
 * that setting is on, and the day's events loaded from the database. Day numbers are colored when
 * the day counts as a holiday. The event list uses the shared pool owned by DailyViewFragment.
 */
package com.renrivia.sal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.Day;
import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.adapter.EventRecylcerAdapter;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.Utilities;

import java.util.Locale;

public class DailyViewFragmentItem extends Fragment {

    public final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    Day date = new Day();

    /**
     * The day value is stored in the arguments so it survives the fragment being recreated;
     * onCreateView rebuilds the Day from it.
     */
    public static final DailyViewFragmentItem newInstance(long day) {
        DailyViewFragmentItem f = new DailyViewFragmentItem();
        Bundle bundle = new Bundle(1);
        bundle.putLong(EXTRA_MESSAGE, day);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Returns the default Day's month until onCreateView has run, since date is replaced there.
     */
    public int getMonthNum() {
        return date.getJalaliMonth();
    }

    public int getDayNum() {
        return date.getJalaliDay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the null-container check, so the month and day getters reflect the passed day
        // even when no view is built.
        date = new Day(getArguments().getLong(EXTRA_MESSAGE));

        if (container == null) {
            return null;
        }

        View rootView = inflater
                .inflate(R.layout.fragment_daily_view_item, null, false);

        Context context = inflater.getContext();
        TextView dayNumberText = (TextView) rootView.findViewById(R.id.day_number);
        TextView weekDayText = (TextView) rootView.findViewById(R.id.day_week_name);

        DatabaseHandler db = new DatabaseHandler(context);

        TextView gregorianDayText = (TextView) rootView.findViewById(R.id.day_number_gregorian);
        TextView gregorianText = (TextView) rootView.findViewById(R.id.day_gregorian_date);
        TextView hijriText = (TextView) rootView.findViewById(R.id.day_number_hijri);

        // The Jalali day is used as an index into a table of display numerals from Utilities.
        dayNumberText.setText(Utilities.URDR_FARSI_NUMBER[date.getJalaliDay()]);
        weekDayText.setText(date.getJalaliDayOfWeekName());

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setRecycledViewPool(DailyViewFragment.pool);

        EventRecylcerAdapter eventRecylcerAdapter =
                new EventRecylcerAdapter(new Event[0], rootView.getContext());

        // loadEvents receives the adapter's dataset and the active calendars. Its result counts as
        // a holiday alongside date.isHoliday().
        boolean isHoliday = db.loadEvents(context, eventRecylcerAdapter.mDataset,
                Sal.activeCalendars(), date, true);

        if (date.isHoliday() || isHoliday) {
            dayNumberText.setTextColor(Sal.holidayColor());
            weekDayText.setTextColor(Sal.holidayColor());
        }

        db.close();
        eventRecylcerAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(eventRecylcerAdapter);

        gregorianDayText.setText(String.valueOf(date.getGregorianDay()));
        // Locale.US keeps the Gregorian day and year in ASCII digits around the month name.
        gregorianText.setText(String.format(Locale.US, "%d %s %d",
                date.getGregorianDay(), date.getGregorianMonthName(), date.getGregorianYear()));

        if (Sal.showHijriDate()) {
            TextView hijriDate = (TextView) rootView.findViewById(R.id.day_hijri_date);

            // The Hijri line is built the same way, then passed through toPersianDigit for Persian
            // numerals.
            hijriDate.setText(Utilities.toPersianDigit(String.format(Locale.US, "%d %s %d",
                    date.getHijriDay(), date.getHijriMonthName(), date.getHijriYear())));
        }

        if (Sal.showZarathustraDayName()) {
            TextView zarathustraDay = (TextView) rootView.findViewById(R.id.day_zarathustra_name);

            zarathustraDay.setVisibility(View.VISIBLE);
            zarathustraDay.setText(date.getZarathustraDayName());
        }

        hijriText.setText(Utilities.URDR_FARSI_NUMBER[date.getHijriDay()]);

        if (date.isGregorianHoliday()) {
            gregorianDayText.setTextColor(Sal.holidayColor());
        }

        return rootView;
    }

}
