/*
 * A Date that also reads its moment as Jalali, Gregorian and Hijri dates. The Gregorian fields
 * come from java.util.Calendar in the default time zone; from them a Julian Day Number is
 * computed, and the Jalali date is derived through the 33-year BREAKS table and the Hijri date by
 * tabular arithmetic. fields() caches all of them together with the millis they were read for and
 * recomputes them lazily whenever getTime() has changed, so any setTime is picked up on the next
 * read. The move methods change this instance in place and return it for chaining;
 * cloneWithMonthsDiff works on a copy.
 */
package com.renrivia.sal.library;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A moment in time read in three calendars: Jalali (solar Hijri), Gregorian and Hijri (lunar,
 * by the tabular arithmetic calendar). Dates are read in the default time zone.
 */
public class PDate extends Date {

    /**
     * Indexed by the 1-based month; slot 0 is empty.
     */
    public static final String[] JALALI_MONTH_NAMES = {"", "فروردین", "اردیبهشت", "خرداد", "تیر",
            "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    /**
     * Indexed like JALALI_MONTH_NAMES, by 1-based month with slot 0 empty; the same holds for the
     * two month arrays after it.
     */
    private static final String[] GREGORIAN_MONTH_NAMES = {"", "ژانویه", "فوریه", "مارس", "آوریل",
            "مه", "ژوئن", "ژوئیه", "اوت", "سپتامبر", "اکتبر", "نوامبر", "دسامبر"};
    private static final String[] GREGORIAN_ENGLISH_MONTH_NAMES = {"", "January", "February", "March",
            "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    private static final String[] HIJRI_MONTH_NAMES = {"", "محرم", "صفر", "ربیع‌الاول", "ربیع‌الثانی",
            "جمادی‌الاول", "جمادی‌الثانی", "رجب", "شعبان", "رمضان", "شوال", "ذی‌القعده", "ذی‌الحجه"};
    /**
     * Indexed by the Jalali day of week, Saturday 1 to Friday 7.
     */
    private static final String[] DAY_OF_WEEK_NAMES = {"", "شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه",
            "چهارشنبه", "پنجشنبه", "جمعه"};
    /**
     * 30 names, indexed by (day of year - 1) % 30 in getZarathustraDayName, so they repeat for
     * each 30-day stretch counted from 1 Farvardin.
     */
    private static final String[] ZARATHUSTRA_DAY_NAMES = {"هرمزد", "بهمن", "اردیبهشت", "شهریور",
            "سپندارمذ", "خرداد", "امرداد", "دی‌به‌آذر", "آذر", "آبان", "خور", "ماه", "تیر", "گوش",
            "دی‌به‌مهر", "مهر", "سروش", "رشن", "فروردین", "ورهرام", "رام", "باد", "دی‌به‌دین", "دین",
            "ارد", "اشتاد", "آسمان", "زامیاد", "مانتره‌سپند", "انارام"};
    /**
     * The five Gatha days that close the year, and the sixth of a leap year.
     */
    private static final String[] GATHA_DAY_NAMES = {"اهنود", "اشتود", "سپنتمد", "وهوخشتر",
            "وهیشتوایشت", "اورداد"};
    /**
     * Jalali years at which the 33-year leap cycle shifts.
     */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635,
            2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    // Fields of the time they were read for; recomputed when the time changes.
    private long fieldsTime = Long.MIN_VALUE;
    /**
     * jdn is the Julian Day Number of the local date; these fields are current only while
     * fieldsTime equals getTime().
     */
    private int jdn, jYear, jMonth, jDay, gYear, gMonth, gDay, hYear, hMonth, hDay;

    public PDate() {
        super();
    }

    public PDate(long millis) {
        super(millis);
    }

    /**
     * Local midnight of the given date; month is 1-12. A day past the month's end rolls over into
     * the following months.
     */
    public PDate(int year, int month, int day, boolean jalali) {
        // The millis are set once the Calendar has worked out the date.
        super(0);
        Calendar c = Calendar.getInstance();
        c.clear();
        if (jalali) {
            // The JDN of the month's first day plus day - 1 is why days overflow: day 32 of the
            // 31-day first month becomes the first of the second month.
            int[] g = jdnToGregorian(jalaliToJdn(year, month, 1) + day - 1);
            c.set(g[0], g[1] - 1, g[2]);
        } else {
            // Calendar months are 0-based, and a lenient Calendar rolls an overflowing day the
            // same way.
            c.set(year, month - 1, day);
        }
        setTime(c.getTimeInMillis());
    }

    /**
     * Reads the "yyyy-MM-dd" form that toJalaliDateString writes.
     */
    public PDate(String date, boolean jalali) {
        // No checking: fewer than three parts throw ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException.
        this(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]),
                Integer.parseInt(date.split("-")[2]), jalali);
    }

    private void fields() {
        // Cache hit: the fields were already read for this exact time.
        if (fieldsTime == getTime())
            return;
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        gYear = c.get(Calendar.YEAR);
        gMonth = c.get(Calendar.MONTH) + 1;
        gDay = c.get(Calendar.DAY_OF_MONTH);
        // Only the local date goes in, so every moment of the same local day shares one jdn.
        jdn = gregorianToJdn(gYear, gMonth, gDay);
        int[] j = jdnToJalali(jdn);
        jYear = j[0];
        jMonth = j[1];
        jDay = j[2];
        int[] h = jdnToHijri(jdn);
        hYear = h[0];
        hMonth = h[1];
        hDay = h[2];
        fieldsTime = getTime();
    }

    public int getJalaliYear() {
        fields();
        return jYear;
    }

    public int getJalaliMonth() {
        fields();
        return jMonth;
    }

    public int getJalaliDay() {
        fields();
        return jDay;
    }

    /**
     * 1 Farvardin is day 1.
     */
    public int getJalaliDayOfYear() {
        fields();
        // The first six months have 31 days and the rest 30, and both branches agree for month 7;
        // e.g. day 10 of month 7 is 196 and day 1 of month 12 is 186 + 150 + 1 = 337.
        return jMonth <= 7 ? (jMonth - 1) * 31 + jDay : 186 + (jMonth - 7) * 30 + jDay;
    }

    /**
     * Saturday is 1 and Friday 7.
     */
    public int getJalaliDayOfWeek() {
        // Example: JDN 5 is five days after a Monday, a Saturday, and (5 + 2) % 7 + 1 gives 1.
        fields();
        // JDN 0 fell on a Monday, so JDN + 2 counts from Saturday.
        return (jdn + 2) % 7 + 1;
    }

    public String getJalaliDayOfWeekName() {
        return DAY_OF_WEEK_NAMES[getJalaliDayOfWeek()];
    }

    public String getJalaliMonthName() {
        return JALALI_MONTH_NAMES[getJalaliMonth()];
    }

    public int getGregorianYear() {
        fields();
        return gYear;
    }

    public int getGregorianMonth() {
        fields();
        return gMonth;
    }

    public int getGregorianDay() {
        fields();
        return gDay;
    }

    public String getGregorianMonthName() {
        return GREGORIAN_MONTH_NAMES[getGregorianMonth()];
    }

    public String getGregorianEnglishMonthName() {
        return GREGORIAN_ENGLISH_MONTH_NAMES[getGregorianMonth()];
    }

    public int getHijriYear() {
        fields();
        return hYear;
    }

    public int getHijriMonth() {
        fields();
        return hMonth;
    }

    public int getHijriDay() {
        fields();
        return hDay;
    }

    public String getHijriMonthName() {
        return HIJRI_MONTH_NAMES[getHijriMonth()];
    }

    /**
     * Fridays; dated holidays come from the database.
     */
    public boolean isHoliday() {
        // Day of week 7 is Friday.
        return getJalaliDayOfWeek() == 7;
    }

    /**
     * Sundays.
     */
    public boolean isGregorianHoliday() {
        // Day of week 2 is Sunday.
        return getJalaliDayOfWeek() == 2;
    }

    public String toJalaliDateString() {
        // Locale.US keeps ASCII digits, so the String constructor's parseInt can read the text
        // back; month 1, day 5 gives "-01-05" after the padded year.
        return String.format(Locale.US, "%04d-%02d-%02d", getJalaliYear(), getJalaliMonth(), getJalaliDay());
    }

    public String toJalaliDateNormalString() {
        return getJalaliDayOfWeekName() + " " + getJalaliDay() + " " + getJalaliMonthName() + " " + getJalaliYear();
    }

    public String toGregorianDateNormalString() {
        // The weekday name comes from the same Jalali array as in the Jalali form.
        return getJalaliDayOfWeekName() + " " + getGregorianDay() + " " + getGregorianMonthName() + " " + getGregorianYear();
    }

    public Calendar getMidNightCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public long getFirstToday() {
        return getMidNightCalendar().getTimeInMillis();
    }

    /**
     * Calendar.add moves by calendar days, keeping the time of day even across a daylight-saving
     * change, and mutates this instance.
     */
    private PDate addCalendarDays(int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        c.add(Calendar.DAY_OF_MONTH, days);
        setTime(c.getTimeInMillis());
        return this;
    }

    public PDate moveToNextDay() {
        return addCalendarDays(1);
    }

    public PDate moveToFirstDayOfMonth() {
        // Day 17 gives 1 - 17 = -16, back to day 1.
        return addCalendarDays(1 - getJalaliDay());
    }

    public void setJalaliDay(int day) {
        // No range check: a day past the month's length lands in the following month.
        addCalendarDays(day - getJalaliDay());
    }

    /**
     * Moves this date n Jalali months on, keeping the day inside the month it lands in.
     */
    public PDate moveToMonthsAfter(int n) {
        // Months are counted from year 0, and floorDiv and floorMod handle negative totals: month
        // 1 with n = -1 gives year Y - 1, month 12. Day 31 of month 6 moved by 1 is clamped to 30,
        // the length of month 7.
        int months = getJalaliYear() * 12 + getJalaliMonth() - 1 + n;
        int year = Math.floorDiv(months, 12);
        int month = Math.floorMod(months, 12) + 1;
        int day = Math.min(getJalaliDay(), getJalaliMonthDayCount(year, month));
        // getJalaliDay above has run fields(), so jdn is current; moving by the JDN difference
        // keeps the time of day.
        return addCalendarDays(jalaliToJdn(year, month, day) - jdn);
    }

    public PDate cloneWithMonthsDiff(int n) {
        // Works on a copy, so this date stays as it is.
        return new PDate(getTime()).moveToMonthsAfter(n);
    }

    public boolean equalsJalaliDate(PDate other) {
        // Compares the Jalali dates only, not the time; null gives false.
        return other != null && getJalaliYear() == other.getJalaliYear()
                && getJalaliMonth() == other.getJalaliMonth() && getJalaliDay() == other.getJalaliDay();
    }

    public String getZarathustraDayName() {
        int day = getJalaliDayOfYear();
        // Days 1 to 360 cycle through the 30 names (day 31 is the first name again); days 361 to
        // 366 take the Gatha names, day 366 existing only in a leap year.
        return day <= 360 ? ZARATHUSTRA_DAY_NAMES[(day - 1) % 30] : GATHA_DAY_NAMES[day - 361];
    }

    /**
     * Calendar days from b to a.
     */
    public static int getDayDiff(PDate a, PDate b) {
        // Comparing JDNs ignores the time of day: 23:59 one day and 00:01 the next are 1 day
        // apart.
        a.fields();
        b.fields();
        return a.jdn - b.jdn;
    }

    /**
     * Jalali months from b's month to a's.
     */
    public static int getMonthDiff(PDate a, PDate b) {
        // Month 12 of year Y to month 1 of Y + 1 gives 1.
        return (a.getJalaliYear() * 12 + a.getJalaliMonth()) - (b.getJalaliYear() * 12 + b.getJalaliMonth());
    }

    /**
     * Weeks, each starting on Saturday, from b's week to a's.
     */
    public static int getWeekDiff(PDate a, PDate b) {
        // Subtracting a's weekday and adding b's moves both to the Saturday of their week, so the
        // numerator is always a multiple of 7; e.g. b a Saturday and a the Friday of the same week
        // gives (6 - 7 + 1) / 7 = 0.
        return (getDayDiff(a, b) - a.getJalaliDayOfWeek() + b.getJalaliDayOfWeek()) / 7;
    }

    public static boolean isJalaliLeapYear(int year) {
        // Leap when 0 years have passed since the last leap year.
        return jalaliCycle(year)[0] == 0;
    }

    public static int getJalaliMonthDayCount(int year, int month) {
        // Months 1 to 6 have 31 days, 7 to 11 have 30, and 12 has 30 in a leap year and 29
        // otherwise.
        if (month <= 6)
            return 31;
        if (month <= 11)
            return 30;
        return isJalaliLeapYear(year) ? 30 : 29;
    }

    /**
     * For a Jalali year: years since the last leap year (0 when it is leap), the Gregorian year
     * in which it starts, and the day of March on which it starts.
     */
    private static int[] jalaliCycle(int jy) {
        // A Jalali year starts in March of Gregorian year jy + 621. The BREAKS table covers years
        // from -61 up to before 3178.
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        // Walks the spans between breaks up to the last break not after jy, counting leap years: 8
        // for each full 33 years plus one for every 4 years left over.
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm)
                break;
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = jy - jp;
        // Adds the leap years of the unfinished span up to jy.
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4)
            leapJ++;
        // leapG counts Gregorian leap days on the same reference; the March start day is 20
        // shifted by the gap between the two counts.
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        // Near the end of a span, n is re-counted within the next cycle, so the leap position is
        // taken from there.
        if (jump - n < 6)
            n = n - jump + (jump + 4) / 33 * 33;
        int leap = ((n + 1) % 33 - 1) % 4;
        // A remainder of -1 is the fourth year after a leap year, reported as 4.
        if (leap == -1)
            leap = 4;
        return new int[]{leap, gy, march};
    }

    private static int jalaliToJdn(int jy, int jm, int jd) {
        int[] r = jalaliCycle(jy);
        // (jm - 1) * 31 - jm / 7 * (jm - 7) counts 31 days for each month before month 7 and 30
        // after; jm = 8 gives 217 - 1 = 216 = 186 + 30.
        return gregorianToJdn(r[1], 3, r[2]) + (jm - 1) * 31 - jm / 7 * (jm - 7) + jd - 1;
    }

    private static int[] jdnToJalali(int jdn) {
        int gy = jdnToGregorian(jdn)[0];
        int jy = gy - 621;
        int[] r = jalaliCycle(jy);
        // k is the day offset from 1 Farvardin, taking that day to fall in the March of jdn's
        // Gregorian year.
        int k = jdn - gregorianToJdn(gy, 3, r[2]);
        if (k >= 0) {
            // k = 185 is the last day of the first half, month 6 day 31.
            if (k <= 185)
                return new int[]{jy, 1 + k / 31, k % 31 + 1};
            k -= 186;
        } else {
            jy--;
            // A date before the year start belongs to the second half of the previous year: k = -1
            // gives 178, day 29 of month 12. If the year before is leap (r[0] == 1), it becomes
            // 179, day 30.
            k += 179;
            if (r[0] == 1)
                k++;
        }
        return new int[]{jy, 7 + k / 30, k % 30 + 1};
    }

    private static int gregorianToJdn(int gy, int gm, int gd) {
        // (gm - 8) / 6 is -1 for January and February and 0 otherwise, and (gm + 9) % 12 puts
        // March at 0, so the year is counted from March as the 153-day five-month pattern needs.
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    private static int[] jdnToGregorian(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = j % 1461 / 4 * 5 + 308;
        int gm = i / 153 % 12 + 1;
        return new int[]{j / 1461 - 100100 + (8 - gm) / 6, gm, i % 153 / 5 + 1};
    }

    /**
     * The tabular Islamic calendar: 30-year cycles of 10631 days.
     */
    private static int[] jdnToHijri(int jdn) {
        int l = jdn - 1948440 + 10632;
        // n counts whole 30-year cycles of 10631 days; l then becomes the day within the cycle,
        // from which the years j and then the month and day are taken.
        int n = (l - 1) / 10631;
        l = l - 10631 * n + 354;
        int j = (10985 - l) / 5316 * (50 * l / 17719) + l / 5670 * (43 * l / 15238);
        l = l - (30 - j) / 15 * (17719 * j / 50) - j / 16 * (15238 * j / 43) + 29;
        int m = 24 * l / 709;
        return new int[]{30 * n + j - 30, m, l - 709 * m / 24};
    }
}
