/*
 * Shows days in an endless vertical RecyclerView with sticky headers, plus a horizontal month
 * strip that follows the month of the first visible row. The scroll listener keeps the inherited
 * month state in step through gotoMonth, turns the today icon by up to 90 degrees in proportion to
 * the distance from today, and asks the adapter for 20 more items near either end. Once the view
 * is laid out, header taps open an event dialog and the fragment itself handles drags while the
 * month strip is open. gotoDate and gotoMonth grow the day list or month strip before scrolling
 * when a target lies outside what is loaded.
 */
package com.renrivia.sal.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.Day;
import com.renrivia.sal.R;
import com.renrivia.sal.adapter.MyAdapter;
import com.renrivia.sal.dialog.EventDialog;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.widgets.StickyRecyclerHeadersDecoration;
import com.renrivia.sal.widgets.StickyRecyclerHeadersTouchListener;

public class VerticalViewFragment extends BaseFragment {

    /**
     * Raw screen Y of the previous touch while the month strip is open; reset to 0 on release.
     */
    float y = 0;
    RecyclerView mRecyclerView;
    MyAdapter mAdapter;
    LinearLayoutManager layoutManager;
    View btnToday, btnTodayIcon;
    StickyRecyclerHeadersTouchListener mHeaderTouch;
    StickyRecyclerHeadersDecoration decorator;

    public VerticalViewFragment() {
        layoutManager = new LinearLayoutManager(getActivity());
    }

    public static VerticalViewFragment newInstance(int from) {
        return new VerticalViewFragment();
    }

    public static VerticalViewFragment newInstance(int from, MonthViewListener listener) {
        VerticalViewFragment verticalViewFragment = new VerticalViewFragment();
        verticalViewFragment.setMonthViewListener(listener);
        return verticalViewFragment;
    }

    @Override
    public void notifySettingChanged(boolean monthChanged) {
        // Headers are rebuilt only when the month setting changed; rows are always told of the new
        // settings.
        if (monthChanged)
            decorator.invalidateHeaders();

        mAdapter.notifySettingsChanged();
    }

    @Override
    public void notifyDateChanged(PDate date) {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i).equalsJalaliDate(date)) {
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void gotoToday() {
        // The button slides down and fades after a 200 ms delay; stopping the scroll keeps a fling
        // from carrying the list away after the jump.
        btnToday.animate().rotation(0).translationY(200).alpha(0).setDuration(500).setStartDelay(200).start();
        mRecyclerView.stopScroll();
        layoutManager.scrollToPositionWithOffset(mAdapter.getTodayPosition(), 0);
        updateMonthView(mAdapter.getItem(mAdapter.getTodayPosition()));
    }

    @Override
    public PDate currentDate() {
        int firstP = layoutManager.findFirstVisibleItemPosition();
        return mAdapter.getItem(firstP);
    }

    @Override
    protected void gotoMonth(PDate date) {
        if (mMonthAdapter == null)
            return;

        // gap is the month offset of date from the strip's first item. At or before it, -gap + 2
        // months are prepended and the target moves to index 2 (gap -3 prepends 5); past the end,
        // gap - count + 2 are appended, e.g. 12 items and gap 14 append 4.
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
    public void gotoDate(PDate date) {
        Day current = mAdapter.getItem(0);
        // The month difference is added to the day difference, so each month crossed moves the
        // target one row further than the day count alone. If the target is not after the first
        // loaded day, days are prepended and the position is recomputed against the new first
        // item; within 10 of the end, gap - count + 15 are appended, e.g. 80 items and gap 75
        // append 10.
        int gap = PDate.getDayDiff(date, current) + PDate.getMonthDiff(date, current);
        if (gap <= 0) {
            gap = PDate.getDayDiff(current, date);
            mAdapter.prependNew(gap + 5);
            gap = 5 + PDate.getMonthDiff(date, mAdapter.getItem(0));
        } else if (gap >= mAdapter.getItemCount() - 10) {
            mAdapter.appendNew(gap - mAdapter.getItemCount() + 15);
        }
        layoutManager.scrollToPositionWithOffset(gap, 0);
        if (isMonthOpen) {
            hideMonths();
        }
        updateMonthView(date);
    }

    @Override
    public void postDelayed(Runnable action, long time) {
        mRecyclerView.postDelayed(action, time);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_main, container, false);

        btnToday = view.findViewById(R.id.btn_today);
        btnTodayIcon = view.findViewById(R.id.btn_today_icon);
        // Hidden instantly so the first drag can slide it in; that only happens while alpha is 0.
        btnToday.animate().translationY(200).alpha(0).setDuration(0).start();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        // A layout manager serves one list only, and a destroyed view is built again.
        mRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        mAdapter = new MyAdapter(new Day(), getActivity());
        mAdapter.appendNew(40);
        mAdapter.prependNew(20);
        mRecyclerView.setAdapter(mAdapter);

        // Jumps to today before the decoration and scroll listener are attached, so this first
        // jump moves neither the month strip nor the icon.
        gotoToday();

        mRecyclerView.addItemDecoration(decorator = new StickyRecyclerHeadersDecoration(mAdapter));
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            float rotate = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int firstPos = layoutManager.findFirstVisibleItemPosition();

                if (mAdapter.getItem(firstPos).getJalaliMonth() != currentMonth) {
                    gotoMonth(mAdapter.getItem(firstPos));
                }

                // Five degrees per row from today, clamped to ±90: 10 rows after gives 50, 30 rows
                // after gives 150 and is cut to 90, 4 rows before gives -20.
                rotate = 5 * (firstPos - mAdapter.getTodayPosition());
                if (rotate > 90) {
                    rotate = 90f;
                } else if (rotate < -90) {
                    rotate = -90f;
                }

                btnTodayIcon.setRotation(rotate);

                // Growth is posted so the adapter changes after this scroll callback, where
                // RecyclerView rejects changes. Example: 100 items and 8 children, first position
                // 83 gives 91 > 90, so 20 are appended.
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
                // The today button reappears on the first drag only while hidden; gotoToday hides
                // it again.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (btnToday.getAlpha() == 0) {
                        btnToday.animate().translationY(0).alpha(1f).setDuration(300).start();
                    }
                }
            }
        });

        mMonthRecyclerView = (RecyclerView) view.findViewById(R.id.month_recycler_view);

        mMonthRecyclerView.setLayoutManager(mMonthLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        view.post(new Runnable() {
            @Override
            public void run() {
                // Built after layout because the header touch listener needs the attached list and
                // its decoration.
                mHeaderTouch = new StickyRecyclerHeadersTouchListener(mRecyclerView, decorator);
                mHeaderTouch.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {
                        // The header id is turned into the date the dialog opens for.
                        new EventDialog(getActivity(), new PDate(headerId)).show();
                    }
                });
                mRecyclerView.addOnItemTouchListener(mHeaderTouch);
                // Added after the header listener, so header taps are offered to that listener
                // first.
                mRecyclerView.addOnItemTouchListener(VerticalViewFragment.this);
                fixMonthViewAdapter();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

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
        // Pushes the list down by the strip's height to uncover it; no callback fires, unlike
        // hideMonths.
        mRecyclerView.animate()
                .translationY(mMonthRecyclerView.getHeight())
                .start();

        isMonthOpen = true;
    }
}
