/*
 * Lists events, each row showing its title and an image chosen by event type, reading from a list
 * the adapter keeps itself instead of the base adapter's store.
 */
package com.renrivia.sal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivia.sal.R;
import com.sylarix.android.base.Event;

import java.util.List;

public class EventArrayAdapter extends ArrayAdapter<Event> {

	private Activity context;
	private List<Event> objects;

	public EventArrayAdapter(Activity context, int textViewResourceId,
			List<Event> objects) {
		// The list is not passed to the base class, so getCount and isEmpty below read objects
		// directly.
		super(context, textViewResourceId);
		this.objects = objects;
		this.context = context;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public boolean isEmpty() {
		return objects.size()==0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused; only a null one is inflated.
		if (view == null)
			view = context.getLayoutInflater().inflate(R.layout.list_item, null);

		Event obj = objects.get(position);

		TextView tview = (TextView) view.findViewById(R.id.eventTitle);
		tview.setText(obj.Title);
		int color = 0;
		// Types 1, 2 and 3 each pick their own drawable; any other type falls to gc.
		switch (obj.type) {
		case 1:
			color = R.drawable.rc;
			break;
		case 2:
			color = R.drawable.oc;
			break;
		case 3:
			color = R.drawable.bc;
			break;
		default:
			color = R.drawable.gc;
			break;
		}
		((ImageView)view.findViewById(R.id.firstlowerlayout)).
				setImageResource(color);
		return view;
	}
}
