/*
 * Shows a list of Event objects in a RecyclerView, one row each, with the title in the event's
 * color and a trailing icon chosen by the event's calendar id. Rows are read from mDataset, which
 * callers reset and fill through clearData and addData. Each ViewHolder handles its own taps: a
 * tap opens an EventDialog for the row, and a long press shares events whose id is -1. The Event
 * bound to a row is stored as the tag of its title view, which is how the long-press handler finds
 * it.
 */
package com.renrivia.sal.adapter.modern;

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
import java.util.Locale;

public class EventRecylcerAdapter extends RecyclerView.Adapter<EventRecylcerAdapter.ViewHolder> {

    /**
     * Public and mutable; getItemCount and onBindViewHolder both read it, so any change needs the
     * adapter to be notified before the list redraws.
     */
    public ArrayList<Event> mDataset;
    Context ctx;

    /**
     * Resolved once in the constructor and used both to tint the cake icon and to color birthday
     * titles.
     */
    int birthdayColor = 0;
    /**
     * These icons are loaded once and then shared by every row that shows them.
     */
    Drawable birthdayDraw;
    Drawable lotus;
    Drawable pen;

    public EventRecylcerAdapter(Event[] myData, Context c) {
        ctx = c;
        mDataset = new ArrayList<>();
        // Copied into an ArrayList because Arrays.asList gives a fixed-size view that addData and
        // clearData could not change.
        mDataset.addAll(Arrays.asList(myData));
        birthdayColor = c.getResources().getColor(R.color.birthday_color);

        birthdayDraw = c.getResources().getDrawable(R.drawable.ic_birthday_cake);
        birthdayDraw.setColorFilter(birthdayColor, PorterDuff.Mode.SRC_ATOP);

        lotus = c.getResources().getDrawable(R.drawable.ic_lotus_64);

        pen = c.getResources().getDrawable(R.drawable.ic_pen_64);
    }

    /**
     * Neither this method nor addData notifies the adapter, so the caller must do it after
     * changing the list.
     */
    public void clearData() {
        mDataset.clear();
    }

    public void addData(Event e) {
        mDataset.add(e);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public EventRecylcerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.modern_recycler_event_list_item, parent, false);

        return new EventRecylcerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Event ev = mDataset.get(position);
        Drawable d = null;
        // The tag lets ViewHolder.onLongClick recover the Event from the row view alone.
        holder.mTextDay.setTag(ev);
        holder.mTextDay.setTextWithTypeface(ev.Title);
        holder.mTextDay.setTextColor(ev.color);

        // Rows are recycled, so the second line and the line count are reset on each bind before
        // any branch changes them.
        holder.mText2.setVisibility(View.GONE);
        holder.mTextDay.setLines(1);

        // built-in pseudo calendars are identified by fixed ids
        if (ev.calendarID == DatabaseHandler.CALENDAR_ZOROASTER) {
            d = lotus;
        } else if (ev.calendarID == DatabaseHandler.CALENDAR_NOTES) {
            d = pen;
            if (!ev.isAllDay) {
                // Only timed notes get the second line, formatted as hour and two-digit minute; 9
                // hours and 5 minutes shows as 9:05.
                PDate date = new PDate(ev.start);

                holder.mText2.setVisibility(View.VISIBLE);
                holder.mText2.setText(String.format(Locale.US, "%d:%02d", date.getHours(), date.getMinutes()));
            }
        } else if (ev.calendarID == DatabaseHandler.CALENDAR_POAM) {
            // POAM rows replace the title with ev.poam on up to four lines and leave d null, so
            // they show no icon.
            holder.mTextDay.setText(ev.poam);
            holder.mTextDay.setLines(4);
        } else if (ev.calendarID == Utilities.birthdayCalendarID) {
            d = birthdayDraw;
            holder.mTextDay.setTextColor(birthdayColor);
        } else {
            // mutate() gives this row its own drawable state, so its color filter does not tint
            // other drawables loaded from the same resource.
            d = ctx.getResources().getDrawable(R.drawable.ic_circle_black).mutate();
            d.setColorFilter(ev.color, PorterDuff.Mode.SRC_ATOP);
        }

        // A null d also removes any icon left from the row's previous bind.
        holder.mTextDay.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public View mView;
        public BaseTextView mTextDay;
        public BaseTextView mText2;

        public ViewHolder(View v) {
            super(v);
            mView = v;

            mTextDay = (BaseTextView) mView.findViewById(android.R.id.text1);
            mText2 = (BaseTextView) mView.findViewById(android.R.id.text2);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            new EventDialog(v.getContext(), v).show();
        }

        @Override
        public boolean onLongClick(View v) {
            // Only events with id -1 are shared; returning false for any other row leaves the long
            // press unhandled.
            TextView tv1 = (TextView) v.findViewById(android.R.id.text1);
            if (tv1 != null) {
                Event ev = (Event) tv1.getTag();
                if (ev != null && ev.id == -1) {
                    // The shared text is the title, then on a new line a hashtag made from
                    // DatabaseHandler.getPoet for the event's Jalali year, followed by a fixed
                    // tag.
                    Utilities.shareText(v.getContext(), ev.Title + "\n #" + DatabaseHandler.getPoet(new PDate(ev.start).getJalaliYear()) + " #سال");
                    return true;
                }
            }
            return false;
        }
    }
}
