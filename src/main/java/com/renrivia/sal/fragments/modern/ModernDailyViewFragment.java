/*
 * Shows one day at a time: a horizontal day strip picks the date, and each selection refills the
 * event list with that day's events from active calendars. It also rewrites the Jalali, Gregorian
 * and optional Hijri and Zarathustra date lines. gotoToday, gotoDate and currentDate are passed to
 * the day strip adapter. The month strip works as in the weekly view: gotoMonth pads the month
 * adapter before scrolling, and showing the strip slides the page container down by its height.
 */
package com.renrivia.sal.fragments.modern;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.Day;
import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.adapter.modern.EventRecylcerAdapter;
import com.renrivia.sal.adapter.modern.HorizontalDaysView;
import com.renrivia.sal.fragments.BaseFragment;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.widgets.SalIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModernDailyViewFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        View.OnTouchListener {
    private static final int PAD_INSERT_AMOUNT = 20;
    /**
     * PAD_MIN is the pixel slack used when a touch release decides whether the month strip closes.
     */
    private static final int PAD_MIN = 10;
    static RecyclerView.RecycledViewPool pool;
    HorizontalDaysView adapter;

    View btnToday, btnTodayIcon;
    LinearLayout container;
    EventRecylcerAdapter eventsAdapter;
    TextView fullDateTextView, foregnFullDateTextView, zarathustraNameTextView;
    SalIndicator ind;

    /**
     * Raw Y of the last touch event while the month strip is open; the next move drags the
     * container by the difference.
     */
    float y = 0;

    public static ModernDailyViewFragment newInstance(int num) {
        return new ModernDailyViewFragment();
    }

    public static ModernDailyViewFragment newInstance(int num, MonthViewListener monthViewListener) {
        ModernDailyViewFragment f = new ModernDailyViewFragment();
        f.setMonthViewListener(monthViewListener);
        return f;
    }

    public ModernDailyViewFragment() {
        super();
        pool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_modern_daily_view, container, false);

        RecyclerView daysRecyclerView=root.findViewById(R.id.days_recycler);

        fullDateTextView=root.findViewById(R.id.full_date_text);
        foregnFullDateTextView=root.findViewById(R.id.foreign_full_date_text);
        zarathustraNameTextView = root.findViewById(R.id.day_zarathustra_name);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        daysRecyclerView.setLayoutManager(layoutManager);

        // The day strip adapter gets today's Day, the layout manager and the list, and each date
        // it reports through the listener re-renders the page via updateView.
        adapter = new HorizontalDaysView(new Day(), root.getContext(),layoutManager,daysRecyclerView);

        adapter.setOnChangeListener(new HorizontalDaysView.OnDateSelectionChangeListener() {
            @Override
            public void onSelectDate(@NotNull Day date) {
                updateView(date);
            }
        });

        daysRecyclerView.setAdapter(adapter);

        RecyclerView eventRecyclerView = root.findViewById(R.id.event_recycler_view);
        eventRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        eventsAdapter = new EventRecylcerAdapter(new Event[0], getContext());
        eventRecyclerView.setAdapter(eventsAdapter);

        // Fills the page for today right away instead of waiting for a selection.
        updateView(adapter.getTodayDate());

        this.container = root.findViewById(R.id.page_container);

        mMonthRecyclerView = root.findViewById(R.id.month_recycler_view);
        mMonthRecyclerView.setLayoutManager(mMonthLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The month strip needs a laid-out list, as in the other calendar views.
        root.post(new Runnable() {
            @Override
            public void run() {
                fixMonthViewAdapter();
            }
        });

        return root;
    }


    /**
     * Rebuilds the whole page for one date and can run again at any time, as notifySettingChanged
     * does.
     */
    public void updateView(Day date) {

        // The dataset is cleared first so events from the previously shown day never remain.
        eventsAdapter.mDataset.clear();

        List<Event> events = new ArrayList<>();

        // Active calendar IDs arrive as one comma-separated string, sorted here as strings for
        // the binary search below.
        String [] calenders = Sal.activeCalendars().split(",");
        Arrays.sort(calenders);

        for (Event event: date.getEvents()) {
            // An event is kept only if its calendar ID, as a string, is among the active IDs. For
            // example, active "3,1" sorts to [1, 3] and keeps only events from calendars 1 and 3.
            boolean active = Arrays.binarySearch(calenders,String.valueOf(event.calendarID)) > -1;

            if (active) {
                events.add(event);
            }
        }

        eventsAdapter.mDataset.addAll(events);

        eventsAdapter.notifyDataSetChanged();

        // The Jalali line reads weekday, day, month name and year, separated by spaces.
        fullDateTextView.setText(date.getJalaliDayOfWeekName() + " " + date.getJalaliDay() + " " + date.getJalaliMonthName() + " " + date.getJalaliYear());

        String greg = String.format("%s %s %s", date.getGregorianDay(), date.getGregorianMonthName(), date.getGregorianYear());

        // The Hijri date is appended after a dash only when that setting is on.
        if (Sal.showHijriDate()) {
            greg += " - " + date.getHijriDay() + " " + date.getHijriMonthName() + " " + date.getHijriYear();
        }

        foregnFullDateTextView.setText(greg);


        if(Sal.showZarathustraDayName()){
            zarathustraNameTextView.setText(date.getZarathustraDayName());
            zarathustraNameTextView.setVisibility(View.VISIBLE);
        }else{
            zarathustraNameTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideMonths() {
        // No paging is toggled here; only the container moves back and the listener is told.
        container.animate().translationY(0).start();
        isMonthOpen = false;
        if (mMonthCallback != null) mMonthCallback.onMonthViewHide();
    }

    @Override
    public void showMonths() {
        container.animate().translationY(mMonthRecyclerView.getHeight()).start();
        isMonthOpen = true;
    }

    @Override
    public void postDelayed(Runnable action, long delayMillis) {
        container.postDelayed(action, delayMillis);
    }

    @Override
    public void notifySettingChanged(boolean calendars) {
        // Re-renders the selected date so changed calendar or display settings take effect.
        updateView(adapter.getSelectedDate());
    }

    @Override
    public void notifyDateChanged(PDate date) {
        adapter.notifyDateChanged(date);
    }

    @Override
    public void gotoToday() {
        adapter.gotoToday();
    }

    @Override
    public PDate currentDate() {
        return adapter.getSelectedDate();
    }

    @Override
    public void gotoDate(PDate d) {
        // Selection is delegated to the day strip, then the month strip is closed and pointed at
        // the same date.
        adapter.gotoDate(d);

        if (isMonthOpen)
            hideMonths();

        updateMonthView(d);
    }

    @Override
    protected void gotoMonth(PDate date) {
        if (mMonthAdapter == null)
            return;

        currentMonth = date.getJalaliMonth();

        // Counts months from the strip's first item. A target at or before it gets -index + 2
        // months prepended and sits at index 2, e.g. index -3 prepends 5. One past the end gets
        // enough appended to leave one month after it.
        int index = -PDate.getMonthDiff(mMonthAdapter.getItem(0), date);
        if (index <= 0) {
            mMonthAdapter.prepend(-index + 2);
            index = 2;
        } else if (index >= mMonthAdapter.getItemCount()) {
            mMonthAdapter.append(index - mMonthAdapter.getItemCount() + 2);
        }

        mMonthLinearLayoutManager.scrollToPosition(index);

        if (isMonthOpen)
            hideMonths();

        updateMonthView(mMonthAdapter.getItem(index));
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the strip is open, every touch is consumed. Moves follow the raw Y change, kept at
        // 0 or more and dropped if they would reach the strip's height. A release above the height
        // minus PAD_MIN pixels closes the strip. With the strip closed, the touch is left to the
        // view.
        if (isMonthOpen()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                y = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (container.getY() + (event.getRawY() - y) < mMonthRecyclerView.getHeight()) {
                    float ty = Math.max(0, container.getY() + (event.getRawY() - y));
                    container.setY(ty);
                }
                y = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (container.getY() < mMonthRecyclerView.getHeight() - PAD_MIN) {
                    hideMonths();
                }
                y = 0;
            }

            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
