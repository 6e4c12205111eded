/*
 * Single-choice list of the calendar_styles array with the current style checked. A tap stores the
 * tapped position as "calendar_style" and closes, and MainActivity compares that value with the
 * style it is showing when the settings close.
 */
package com.renrivia.sal.dialog;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrivia.sal.R;

/**
 * Lists the calendar styles with the selected one marked, and stores the one chosen as
 * "calendar_style".
 */
public class SelectableItemsDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    public SelectableItemsDialog(Context context, int selected) {
        super(context, R.layout.layout_selectable_items_dialog);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(ArrayAdapter.createFromResource(context, R.array.calendar_styles,
                android.R.layout.simple_list_item_single_choice));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // selected is a list position, the same numbering that is stored as "calendar_style".
        list.setItemChecked(selected, true);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // apply() writes to disk in the background but updates the in-memory value at once, so a
        // read right after this already sees the new style.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("calendar_style", position).apply();
        dismiss();
    }
}
