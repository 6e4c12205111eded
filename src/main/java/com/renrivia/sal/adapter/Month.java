/*
 * Holds the Jalali month containing a given date, moved to its first day, with its day count, a
 * name-and-year title and the caller's holiday flags.
 */
package com.renrivia.sal.adapter;

import com.renrivia.sal.library.PDate;

class Month extends PDate {
    public String title;
    public int daysCount = 0;
    private boolean[] holidays;

    public Month(PDate month, boolean[] holidays) {
        super(month.getTime());
        super.moveToFirstDayOfMonth();
        this.holidays = holidays;
        daysCount = PDate.getJalaliMonthDayCount(getJalaliYear(), getJalaliMonth());
        title = getJalaliMonthName() + " " + getJalaliYear();
    }

    public boolean[] getHolidays() {
        return holidays;
    }
}
