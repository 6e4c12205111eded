/*
 * Shows one calendar day per page in a sideways pager, with a strip of months that is revealed by
 * moving the pager container down by the strip's height. Whenever the current page comes within
 * ten of either end, the pager adapter gets more days. Jumps through gotoDate and gotoMonth first
 * add pages or months as needed, then scroll. Page changes update the month strip, the today
 * button and the indicator. The inherited snapping logic reports strip changes through
 * updateMonthView.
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
import com.renrivia.sal.adapter.PagerAdapter;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.widgets.SalIndicator;

public class DailyViewFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {

	View btnToday, btnTodayIcon;

	private PagerAdapter mPagerAdapter;

	private static final int PAD_MIN = 10;
	private static final int PAD_INSERT_AMOUNT = 20;

	private SwapableViewPager pager;
	SalIndicator ind;

	/**
	 * Static and replaced by each new instance. The day pages read it, so their event lists share
	 * recycled row views.
	 */
	static RecyclerView.RecycledViewPool pool;
	RelativeLayout container;

	public static DailyViewFragment newInstance(int sectionNumber) {
		return new DailyViewFragment();
	}

	public static DailyViewFragment newInstance(int sectionNumber, MonthViewListener cb) {
		DailyViewFragment fragment = new DailyViewFragment();
		fragment.setMonthViewListener(cb);
		return fragment;
	}

	public DailyViewFragment() {
		pool = new RecyclerView.RecycledViewPool();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_daily_view, container, false);

		this.container = (RelativeLayout) view.findViewById(R.id.pager_container);
		ind = (SalIndicator) view.findViewById(R.id.salIndicator1);
		pager = (SwapableViewPager) view.findViewById(R.id.viewpager);
		btnToday = view.findViewById(R.id.btn_today);
		btnTodayIcon = view.findViewById(R.id.btn_today_icon);
		mMonthRecyclerView = (RecyclerView) view.findViewById(R.id.month_recycler_view);

		mPagerAdapter = new PagerAdapter(getActivity().getSupportFragmentManager());
		mPagerAdapter.setStartTime(Sal.year());
		mPagerAdapter.setTodayPosition(Sal.now().getJalaliDayOfYear());
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(this);

		mMonthRecyclerView.setLayoutManager(mMonthLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

		// The touch listener and month adapter are installed only here, so gotoMonth returns early
		// until this runs.
		view.post(new Runnable() {
			@Override
			public void run() {
				pager.setOnTouchListener(DailyViewFragment.this);
				fixMonthViewAdapter();
				DailyViewFragment.this.pager.setCurrentItem(mPagerAdapter.getTodayPosition(), true);
				mPagerAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
		// Example: with 100 pages and position 92, 100 - 10 = 90 is below 92, so 20 more days are
		// added at the end.
		if (mPagerAdapter.getCount() - PAD_MIN < pos) {
			mPagerAdapter.append(PAD_INSERT_AMOUNT);
		} else if (pos < PAD_MIN) {
			mPagerAdapter.prepend(PAD_INSERT_AMOUNT);
			// Prepending moves every page up by 20, so the pager jumps without animation to pos +
			// 21; position 5, for example, becomes 26.
			pager.setCurrentItem(pos + PAD_INSERT_AMOUNT + 1, false);
		}
	}

	@Override
	public void onPageSelected(int pos) {
		PDate date = mPagerAdapter.getItemDate(pos);
		if (date.getJalaliMonth() != currentMonth) {
			gotoMonth(date);
		}

		int offset = pos - mPagerAdapter.getTodayPosition();
		btnToday.setVisibility(offset == 0 ? View.GONE : View.VISIBLE);
		btnToday.animate().rotation(offset > 0 ? 0 : 180);

		// The indicator gets the month as a fraction of twelve (0.5 for month 6), plus the day.
		ind.reDraw(date.getJalaliMonth() / 12f, date.getJalaliDay());
	}

	@Override
	public void hideMonths() {
		isMonthOpen = false;
		container.animate().translationY(0).start();
		pager.setPagingEnabled(true);
		if (mMonthCallback != null) {
			mMonthCallback.onMonthViewHide();
		}
	}

	@Override
	public void showMonths() {
		isMonthOpen = true;
		// Moving the container down by the strip's height reveals the strip. Paging stays off
		// until hideMonths turns it back on.
		container.animate().translationY(mMonthRecyclerView.getHeight()).start();
		pager.setPagingEnabled(false);
	}

	@Override
	public void postDelayed(Runnable r, long delay) {
		pager.postDelayed(r, delay);
	}

	@Override
	public void notifySettingChanged(boolean changed) {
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
		return mPagerAdapter.getItemDate(pager.getCurrentItem());
	}

	@Override
	public void gotoDate(PDate date) {
		// The day difference from the first page is used as the target page index.
		int pos = PDate.getDayDiff(date, mPagerAdapter.getItemDate(0));

		// Near or before the start, enough days are added in front that the target lands at
		// position 20. For example, pos -5 prepends 25 days.
		if (pos <= PAD_MIN) {
			mPagerAdapter.prepend(-pos + PAD_INSERT_AMOUNT);
			pos = PAD_INSERT_AMOUNT;
		} else if (pos >= mPagerAdapter.getCount() - PAD_MIN) {
			// Near the end, the page count grows to pos + 20. With 100 pages and pos 95, 15 are
			// appended, giving 115.
			mPagerAdapter.append(pos - mPagerAdapter.getCount() + PAD_INSERT_AMOUNT);
		}

		pager.setCurrentItem(pos, false);

		if (isMonthOpen) {
			hideMonths();
		}

		updateMonthView(date);
	}

	@Override
	protected void gotoMonth(PDate d) {
		// The month adapter exists only after the posted setup in onCreateView, so page selections
		// before then leave the strip alone.
		if (mMonthAdapter == null) {
			return;
		}
		currentMonth = d.getJalaliMonth();

		int month = -PDate.getMonthDiff(mMonthAdapter.getItem(0), d);
		// A target at or before the first month gets months prepended so that it sits at position
		// 2. A target past the end gets months appended until the count is the target plus 2; for
		// example, 5 items and target 7 append 4, giving 9.
		if (month <= 0) {
			mMonthAdapter.prepend(-month + 2);
			month = 2;
		} else if (month >= mMonthAdapter.getItemCount()) {
			mMonthAdapter.append(month - mMonthAdapter.getItemCount() + 2);
		}

		mMonthLinearLayoutManager.scrollToPosition(month);

		if (isMonthOpen) {
			hideMonths();
		}

		updateMonthView(mMonthAdapter.getItem(month));
	}

	/**
	 * Raw Y of the previous touch event, used to move the container by each step of a drag.
	 */
	float y = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// While the strip is open, pager touches are consumed and drag the container up or down,
		// kept between 0 and the strip's height.
		if (isMonthOpen()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				y = event.getRawY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (container.getY() + (event.getRawY() - y) < mMonthRecyclerView.getHeight())
					container.setY(Math.max(0, container.getY() + (event.getRawY() - y)));
				y = event.getRawY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Released more than 10 pixels above the fully open place, the strip closes;
				// otherwise the container stays where the drag left it.
				if (container.getY() < mMonthRecyclerView.getHeight() - 10) {
					hideMonths();
				}
				y = 0;
			}
			return true;
		}

		return false;
	}

}
