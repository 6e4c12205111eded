/*
 * Converts a date between the Jalali, Gregorian and Hijri calendars using spinners. Changing any
 * Jalali or Gregorian spinner builds a PDate from that calendar's three spinners and passes it to
 * setDate. setDate clamps the date to the range that both year lists hold and moves all nine
 * spinners to match, the Hijri ones included. The Hijri spinners are disabled and only show the
 * result. Every year list is laid out around the date the dialog opened on, so setDate and both
 * listeners rely on now staying unchanged.
 */
package com.renrivia.sal.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.renrivia.sal.R;
import com.renrivia.sal.library.PDate;

import java.util.ArrayList;
import java.util.List;

public class DateConvertDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Date the dialog opened on; the Jalali and Gregorian year indexes are offsets from its years.
     */
    private PDate now;
    // The first and last days that both the Jalali and the Gregorian year lists hold.
    private PDate first, last;
    private AdapterView.OnItemSelectedListener jalaliListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Index 0 is 100 years before the current Jalali year, so with 1400, index 102 gives
            // 1402; month and day indexes are 0-based, hence the +1.
            PDate pDate = new PDate(
                    jy.getSelectedItemPosition() + (now.getJalaliYear() - 100),
                    jm.getSelectedItemPosition() + 1,
                    jd.getSelectedItemPosition() + 1, true);
            setDate(pDate);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private AdapterView.OnItemSelectedListener gregorianListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The Gregorian year is read from the selected item's text rather than derived from
            // its index.
            PDate pDate = new PDate(
                    Integer.parseInt(gy.getSelectedItem().toString()),
                    gm.getSelectedItemPosition() + 1,
                    gd.getSelectedItemPosition() + 1, false);
            setDate(pDate);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    Spinner jy;
    Spinner gy;
    Spinner hy;
    Spinner jm;
    Spinner gm;
    Spinner jd;
    Spinner gd;
    Spinner hm;
    Spinner hd;

    public DateConvertDialog(Context context) {
        super(context, R.layout.layout_date_convert_dialog);
        // Dims what lies behind the dialog with a mostly transparent black.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(60, 0, 0, 0)));
        findViewById(android.R.id.closeButton).setOnClickListener(this);

        now = new PDate();
        // Taking the later start day here and the earlier end day below gives a range in which
        // every date has a year in both lists.
        first = new PDate(Math.max(new PDate(now.getJalaliYear() - 100, 1, 1, true).getTime(),
                new PDate(now.getGregorianYear() - 100, 1, 1, false).getTime()));
        last = new PDate(Math.min(new PDate(now.getJalaliYear() + 100, 1, 0, true).getTime(),
                new PDate(now.getGregorianYear() + 100, 1, 0, false).getTime()));

        jy = (Spinner) findViewById(R.id.spinner2);
        List<Integer> years = new ArrayList<>();
        // 200 years from 100 before the current year up to 99 after; setDate keeps dates inside
        // the days that this list and the Gregorian one both hold.
        for (int i = now.getJalaliYear() - 100; i < now.getJalaliYear() + 100; i++) {
            years.add(i);
        }
        ArrayAdapter<Integer> jYearAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_text_center, years);
        jy.setAdapter(jYearAdapter);

        gy = (Spinner) findViewById(R.id.Spinner03);
        years = new ArrayList<>();
        for (int i = now.getGregorianYear() - 100; i < now.getGregorianYear() + 100; i++) {
            years.add(i);
        }
        ArrayAdapter<Integer> gYearAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_text_center, years);
        gy.setAdapter(gYearAdapter);

        hy = (Spinner) findViewById(R.id.Spinner06);
        years = new ArrayList<>();
        // Lunar years are shorter, so the same days span a few more Hijri years.
        for (int i = first.getHijriYear(); i <= last.getHijriYear(); i++) {
            years.add(i);
        }
        ArrayAdapter<Integer> hYearAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_text_center, years);
        hy.setAdapter(hYearAdapter);

        jm = (Spinner) findViewById(R.id.spinner3);
        jd = (Spinner) findViewById(R.id.spinner1);
        gm = (Spinner) findViewById(R.id.Spinner02);
        gd = (Spinner) findViewById(R.id.Spinner01);
        hm = (Spinner) findViewById(R.id.Spinner05);
        hd = (Spinner) findViewById(R.id.Spinner04);

        // setDate's own setSelection calls also reach these listeners, which rebuild the date from
        // the spinners it just set.
        jm.setOnItemSelectedListener(jalaliListener);
        jm.setAdapter(ArrayAdapter.createFromResource(context, R.array.jalali_months, R.layout.layout_spinner_text_center));
        jy.setOnItemSelectedListener(jalaliListener);

        jd.setOnItemSelectedListener(jalaliListener);
        jd.setAdapter(ArrayAdapter.createFromResource(context, R.array.day_of_month, R.layout.layout_spinner_text_center));

        gm.setOnItemSelectedListener(gregorianListener);
        gm.setAdapter(ArrayAdapter.createFromResource(context, R.array.gregory_months, R.layout.layout_spinner_text_center));
        gy.setOnItemSelectedListener(gregorianListener);

        gd.setOnItemSelectedListener(gregorianListener);
        gd.setAdapter(ArrayAdapter.createFromResource(context, R.array.day_of_month, R.layout.layout_spinner_text_center));

        // the hijri spinners only display the converted date
        hy.setEnabled(false);
        hm.setAdapter(ArrayAdapter.createFromResource(context, R.array.hijri_months, R.layout.layout_spinner_text_center));
        hm.setEnabled(false);

        hd.setEnabled(false);
        hd.setAdapter(ArrayAdapter.createFromResource(context, R.array.day_of_month, R.layout.layout_spinner_text_center));

        // Opens showing today's date in all three calendars.
        setDate(now);
    }

    /**
     * Inverts the list offsets, e.g. with the current Jalali year 1400 the year 1402 selects index
     * 102; months and days are 1-based. A date before the first day or after the last one moves
     * to that day, so every year is in its list.
     */
    private void setDate(PDate date) {
        if (date.before(first))
            date = first;
        else if (date.after(last))
            date = last;
        jy.setSelection(date.getJalaliYear() - (now.getJalaliYear() - 100));
        gy.setSelection(date.getGregorianYear() - (now.getGregorianYear() - 100));
        // The Hijri list starts at first's Hijri year, so first itself selects index 0.
        hy.setSelection(date.getHijriYear() - first.getHijriYear());

        jm.setSelection(date.getJalaliMonth() - 1);
        jd.setSelection(date.getJalaliDay() - 1);

        gm.setSelection(date.getGregorianMonth() - 1);
        gd.setSelection(date.getGregorianDay() - 1);

        hm.setSelection(date.getHijriMonth() - 1);
        hd.setSelection(date.getHijriDay() - 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.closeButton) {
            cancel();
        }
    }
}
