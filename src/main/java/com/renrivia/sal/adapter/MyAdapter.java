/*
 * Feeds an agenda list of day rows, each holding its own nested RecyclerView of events, mixed with
 * month header rows that are Day objects with isMonth set. appendNew and prependNew grow the list
 * one day at a time from either end, look up each day's holiday flag, and insert a header wherever
 * the Jalali month changes. prependNew also moves todayPosition so it still points at the same
 * day. Binding a day row reloads its events from DatabaseHandler, and the sticky-header methods
 * label each day with its Jalali, Gregorian and optional Hijri dates.
 */
package com.renrivia.sal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.Day;
import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.library.AutoMeasureLinearLayoutManager;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.Utilities;
import com.renrivia.sal.widgets.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<MyAdapter.HeaderViewHolder> {

    private Context ctx;
    /**
     * Rows in date order, days mixed with month headers; each header sits directly before the
     * first day of its month.
     */
    private ArrayList<Day> mDataset;
    /**
     * Static, so every nested event list shares one pool of event views. Each adapter constructor
     * replaces it, and a ViewHolder takes whichever pool is current when it is created.
     */
    private static RecyclerView.RecycledViewPool mRecycledViewPool;

    private static final int VIEW_HOLDER_DAY = 1;
    private static final int VIEW_HOLDER_MONTH = 2;

    /**
     * Index of today's row; it has to move whenever rows are inserted before it.
     */
    private int todayPosition = 0;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView mRecyclerView;
        public EventRecylcerAdapter eventAdapter;

        public ViewHolder(View view) {
            super(view);

            // The inflated layout itself is the nested RecyclerView; its adapter starts with no
            // events and is refilled on each bind.
            mRecyclerView = (RecyclerView) view;
            mRecyclerView.setRecycledViewPool(mRecycledViewPool);
            mRecyclerView.setLayoutManager(new AutoMeasureLinearLayoutManager(view.getContext()));
            mRecyclerView.setAdapter(eventAdapter = new EventRecylcerAdapter(new Event[0], view.getContext()));
        }
    }

    public static class MonthViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView mText1;
        public TextView mText2;

        public MonthViewHolder(View view) {
            super(view);
            mView = view;
            mText1 = (TextView) view.findViewById(android.R.id.text1);
            mText2 = (TextView) view.findViewById(android.R.id.text2);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView mTextDay;
        public TextView mTextDetails;

        public HeaderViewHolder(View view) {
            super(view);
            mView = view;
            mTextDay = view.findViewById(R.id.text_day);
            mTextDetails = view.findViewById(R.id.text_details);
        }
    }

    /**
     * Starts the list with today alone, after asking the database whether today is a holiday, and
     * records it at position 0.
     */
    public MyAdapter(Day today, Context ctx) {
        this.ctx = ctx;
        mDataset = new ArrayList<>();
        DatabaseHandler db = new DatabaseHandler(ctx);
        today.isHoliday = db.isHoliday(today);
        db.close();
        mDataset.add(today);
        mRecycledViewPool = new RecyclerView.RecycledViewPool();
        setTodayPosition(0);
    }

    /**
     * Takes the given days as they are: no holiday lookup, no header insertion, and todayPosition
     * keeps its default of 0.
     */
    public MyAdapter(Day[] days, Context ctx) {
        this.ctx = ctx;
        mDataset = new ArrayList<>();
        mDataset.addAll(Arrays.asList(days));
        mRecycledViewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Steps forward from the last row by a fixed 86,400,000 ms per day. When a header is added,
     * both count and i advance, so count grows to days plus headers and the next pos lands on the
     * day just added. Example: with 10 rows, count 3, and a month starting on the second new day,
     * the rows become 10 day, 11 header, 12 day, 13 day, and count ends at 4.
     */
    public void appendNew(int count) {
        DatabaseHandler db = new DatabaseHandler(ctx);
        int L = getItemCount();

        for (int i = 0; i < count; ++i) {
            int pos = L + i - 1;
            long newTime = mDataset.get(pos).getTime() + 86400000L;

            Day newDay = new Day(newTime);

            newDay.isHoliday = db.isHoliday(newDay);

            mDataset.add(L + i, newDay);

            // a new month starts: insert a month header before the day
            if (mDataset.get(L + i).getJalaliMonth() != mDataset.get(pos).getJalaliMonth()) {
                ++count;
                // The header takes the new day's time, so it names the new month and year;
                // inserting it at L + i pushes that day one place later.
                mDataset.add(L + i, new Day(mDataset.get(L + i).getTime(), true));
                ++i;
            }
        }

        // The insert range starts at the old size and covers days plus headers.
        notifyItemRangeInserted(L, count);

        db.close();
    }

    /**
     * Steps backward from row 0. A header goes in at index 1, between the new day and the first
     * day of the later month, so each header still comes before its own month. added counts days
     * plus headers for the notify range.
     */
    public void prependNew(int count) {
        DatabaseHandler db = new DatabaseHandler(ctx);
        int added = count;

        for (int i = 0; i < count; ++i) {
            long newTime = mDataset.get(0).getTime() - 86400000L;

            Day newDay = new Day(newTime);
            newDay.isHoliday = db.isHoliday(newDay);
            mDataset.add(0, newDay);

            // a new month starts: insert a month header after the day
            if (mDataset.get(0).getJalaliMonth() != mDataset.get(1).getJalaliMonth()) {
                ++added;
                mDataset.add(1, new Day(mDataset.get(1).getTime(), true));
            }
        }

        // Every row added in front pushes today down, so added 32 (31 days and one header) moves
        // today from 5 to 37.
        todayPosition += added;
        notifyItemRangeInserted(0, added);

        db.close();
    }

    /**
     * A full rebind applies the settings read during binding again, such as the active calendars
     * and whether Hijri dates are shown.
     */
    public void notifySettingsChanged() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v;

        // viewType comes from getItemViewType: day rows get the nested event list and any other
        // type gets a month header.
        if (viewType == VIEW_HOLDER_DAY) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycle_view_layout, parent, false);

            return new ViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycle_view_layout_month, parent, false);

            return new MonthViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Day day = mDataset.get(position);

        if (!day.isMonth) {
            ViewHolder vholder = (ViewHolder) holder;

            // The tag holds the same value that getHeaderId returns for this row.
            vholder.mRecyclerView.setTag(day.getFirstToday());
            // The event list is emptied first because the holder may still show another day's
            // events. loadEvents then fills that dataset directly, and the nested adapter is told
            // afterwards. The last argument says whether this day is today by Jalali date.
            vholder.eventAdapter.clearData();
            DatabaseHandler db = new DatabaseHandler(ctx);
            db.loadEvents(ctx, vholder.eventAdapter.mDataset, Sal.activeCalendars(), day, day.equalsJalaliDate(Sal.now()));
            db.close();
            vholder.eventAdapter.notifyDataSetChanged();
        } else {
            MonthViewHolder mvholder = (MonthViewHolder) holder;

            mvholder.mText1.setText(day.getJalaliMonthName());

            // Month 1 puts the year into the year-start text on the second line; other months show
            // only the year. Locale.US keeps %d in ASCII digits.
            if (day.getJalaliMonth() == 1)
                mvholder.mText2.setText(String.format(Locale.US, "آغاز سال %d خورشیدی", day.getJalaliYear()));
            else
                mvholder.mText2.setText(String.valueOf(day.getJalaliYear()));
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public Day getItem(int pos) {
        return mDataset.get(pos);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position).isMonth ? VIEW_HOLDER_MONTH : VIEW_HOLDER_DAY;
    }

    public int getTodayPosition() {
        return todayPosition;
    }

    public void setTodayPosition(int todayPosition) {
        this.todayPosition = todayPosition;
    }

    @Override
    public long getHeaderId(int position) {
        Day day = mDataset.get(position);

        // All month header rows share the id -2, while each day row returns its getFirstToday()
        // value.
        if (day.isMonth)
            return -2;
        else
            return day.getFirstToday();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_list_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        Day day = mDataset.get(position);

        // Day number, month name and weekday name separated by a Persian comma, with Locale.US
        // keeping %d in ASCII digits.
        holder.mTextDay.setText(String.format(Locale.US, "%d %s، %s",
                day.getJalaliDay(),
                day.getJalaliMonthName(),
                day.getJalaliDayOfWeekName()));

        // Set both ways, because header views are reused.
        if (day.isHoliday())
            holder.mTextDay.setTextColor(0xffff0000);
        else
            holder.mTextDay.setTextColor(0xff333333);

        // Gregorian day and month name, plus a second line with the Hijri day and month when that
        // setting is on; every digit is then turned into a Persian digit.
        StringBuilder sb = new StringBuilder();

        sb.append(day.getGregorianDay()).append(" ").append(day.getGregorianMonthName());

        if (Sal.showHijriDate()) {
            sb.append("\n").append(day.getHijriDay()).append(" ").append(day.getHijriMonthName());
        }

        holder.mTextDetails.setText(Utilities.toPersianDigit(sb.toString()));
    }
}
