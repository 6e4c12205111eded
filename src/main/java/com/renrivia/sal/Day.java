package com.renrivia.sal;

import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;

import java.util.Calendar;

/**
 * A day in the calendar lists, with the events loaded for it. A month row of the agenda list is a
 * Day with isMonth set.
 */
public class Day extends PDate {
    public boolean isHoliday = false;
    public boolean isMonth = false;
    /**
     * Never null: setEvents stores an empty array in place of null, so callers can iterate without
     * checking.
     */
    private Event[] events = new Event[0];

    public Day() {
        super();
    }

    public Day(long time) {
        super(time);
    }

    public Day(long time, boolean isMonth) {
        super(time);
        this.isMonth = isMonth;
    }

    public Event[] getEvents() {
        return events;
    }

    public void setEvents(Event[] events) {
        this.events = events == null ? new Event[0] : events;
    }

    /**
     * A holiday stored from the database, or a Friday.
     */
    @Override
    public boolean isHoliday() {
        // The stored flag can only add holidays; a Friday is a holiday even when the flag is
        // false.
        return isHoliday || super.isHoliday();
    }

    /**
     * A new Day the given number of calendar days away; this one stays as it is.
     */
    public Day addDays(int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        c.add(Calendar.DAY_OF_MONTH, days);
        // The new Day carries none of this one's events, isHoliday or isMonth. Calendar.add keeps
        // the local time of day across a DST change.
        return new Day(c.getTimeInMillis());
    }
}
