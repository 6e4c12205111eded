/*
 * Binds Event objects to compact rows, in the same way as EventRecylcerAdapter but with the _32
 * drawable variants and the small item layout. It has no second text line, so timed notes show
 * only the pen icon and no start time. The list is copied from the constructor array, and callers
 * change it through clearData and addData and then notify the adapter themselves. Each bound row
 * stores its Event as the tag of text1; a long press reads that tag to share the event, and a
 * click opens an EventDialog for the row.
 */
package com.renrivia.sal.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.R;
import com.renrivia.sal.dialog.EventDialog;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;
import com.renrivia.sal.widgets.BaseTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class EventSmallRecylcerAdapter extends RecyclerView.Adapter<EventSmallRecylcerAdapter.ViewHolder> {
    /**
     * Public and read directly by getItemCount and onBindViewHolder, so any change needs a
     * following notify call.
     */
    public ArrayList<Event> mDataset;
    /**
     * blackCircle is never assigned here. The default case loads and mutates a new circle drawable
     * on every bind instead.
     */
    Drawable birthdayDraw, lotus, pen, blackCircle;
    Context ctx;
    int birthdayColor = 0;

    public EventSmallRecylcerAdapter(Event[] myDataset, Context ctx) {
        this.ctx = ctx;
        mDataset = new ArrayList<>();
        mDataset.addAll(Arrays.asList(myDataset));

        birthdayColor = ctx.getResources().getColor(R.color.birthday_color);
        birthdayDraw = ctx.getResources().getDrawable(R.drawable.ic_birthday_cake_32);
        // One tint set on the shared cake drawable serves every birthday row.
        birthdayDraw.setColorFilter(birthdayColor, PorterDuff.Mode.SRC_ATOP);

        lotus = ctx.getResources().getDrawable(R.drawable.ic_lotus_32);
        pen = ctx.getResources().getDrawable(R.drawable.ic_pen_32);
    }

    /**
     * Does not notify the adapter, and neither does addData; the caller has to.
     */
    public void clearData() {
        mDataset.clear();
    }

    public void addData(Event event) {
        mDataset.add(event);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public EventSmallRecylcerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_event_list_item_small, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EventSmallRecylcerAdapter.ViewHolder holder, final int position) {

        Event item = mDataset.get(position);
        // onLongClick reads this tag back to find the row's Event.
        holder.mTextDay.setTag(item);
        holder.mTextDay.setTextWithTypeface(item.Title);
        holder.mTextDay.setTextColor(item.color);
        // Reset each bind since a recycled row may keep four lines from the CALENDAR_POAM case.
        holder.mTextDay.setLines(1);
        Drawable draw;
        // Each branch sets draw. A null draw in the POAM case removes an icon left on a recycled
        // view.
        switch (item.calendarID) {
            case DatabaseHandler.CALENDAR_ZOROASTER:
                draw = lotus;
                break;
            case DatabaseHandler.CALENDAR_NOTES:
                draw = pen;
                break;
            case DatabaseHandler.CALENDAR_POAM:
                // Swaps the title for the poem text using plain setText.
                holder.mTextDay.setText(item.poam);
                holder.mTextDay.setLines(4);
                draw = null;
                break;
            default:
                if (item.calendarID == Utilities.birthdayCalendarID) {
                    draw = birthdayDraw;
                    // Birthday rows drop the event color for the fixed birthday color.
                    holder.mTextDay.setTextColor(birthdayColor);
                } else {
                    // mutate keeps this row's tint from affecting other drawables from the same
                    // resource.
                    draw = ctx.getResources().getDrawable(R.drawable.ic_circle_black_32).mutate();
                    draw.setColorFilter(item.color, PorterDuff.Mode.SRC_ATOP);
                }
                break;
        }
        holder.mTextDay.setCompoundDrawablesWithIntrinsicBounds(null, null, draw, null);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public BaseTextView mTextDay;
        public View mView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            mTextDay = (BaseTextView) v.findViewById(android.R.id.text1);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            new EventDialog(v.getContext(), v).show();
        }

        @Override
        public boolean onLongClick(View v) {
            // Finds the tagged text1 view inside the long-pressed row.
            TextView txt = (TextView) v.findViewById(android.R.id.text1);
            if (txt != null) {
                Event target = (Event) txt.getTag();
                // Only events with id -1 are shared, as title, newline, a getPoet hashtag for the
                // Jalali year, and a fixed hashtag. True consumes the press; false leaves it to
                // normal handling.
                if (target != null && target.id == -1) {
                    Utilities.shareText(v.getContext(),
                            target.Title + "\n #" + DatabaseHandler.getPoet
                                    (new PDate(target.start).getJalaliYear()) + " #سال");
                    return true;
                }
            }
            return false;
        }
    }
}
