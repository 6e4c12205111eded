/*
 * Builds one month page for MonthActivity's pager. It reads the page position from the fragment
 * arguments, finds that month's first day, and loads its holidays from DatabaseHandler. A Space
 * spanning the blank columns pushes day 1 under its weekday, and 31 fixed cells are then shown or
 * hidden, tagged and colored. Clicks are forwarded to the host, which has to be a MonthActivity.
 */
package com.renrivia.sal;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renrivia.sal.activity.MonthActivity;
import com.renrivia.sal.adapter.SalMonthPagerAdapter;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.PDate;

/**
 * One page of MonthActivity: the Jalali month (position - 1) months after the start of
 * SalMonthPagerAdapter.year, as a grid of days with the holidays marked. A tapped day goes back to
 * MonthActivity with its time in the cell's tag.
 */
public class SalMonthFragment extends Fragment implements View.OnClickListener {
    private static final String POSITION = "POSITION";

    /**
     * The position goes into the arguments Bundle so a fragment recreated by the system still
     * knows its month.
     */
    public static SalMonthFragment newInstance(int position) {
        SalMonthFragment fragment = new SalMonthFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt(POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_month_grid, container, false);
        // Position 1 is the month of SalMonthPagerAdapter.year itself (moveToMonthsAfter(0));
        // position 3 is two months later.
        PDate month = new PDate(SalMonthPagerAdapter.year).moveToMonthsAfter(getArguments().getInt(POSITION) - 1);
        month.moveToFirstDayOfMonth();
        ((TextView) view.findViewById(R.id.month_title)).setText(month.getJalaliMonthName() + " " + month.getJalaliYear());

        DatabaseHandler db = new DatabaseHandler(inflater.getContext());
        // The result is indexed by day number up to 31 below, so it has to hold at least 32
        // entries.
        boolean[] holidays = db.monthHoliday(month);
        db.close();

        // The Space fills the columns before day 1's weekday.
        int firstColumn = month.getJalaliDayOfWeek() - 1;
        View space = view.findViewById(R.id.space);
        // For a month whose first day is a Tuesday, getJalaliDayOfWeek gives 4, so firstColumn is
        // 3 and the Space covers columns 0 to 2; a Saturday start gives 0, and the Space is hidden
        // instead of spanning nothing.
        if (firstColumn > 0) {
            GridLayout.LayoutParams lp = (GridLayout.LayoutParams) space.getLayoutParams();
            lp.columnSpec = GridLayout.spec(0, firstColumn);
            space.setLayoutParams(lp);
        } else {
            space.setVisibility(View.GONE);
        }

        GridLayout grid = view.findViewById(R.id.grid_month);
        int days = PDate.getJalaliMonthDayCount(month.getJalaliYear(), month.getJalaliMonth());
        for (int day = 1; day <= 31; day++) {
            // Day 1 is child 8, so the day cells follow eight other children in the layout's
            // order.
            TextView cell = (TextView) grid.getChildAt(day + 7);
            // Cells past the month's length are hidden, e.g. 30 and 31 in a 29-day last month.
            cell.setVisibility(day <= days ? View.VISIBLE : View.GONE);
            // The tag holds the day's local-midnight millis, which MonthActivity receives through
            // onClick.
            cell.setTag(new PDate(month.getJalaliYear(), month.getJalaliMonth(), day, true).getTime());
            // Day d sits in column d - 1 + firstColumn, and column 6 is Friday, hence (day +
            // firstColumn) % 7 == 0; with firstColumn 3, day 4 gives 7 % 7 = 0.
            cell.setTextColor(holidays[day] || (day + firstColumn) % 7 == 0 ? Sal.holidayColor() : Color.BLACK);
            cell.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        ((MonthActivity) getActivity()).onClick(v);
    }
}
