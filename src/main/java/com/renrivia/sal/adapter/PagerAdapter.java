/*
 * Maps ViewPager positions to consecutive days: page p shows startTime + (p - 1) days, so page 1
 * is startTime itself. append adds pages at the end, and prepend adds pages in front, moving
 * startTime back and shifting todayPosition. Item ids are the page's timestamp, and POSITION_NONE
 * makes each notifyDataSetChanged rebuild the pages.
 */
package com.renrivia.sal.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrivia.sal.fragments.DailyViewFragmentItem;
import com.renrivia.sal.library.PDate;

public class PagerAdapter extends FragmentPagerAdapter {
    private long startTime;
    private int todayPosition;
    int count;

    public PagerAdapter(FragmentManager fm) {
        super(fm);
        startTime = 0;
        todayPosition = 0;
        count = 370;
    }

    @Override
    public Fragment getItem(int position) {
        return DailyViewFragmentItem.newInstance((position-1)*86400000L + startTime);
    }

    public PDate getItemDate(int position) {
        return new PDate((position-1)*86400000L + startTime);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long getItemId(int position) {
        return (position - 1)*86400000L + startTime;
    }

    public void append(int counts) {
        count += counts;
        notifyDataSetChanged();
    }

    public void prepend(int counts) {
        todayPosition += counts;
        count += counts;
        // prepend(10) moves startTime back ten days, so the date that was at position 1 is now at
        // 11.
        startTime -= counts*86400000L;
        notifyDataSetChanged();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTodayPosition(int todayPosition) {
        this.todayPosition = todayPosition;
    }

    public int getTodayPosition() {
        return todayPosition;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
