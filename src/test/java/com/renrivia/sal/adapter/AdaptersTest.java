/*
 * Binds one reused row holder first to a weekend day and then to the ordinary day after it,
 * through the agenda header adapter and the horizontal day strip, and checks that the second bind
 * puts the plain text colour back. A third test watches the modern picker's insert notification to
 * check that days added after the list land at its end, each one day after the last. JUnit builds
 * a new instance for each test, so the shared RecyclerView parent gets its layout manager from the
 * test that uses it.
 */
package com.renrivia.sal.adapter;

import static com.renrivia.sal.Fixtures.context;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.Day;
import com.renrivia.sal.Sal;
import com.renrivia.sal.adapter.modern.HorizontalDaysView;
import com.renrivia.sal.library.PDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rows are reused: what a holiday sets on a row must not stay for the next day bound to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final RecyclerView parent = new RecyclerView(context());

    @Test
    public void anAgendaHeaderLosesTheFridayRed() {
        // 10 Farvardin 1403 is a Friday, shown in red; appendNew(1) adds 11 Farvardin, a Saturday,
        // at position 1.
        MyAdapter adapter = new MyAdapter(new Day(new PDate(1403, 1, 10, true).getTime()), context());
        adapter.appendNew(1);
        MyAdapter.HeaderViewHolder header = adapter.onCreateHeaderViewHolder(new FrameLayout(context()));
        adapter.onBindHeaderViewHolder(header, 0);
        assertEquals(0xffff0000, header.mTextDay.getCurrentTextColor());
        // The same holder, rebound to the Saturday, must have its red replaced by the plain opaque
        // 0xff333333.
        adapter.onBindHeaderViewHolder(header, 1);
        assertEquals(0xff333333, header.mTextDay.getCurrentTextColor());
    }

    @Test
    public void anOpenDayLosesTheSundayRed() {
        LinearLayoutManager layout = new LinearLayoutManager(context(), LinearLayoutManager.HORIZONTAL, false);
        parent.setLayoutManager(layout);
        // 5 Farvardin 1403 is a Sunday, so position 0 shows its Gregorian number in the holiday
        // colour, and position 1, the Monday after it, must not keep that colour.
        HorizontalViewAdapter adapter = new HorizontalViewAdapter(new Day(new PDate(1403, 1, 5, true).getTime()), context(), layout, parent);
        adapter.appendNew(1);
        adapter.setActive(1);
        HorizontalViewAdapter.ViewHolder day = (HorizontalViewAdapter.ViewHolder) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(day, 0);
        assertEquals(Sal.holidayColor(), day.dayNumberGregorian.getCurrentTextColor());
        adapter.onBindViewHolder(day, 1);
        assertEquals(0xff333333, day.dayNumberGregorian.getCurrentTextColor());
    }

    @Test
    public void daysAddedToTheModernPickerAreNotifiedWhereTheyStand() {
        LinearLayoutManager layout = new LinearLayoutManager(context(), LinearLayoutManager.HORIZONTAL, false);
        parent.setLayoutManager(layout);
        HorizontalDaysView adapter = new HorizontalDaysView(new Day(), context(), layout, parent);
        final int[] inserted = new int[1];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        int size = adapter.getItemCount();
        // The insert must be reported at the old item count, which is the first new position, and
        // the first new day must follow the old last day by one.
        adapter.addDatesAfter(5, null);
        assertEquals(size, inserted[0]);
        assertEquals(1, PDate.getDayDiff(adapter.getItem(size), adapter.getItem(size - 1)));
    }
}
