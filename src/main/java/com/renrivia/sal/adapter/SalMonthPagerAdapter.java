/*
 * Supplies 15 month fragments for one Jalali year, each built from its page position.
 */
package com.renrivia.sal.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrivia.sal.SalMonthFragment;
import com.renrivia.sal.library.PDate;

public class SalMonthPagerAdapter extends FragmentPagerAdapter {

	int count=15;
	/**
	 * Static, so each new adapter overwrites it; it holds the time of the year's first day, which
	 * MonthActivity reads on page changes.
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
