package com.renrivia.sal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.renrivia.sal.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.renrivia.sal.library.PDate;

import java.util.ArrayList;

public class DateConvertorActivity extends Activity {

	Spinner jd, jm, jy;
	Spinner hd, hm, hy;
	Spinner gd, gm, gy;
	private PDate now;
	// The first and last days that both the Jalali and the Gregorian year lists hold.
	private PDate first, last;
	private OnItemSelectedListener jalaliListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Year spinners start at (current year - 100), so adding that offset back turns a
			// position into a year. Month and day positions are 0-based and need +1.
			PDate date = new PDate(jy.getSelectedItemPosition()
					+ (now.getJalaliYear() - 100), jm.getSelectedItemPosition()+1, jd
					.getSelectedItemPosition()+1, true);
			setDate(date);

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Moves all three calendars to the given date. Each Jalali and Gregorian year index is the
	 * year minus (current year - 100). Example: if the current Jalali year is 1392, 1392 maps to
	 * position 100. The Hijri list starts at the Hijri year of the first day. A date before the
	 * first day or after the last one moves to that day, so every year is in its list.
	 */
	private void setDate(PDate d) {
		if (d.before(first))
			d = first;
		else if (d.after(last))
			d = last;
		jy.setSelection(d.getJalaliYear() - (now.getJalaliYear() - 100));
		gy.setSelection(d.getGregorianYear()
				- (now.getGregorianYear() - 100));
		hy.setSelection(d.getHijriYear() - first.getHijriYear());

		// Months and days are 1-based in PDate and 0-based as spinner positions.
		jm.setSelection(d.getJalaliMonth() - 1);
		jd.setSelection(d.getJalaliDay() - 1);
		gm.setSelection(d.getGregorianMonth() - 1);
		gd.setSelection(d.getGregorianDay() - 1);
		hm.setSelection(d.getHijriMonth() - 1);
		hd.setSelection(d.getHijriDay() - 1);
	}

	private OnItemSelectedListener gregorianListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The year is parsed from the item text rather than the position. Both give the same
			// year, because each item is the year itself.
			PDate date = new PDate(Integer.parseInt(gy.getSelectedItem()
					.toString()), gm.getSelectedItemPosition()+1, gd
					.getSelectedItemPosition()+1, false);
			setDate(date);

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_convertor);
		now = new PDate();
		first = new PDate(Math.max(new PDate(now.getJalaliYear() - 100, 1, 1, true).getTime(),
				new PDate(now.getGregorianYear() - 100, 1, 1, false).getTime()));
		last = new PDate(Math.min(new PDate(now.getJalaliYear() + 100, 1, 0, true).getTime(),
				new PDate(now.getGregorianYear() + 100, 1, 0, false).getTime()));

		jy = (Spinner) findViewById(R.id.spinner2);
		ArrayList<Integer> years = new ArrayList<Integer>();
		// The list holds 200 years, from current - 100 through current + 99. setDate depends on
		// this start offset.
		for (int i = now.getJalaliYear() - 100; i < now.getJalaliYear() + 100; i++)
			years.add(i);
		ArrayAdapter<Integer> ap = new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item, years);
		jy.setAdapter(ap);

		gy = (Spinner) findViewById(R.id.Spinner03);
		years = new ArrayList<Integer>();
		for (int i = now.getGregorianYear() - 100; i < now.getGregorianYear() + 100; i++)
			years.add(i);
		ArrayAdapter<Integer> ap1 = new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item, years);
		gy.setAdapter(ap1);

		hy = (Spinner) findViewById(R.id.Spinner06);
		years = new ArrayList<Integer>();
		// Lunar years are shorter, so the same days span a few more Hijri years.
		for (int i = first.getHijriYear(); i <= last.getHijriYear(); i++)
			years.add(i);
		ArrayAdapter<Integer> ap2 = new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item, years);
		hy.setAdapter(ap2);

		jm = (Spinner) findViewById(R.id.spinner3);
		jd = (Spinner) findViewById(R.id.spinner1);
		gm = (Spinner) findViewById(R.id.Spinner02);
		gd = (Spinner) findViewById(R.id.Spinner01);
		hm = (Spinner) findViewById(R.id.Spinner05);
		hd = (Spinner) findViewById(R.id.Spinner04);

		// Changing any Jalali spinner rebuilds the date from the Jalali fields and syncs the other
		// calendars.
		jm.setOnItemSelectedListener(jalaliListener);
		jy.setOnItemSelectedListener(jalaliListener);
		jd.setOnItemSelectedListener(jalaliListener);
		
		gm.setOnItemSelectedListener(gregorianListener);
		gy.setOnItemSelectedListener(gregorianListener);
		gd.setOnItemSelectedListener(gregorianListener);
		
		// Hijri spinners are only updated through setDate, so they get no listener and are
		// disabled.
		hy.setEnabled(false);
		hm.setEnabled(false);
		hd.setEnabled(false);

		// Runs after the listeners are attached, so the initial selections may also fire them.
		setDate(now);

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
