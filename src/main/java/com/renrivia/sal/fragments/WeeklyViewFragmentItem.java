/*
 * Builds one week page. From the time in its arguments it finds the week's first day, then fills
 * seven day cells with the day number, that day's events from the database, and today or holiday
 * borders. Tapping a cell opens an event dialog for the day stored in its tag.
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
import com.renrivia.sal.adapter.EventSmallRecylcerAdapter;
import com.renrivia.sal.dialog.EventDialog;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;

public class WeeklyViewFragmentItem extends Fragment implements View.OnClickListener, View.OnLongClickListener {
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	private static int days[] = new int[]{
			R.id.day_1,
			R.id.day_2,
			R.id.day_3,
			R.id.day_4,
			R.id.day_5,
			R.id.day_6,
			R.id.day_7
	};
	private static int daysLayout[] = new int[]{
			R.id.day_1_layout,
			R.id.day_2_layout,
			R.id.day_3_layout,
			R.id.day_4_layout,
			R.id.day_5_layout,
			R.id.day_6_layout,
			R.id.day_7_layout
	};
	private static int[] daysEvents = new int[]{
			R.id.day_1_recycler,
			R.id.day_2_recycler,
			R.id.day_3_recycler,
			R.id.day_4_recycler,
			R.id.day_5_recycler,
			R.id.day_6_recycler,
			R.id.day_7_recycler,
	};
	Day date = new Day();

	public static final WeeklyViewFragmentItem newInstance(long time) {
		WeeklyViewFragmentItem f = new WeeklyViewFragmentItem();
		Bundle bundle = new Bundle(1);
		bundle.putLong(EXTRA_MESSAGE, time);
		f.setArguments(bundle);
		return f;
	}

	public int getMonthNum() {
		return date.getJalaliMonth();
	}
	public int getDayNum() {
		return date.getJalaliDay();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before the null-container check, so the date is set even when no view is created.
		date = new Day(getArguments().getLong(EXTRA_MESSAGE));

		if (container == null) {
			return null;
		}

		View v = inflater.inflate(R.layout.fragment_weekly_view_item, null, false);

		// Steps back dayOfWeek whole days in milliseconds to reach the week's first day, e.g. a
		// day-of-week of 4 moves back 3 days, which is 259,200,000 ms.
		int dayOfWeek = date.getJalaliDayOfWeek() - 1;

		PDate start = new PDate(date.getTime() - dayOfWeek * 24 * 60 * 60 * 1000L);

		Context ctx = inflater.getContext();

		DatabaseHandler db = new DatabaseHandler(ctx);

		int dayDiff = PDate.getDayDiff(Sal.now(), start);

		// Only a today that falls in this week, at day offset 0 to 6, gets the today border.
		if (dayDiff >= 0 && dayDiff < 7)
			v.findViewById(daysLayout[dayDiff]).setBackgroundResource(R.drawable.weekly_item_border_today);

		for (int i = 0; i < 7 ; i++) {
			View dayLayout = v.findViewById(daysLayout[i]);
			TextView dayText = v.findViewById(days[i]);
			RecyclerView eventsRecycler = v.findViewById(daysEvents[i]);

			dayText.setText(String.valueOf(start.getJalaliDay()));

			eventsRecycler.setLayoutManager(new LinearLayoutManager(ctx));
			eventsRecycler.setRecycledViewPool(DailyViewFragment.pool);
			EventSmallRecylcerAdapter eventAdapter = new EventSmallRecylcerAdapter(new Event[0], v.getContext());
			// The day's events for the active calendars are loaded straight into the adapter's
			// dataset, and the returned flag drives the holiday styling below.
			boolean haveHoliday = db.loadEvents(ctx, eventAdapter.mDataset, Sal.activeCalendars(), start, false);
			eventsRecycler.setAdapter(eventAdapter);

			dayLayout.setTag(start.getTime());
			dayLayout.setOnClickListener(this);
			dayLayout.setOnLongClickListener(this);

			// Applied after the today border, so a today that is a holiday shows the holiday
			// border.
			if (haveHoliday) {
				dayText.setTextColor(Sal.holidayColor());
				dayLayout.setBackgroundResource(R.drawable.weekly_item_border_holiday);
			}

			// start is advanced in place, so each cell's tag holds its own day's time, taken
			// before this call.
			start.moveToNextDay();
		}

		// One database handler serves all seven loads and is closed once afterwards.
		db.close();

		return v;
	}

	@Override
	public void onClick(View view) {
		new EventDialog(getContext(), new PDate((Long) view.getTag())).show();
	}

	@Override
	public boolean onLongClick(View view) {
		// Long presses are not consumed.
		return false;
	}
}
