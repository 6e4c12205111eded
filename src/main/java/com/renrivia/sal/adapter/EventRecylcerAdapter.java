/*
 * Binds a list of Event objects to full-size event rows in a RecyclerView, giving each row a
 * trailing icon and text style chosen by its calendar. The constructor copies the given array into
 * mDataset and loads the shared icons once. Callers refill the list with clearData and addData,
 * then notify the adapter themselves. Each bound row stores its Event as the tag of its text1
 * view. A long press reads that tag back to build share text, and a plain click opens an
 * EventDialog for the row view.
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
import java.util.Locale;

public class EventRecylcerAdapter extends RecyclerView.Adapter<EventRecylcerAdapter.ViewHolder> {
    /**
     * Public, so an owner can fill it directly, as HorizontalViewAdapter does through loadEvents.
     * getItemCount and onBindViewHolder read it, so every change must be followed by a notify
     * call.
     */
    public ArrayList<Event> mDataset;
    /**
     * Loaded once and shared by every row. Only the default non-birthday case creates a fresh
     * drawable per bind.
     */
    Drawable birthdayDraw, lotus, pen;
    Context ctx;
    int birthdayColor = 0;

    public EventRecylcerAdapter(Event[] myDataset, Context ctx) {
        this.ctx = ctx;
        mDataset = new ArrayList<>();
        mDataset.addAll(Arrays.asList(myDataset));

        birthdayColor = ctx.getResources().getColor(R.color.birthday_color);
        birthdayDraw = ctx.getResources().getDrawable(R.drawable.ic_birthday_cake);
        // The filter is set once on the shared cake drawable, so all birthday rows show the same
        // tint.
        birthdayDraw.setColorFilter(birthdayColor, PorterDuff.Mode.SRC_ATOP);

        lotus = ctx.getResources().getDrawable(R.drawable.ic_lotus_64);
        pen = ctx.getResources().getDrawable(R.drawable.ic_pen_64);
    }

    /**
     * Neither clearData nor addData notifies the adapter, so the caller must send the matching
     * notify call afterwards.
     */
    public void clearData() {
        mDataset.clear();
    }

    public void addData(Event event) {
        mDataset.add(event);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public EventRecylcerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_event_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EventRecylcerAdapter.ViewHolder holder, final int position) {

        Event item = mDataset.get(position);
        // The tag is how onLongClick finds the Event behind a row.
        holder.mTextDay.setTag(item);
        holder.mTextDay.setTextWithTypeface(item.Title);
        holder.mTextDay.setTextColor(item.color);
        // Hidden by default; only the timed CALENDAR_NOTES case shows it again, so recycled rows
        // never keep a stale time.
        holder.mText2.setVisibility(View.GONE);
        // Reset to one line on every bind because a recycled view may still hold the four-line
        // setting from the CALENDAR_POAM case.
        holder.mTextDay.setLines(1);
        Drawable draw;
        // Each branch sets draw, which is then attached as the right-hand compound drawable. A
        // null draw removes any icon a recycled view still carries.
        switch (item.calendarID) {
            case DatabaseHandler.CALENDAR_ZOROASTER:
                draw = lotus;
                break;
            case DatabaseHandler.CALENDAR_NOTES:
                draw = pen;
                if (!item.isAllDay) {
                    PDate mDate = new PDate(item.start);
                    holder.mText2.setVisibility(View.VISIBLE);
                    // Locale.US keeps ASCII digits, and minutes are zero-padded, so hours 9 and
                    // minutes 5 give 9:05.
                    holder.mText2.setText(String.format(Locale.US, "%d:%02d", mDate.getHours(), mDate.getMinutes()));
                }
                break;
            case DatabaseHandler.CALENDAR_POAM:
                // Replaces the title set above with the poem text, using plain setText rather than
                // setTextWithTypeface.
                holder.mTextDay.setText(item.poam);
                holder.mTextDay.setLines(4);
                draw = null;
                break;
            default:
                if (item.calendarID == Utilities.birthdayCalendarID) {
                    draw = birthdayDraw;
                    // Overrides the per-event color set above with the fixed birthday color.
                    holder.mTextDay.setTextColor(birthdayColor);
                } else {
                    // mutate gives this row its own drawable state, so the per-event tint does not
                    // carry over to other drawables loaded from the same resource.
                    draw = ctx.getResources().getDrawable(R.drawable.ic_circle_black).mutate();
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
        public BaseTextView mText2;
        public View mView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            mTextDay = (BaseTextView) v.findViewById(android.R.id.text1);
            mText2 = (BaseTextView) v.findViewById(android.R.id.text2);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            new EventDialog(v.getContext(), v).show();
        }

        @Override
        public boolean onLongClick(View v) {
            // text1 is the view onBindViewHolder tagged with the row's Event.
            TextView txt = (TextView) v.findViewById(android.R.id.text1);
            if (txt != null) {
                Event target = (Event) txt.getTag();
                // Only events with id -1 are shared. The text is the title, a newline, a hashtag
                // from DatabaseHandler.getPoet for the event's Jalali year, and a fixed second
                // hashtag. Returning true consumes the long press; false leaves it unhandled.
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
