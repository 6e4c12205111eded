/*
 * A RecyclerView adapter for a strip of consecutive days that grows at either end as needed. Each
 * Day gets its events and holiday flag from DatabaseHandler when it is added. Prepending days
 * shifts the stored today and selected positions to match. A selection change comes from a click
 * or a goto call. It rebinds the old and new items so their layouts swap, and it tells the
 * listener. A scroll listener and each selection change call checkTails, which extends the data
 * when the view or the selection nears either end.
 */
package com.renrivia.sal.adapter.modern

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrivia.sal.Day
import com.renrivia.sal.R
import com.renrivia.sal.Sal
import com.renrivia.sal.library.DatabaseHandler
import com.renrivia.sal.library.Event
import com.renrivia.sal.library.PDate

class HorizontalDaysView(
        val day: Day,
        val ctx: Context,
        val mLinearLayoutManager: LinearLayoutManager,
        val mRecyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Days in ascending order with no gaps. Positions are found by counting days from mDataset[0],
     * so the list must stay contiguous.
     */
    private var mDataset: ArrayList<Day> = arrayListOf()
    /**
     * Both positions index mDataset, so addDatesBefore must shift them whenever it prepends.
     */
    private var selectedPosition: Int = 0
    private var todayPosition: Int = 0
    private var onChangeListener: OnDateSelectionChangeListener? = null

    private lateinit var mRecycledViewPool: RecyclerView.RecycledViewPool

    class ViewHolder(var v: View) : RecyclerView.ViewHolder(v) {
        var title: TextView = v.findViewById(R.id.title)
        var subTitle: TextView = v.findViewById(R.id.sub_title)
    }

    init {
        // The order matters. The first call seeds ten days starting at day, and addDatesBefore
        // reads mDataset[0], so it must come second. After both, day sits at index 10.
        addDatesAfter(10, day)
        addDatesBefore()
        mLinearLayoutManager.reverseLayout = true
        mLinearLayoutManager.scrollToPositionWithOffset(todayPosition, 0)
        selectedPosition = todayPosition

        mRecycledViewPool = RecyclerView.RecycledViewPool()
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                checkTails()
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false)
        v.setOnClickListener(this)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    /**
     * The view type is a layout resource id, which onCreateViewHolder inflates directly. Because
     * selection changes the view type, notifyItemChanged on a position swaps its layout.
     */
    override fun getItemViewType(position: Int): Int {
        val day = mDataset[position]

        return when {
            day.isHoliday -> if (position == selectedPosition) {
                R.layout.widget_modern_day_card_medium_holiday_selected
            } else {
                R.layout.widget_modern_day_card_medium_holiday
            }
            else -> if (position == selectedPosition) {
                R.layout.widget_modern_day_card_medium_normal_selected
            } else {
                R.layout.widget_modern_day_card_medium_normal
            }
        }
    }

    fun addDatesAfter(count: Int = 10, from: Day? = null) {
        val handler = DatabaseHandler(ctx)
        val max = Math.max(0, mDataset.size - 1)
        // With no start day given, new days continue from the day after the last item.
        var date = from ?: mDataset[max].addDays(1)
        var list = arrayListOf<Event>()
        (1..count).forEach { _ ->
            list.clear()
            // The list is reused for every day. It is cleared first and copied to an array, so
            // each Day gets only its own events. The return value sets the holiday flag.
            date.isHoliday = handler.loadEvents(ctx, list, Sal.activeCalendars(), date, true)
            date.setEvents(list.toTypedArray())
            mDataset.add(date)
            date = date.addDays(1)
        }

        // Items were appended at the old size onwards.
        notifyItemRangeInserted(mDataset.size - count, count)

        handler.close()
    }

    fun addDatesBefore(count: Int = 10) {
        val handler = DatabaseHandler(ctx)
        var date = mDataset[0]
        var list = arrayListOf<Event>()

        // Positions are shifted before inserting. For example, today at index 10 moves to 20 after
        // ten days are prepended.
        todayPosition += count
        selectedPosition += count

        (1..count).forEach { _ ->
            date = date.addDays(-1)
            list.clear()
            date.isHoliday = handler.loadEvents(ctx, list, Sal.activeCalendars(), date, true)
            date.setEvents(list.toTypedArray())
            // Each earlier day is inserted at the front, so the list stays in ascending order.
            mDataset.add(0, date)
        }

        notifyItemRangeInserted(0, count)
        handler.close()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val day = mDataset[position]
        val dayHolder = holder as ViewHolder

        val itemView = dayHolder.itemView
        // The tag holds the day's time, so onClick can find the position from the view alone.
        itemView.tag = day.time
        dayHolder.title.text = day.getJalaliDay().toString()
        dayHolder.subTitle.text = day.getJalaliDayOfWeekName()
    }

    override fun onClick(v: View?) {
        if (v == null || v.tag == null) return
        val time = v.tag as Long
        // Whole days after the first item. For example, 172800000 ms divided by 86400000 gives
        // index 2; any remainder is truncated.
        val point = ((time - mDataset[0].time) / 24L / 60L / 60L / 1000L).toInt()

        // The old selection is rebound before the new one, so each gets the matching selected or
        // normal layout.
        notifyItemChanged(selectedPosition)
        selectedPosition = point
        notifyItemChanged(point)
        onChangeListener?.onSelectDate(mDataset[point])
        checkTails()
    }

    fun gotoDate(date: PDate) {
        gotoPosition(getPositionOfDate(date))
    }

    fun gotoToday() {
        gotoPosition(todayPosition)
    }

    fun gotoPosition(pos: Int) {
        notifyItemChanged(selectedPosition)
        selectedPosition = pos

        // A target past the end is filled up to ten days beyond it. For example, with size 30 and
        // pos 35, fifteen days are added.
        if (pos >= mDataset.size) {
            addDatesAfter(pos - mDataset.size + 10)
        }

        // For pos -3, thirteen days are prepended. The old index 0 moves to 13, so the target
        // lands at -3 + 13 = 10.
        if (pos < 0) {
            addDatesBefore(-pos + 10)
            selectedPosition = 10
        }

        notifyItemChanged(selectedPosition)

        onChangeListener?.onSelectDate(mDataset[selectedPosition])
        checkTails()

        // The scroll runs 300 ms later on the current thread's looper, after the inserts above.
        Handler().postDelayed({
            mLinearLayoutManager.scrollToPositionWithOffset(selectedPosition, 0)
        }, 300)
    }

    fun setOnChangeListener(listener: OnDateSelectionChangeListener) {
        onChangeListener = listener
    }

    fun getItem(index: Int): Day {
        return mDataset[index]
    }

    fun getTodayDate(): Day {
        return mDataset[todayPosition]
    }

    fun getSelectedDate(): Day {
        return mDataset[selectedPosition]
    }

    /**
     * There are two independent checks, one on the visible range and one on the selection, so one
     * call can post up to two extensions. Posting keeps dataset changes out of the scroll
     * callback.
     */
    fun checkTails() {
        val firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()
        when {
            firstVisibleItem < 10 -> mRecyclerView.post {
                addDatesBefore()
            }
            firstVisibleItem + mRecyclerView.childCount > itemCount - 10 -> mRecyclerView.post {
                addDatesAfter()
            }
        }

        when {
            selectedPosition < 8 -> {
                mRecyclerView.post {
                    addDatesBefore()
                }
            }
            selectedPosition + mRecyclerView.childCount > itemCount - 10 -> {
                mRecyclerView.post {
                    addDatesAfter()
                }
            }
        }
    }

    fun getPositionOfDate(date: PDate): Int {
        // Calendar days from the first item, whatever the time of day of either.
        return PDate.getDayDiff(date, mDataset[0])
    }

    fun notifyDateChanged(date: PDate) {
        val position = getPositionOfDate(date)
        // Dates outside the loaded range are ignored. They load their events when added later.
        if (position < 0 || position >= mDataset.size) {
            return
        }

        val handler = DatabaseHandler(ctx)
        val day = mDataset[position]
        val list = arrayListOf<Event>()
        day.isHoliday = handler.loadEvents(ctx, list, Sal.activeCalendars(), day, true)
        day.setEvents(list.toTypedArray())

        // The listener is told again so it sees the selected day's refreshed events.
        if (position == selectedPosition) {
            onChangeListener?.onSelectDate(mDataset[selectedPosition])
        }

        notifyItemChanged(position)
        handler.close()
    }

    /**
     * Called after a click, after gotoPosition, and when the selected day is refreshed.
     */
    interface OnDateSelectionChangeListener {
        fun onSelectDate(date: Day)
    }
}
