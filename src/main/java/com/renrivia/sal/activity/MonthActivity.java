/*
 * Shows the months of one Jalali year as swipeable pages and hands a chosen day back to the
 * caller. The start date comes from the "DATE" long extra. Pages are built by
 * SalMonthPagerAdapter, and each page change updates current_date and the indicator. When a swipe
 * leaves the year, the pager is rebuilt for the new year while a loading message is shown. A
 * clicked view whose tag is a Long ends the activity with that value as "RESULT".
 */
package com.renrivia.sal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.renrivia.sal.MHandler;
import com.renrivia.sal.R;
import com.renrivia.sal.adapter.SalMonthPagerAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.widgets.SalIndicator;

public class MonthActivity extends FragmentActivity implements
		OnPageChangeListener {

	MHandler mh = new MHandler(this);
	PDate current_date;
	ViewPager pager;
	private SalMonthPagerAdapter mPagerAdapter;
	SalIndicator ind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_month);
		current_date = new PDate(getIntent().getLongExtra("DATE", 0));
		initialisePaging();
	}

	private void initialisePaging() {
		ind = (SalIndicator) findViewById(R.id.salIndicator1);
		pager = (ViewPager) super.findViewById(R.id.viewpager);
		mPagerAdapter = new SalMonthPagerAdapter(
				super.getSupportFragmentManager(), current_date.getJalaliYear());
		pager.setAdapter(mPagerAdapter);
		// Page p stands for month p, so the first month sits at position 1 and position 0 holds
		// the month before it; false jumps there without animation.
		pager.setCurrentItem(current_date.getJalaliMonth(), false);
		pager.setOnPageChangeListener(this);
		updateIdicator();
	}

	private void updateIdicator() {
		// The month over 12 gives the indicator's fraction, e.g. month 6 gives 0.5 and month 12
		// gives 1.0.
		ind.reDraw(current_date.getJalaliMonth() / 12f, 0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// The static adapter year is the first day of the shown year and page p is p - 1 months
		// after it, so page 13 is the first month of the next year.
		PDate pd = new PDate(SalMonthPagerAdapter.year).moveToMonthsAfter(arg0 - 1);
		// Leaving the year rebuilds the pager for the new year. LOADING_SHOW goes out first, the
		// rebuild runs after 500 ms and LOADING_HIDE after 1500 ms.
		if (pd.getJalaliYear() != current_date.getJalaliYear()) {
			mh.sendEmptyMessage(MHandler.LOADING_SHOW);
			current_date = pd;
			mh.postDelayed(new Runnable() {

				@Override
				public void run() {
					initialisePaging();

				}
			}, 500);
			mh.postDelayed(new Runnable() {

				@Override
				public void run() {
					mh.sendEmptyMessage(MHandler.LOADING_HIDE);
				}
			}, 1500);
		} else {
			current_date = pd;
			updateIdicator();
		}
	}

	/**
	 * The tag must be a Long, or the cast throws.
	 */
	public void onClick(View v) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("RESULT", (Long)v.getTag());
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
