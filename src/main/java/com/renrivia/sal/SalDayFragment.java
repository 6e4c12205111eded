/*
 * Shows one calendar day as a pager page, built from a day index passed in its arguments.
 * onCreateView turns the index into a date and fills the Jalali, Gregorian and Hijri text views.
 * It also sets the poam text for the Jalali day of the year from the database and colors the
 * Jalali number and weekday when the day is a holiday. The database handler is opened and closed
 * within that one call.
 */
package com.renrivia.sal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivia.sal.adapter.PagerAdapter;
import com.sylarix.android.base.PDate;
import com.sylarix.android.base.Utilities;

public class SalDayFragment extends Fragment {

  public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

  PDate date = new PDate();

  /**
   * The index is stored in the argument bundle, so it survives the system recreating the fragment.
   */
  public static final SalDayFragment newInstance(long day) {

    SalDayFragment fragment = new SalDayFragment();
    Bundle bundle = new Bundle(1);
    bundle.putLong(EXTRA_MESSAGE, day);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Until onCreateView has run, these return values from the field's initial PDate rather than the
   * page's date.
   */
  public int getMonthNum() {
    return date.getJalaliMonth();
  }

  public int getDayNum() {
    return date.getJalaliDay();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    long day = getArguments().getLong(EXTRA_MESSAGE);

    // milliseconds in a day
    day = (day - 1) * 86400000L;

    // Index 1 gives an offset of 0 from PagerAdapter.year, and index 3 gives 2 × 86400000 =
    // 172800000 ms, two days later.
    date = new PDate(PagerAdapter.year + day);

    // The date is computed before this check, so getMonthNum and getDayNum are correct even when
    // no view is built.
    if (container == null) {
      return null;
    }

    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(getActivity());

    View view = inflater.inflate(R.layout.tab_frag_layout, container, false);

    TextView dayNumber = (TextView) view.findViewById(R.id.day_number);
    TextView dayWeekName = (TextView) view.findViewById(R.id.day_week_name);
    TextView dayDesc = (TextView) view.findViewById(R.id.day_desc);
    TextView dayPoam = (TextView) view.findViewById(R.id.day_poam);

    DatabaseHandler dh = new DatabaseHandler(getActivity());

    dayPoam.setText(dh.loadPoam(date.getJalaliDayOfYear()));

    TextView dayNumberGregorian = (TextView) view
        .findViewById(R.id.day_number_gregorian);
    TextView dayGregorianDate = (TextView) view
        .findViewById(R.id.day_gregorian_date);

    TextView dayHijriDate = (TextView) view.findViewById(R.id.day_hijri_date);
    TextView dayNumberHijri = (TextView) view
        .findViewById(R.id.day_number_hijri);

    dayNumber.setText(Utilities.toPersianDigit(date.getJalaliDay()));

    dayWeekName.setText(date.getJalaliDayOfWeekName());

    dayDesc.setText(Utilities.toPersianDigit(date.getJalaliMonthName() + " "
        + date.getJalaliYear()));

    dayNumberGregorian.setText(date.getGregorianDay() + "");

    dayGregorianDate.setText(Utilities.toPersianDigit(date.getGregorianDay()
        + " " + date.getGregorianMonthName() + " " + date.getGregorianYear()));

    // The full Hijri date text is set only when the show_hijri_date preference is on, and the
    // preference is off by default; the Hijri day number below is set either way.
    if (prefs.getBoolean("show_hijri_date", false)) {
      dayHijriDate.setText(Utilities.toPersianDigit(date.getHijriDay() + " "
          + date.getHijriMonthName() + " " + date.getHijriYear()));
    }

    dayNumberHijri.setText(Utilities.toPersianDigit(date.getHijriDay()));

    // The day is colored as a holiday when PDate flags it or when the database has a type 1 event
    // for it.
    if (date.isHoliday() || dh.holiday(date)) {

      dayNumber.setTextColor(getResources().getColor(R.color.holiday_color));
      dayWeekName.setTextColor(getResources().getColor(R.color.holiday_color));
    }

    // A Gregorian holiday recolors only the Gregorian day number.
    if (date.isGregorianHoliday()) {

      dayNumberGregorian.setTextColor(getResources().getColor(
          R.color.holiday_color));
    }

    dh.close();

    return view;
  }
}
