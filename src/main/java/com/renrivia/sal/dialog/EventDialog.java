/*
 * Shows the details of a calendar entry or a day's poem. One constructor takes a list row whose
 * text1 view carries an Event as its tag and tints the card with the row's text color. It then has
 * update choose the date text from the event's fields and decide whether editing is offered. The
 * other constructor shows the poem stored for a Jalali date, looked up by year and day of year,
 * with editing hidden. The edit button hands the event to AddNoteDialog or AddEventDialog on the
 * current MainActivity and closes this dialog.
 */
package com.renrivia.sal.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.renrivia.sal.R;
import com.renrivia.sal.Sal;
import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.Event;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.widgets.BaseTextView;

import java.util.Locale;
import java.util.TimeZone;

public class EventDialog extends BaseDialog implements View.OnClickListener {
    View btnEdit;
    Event event;

    public EventDialog(Context context, View view) {
        super(context, R.layout.layout_details_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(60, 0, 0, 0)));
        findViewById(android.R.id.closeButton).setOnClickListener(this);

        // The row's text1 supplies the tint, the title and, through its tag, the event.
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        findViewById(R.id.content).setBackgroundTintList(ColorStateList.valueOf(tv.getCurrentTextColor()));
        ((BaseTextView) findViewById(android.R.id.title)).setTextWithTypeface(tv.getText());

        update(tv);
    }

    public EventDialog(Context context, PDate date) {
        super(context, R.layout.layout_details_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(60, 0, 0, 0)));
        findViewById(android.R.id.closeButton).setOnClickListener(this);

        ((BaseTextView) findViewById(android.R.id.title)).setTextWithTypeface(date.toJalaliDateNormalString());
        findViewById(R.id.btn_edit).setVisibility(View.GONE);

        DatabaseHandler db = new DatabaseHandler(context);
        TextView textView = (TextView) findViewById(android.R.id.text1);
        textView.setText(db.loadSpannablePoam(date.getJalaliYear(), date.getJalaliDayOfYear()));
        textView.setTextSize(20);
        textView.setLineSpacing(0, 1.5f);
        // The handler is closed only after the poem text has been read from it.
        db.close();
    }

    public String toDateString(PDate date) {
        // Jalali date, then a Persian label, then the time with no leading zero on the hour, e.g.
        // 9:05.
        return date.toJalaliDateNormalString() + " ساعت " + String.format(Locale.US, "%d:%02d", date.getHours(), date.getMinutes());
    }

    private void update(TextView tv) {
        event = (Event) tv.getTag();
        btnEdit = findViewById(R.id.btn_edit);
        // Without a tagged event, only the title and tint set by the constructor are shown.
        if (event != null) {
            ((BaseTextView) findViewById(android.R.id.text2)).setTextWithTypeface(event.text);
            // Poem entries show the poem in text2 in place of the event text.
            if ("poam".equals(event.Calendar)) {
                ((TextView) findViewById(android.R.id.text1)).setText(tv.getText());
                ((BaseTextView) findViewById(android.R.id.text2)).setTextWithTypeface(event.poam);
            }
            // Checked in order: a note with a start time shows its date and time; then any entry
            // with an end shows a range, or just the day if it is all-day; then a start alone;
            // then the Jalali date string; otherwise text1 is blank.
            if (event.isNote && event.start > 0) {
                PDate t = new PDate(event.start);
                ((TextView) findViewById(android.R.id.text1)).setText(toDateString(t));
            } else if (event.end > 0) {
                PDate t = new PDate(event.start);
                // An all-day event starts at UTC midnight, which the zone's offset moves to local.
                String s = event.isAllDay ? new PDate(event.start - TimeZone.getDefault().getOffset(event.start)).toJalaliDateNormalString() :
                        toDateString(t)
                                + "\n" + "   الی" + "\n" +
                                toDateString(new PDate(event.end));

                ((TextView) findViewById(android.R.id.text1)).setText(s);
            } else if (event.start > 0) {
                PDate t = new PDate(event.start);
                ((TextView) findViewById(android.R.id.text1)).setText(t.toJalaliDateNormalString());
            } else if (event.date != null) {
                PDate t = new PDate(event.date, true);
                ((TextView) findViewById(android.R.id.text1)).setText(t.toJalaliDateNormalString());
            } else {
                ((TextView) findViewById(android.R.id.text1)).setText("");
            }

            // Notes can always be edited; other events only when marked editable, and otherwise
            // the button is hidden.
            if (!event.isNote) {
                if (event.isEditable) {
                    btnEdit.setOnClickListener(this);
                } else {
                    btnEdit.setVisibility(View.GONE);
                }
            } else {
                btnEdit.setOnClickListener(this);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.closeButton:
                cancel();
                break;
            case R.id.btn_edit:
                // The current activity is cast to MainActivity and serves as both the context and
                // the callback of the edit dialog.
                MainActivity activity = (MainActivity) ((Sal) getContext().getApplicationContext()).getCurrentActivity();
                if (event.isNote) {
                    // isNote is true on this branch, so the note is always opened as a local row.
                    new AddNoteDialog(activity, activity, event.id, event.isNote).show();
                } else {
                    new AddEventDialog(activity, event, activity).show();
                }
                dismiss();
                break;
        }
    }
}
