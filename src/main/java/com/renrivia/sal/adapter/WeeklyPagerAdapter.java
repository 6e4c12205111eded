/*
 * Maps ViewPager positions to weeks: page p shows startTime + 7p days, so position 0 is startTime.
 * append adds pages at the end, and prepend adds pages in front, moving startTime back by whole
 * weeks and shifting todayPosition. Item ids are each page's time plus 5, and POSITION_NONE makes
 * each notifyDataSetChanged rebuild the pages.
 */
package com.renrivia.sal.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrivia.sal.fragments.WeeklyViewFragmentItem;
import com.renrivia.sal.library.PDate;

public class WeeklyPagerAdapter extends FragmentPagerAdapter {
    private long startTime;
    private int todayPosition;
    int count;

    public WeeklyPagerAdapter(FragmentManager fm) {
        super(fm);
        startTime = 0;
        todayPosition = 0;
        count = 370;
    }

    @Override
    public Fragment getItem(int position) {
        return WeeklyViewFragmentItem.newInstance(position*7*86400000L + startTime);
    }

    public PDate getItemDate(int position) {
        return new PDate(position*7*86400000L + startTime);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position*7*86400000L + startTime + 5;
    }

    public void append(int counts) {
        count += counts;
        notifyDataSetChanged();
    }

    public void prepend(int counts) {
        todayPosition += counts;
        count += counts;
        // prepend(4) moves startTime back 28 days, so the week that was at position 0 is now at 4.
        startTime -= counts*7*86400000L;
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
