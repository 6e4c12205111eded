/*
 * Shows a fixed layout and finishes when a view wired to close is clicked.
 */
package com.renrivia.sal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.renrivia.sal.R;

public class ShowCastActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_cast);
	}
	public void close(View v){
		finish();
	}
}
