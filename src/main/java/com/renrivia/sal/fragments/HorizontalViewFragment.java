/*
 * Shows days in an endless horizontal RecyclerView, with a horizontal month strip above it that
 * follows the month of the first visible day. The scroll listener keeps the month state inherited
 * from BaseFragment in step through gotoMonth, turns the today icon toward today, and asks the
 * adapter for 20 more items near either end. gotoToday and gotoDate jump by position, growing the
 * loaded range first when needed. After the first layout the fragment registers itself as an item
 * touch listener, so while the strip is open the user can drag the day list and release to close
 * it.
 */
package com.renrivia.sal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.Day;
import com.renrivia.sal.R;
import com.renrivia.sal.adapter.HorizontalViewAdapter;
import com.renrivia.sal.library.PDate;

public class HorizontalViewFragment extends BaseFragment {

    /**
     * Raw screen Y of the previous touch while the month strip is open; each move shifts the list
     * by the difference, and release resets it to 0.
     */
    float   y = 0;

    RecyclerView mRecyclerView;
    HorizontalViewAdapter mAdapter;
    LinearLayoutManager mLinearLayoutManager;
    View btnToday, btnTodayIcon;


    public static HorizontalViewFragment newInstance(int from) {
        return new HorizontalViewFragment();
    }

    public static HorizontalViewFragment newInstance(int from, MonthViewListener listener) {
        HorizontalViewFragment fragment = new HorizontalViewFragment();
        fragment.setMonthViewListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null, false);
        btnToday = view.findViewById(R.id.btn_today);
        btnTodayIcon = view.findViewById(R.id.btn_today_icon);
        // Hidden with zero duration, so the first drag can slide it in, since onScrollStateChanged
        // only does that while alpha is 0.
        btnToday.animate().translationY(200).alpha(0).setDuration(0).start();


        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        mMonthRecyclerView = (RecyclerView) view.findViewById(R.id.month_recycler_view);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new HorizontalViewAdapter(new Day(), view.getContext(), mLinearLayoutManager, mRecyclerView);
        mAdapter.appendNew(40);
        mLinearLayoutManager.scrollToPosition(40);
        mAdapter.prependNew(40);

        mRecyclerView.setAdapter(mAdapter);

        mMonthLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mMonthRecyclerView.setLayoutManager(mMonthLinearLayoutManager);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int firstPos = mLinearLayoutManager.findFirstVisibleItemPosition();
                // A change of Jalali month at the first visible row moves the month strip.
                if (mAdapter.getItem(firstPos).getJalaliMonth() != currentMonth) {
                    gotoMonth(mAdapter.getItem(firstPos));
                }

                // The icon points one way (180 degrees) while the first visible day is before
                // today and the other way (0) otherwise.
                if (firstPos < mAdapter.getTodayPosition())
                    btnTodayIcon.animate().rotation(180).start();
                else
                    btnTodayIcon.animate().rotation(0).start();

                // Growth is posted so the adapter changes after this scroll callback, where
                // RecyclerView rejects changes. Example: 100 items and 7 children shown, first
                // position 84 gives 91 > 90, so 20 are appended.
                if (firstPos < 10) {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.prependNew(20);
                        }
                    });
                } else if (firstPos + mRecyclerView.getChildCount() > mAdapter.getItemCount() - 10) {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.appendNew(20);
                        }
                    });
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (btnToday.getAlpha() == 0) {
                        btnToday.animate().translationY(0).alpha(1f).setDuration(300).start();
                    }
                }
            }
        });
        view.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.addOnItemTouchListener(HorizontalViewFragment.this);
                fixMonthViewAdapter();
            }
        });
        return view;
    }

    @Override
    public void notifySettingChanged(boolean monthChanged) {
        if (isMonthOpen) {
            hideMonths();
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDateChanged(PDate date) {
        // Every loaded day is checked, because RecyclerView keeps a few off-screen rows bound and
        // shows them again without rebinding.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i).equalsJalaliDate(date)) {
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void gotoToday() {
        // Stopping a fling first keeps it from carrying the list past today after the jump; the
        // button then slides down and fades after 200 ms.
        mRecyclerView.stopScroll();
        mLinearLayoutManager.scrollToPositionWithOffset(mAdapter.getTodayPosition(), 0);
        btnToday.animate().rotation(0).translationY(200).alpha(0).setDuration(500).setStartDelay(200).start();
        updateMonthView(mAdapter.getItem(mAdapter.getTodayPosition()));
    }

    @Override
    public PDate currentDate() {
        // With no visible row the layout manager returns RecyclerView.NO_POSITION (-1), which is
        // passed to getItem unchanged.
        int firstP = mLinearLayoutManager.findFirstVisibleItemPosition();
        return mAdapter.getItem(firstP);
    }

    @Override
    public void gotoDate(PDate date) {
        // Positions count from the first loaded day. A target at or before it gets that many days
        // plus 5 prepended and lands at index 5; one within 10 of the end gets gap - count + 15
        // appended, e.g. 80 items and gap 75 append 10.
        Day current = mAdapter.getItem(0);
        int gap = PDate.getDayDiff(date, current);
        if (gap <= 0) {
            gap = PDate.getDayDiff(current, date);
            mAdapter.prependNew(gap + 5);
            gap = 5;
        } else if (gap >= mAdapter.getItemCount() - 10) {
            mAdapter.appendNew(gap - mAdapter.getItemCount() + 15);
        }
        mLinearLayoutManager.scrollToPositionWithOffset(gap, 0);
        mAdapter.setActive(gap);
        if (isMonthOpen) {
            hideMonths();
        }
        updateMonthView(date);
    }

    @Override
    protected void gotoMonth(PDate date) {
        if (mMonthAdapter == null)
            return;

        // gap is the month offset of date from the strip's first item; at or before it, -gap + 2
        // months are prepended and the target moves to index 2 (gap -3 prepends 5), and past the
        // end 12 items with gap 14 append 4.
        int gap = -PDate.getMonthDiff(mMonthAdapter.getItem(0), date);
        if (gap <= 0) {
            mMonthAdapter.prepend(-gap + 2);
            gap = 2;
        } else if (gap >= mMonthAdapter.getItemCount()) {
            mMonthAdapter.append(gap - mMonthAdapter.getItemCount() + 2);
        }
        mMonthLinearLayoutManager.scrollToPosition(gap);
        if (isMonthOpen) {
            hideMonths();
        }
        updateMonthView(mMonthAdapter.getItem(gap));
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Dragging moves the list only while its new Y stays below the strip height, with 0 as the
        // floor; releasing more than 10 px above full height closes the strip.
        if (isMonthOpen()) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                y = e.getRawY();
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                if (mRecyclerView.getY() + (e.getRawY() - y) < mMonthRecyclerView.getHeight()) {
                    float yNew = Math.max(0, mRecyclerView.getY() + (e.getRawY() - y));
                    mRecyclerView.setY(yNew);
                }
                y = e.getRawY();

            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                if (mRecyclerView.getY() < mMonthRecyclerView.getHeight() - 10) {
                    hideMonths();
                }
                y = 0;
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void hideMonths() {
        // Returns the list over the strip and notifies the listener, if one is set.
        mRecyclerView.animate()
                .translationY(0)
                .start();
        isMonthOpen = false;
        if (mMonthCallback != null)
            mMonthCallback.onMonthViewHide();
    }

    @Override
    public void showMonths() {
        // Pushes the list down by the strip's height to uncover it; unlike hideMonths, no callback
        // fires.
        mRecyclerView.animate()
                .translationY(mMonthRecyclerView.getHeight())
                .start();

        isMonthOpen = true;
    }

    @Override
    public void postDelayed(Runnable action, long time) {
        mRecyclerView.postDelayed(action, time);
    }

}
