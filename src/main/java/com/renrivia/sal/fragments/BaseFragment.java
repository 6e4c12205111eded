/*
 * Holds the month-strip state and behavior that calendar screens share. That covers whether the
 * strip is open, the month last reported, the strip's list, layout manager and adapter, and a
 * listener told when the shown month changes or the strip hides. Subclasses create the list and
 * layout manager, then call fixMonthViewAdapter. That method installs the adapter and a listener
 * that snaps the strip to whole months and extends it at both ends. Each snap goes through
 * updateMonthView, which records the month and notifies the listener.
 */
package com.renrivia.sal.fragments;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.adapter.MonthRecylcerAdapter;
import com.renrivia.sal.library.PDate;

public abstract class BaseFragment extends Fragment implements RecyclerView.OnItemTouchListener {

	protected boolean isMonthOpen = false;
	public int currentMonth;

	public LinearLayoutManager mMonthLinearLayoutManager;

	public RecyclerView mMonthRecyclerView;
	public MonthRecylcerAdapter mMonthAdapter;

	public interface MonthViewListener {
		void onMonthViewHide();

		void onMonthViewChanged(PDate date);
	}

	protected abstract void gotoMonth(PDate date);

	/**
	 * Keeps currentMonth in step with the strip. DailyViewFragment compares a newly selected
	 * page's month against it to decide whether the strip must move.
	 */
	protected void updateMonthView(PDate d) {
		currentMonth = d.getJalaliMonth();
		if (mMonthCallback != null) {
			mMonthCallback.onMonthViewChanged(d);
		}
	}

	public abstract void notifySettingChanged(boolean changed);

	public abstract void notifyDateChanged(PDate date);

	public abstract void gotoToday();

	public abstract PDate currentDate();

	public abstract void gotoDate(PDate date);

	public abstract void hideMonths();

	public abstract void showMonths();

	public boolean isMonthOpen() {
		return isMonthOpen;
	}

	public abstract void postDelayed(Runnable r, long delay);

	public MonthViewListener mMonthCallback;

	public void setMonthViewListener(MonthViewListener cb) {
		mMonthCallback = cb;
	}

	/**
	 * While the strip is open, returning true claims each touch on the list for this listener, so
	 * item views do not receive it.
	 */
	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		return isMonthOpen();
	}

	protected void fixMonthViewAdapter() {
		mMonthAdapter = new MonthRecylcerAdapter(getActivity(), new PDate());
		mMonthRecyclerView.setAdapter(mMonthAdapter);

		mMonthRecyclerView.fling(0, 0);
		mMonthRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			int dx = 0;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (!mMonthLinearLayoutManager.isSmoothScrolling()) {
					this.dx = dx;
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				int firstVisiblePosition = mMonthLinearLayoutManager.findFirstVisibleItemPosition();
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					recyclerView.stopScroll();
					if (firstVisiblePosition < 2) {
						mMonthAdapter.prepend();
					}
					if (mMonthAdapter.getItemCount() - 3 < firstVisiblePosition) {
						mMonthAdapter.append();
					}
					// falls through to snap onto the nearest month
				case RecyclerView.SCROLL_STATE_SETTLING:
					// The position is read again because prepend in the idle step moves the
					// existing months to higher positions.
					firstVisiblePosition = mMonthLinearLayoutManager.findFirstVisibleItemPosition();
					recyclerView.stopScroll();

					if (!mMonthLinearLayoutManager.isSmoothScrolling()) {
						if (dx > 0) {
							firstVisiblePosition++;
						}
						recyclerView.smoothScrollToPosition(firstVisiblePosition);
						updateMonthView(mMonthAdapter.getItem(firstVisiblePosition));
					}
				}
			}
		});
		mMonthRecyclerView.scrollToPosition(2);
	}

}
