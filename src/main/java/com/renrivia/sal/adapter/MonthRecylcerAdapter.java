/*
 * Supplies a RecyclerView with one calendar grid per month, backed by a list of Month objects kept
 * in ascending month order. init fills five months around a start date. append and prepend grow
 * the list by one or several months at either end, read each month's holiday flags from
 * DatabaseHandler, and report the exact inserted range. onBindViewHolder tags the grid with its
 * Month, offsets day 1 with a spacer, hides cells past the month's length and colours highlighted
 * days. A tap on a day cell reads that tag back to build the full date and passes it to the
 * current MainActivity.
 */
package com.renrivia.sal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.PDate;

import java.util.ArrayList;

public class MonthRecylcerAdapter extends RecyclerView.Adapter<MonthRecylcerAdapter.MViewHolder> {
    Context context;
    /**
     * Months in ascending order, with index 0 the earliest. Every insertion clones the current
     * first or last entry one month away, which keeps this order.
     */
    ArrayList<Month> mDataset;

    public class MViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mView;
        GridLayout grid;
        Space sp;
        TextView monthTitle;
        TextView[] childs;
        View day_31;
        View day_30;

        public MViewHolder(View v) {
            super(v);
            mView = v;
            sp = (Space) v.findViewById(R.id.space);
            grid = (GridLayout) v.findViewById(R.id.grid_month);
            monthTitle = (TextView) v.findViewById(R.id.month_title);
            day_31 = v.findViewById(R.id.day_31);
            day_30 = v.findViewById(R.id.day_30);

            // The array is sized to all grid children so its indices match getChildAt. Only
            // indices 8 and up are filled, so day d sits at childs[d + 7] and the lower entries
            // stay null.
            childs = new TextView[grid.getChildCount()];

            // children from index 8 on are the day cells
            for(int i=8; i<grid.getChildCount(); ++i) {
                childs[i] = (TextView) grid.getChildAt(i);
                // One listener per holder is enough, because onClick finds the month through the
                // grid tag rather than through anything fixed here, so a recycled holder needs no
                // rebinding.
                childs[i].setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                TextView tv = (TextView)v;
                // The grid's tag is the Month that onBindViewHolder set, so the date belongs to
                // whichever month this recycled holder currently shows. The day is set on a copy,
                // so the Month itself stays on its first day.
                PDate date = new PDate(((PDate) ((GridLayout)v.getParent()).getTag()).getTime());

                MainActivity mainActivity = (MainActivity) ((Sal) v.getContext().getApplicationContext()).getCurrentActivity();

                // The cell's text is parsed as the day number, so day cells must show a plain
                // integer such as "12"; any other text makes parseInt throw.
                date.setJalaliDay(Integer.parseInt(tv.getText().toString()));

                // The tap is ignored when the application reports no current activity.
                if(mainActivity != null)
                    mainActivity.gotoDate(date);
            }
        }
    }

    /**
     * init runs before the adapter is attached, so its first five months need no notify call.
     */
    public MonthRecylcerAdapter(Context context, PDate startDate) {
        this.context = context;
        mDataset = new ArrayList<>();
        init(startDate);
    }

    /**
     * Builds the start month, then puts two earlier months in front and two later months behind.
     * On an empty list this gives five items with the start month at index 2; for example, start
     * month 5 gives 3, 4, 5, 6, 7. One DatabaseHandler serves all five holiday lookups and is
     * closed at the end, and no notify call is made.
     */
    public void init(PDate startDate) {
        DatabaseHandler handler = new DatabaseHandler(context);

        boolean[] holiday = handler.monthHoliday(startDate);
        mDataset.add(new Month(startDate.cloneWithMonthsDiff(0), holiday));

        for(int i=0; i<2; ++i) {
            // Each pass clones the current first entry, so the two passes step back one month and
            // then two.
            PDate _d = mDataset.get(0).cloneWithMonthsDiff(-1);
            holiday = handler.monthHoliday(_d);
            mDataset.add(0, new Month(_d, holiday));
        }

        for (int i = 0; i < 2; ++i) {
            PDate _d = mDataset.get(getItemCount() - 1).cloneWithMonthsDiff(1);
            holiday = handler.monthHoliday(_d);
            mDataset.add(new Month(_d, holiday));
        }

        handler.close();
    }

    /**
     * Adds the month after the current last one and reports its single new position; the list must
     * not be empty.
     */
    public void append() {
        DatabaseHandler handler = new DatabaseHandler(context);
        PDate _d = mDataset.get(getItemCount() - 1).cloneWithMonthsDiff(1);
        boolean[] holiday = handler.monthHoliday(_d);
        mDataset.add(new Month(_d, holiday));
        notifyItemInserted(getItemCount() - 1);
        handler.close();
    }

    /**
     * Adds count consecutive later months using one database handle, then reports them as one
     * range. With 5 items and count 3, the range starts at 8 - 3 = 5.
     */
    public void append(int count) {
        DatabaseHandler handler = new DatabaseHandler(context);

        for(int i=0; i<count; ++i) {
            PDate _d = mDataset.get(getItemCount() - 1).cloneWithMonthsDiff(1);
            boolean[] holiday = handler.monthHoliday(_d);
            mDataset.add(new Month(_d, holiday));
        }

        notifyItemRangeInserted(getItemCount() - count, count);

        handler.close();
    }

    public void prepend() {
        DatabaseHandler handler = new DatabaseHandler(context);

        // The new earlier month takes index 0 and every existing item moves down one position.
        PDate _d = mDataset.get(0).cloneWithMonthsDiff(-1);
        boolean[] holiday = handler.monthHoliday(_d);
        mDataset.add(0, new Month(_d, holiday));
        notifyItemInserted(0);

        handler.close();
    }

    /**
     * Each pass inserts at index 0 the month before the current first one, so the new months end
     * up at 0 to count - 1 in ascending order. For example, a first month of 5 with count 2 gives
     * 3, 4, 5.
     */
    public void prepend(int count) {
        DatabaseHandler handler = new DatabaseHandler(context);

        for(int i=0; i<count; ++i) {
            PDate _d = mDataset.get(0).cloneWithMonthsDiff(-1);
            boolean[] holiday = handler.monthHoliday(_d);
            mDataset.add(0, new Month(_d, holiday));
        }

        notifyItemRangeInserted(0, count);

        handler.close();
    }

    /**
     * Returns the stored Month itself, typed as PDate.
     */
    public PDate getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        Month month = mDataset.get(position);
        boolean[] holiday = month.getHolidays();
        int daysCount = month.daysCount;


        // onClick reads this tag back, so it must be set again on every bind of a recycled holder.
        holder.grid.setTag(month);
        holder.monthTitle.setText(month.title);

        // Zero-based column of day 1 within the week row; getJalaliDayOfWeek is treated as
        // 1-based.
        int dOfWeek = month.getJalaliDayOfWeek() - 1;

        GridLayout.LayoutParams lp = (GridLayout.LayoutParams) holder.sp.getLayoutParams();
        // The spacer spans dOfWeek columns from column 0 and pushes day 1 into column dOfWeek.
        // With dOfWeek 3 it fills columns 0 to 2 and day 1 lands in column 3.
        lp.columnSpec = GridLayout.spec(0, dOfWeek);
        holder.sp.setLayoutParams(lp);

        // With no offset the spacer is hidden so it takes no column.
        if (dOfWeek == 0)
            holder.sp.setVisibility(View.GONE);
        else
            holder.sp.setVisibility(View.VISIBLE);

        // Only the 30th and 31st cells are toggled here; a 31-day month shows both, a 30-day month
        // shows only the 30th, and a 29-day month hides both.
        if (daysCount == 31) {
            holder.day_30.setVisibility(View.VISIBLE);
            holder.day_31.setVisibility(View.VISIBLE);
        } else if (daysCount == 30) {
            holder.day_30.setVisibility(View.VISIBLE);
            holder.day_31.setVisibility(View.GONE);
        } else {
            holder.day_30.setVisibility(View.GONE);
            holder.day_31.setVisibility(View.GONE);
        }

        // holidays and the last day of each week are highlighted
        for (int i = 1; i <= daysCount; ++i) {
            // holiday is indexed by day number, so it needs at least daysCount + 1 entries. Day i
            // falls in column (i - 1 + dOfWeek) % 7, so the test picks column 6; with dOfWeek 3,
            // days 4, 11, 18 and 25 are coloured. Both colours are set each time because holders
            // are reused.
            holder.childs[i + 7].setTextColor((holiday[i] || (i + dOfWeek) % 7 == 0) ? 0xffc7254e : Color.BLACK);
        }
    }

    @Override
    public MViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_month_grid, parent, false);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Each month page takes the full width of the RecyclerView as it is when the holder is
        // created.
        lp.width = parent.getWidth();

        return new MViewHolder(v);
    }
}
