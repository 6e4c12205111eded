package com.renrivia.sal.library;

/**
 * One calendar as Utilities.getCalendars lists it: an account calendar or a built-in one.
 */
public class CalendarData {
    public int id;
    public String name;
    public int color;
    /**
     * New calendars start active; Sal.activeCalendars lists only the active ones.
     */
    public boolean active = true;

    public CalendarData(int id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }
}
