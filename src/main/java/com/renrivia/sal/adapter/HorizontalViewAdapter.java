/*
 * Drives a horizontal strip of Day items that grows in both directions from today. appendNew adds
 * later days at the end, and prependNew adds earlier days at the front, shifting todayPosition and
 * active so they still point at the same days. Each item is bound either collapsed, as a narrow
 * cell with weekday and day number, or expanded to the display width, with Jalali, Gregorian and
 * Hijri dates and a nested EventRecylcerAdapter list. An item is expanded when it is today or the
 * active item. Clicking a collapsed item makes it active, animates its width and scrolls to it.
 */
package com.renrivia.sal.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.Day;
import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.Utilities;

import java.util.ArrayList;
import java.util.Locale;

public class HorizontalViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Position of the clicked item, or -1 when none has been chosen. prependNew shifts it together
     * with todayPosition.
     */
    public int active = -1;
    private Context ctx;
    /**
     * Static, so nested lists in all holders share one pool of event rows. Each constructor
     * replaces it, and holders built afterwards take the new pool.
     */
    private static RecyclerView.RecycledViewPool mRecycledViewPool;
    private int todayPosition = 0;
    private ArrayList<Day> mDataset;
    LinearLayoutManager mLinearLayoutManager;
    RecyclerView mRecyclerView;

    public HorizontalViewAdapter(Day today, Context ctx, LinearLayoutManager mLinearLayoutManager, RecyclerView mRecyclerView) {
        this.ctx = ctx;
        mDataset = new ArrayList<>();
        mDataset.add(today);
        mRecycledViewPool = new RecyclerView.RecycledViewPool();
        setTodayPosition(0);
        this.mLinearLayoutManager = mLinearLayoutManager;
        this.mRecyclerView = mRecyclerView;
    }

    /**
     * Each new day is one day after the current last item, so the list must hold at least one day,
     * as the constructor ensures. p ends at the old size plus c, so p - c is the old size. With 5
     * items and c = 3, items 5, 6 and 7 are added and notifyItemRangeInserted(5, 3) is sent. A c
     * of 0 adds nothing.
     */
    public void appendNew(int c) {
        DatabaseHandler db = new DatabaseHandler(ctx);
        int p = getItemCount();
        for (int i = 0; i < c; i++) {
            // one day in milliseconds
            Day d = new Day(mDataset.get(p - 1).getTime() + 86400000L);
            d.isHoliday = db.isHoliday(d);
            mDataset.add(p, d);
            p++;
        }
        notifyItemRangeInserted(p - c, c);
        db.close();
    }

    /**
     * Each pass inserts the day before the current first day at index 0, so after c passes the
     * days still run in order. With today at 0 and c = 7, today moves to 7, and an active item at
     * 2 moves to 9.
     */
    public void prependNew(int c) {
        DatabaseHandler db = new DatabaseHandler(ctx);
        for (int i = 0; i < c; i++) {
            Day d = new Day(mDataset.get(0).getTime() - 86400000L);
            d.isHoliday = db.isHoliday(d);
            mDataset.add(0, d);
        }
        todayPosition += c;
        if (this.active != -1)
            this.active += c;
        notifyItemRangeInserted(0, c);
        db.close();
    }

    /**
     * Rebinds every item, so the settings read in onBindViewHolder, such as Hijri display,
     * Zarathustra names and holiday color, take effect.
     */
    public void notifySettingsChanged() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_horizontal_view_item, parent, false);
        // The adapter itself handles clicks for every item, and onClick tells items apart by their
        // tag and adapter position.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    /**
     * The display width in pixels is both the width of expanded items and the target width of the
     * click animation.
     */
    public int getWidth(Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public void setActive(int position) {
        // Both the previously active item and the new one are rebound, as in onClick.
        notifyItemChanged(active);
        this.active = position;
        notifyItemChanged(active);
    }

    @Override
    public void onClick(View v) {
        if (v == null || v.getTag() == null)
            return;

        // Only collapsed items get a position tag, so clicks on expanded items return above. The
        // position is read from the list, because a tag goes stale when days are prepended.
        int position = mRecyclerView.getChildAdapterPosition(v);
        if (position != active) {
            // Both the previously active item and the new one are rebound.
            notifyItemChanged(active);
            active = position;
            notifyItemChanged(active);

            // The item grows over 100 ms from its current layout width to the display width, and
            // setFillAfter keeps the transformation's final state after the animation ends.
            int width = getWidth(v.getContext());
            Animation mAnimation = new ShowAnimation(v, width);
            mAnimation.setDuration(100);
            mAnimation.setFillAfter(true);
            v.startAnimation(mAnimation);
            // Scrolling to the position, after the previous item has shrunk, brings the clicked
            // item to the start of the strip.
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Day day = mDataset.get(position);
        ViewHolder h = (ViewHolder) holder;
        Context ctx = h.v.getContext();
        // One handler per bind, used in both branches and closed at the end.
        DatabaseHandler db = new DatabaseHandler(h.v.getContext());

        // Today stays expanded even while another item is active, so up to two items can be wide
        // at once.
        if (position == active || position == todayPosition) {
            int width = getWidth(ctx);
            h.v.getLayoutParams().width = width;
            h.v.requestLayout();
            // A recycled holder may carry the position tag of its last collapsed bind.
            h.v.setTag(null);
            h.mRecyclerView.setVisibility(View.VISIBLE);
            h.day.setVisibility(View.GONE);
            h.day_date.setVisibility(View.GONE);

            h.mAdapter.clearData();
            // reload the event list; the result tells whether the day is a holiday
            boolean isHoliday = db.loadEvents(ctx, h.mAdapter.mDataset,
                    Sal.activeCalendars(), day, true);

            h.mAdapter.notifyDataSetChanged();

            // URDR_FARSI_NUMBER is indexed by the day number, so the day must fall inside the
            // table.
            h.dayNumber.setText(Utilities.URDR_FARSI_NUMBER[day.getJalaliDay()]);
            h.dayWeekName.setText(day.getJalaliDayOfWeekName());

            h.dayNumberGregorian.setText(String.valueOf(day.getGregorianDay()));
            h.dayGregorianDate.setText(String.format(Locale.US, "%d %s %d",
                    day.getGregorianDay(),
                    day.getGregorianMonthName(),
                    day.getGregorianYear()));
            if (Sal.showHijriDate())
                h.dayHijriDate.setText(Utilities.toPersianDigit(String.format(Locale.US, "%d %s %d",
                        day.getHijriDay(),
                        day.getHijriMonthName(),
                        day.getHijriYear())));
            else
                h.dayHijriDate.setText("");
            // Set both ways, because holders are reused.
            if (Sal.showZarathustraDayName()) {
                h.dayZarathustraName.setVisibility(View.VISIBLE);
                h.dayZarathustraName.setText(day.getZarathustraDayName());
            } else {
                h.dayZarathustraName.setVisibility(View.GONE);
            }
            h.dayNumberHijri.setText(Utilities.URDR_FARSI_NUMBER[day.getHijriDay()]);

            // A day counts as a holiday when either its own flag or the loadEvents result says so.
            // Otherwise both views go back to the normal text color, so a recycled holder does not
            // stay colored.
            if (day.isHoliday() || isHoliday) {
                h.dayNumber.setTextColor(Sal.holidayColor());
                h.dayWeekName.setTextColor(Sal.holidayColor());
            } else {
                h.dayNumber.setTextColor(0xff333333);
                h.dayWeekName.setTextColor(0xff333333);
            }

            if (day.isGregorianHoliday()) {
                h.dayNumberGregorian.setTextColor(Sal.holidayColor());
            } else {
                h.dayNumberGregorian.setTextColor(0xff333333);
            }
        } else {
            // Collapsed cells use a fixed 120-pixel layout width, which is the starting width
            // ShowAnimation sees on click.
            h.v.getLayoutParams().width = 120;
            h.v.requestLayout();
            // The tag marks a collapsed item for onClick; expanded items clear it above.
            h.v.setTag(position);
            h.day_date.setVisibility(View.VISIBLE);
            h.day_date.setText(day.getJalaliDayOfWeekName());
            h.day.setVisibility(View.VISIBLE);
            h.day.setText(String.valueOf(day.getJalaliDay()));
            // Unlike the expanded branch, the database is asked directly, because no events are
            // loaded here.
            if (day.isHoliday() || db.isHoliday(day)) {
                h.day.setTextColor(Sal.holidayColor());
                h.day_date.setTextColor(Sal.holidayColor());
            } else {
                h.day.setTextColor(0xff333333);
                h.day_date.setTextColor(0xff333333);
            }

            // Blanking the expanded fields and emptying the nested list keeps a recycled holder
            // from showing an earlier day's details when it is expanded again.
            h.dayNumber.setText("");
            h.dayWeekName.setText("");
            h.dayNumberGregorian.setText("");
            h.dayGregorianDate.setText("");
            h.dayNumberHijri.setText("");
            h.dayHijriDate.setText("");
            h.dayZarathustraName.setText("");

            h.mRecyclerView.setVisibility(View.GONE);
            h.mAdapter.mDataset.clear();
            h.mAdapter.notifyDataSetChanged();
        }
        db.close();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public Day getItem(int p) {
        return mDataset.get(p);
    }

    public int getTodayPosition() {
        return todayPosition;
    }

    public void setTodayPosition(int mTodayPosition) {
        this.todayPosition = mTodayPosition;
    }

    /**
     * Holds both the collapsed views (day and day_date) and the expanded ones. onBindViewHolder
     * shows one set and hides or blanks the other.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView day;
        public TextView day_date;
        public View v;
        public RecyclerView mRecyclerView;
        private EventRecylcerAdapter mAdapter;
        TextView dayNumber, dayWeekName, dayNumberGregorian,
                dayGregorianDate, dayNumberHijri, dayHijriDate,
                dayZarathustraName;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            day = (TextView) v.findViewById(R.id.text_day);
            day_date = (TextView) v.findViewById(R.id.text_day_date);
            mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
            // Each nested list has its own vertical layout manager but uses the shared static
            // pool, so event rows can move between days.
            mRecyclerView.setRecycledViewPool(mRecycledViewPool);

            dayNumber = (TextView) v.findViewById(R.id.day_number);
            dayWeekName = (TextView) v.findViewById(R.id.day_week_name);
            dayNumberGregorian = (TextView) v.findViewById(R.id.day_number_gregorian);
            dayGregorianDate = (TextView) v.findViewById(R.id.day_gregorian_date);
            dayNumberHijri = (TextView) v.findViewById(R.id.day_number_hijri);
            dayHijriDate = (TextView) v.findViewById(R.id.day_hijri_date);
            dayZarathustraName = (TextView) v.findViewById(R.id.day_zarathustra_name);

            // Starts empty. Only expanded binds fill its list.
            mAdapter = new EventRecylcerAdapter(new Event[0], v.getContext());
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Grows a view from its current layout width to the given width; widthChange holds the
     * difference, so at time 0.5 going from 120 to 1080 the width is 600.
     */
    public class ShowAnimation extends Animation {
        View view;
        float firstWidth;
        float widthChange;

        public ShowAnimation(View view, float newWidth) {
            this.view = view;
            // The starting width is captured when the animation is built, from the layout params
            // at that moment.
            firstWidth = view.getLayoutParams().width;
            widthChange = newWidth - view.getLayoutParams().width;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The two parts are truncated separately. At time 0.33, going from 120 to 1080, the
            // result is 120 + (int) 316.8 = 436.
            int w = (int) firstWidth + (int) (widthChange * interpolatedTime);

            view.getLayoutParams().width = w;
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

    }
}
