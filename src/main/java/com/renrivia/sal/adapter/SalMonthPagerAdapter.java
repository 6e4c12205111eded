package com.renrivia.sal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrivia.sal.SalMonthFragment;
import com.sylarix.android.base.PDate;

public class SalMonthPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Fixed at 15 pages: month 0 before the year, 12 months, then two after.
	 */
	int count=15;
	/**
	 * The start of the Jalali year in PDate time units. This is static and overwritten by every
	 * new adapter, and MonthActivity reads it to map pages to dates.
	 */
	public static long year;
	public SalMonthPagerAdapter(FragmentManager fm,int year) {
		super(fm);
		SalMonthPagerAdapter.year=new PDate(year, 1, 1, true).getTime();
	}

	@Override
	public Fragment getItem(int position) {
		return SalMonthFragment.newInstance(position);
	}
	
	@Override
	public int getCount() {
		return count;
	}
}
