/*
 * Shows a dialog in one of two forms, chosen by constructor. The first form is a dimmed,
 * full-screen strip of months that scrolls sideways and snaps to one month at a time. The second
 * form shows a date as the title and text loaded from the database for that date. In the month
 * form, the adapter and scroll listener are installed only after the first layout. The listener
 * then adds months at whichever end the user nears, so the strip can keep scrolling in both
 * directions.
 */
package com.renrivia.sal.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.R;
import com.renrivia.sal.adapter.MonthRecylcerAdapter;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.widgets.BaseTextView;

public class MonthViewDialog extends BaseDialog implements View.OnClickListener {

    LinearLayoutManager mMonthLinearLayoutManager;
    RecyclerView mMonthRecyclerView;
    MonthRecylcerAdapter mMonthAdapter;
    Event event;
    View btnEdit;

    public MonthViewDialog(Context context) {
        super(context, R.layout.layout_month_view_dialog);
        // Alpha 60 out of 255 gives a light, see-through black behind the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(60, 0, 0, 0)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both forms wire the same close button to onClick, which cancels the dialog.
        findViewById(android.R.id.closeButton).setOnClickListener(this);
        mMonthRecyclerView = (RecyclerView) findViewById(R.id.month_recycler_view);
        mMonthLinearLayoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mMonthRecyclerView.setLayoutManager(mMonthLinearLayoutManager);
        // Posted so that the pages are sized after the list is laid out.
        mMonthRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                fixMonthViewAdapter();
            }
        });
    }

    protected void updateMonthView(PDate d) {
    }

    /**
     * Builds a new adapter starting at the current date and installs the snapping listener.
     * Calling this again replaces both the adapter and the listener.
     */
    protected void fixMonthViewAdapter() {
        mMonthAdapter = new MonthRecylcerAdapter(getContext(), new PDate());
        mMonthRecyclerView.setAdapter(mMonthAdapter);

        mMonthRecyclerView.fling(0, 0);
        mMonthRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the last horizontal delta from a user drag or fling. Deltas produced by
            // smoothScrollToPosition are ignored, so the snap step can tell which way the user
            // last moved.
            int dx = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!mMonthLinearLayoutManager.isSmoothScrolling()) {
                    this.dx = dx;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int firstVisiblePosition = mMonthLinearLayoutManager
                        .findFirstVisibleItemPosition();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        recyclerView.stopScroll();
                        // Within two positions of the start, a month is added in front, so a
                        // backward swipe still has months to land on.
                        if (firstVisiblePosition < 2) {
                            mMonthAdapter.prepend();
                            // The month on screen is now one position further on.
                            firstVisiblePosition++;
                        }
                        // Example: with 5 items and position 3 visible, 5 - 3 = 2 is below 3, so a
                        // month is added at the end.
                        if (mMonthAdapter.getItemCount() - 3 < firstVisiblePosition) {
                            mMonthAdapter.append();
                        }
                        // falls through to snap onto the nearest month
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        recyclerView.stopScroll();

                        if (!mMonthLinearLayoutManager.isSmoothScrolling()) {
                            // A positive delta means the last move was toward later positions, so
                            // the partly shown next month is chosen instead of the first visible
                            // one.
                            if (dx > 0) {
                                firstVisiblePosition++;
                            }
                            recyclerView.smoothScrollToPosition(firstVisiblePosition);
                            updateMonthView(mMonthAdapter.getItem(firstVisiblePosition));
                        }
                }
            }
        });
        // Starting at position 2 leaves room on the left, and 2 is not below 2, so the first idle
        // callback does not prepend at once.
        mMonthRecyclerView.scrollToPosition(2);
    }

    public MonthViewDialog(Context context, PDate d) {
        // This form uses the details layout and sets no window background or size.
        super(context, R.layout.layout_details_dialog);

        findViewById(android.R.id.closeButton).setOnClickListener(this);

        ((BaseTextView) findViewById(android.R.id.title)).setTextWithTypeface(d.toJalaliDateNormalString());

        findViewById(R.id.btn_edit).setVisibility(View.GONE);

        // The handler is opened only for this lookup and closed once the text is set.
        DatabaseHandler db = new DatabaseHandler(context);
        TextView text1 = (TextView) findViewById(android.R.id.text1);
        // The text is looked up by the date's Jalali year and its day of the year.
        text1.setText(db.loadSpannablePoam(d.getJalaliYear(), d.getJalaliDayOfYear()));
        text1.setTextSize(20);
        text1.setLineSpacing(0, 1.5f);
        db.close();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.closeButton) {
            cancel();
        }
    }

}
