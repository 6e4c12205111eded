/*
 * Plain holder for one calendar item, filled field by field by DatabaseHandler from provider
 * instances and local rows. Notes, editability and all-day status are kept as flags. The poem item
 * carries its styled text in poam.
 */
package com.renrivia.sal.library;

import android.text.SpannableString;

public class Event {

    public long id;
    public int color;
    public String Title;
    public String date;
    public String text;
    public String Calendar;
    public boolean isNote = false;
    public boolean isEditable = false;
    public int type;
    public int calendarID;
    public long start;
    long dayId;
    public long end;
    public boolean isAllDay;
    public SpannableString poam = null;

    public Event(long id, int color, String title, String calendar) {
        this.id = id;
        this.color = color;
        Title = title;
        Calendar = calendar;
    }

    public Event(boolean isNote) {
        this.isNote = isNote;
    }

    /**
     * Parses date with underscores removed and caches the result; 0 means not yet computed, so it
     * is reparsed while it stays 0.
     */
    public long getDayId(){
        if (dayId==0 && date!=null){
            dayId = Long.parseLong(date.replace("_",""));
        }
        return dayId;
    }


}
