/*
 * Edits the note for one day and saves it through DatabaseHandler. The day comes from the "DATE"
 * extra, and when they are given, the "ID" and "TEXT" extras fill the form. Saving and cancelling
 * both hand the current text back under "RESULT".
 */
package com.renrivia.sal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrivia.sal.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.Utilities;

public class NoteActivity extends Activity {

	PDate date;
	TextView text;
	/**
	 * -1 marks a new note; any other value is the stored note to overwrite.
	 */
	int id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		text = (TextView) findViewById(R.id.note_text);

		date = new PDate(getIntent().getLongExtra("DATE", 0));
		id = getIntent().getIntExtra("ID", -1);
		String s = getIntent().getStringExtra("TEXT");
		if (s != null)
			text.setText(s);
		TextView date_text = (TextView) findViewById(R.id.note_date);
		date_text.setText(Utilities.toPersianDigit(date.toJalaliDateNormalString()));
		TextView day_text = (TextView) findViewById(R.id.note_day);
		day_text.setText(Utilities.toPersianDigit(date.getJalaliDay()));
	}

	public void saveNote(View v) {
		DatabaseHandler dh = new DatabaseHandler(this);
		// With no "ID" extra the note is added; otherwise the row with that id is edited. Both
		// store the Jalali date string.
		if (id == -1)
			dh.addNoteEvent(text.getText().toString(), date.toJalaliDateString(), 0);
		else
			dh.editNoteEvent(id, text.getText().toString(), date.toJalaliDateString(), 0);
		// The handler is closed before the activity finishes, so it is not left open once the note
		// is written.
		dh.close();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("RESULT", text.getText().toString());
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	public void cancelNote(View v) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("RESULT", text.getText().toString());
		// Cancel still returns the typed text, but with RESULT_CANCELED so the caller can tell it
		// was not saved.
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
