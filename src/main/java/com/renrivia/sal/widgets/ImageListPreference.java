/*
 * Shows a list preference whose dialog rows pair each entry with an image and check the row of the
 * stored value. The constructor turns configured image paths into drawable ids once; preparing the
 * dialog passes the stored value's index and those ids to an inner adapter, which inflates or
 * reuses rows and fills them. Images and entries are matched by position.
 */
package com.renrivia.sal.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.renrivia.sal.R;

public class ImageListPreference extends ListPreference {

	private int[] _resourceIds = null;

	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageList);
		// The image paths come from a string array whose resource id is read from the ImageList
		// attributes.
		String[] images = context.getResources().getStringArray(a.getResourceId(a.getIndexCount()-1, -1));
		_resourceIds = new int[images.length];
		// Each path needs a '.' after its last '/', or the substring throws; for example
		// "img/star.png" gives "star".
		for (int i=0; i<images.length; i++) {
			// strip the path and the file extension to get the drawable name
			String resourceName = images[i].substring(images[i].lastIndexOf('/')+1, images[i].lastIndexOf('.'));
			// An unknown name yields id 0.
			_resourceIds[i] = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		}
		a.recycle();
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		SharedPreferences sp = getSharedPreferences();
		String key = getKey();
		// With nothing stored, "0" is looked up; a value not among the entry values gives index
		// -1, so no row is checked.
		String vale = sp.getString(key, "0");
		int index = findIndexOfValue(vale);
		ImageArrayAdapter adapter = new ImageArrayAdapter(getContext(), R.layout.image_list_preference_item, getEntries(), _resourceIds, index);
		
		builder.setAdapter(adapter, this);
		
		super.onPrepareDialogBuilder(builder);
	}
	
	private static class ViewHolder {
		public ImageView imageView;
		public CheckedTextView checkedTextView;
	}
	
	public class ImageArrayAdapter extends ArrayAdapter<CharSequence> 
	{
		private LayoutInflater _inflater = null;
		private int _index = 0;
		private int[] _resourceIds = null;
		
		public ImageArrayAdapter(Context context, int resourceId, CharSequence[] entries, int[] resourceIds, int index) {
			super(context, resourceId, entries);
			// The context must be an Activity, or this cast throws.
			_inflater = ((Activity)context).getLayoutInflater();
			_index = index;
			_resourceIds = resourceIds;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.image_list_preference_item, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView)convertView.findViewById(R.id.image);
				holder.checkedTextView = (CheckedTextView)convertView.findViewById(R.id.check);
				// The tag keeps the holder so recycled rows skip the view lookups.
				convertView.setTag(holder);
			} else
				holder = (ViewHolder)convertView.getTag();
			
			// The bitmap is decoded on every bind, using the image at the same position as the
			// entry.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), _resourceIds[position])); 
			
			// Recycled rows keep their old check state, so both branches must set it.
			if (position == _index)
				holder.checkedTextView.setChecked(true);
			else
				holder.checkedTextView.setChecked(false);
			holder.checkedTextView.setText(ImageListPreference.this.getEntries()[position]);
			
			return convertView;
		}
		
	}

}
