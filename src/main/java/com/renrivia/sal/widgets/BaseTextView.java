/*
 * Text view with an empty init hook, called by both constructors. The one-argument constructor
 * passes null attributes. setTextWithTypeface only sets the text.
 */
package com.renrivia.sal.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BaseTextView extends AppCompatTextView {
	public BaseTextView(Context context) {
		super(context);
		this.init(context, null);
	}

	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
	}

	public void setViewSize(int size) {
		this.setWidth(size);
		this.setHeight(size);
	}

	public void setTextWithTypeface(CharSequence text) {
		this.setText(text);
	}
}
