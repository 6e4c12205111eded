/*
 * A plain record for one note with its text, date and reminder value.
 */
package com.sylarix.android.base;

public class Note {
	public int id;
	public String body;
	public String date;
	public long remind;
}
