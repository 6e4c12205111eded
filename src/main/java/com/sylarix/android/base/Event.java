/*
 * A plain holder for one calendar entry or note, with public fields that callers fill in directly;
 * getDayId derives a numeric day key from date the first time it is needed.
 */
package com.sylarix.android.base;

import android.text.SpannableString;

public class Event {
	public int calendarID;
	public boolean isAllDay;
	public String text;
	public SpannableString poam = null;
	public String date;
	long dayId;
	public long start;
	public long end;
	public int type;
	public int color;
	public long id;
	public boolean isNote = false;
	public boolean isEditable = false;
	public String Calendar;
	public String Title;

	public Event(long id, int color, String Title, String Calendar) {
		this.id = id;
		this.color = color;
		this.Title = Title;
		this.Calendar = Calendar;
	}

	public Event(boolean isnote) {
		this.isNote = isnote;
	}

	public long getDayId() {
		if (dayId == 0 && date != null)
			dayId = Long.parseLong(date.replace("_", ""));
		return dayId;
	}

}
