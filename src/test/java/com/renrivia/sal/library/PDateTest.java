/*
 * Checks how PDate converts between the Jalali, Gregorian and Hijri calendars, its weekday
 * numbering from Saturday to Friday, leap years in both calendars, days past a month's end rolling
 * over, day, month and week differences, copying and in-place moves, and the Zoroastrian day
 * names. The default time zone is set to Asia/Tehran for the whole class and restored afterwards,
 * so midnights and day boundaries are those of Tehran wherever the tests run.
 */
package com.renrivia.sal.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PDateTest {
    /**
     * Holds the zone that was in force before the class ran, so later test classes in the same JVM
     * are not left on Tehran time.
     */
    private static TimeZone saved;

    @BeforeClass
    public static void tehran() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    @AfterClass
    public static void restore() {
        TimeZone.setDefault(saved);
    }

    /**
     * Midnight of the Jalali date plus whole hours: hour 23 gives 23:00 on that day.
     */
    private static PDate at(int y, int m, int d, int hour) {
        PDate date = new PDate(y, m, d, true);
        return new PDate(date.getTime() + hour * 3600000L);
    }

    @Test
    public void readsKnownDatesInAllThreeCalendars() {
        // 20 March 2024 is Nowruz 1403, a Wednesday, numbered 5 because the week runs from
        // Saturday = 1 to Friday = 7.
        PDate nowruz = new PDate(2024, 3, 20, false);
        assertEquals("1403-01-01", nowruz.toJalaliDateString());
        assertEquals(1, nowruz.getJalaliDayOfYear());
        assertEquals(5, nowruz.getJalaliDayOfWeek()); // a Wednesday
        assertEquals("فروردین", nowruz.getJalaliMonthName());
        // 10 Ramadan 1445
        assertEquals(1445, nowruz.getHijriYear());
        assertEquals(9, nowruz.getHijriMonth());
        assertEquals(10, nowruz.getHijriDay());
        assertEquals("رمضان", nowruz.getHijriMonthName());
        assertEquals("March", nowruz.getGregorianEnglishMonthName());

        // Jalali converts to Gregorian too: 22 Bahman 1357 is 11 February 1979.
        PDate revolution = new PDate(1357, 11, 22, true);
        assertEquals(1979, revolution.getGregorianYear());
        assertEquals(2, revolution.getGregorianMonth());
        assertEquals(11, revolution.getGregorianDay());
        // A "yyyy-MM-dd" string read as Jalali gives the same string back.
        assertEquals("1357-11-22", new PDate("1357-11-22", true).toJalaliDateString());
        assertEquals("شنبه", new PDate(1403, 1, 4, true).getJalaliDayOfWeekName());
    }

    @Test
    public void weekendsAreFridayAndSunday() {
        PDate friday = new PDate(1403, 1, 3, true);
        assertEquals(7, friday.getJalaliDayOfWeek());
        assertTrue(friday.isHoliday());
        assertFalse(friday.isGregorianHoliday());
        PDate sunday = new PDate(1403, 1, 5, true);
        assertTrue(sunday.isGregorianHoliday());
        assertFalse(sunday.isHoliday());
    }

    @Test
    public void leapYearsOfBothCalendars() {
        assertTrue(PDate.isJalaliLeapYear(1399));
        assertTrue(PDate.isJalaliLeapYear(1403));
        assertFalse(PDate.isJalaliLeapYear(1404));
        // Esfand has 30 days in a leap year and 29 otherwise; months 1 to 6 have 31 days and
        // months 7 to 11 have 30.
        assertEquals(30, PDate.getJalaliMonthDayCount(1403, 12));
        assertEquals(29, PDate.getJalaliMonthDayCount(1404, 12));
        assertEquals(31, PDate.getJalaliMonthDayCount(1404, 6));
        assertEquals(30, PDate.getJalaliMonthDayCount(1404, 7));
        // The year turns on 21 March 2025, the day after 30 Esfand 1403, the leap day.
        assertEquals("1404-01-01", new PDate(2025, 3, 21, false).toJalaliDateString());
        assertEquals("1403-12-30", new PDate(2025, 3, 20, false).toJalaliDateString());
        // 29 February exists in 2024, not in 2023
        assertEquals(29, new PDate(2024, 2, 29, false).getGregorianDay());
        // 29 February 2023 does not exist, so it rolls over into March.
        assertEquals(3, new PDate(2023, 2, 29, false).getGregorianMonth());
    }

    @Test
    public void daysPastTheMonthEndRollOver() {
        // Esfand 1404 has 29 days, so day 30 becomes 1 Farvardin 1405; Shahrivar has 31, so day 32
        // becomes 1 Mehr.
        assertEquals("1405-01-01", new PDate(1404, 12, 30, true).toJalaliDateString());
        assertEquals("1403-07-01", new PDate(1403, 6, 32, true).toJalaliDateString());
        // February 2023 has 28 days, so day 31 is 31 - 28 = 3 March.
        PDate g = new PDate(2023, 2, 31, false);
        assertEquals(3, g.getGregorianMonth());
        assertEquals(3, g.getGregorianDay());
    }

    @Test
    public void diffsCountCalendarDaysMonthsAndWeeksWhateverTheTime() {
        PDate lateLastDay = at(1402, 12, 29, 23);
        PDate earlyFirstDay = at(1403, 1, 1, 1);
        // The two times are two hours apart but fall on two calendar days, so the difference is
        // one day; swapping the arguments gives minus one.
        assertEquals(1, PDate.getDayDiff(earlyFirstDay, lateLastDay));
        assertEquals(-1, PDate.getDayDiff(lateLastDay, earlyFirstDay));
        assertEquals(1, PDate.getMonthDiff(earlyFirstDay, lateLastDay));
        // Esfand 1402 to Esfand 1403 is 12 month steps, even though the day of month falls from 29
        // to 1.
        assertEquals(12, PDate.getMonthDiff(at(1403, 12, 1, 0), at(1402, 12, 29, 0)));
        // 29 Esfand 1402 is a Tuesday and 1 Farvardin 1403 a Wednesday: the same week
        assertEquals(0, PDate.getWeekDiff(earlyFirstDay, lateLastDay));
        // Friday 3 Farvardin 23:00 and Saturday 4 Farvardin 00:30 are a week apart
        assertEquals(1, PDate.getWeekDiff(new PDate(at(1403, 1, 4, 0).getTime() + 1800000), at(1403, 1, 3, 23)));
        // When the first argument is a year before the second, the count is negative.
        assertEquals(-52, PDate.getWeekDiff(at(1402, 1, 1, 12), at(1403, 1, 1, 12)));
    }

    @Test
    public void movesKeepTheDayInsideTheMonth() {
        PDate d = at(1403, 6, 31, 10);
        // The copy is clamped to Mehr's 30 days, and the source keeps its own date.
        PDate next = d.cloneWithMonthsDiff(1);
        assertEquals("1403-07-30", next.toJalaliDateString());
        assertEquals("1403-06-31", d.toJalaliDateString());
        assertEquals("1402-11-15", at(1403, 1, 15, 0).cloneWithMonthsDiff(-2).toJalaliDateString());
        // moveToMonthsAfter returns a PDate, so its result can be read in the same expression.
        assertEquals("1402-12-01", new PDate(new PDate(1403, 1, 1, true).getTime()).moveToMonthsAfter(-1).toJalaliDateString());
        // The day after the leap day 30 Esfand 1403 is the new year.
        assertEquals("1404-01-01", at(1403, 12, 30, 0).moveToNextDay().toJalaliDateString());

        PDate first = at(1403, 5, 17, 15);
        first.moveToFirstDayOfMonth();
        assertEquals("1403-05-01", first.toJalaliDateString());
        // Moving to the first day and then setting the day both keep the time of day, so the 15:00
        // from at() survives.
        first.setJalaliDay(20);
        assertEquals("1403-05-20", first.toJalaliDateString());
        assertEquals(15, first.getHours());

        Calendar midnight = first.getMidNightCalendar();
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY));
        // getFirstToday is the first millisecond of the day, the same instant that a PDate built
        // from the date alone holds.
        assertEquals(new PDate(1403, 5, 20, true).getTime(), first.getFirstToday());
        assertTrue(first.equalsJalaliDate(new PDate(1403, 5, 20, true)));
    }

    @Test
    public void zarathustraDayNamesRepeatThenGathaDaysCloseTheYear() {
        assertEquals("هرمزد", new PDate(1403, 1, 1, true).getZarathustraDayName());
        // Names follow the day of the year in a cycle of thirty: day 31 repeats the first name,
        // and day 32, 1 Ordibehesht, takes the second.
        assertEquals("هرمزد", new PDate(1403, 1, 31, true).getZarathustraDayName()); // day 31 of the year
        assertEquals("بهمن", new PDate(1403, 2, 1, true).getZarathustraDayName());
        // 24 Esfand is day 6 × 31 + 5 × 30 + 24 = 360, the end of the last cycle; from day 361 the
        // closing days have names of their own.
        assertEquals("انارام", new PDate(1403, 12, 24, true).getZarathustraDayName());
        assertEquals("اهنود", new PDate(1403, 12, 25, true).getZarathustraDayName());
        // 30 Esfand, day 366 of a leap year, and 29 Esfand 1404, day 365, also take names from
        // this closing set.
        assertEquals("اورداد", new PDate(1403, 12, 30, true).getZarathustraDayName());
        assertEquals("وهیشتوایشت", new PDate(1404, 12, 29, true).getZarathustraDayName());
    }
}
