/*
 * Robolectric tests that launch the main activity in each calendar style, check how today is
 * shown, and follow navigation within each style. The fragment-type assertions fix the style
 * indexes: 0 is daily, 1 weekly, 2 agenda, 3 horizontal strip and 4 modern. The before-step stores
 * a holiday and a note on today, so each test can count those texts and check the holiday text
 * colour. Most tests act as a user would, through menu items, clicks, scrolls and gotoDate, and
 * call idle after each step so posted work runs before the assertions. Text lookups search the
 * window's whole decor view, not just one fragment's layout.
 */
package com.renrivia.sal.activity;

import static com.renrivia.sal.Fixtures.addHoliday;
import static com.renrivia.sal.Fixtures.addNote;
import static com.renrivia.sal.Fixtures.idle;
import static com.renrivia.sal.Fixtures.start;
import static com.renrivia.sal.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrivia.sal.Day;
import com.renrivia.sal.Fixtures;
import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.adapter.HorizontalViewAdapter;
import com.renrivia.sal.adapter.MyAdapter;
import com.renrivia.sal.adapter.modern.HorizontalDaysView;
import com.renrivia.sal.dialog.EventDialog;
import com.renrivia.sal.fragments.DailyViewFragment;
import com.renrivia.sal.fragments.HorizontalViewFragment;
import com.renrivia.sal.fragments.VerticalViewFragment;
import com.renrivia.sal.fragments.WeeklyViewFragment;
import com.renrivia.sal.fragments.modern.ModernDailyViewFragment;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarStylesTest {
    /**
     * JUnit creates a new instance for each test, so this date and the fixtures added in the
     * before-step refer to the same current day.
     */
    private final PDate today = new PDate();

    /**
     * Runs before every test. The holiday should make today's day number take the holiday colour,
     * and the note gives each test one known text to count.
     */
    @Before
    public void todayIsAHolidayWithANote() {
        addHoliday(today, "holiday of the test");
        addNote(today, "note of the test", 0);
    }

    private static View screen(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void dailyStyleShowsToday() {
        MainActivity activity = start(0);
        assertTrue(activity.calendarFragment instanceof DailyViewFragment);
        // The day number is looked up by the string URDR_FARSI_NUMBER holds at today's day of
        // month, and the first match must carry the holiday colour.
        List<TextView> day = texts(screen(activity), Utilities.URDR_FARSI_NUMBER[today.getJalaliDay()]);
        assertEquals(Sal.holidayColor(), day.get(0).getCurrentTextColor());
        // A count of exactly one shows the note is neither missing nor drawn twice.
        assertEquals(1, texts(screen(activity), "note of the test").size());
        assertEquals(1, texts(screen(activity), "holiday of the test").size());
    }

    @Test
    public void weeklyStyleShowsTodayInItsWeek() {
        MainActivity activity = start(1);
        assertTrue(activity.calendarFragment instanceof WeeklyViewFragment);
        assertTrue(today.equalsJalaliDate(activity.calendarFragment.currentDate()));
        // The weekly pager is searched for the day number in plain digits from String.valueOf,
        // unlike the daily style's lookup.
        TextView day = texts(activity.findViewById(R.id.viewpager), String.valueOf(today.getJalaliDay())).get(0);
        assertEquals(Sal.holidayColor(), day.getCurrentTextColor());
        assertEquals(1, texts(screen(activity), "note of the test").size());
    }

    @Test
    public void agendaStyleShowsTodayUnderItsHeader() {
        MainActivity activity = start(2);
        assertTrue(activity.calendarFragment instanceof VerticalViewFragment);
        assertTrue(today.equalsJalaliDate(activity.calendarFragment.currentDate()));
        assertEquals(1, texts(screen(activity), "note of the test").size());
        assertEquals(1, texts(screen(activity), "holiday of the test").size());

        // its view destroyed and built again on the same fragment, as back from a back stack
        activity.getSupportFragmentManager().beginTransaction().detach(activity.calendarFragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(activity.calendarFragment).commitNow();
        // idle lets the rebuilt view bind its rows before the count. One match means the note
        // comes back once, neither lost nor duplicated by the rebuild.
        idle();
        assertEquals(1, texts(screen(activity), "note of the test").size());
    }

    @Test
    public void agendaHeadersOfHolidaysAreRed() {
        // Takes a day after today: two days ahead when getJalaliDayOfWeek returns 6, otherwise the
        // next day. That day then gets a second holiday.
        PDate day = new Day().addDays(today.getJalaliDayOfWeek() == 6 ? 2 : 1);
        addHoliday(day, "second holiday of the test");
        // 0xffff0000 is opaque pure red in ARGB, and the holiday's agenda header must use exactly
        // that value.
        assertEquals(0xffff0000, agendaHeaderColor(start(2), day));
    }

    @Test
    public void agendaHeaderOfTodayIsRedOnAHoliday() {
        assertEquals(0xffff0000, agendaHeaderColor(start(2), today));
    }

    /**
     * Finds the adapter position of the day's row, skipping month rows, then creates and binds a
     * header holder by hand and returns its day text colour. The loop stops only on a match, so
     * the day must be listed in the adapter.
     */
    private static int agendaHeaderColor(MainActivity activity, PDate day) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        MyAdapter adapter = (MyAdapter) list.getAdapter();
        int position = 0;
        while (adapter.getItem(position).isMonth || !adapter.getItem(position).equalsJalaliDate(day))
            position++;
        MyAdapter.HeaderViewHolder header = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(header, position);
        return header.mTextDay.getCurrentTextColor();
    }

    @Test
    public void agendaShowsANoteAddedForAnotherDay() {
        PDate day = new Day().addDays(9);
        MainActivity activity = start(2);
        // the list scrolls past that day and back, so its row is kept bound off screen
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        list.scrollBy(0, list.getHeight());
        idle();
        list.scrollBy(0, -list.getHeight());
        idle();
        // The note is added through the menu's add-note dialog with its date picked as that day.
        // The assertion then checks the agenda shows it after gotoDate, without restarting the
        // activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_note));
        Dialog add = Fixtures.latestDialog();
        ((EditText) add.findViewById(R.id.edit_text_body)).setText("second note of the test");
        Fixtures.pickDate(add, R.id.btn_date, day);
        add.findViewById(R.id.btn_save).performClick();
        idle();
        activity.gotoDate(day);
        idle();
        assertEquals(1, texts(screen(activity), "second note of the test").size());
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out, so
     * callers scroll before asking for a day.
     */
    private static View dayOf(RecyclerView strip, int position) {
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void horizontalStyleClosesTheDayOpenedBefore() {
        RecyclerView strip = start(3).findViewById(R.id.my_recycler_view);
        // This local shadows the field and holds today's adapter position, not a date.
        int today = ((HorizontalViewAdapter) strip.getAdapter()).getTodayPosition();
        // Scrolling one strip width lays out the days after today so they can be clicked.
        strip.scrollBy(strip.getWidth(), 0);
        idle();
        dayOf(strip, today + 1).performClick();
        idle();
        // After 120 more pixels the following day is tapped, and the strip brings that day to the
        // left edge, at left 0.
        strip.scrollBy(120, 0);
        idle();
        dayOf(strip, today + 2).performClick();
        idle();
        assertEquals(0, dayOf(strip, today + 2).getLeft());
        // Scrolling back brings the first-opened day into view again. It must have shrunk to 120
        // while the newly opened day keeps the full width.
        strip.scrollBy(-120, 0);
        idle();
        assertEquals(120, dayOf(strip, today + 1).getWidth());
        assertEquals(strip.getWidth(), dayOf(strip, today + 2).getWidth());
    }

    @Test
    public void horizontalStyleOpensADayChosenAfterScrolling() {
        MainActivity activity = start(3);
        RecyclerView strip = activity.findViewById(R.id.my_recycler_view);
        int today = ((HorizontalViewAdapter) strip.getAdapter()).getTodayPosition();
        strip.scrollBy(strip.getWidth(), 0);
        idle();
        // After scrolling away, gotoDate two days ahead must open that day to the strip's full
        // width.
        activity.gotoDate(new Day().addDays(2));
        idle();
        assertEquals(strip.getWidth(), dayOf(strip, today + 2).getWidth());
    }

    @Test
    public void horizontalStyleOpensTheDayTappedAfterEarlierDaysAreAdded() {
        RecyclerView strip = start(3).findViewById(R.id.my_recycler_view);
        HorizontalViewAdapter adapter = (HorizontalViewAdapter) strip.getAdapter();
        // at the strip's start earlier days are added
        strip.scrollBy(-120 * adapter.getTodayPosition(), 0);
        idle();
        // The item is read before the click because adding earlier days shifts adapter positions.
        View day = strip.getChildAt(1);
        Day tapped = adapter.getItem(strip.getChildAdapterPosition(day));
        day.performClick();
        // active is an adapter position, and it must point at the tapped date even though
        // positions moved.
        assertTrue(tapped.equalsJalaliDate(adapter.getItem(adapter.active)));
    }

    @Test
    public void horizontalStyleKeepsTheOpenDayWhenItIsTappedAfterScrolling() {
        RecyclerView strip = start(3).findViewById(R.id.my_recycler_view);
        HorizontalViewAdapter adapter = (HorizontalViewAdapter) strip.getAdapter();
        // The strip goes three screens out and back before today's day, open at start, is tapped.
        strip.scrollBy(3 * strip.getWidth(), 0);
        idle();
        strip.scrollBy(-3 * strip.getWidth(), 0);
        idle();
        dayOf(strip, adapter.getTodayPosition()).performClick();
        idle();
        // Tapping that day after the round trip leaves active at -1.
        assertEquals(-1, adapter.active);
    }

    @Test
    public void horizontalStyleShowsTodayOpen() {
        MainActivity activity = start(3);
        assertTrue(activity.calendarFragment instanceof HorizontalViewFragment);
        TextView day = texts(screen(activity), Utilities.URDR_FARSI_NUMBER[today.getJalaliDay()]).get(0);
        assertEquals(Sal.holidayColor(), day.getCurrentTextColor());
        assertEquals(1, texts(screen(activity), "note of the test").size());
    }

    @Test
    public void modernStyleSelectsTodayAsAHolidayAndOpensItsMonthStrip() {
        MainActivity activity = start(4);
        assertTrue(activity.calendarFragment instanceof ModernDailyViewFragment);
        RecyclerView days = activity.findViewById(R.id.days_recycler);
        HorizontalDaysView adapter = (HorizontalDaysView) days.getAdapter();
        // The selected date is today, and getItemViewType returns a layout id, here the medium
        // holiday-selected card.
        assertTrue(today.equalsJalaliDate(adapter.getSelectedDate()));
        assertEquals(R.layout.widget_modern_day_card_medium_holiday_selected,
                adapter.getItemViewType(adapter.getPositionOfDate(adapter.getSelectedDate())));
        assertEquals(1, texts(screen(activity), "note of the test").size());

        // The months menu item must open the month strip over the modern view.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_months));
        assertTrue(activity.calendarFragment.isMonthOpen());
    }

    @Test
    public void theMonthStripGoesToTheDayTapped() {
        tapTheTenthOfThisMonth(start(3));
    }

    @Test
    public void theModernMonthStripSelectsTheDayTapped() {
        tapTheTenthOfThisMonth(start(4));
    }

    /**
     * Opens the month strip, picks the laid-out grid whose tagged PDate falls in this month, taps
     * day 10, and checks the fragment moved to that date and closed the strip. A grid for this
     * month must be among the strip's children.
     */
    private void tapTheTenthOfThisMonth(MainActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_months));
        idle();
        RecyclerView strip = activity.findViewById(R.id.month_recycler_view);
        GridLayout grid = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            GridLayout g = strip.getChildAt(i).findViewById(R.id.grid_month);
            if (((PDate) g.getTag()).getJalaliMonth() == today.getJalaliMonth())
                grid = g;
        }
        PDate month = (PDate) grid.getTag();
        // Days are addressed as child day + 7 in these grids, so day 10 is child 17.
        grid.getChildAt(10 + 7).performClick(); // day 10
        idle();

        PDate shown = activity.calendarFragment.currentDate();
        assertEquals(10, shown.getJalaliDay());
        assertEquals(today.getJalaliMonth(), shown.getJalaliMonth());
        assertFalse(activity.calendarFragment.isMonthOpen());
        // the month drawn in the grid keeps its first day
        assertEquals(1, month.getJalaliDay());
    }

    @Test
    public void agendaGoingToADateTitlesItsMonth() {
        MainActivity activity = start(2);
        // Three months ahead. The agenda title is that month's name and year, run through
        // toPersianDigit.
        PDate target = today.cloneWithMonthsDiff(3);
        activity.gotoDate(target);
        idle();
        assertEquals(Utilities.toPersianDigit(target.getJalaliMonthName() + " " + target.getJalaliYear()),
                activity.getTitle().toString());
        assertTrue(target.equalsJalaliDate(activity.calendarFragment.currentDate()));
    }

    @Test
    public void startedFromAReminderItShowsItsDate() {
        // The time is nine hours (9 × 3,600,000 ms) after the value getFirstToday returns for the
        // date two months ahead.
        PDate reminder = new PDate(today.cloneWithMonthsDiff(2).getFirstToday() + 9 * 3600000L);
        Intent intent = new Intent(Fixtures.context(), MainActivity.class).putExtra("ID", 7L).putExtra("DATE", reminder.getTime());
        // Style 0 is stored before launch because this test builds the activity itself from the
        // intent instead of calling start.
        PreferenceManager.getDefaultSharedPreferences(Fixtures.context()).edit().putInt("calendar_style", 0).commit();
        // setup runs create, start and resume with the intent, whose ID and DATE extras must send
        // the daily view to the reminder's date.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertTrue(reminder.equalsJalaliDate(activity.calendarFragment.currentDate()));
    }

    @Test
    public void tappingAnAgendaHeaderShowsThatDaysPoem() {
        // The two arguments interleave: the first holds lines one and three, the second lines two
        // and four, and the dialog must show all four in order.
        Fixtures.addPoem(today, "first line\nthird line", "second line\nfourth line");
        MainActivity activity = start(2);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // a frame is drawn, with the headers
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        long time = SystemClock.uptimeMillis();
        // A down and an up at (20, 5), 50 ms apart, make a tap near the top of the list, where
        // today's header is drawn.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 20, 5, 0));
        Dialog poem = Fixtures.latestDialog();
        assertTrue(poem instanceof EventDialog);
        // title holds today's date and text1 the joined poem.
        assertEquals(today.toJalaliDateNormalString(), ((TextView) poem.findViewById(android.R.id.title)).getText().toString());
        assertEquals("first line\nsecond line\nthird line\nfourth line", ((TextView) poem.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void theTodayButtonReturnsToToday() {
        MainActivity activity = start(0);
        // Going two months back must make the today button visible. checkedPerformClick throws
        // unless the button can actually be clicked.
        activity.gotoDate(today.cloneWithMonthsDiff(-2));
        idle();
        View button = activity.findViewById(R.id.btn_today);
        assertEquals(View.VISIBLE, button.getVisibility());
        shadowOf(button).checkedPerformClick();
        idle();
        assertTrue(today.equalsJalaliDate(activity.calendarFragment.currentDate()));
    }
}
