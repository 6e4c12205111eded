/*
 * Shows a calendar one week per page in a pager whose page list grows at either end as the user
 * nears it, with a horizontal month strip above it that the page container slides down to reveal.
 * Page changes drive the month strip, the today button and the month indicator. gotoDate and
 * gotoMonth pad the week and month adapters before jumping, so the target index exists. While the
 * strip is open, touches on the pager drag the container and paging is off, and a high enough
 * release closes the strip.
 */
package com.renrivia.sal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.SwapableViewPager;
import com.renrivia.sal.adapter.WeeklyPagerAdapter;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.widgets.SalIndicator;

public class WeeklyViewFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener,
        View.OnTouchListener {
    /**
     * Weeks added in one batch when the pager comes within PAD_MIN pages of either end. PAD_MIN is
     * also the pixel slack used on release to decide whether the month strip closes.
     */
    private static final int PAD_INSERT_AMOUNT = 20;
    private static final int PAD_MIN = 10;
    static RecyclerView.RecycledViewPool pool;
    private WeeklyPagerAdapter mPagerAdapter;
    private SwapableViewPager pager;
    /**
     * Raw screen Y of the previous touch event, used to turn each move into a drag delta; reset to
     * 0 on release.
     */
    float y = 0;
    View btnToday, btnTodayIcon;
    SalIndicator ind;
    RelativeLayout container;

    public static WeeklyViewFragment newInstance(int num) {
        return new WeeklyViewFragment();
    }

    public static WeeklyViewFragment newInstance(int num, MonthViewListener monthViewListener) {
        WeeklyViewFragment f = new WeeklyViewFragment();
        f.setMonthViewListener(monthViewListener);
        return f;
    }

    public WeeklyViewFragment() {
        super();
        pool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_weekly_view, container, false);

        this.container = root.findViewById(R.id.pager_container);

        ind = root.findViewById(R.id.salIndicator1);

        pager = root.findViewById(R.id.viewpager);
        btnToday = root.findViewById(R.id.btn_today);
        btnTodayIcon = root.findViewById(R.id.btn_today_icon);

        mMonthRecyclerView = root.findViewById(R.id.month_recycler_view);

        mPagerAdapter = new WeeklyPagerAdapter(getActivity().getSupportFragmentManager());

        mPagerAdapter.setStartTime(Sal.year());
        // Today's page index is the number of weeks from the adapter's start time to now.
        mPagerAdapter.setTodayPosition(PDate.getWeekDiff(Sal.now(), new PDate(Sal.year())));

        pager.setAdapter(mPagerAdapter);

        pager.setOnPageChangeListener(this);

        mMonthRecyclerView.setLayoutManager(mMonthLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Deferred with post so it runs after this view has been returned and attached; only then
        // is the touch handler installed and the pager animated to today's page.
        root.post(new Runnable() {
            @Override
            public void run() {
                pager.setOnTouchListener(WeeklyViewFragment.this);

                fixMonthViewAdapter();

                pager.setCurrentItem(mPagerAdapter.getTodayPosition(), true);

                mPagerAdapter.notifyDataSetChanged();
            }
        });

        return root;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Within PAD_MIN pages of the end, 20 weeks are appended. Near the start, 20 are prepended
        // and the pager jumps forward past them without animation, e.g. position 5 becomes item
        // 26.
        if (mPagerAdapter.getCount() - PAD_MIN < position) {
            mPagerAdapter.append(PAD_INSERT_AMOUNT);
        } else if (position < PAD_MIN) {
            mPagerAdapter.prepend(PAD_INSERT_AMOUNT);
            pager.setCurrentItem(position + PAD_INSERT_AMOUNT + 1, false);
        }

    }

    @Override
    public void onPageSelected(int position) {
        PDate date = mPagerAdapter.getItemDate(position);

        // The month strip moves only when the selected week's month differs from the one gotoMonth
        // last stored in currentMonth.
        if (date.getJalaliMonth() != currentMonth)
            gotoMonth(date);

        // The today button hides on today's page. Otherwise it is rotated 0 degrees for weeks
        // after today and 180 for weeks before, e.g. diff -3 gives 180.
        int diff = position - mPagerAdapter.getTodayPosition();
        btnToday.setVisibility(diff == 0 ? View.GONE : View.VISIBLE);
        btnToday.animate().rotation(diff > 0 ? 0 : 180);

        // The indicator position is the month as a fraction of 12, e.g. month 6 draws at 0.5.
        ind.reDraw(date.getJalaliMonth() / 12f, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void hideMonths() {
        container.animate().translationY(0).start();
        isMonthOpen = false;
        // Paging is re-enabled here and turned off by showMonths, so the pager cannot turn pages
        // while the strip is open.
        pager.setPagingEnabled(true);
        if (mMonthCallback != null)
            mMonthCallback.onMonthViewHide();
    }

    @Override
    public void showMonths() {
        // Slides the page container down by the strip's height to uncover it.
        container.animate().translationY(mMonthRecyclerView.getHeight()).start();
        isMonthOpen = true;
        pager.setPagingEnabled(false);
    }

    @Override
    public void postDelayed(Runnable action, long delayMillis) {
        pager.postDelayed(action, delayMillis);
    }

    @Override
    public void notifySettingChanged(boolean calendars) {
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDateChanged(PDate date) {
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void gotoToday() {
        pager.setCurrentItem(mPagerAdapter.getTodayPosition());
    }

    @Override
    public PDate currentDate() {
        // On today's page the exact current moment is returned instead of the page's own date.
        if (pager.getCurrentItem() == mPagerAdapter.getTodayPosition())
            return Sal.now();

        return mPagerAdapter.getItemDate(pager.getCurrentItem());
    }

    @Override
    public void gotoDate(PDate d) {
        // diff is the target week counted from page 0. Within PAD_MIN of the start, weeks are
        // prepended so the target lands at index 20, e.g. diff 3 prepends 17. Near the end, weeks
        // are appended so 20 pages follow it, e.g. diff 45 with 50 pages appends 15.
        int diff = PDate.getWeekDiff(d, mPagerAdapter.getItemDate(0));

        if (diff <= PAD_MIN) {
            mPagerAdapter.prepend(-diff + PAD_INSERT_AMOUNT);
            diff = PAD_INSERT_AMOUNT;
        } else if (diff >= mPagerAdapter.getCount() - PAD_MIN) {
            mPagerAdapter.append(diff - mPagerAdapter.getCount() + PAD_INSERT_AMOUNT);
        }

        pager.setCurrentItem(diff, false);

        if (isMonthOpen)
            hideMonths();

        updateMonthView(d);
    }

    @Override
    protected void gotoMonth(PDate date) {
        if (mMonthAdapter == null)
            return;

        currentMonth = date.getJalaliMonth();

        // index is the target month counted from the strip's first item. At or before the start,
        // months are prepended so it lands at index 2, e.g. index -3 prepends 5. Past the end,
        // enough months are appended to leave one after it, e.g. 12 items and index 13 appends 3.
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
        // While the strip is open, every touch is consumed so the pager never sees it. Moves drag
        // the container by the change in raw Y, clamped at 0 and skipped if it would reach the
        // strip's height. A release more than PAD_MIN pixels above that height closes the strip.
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
