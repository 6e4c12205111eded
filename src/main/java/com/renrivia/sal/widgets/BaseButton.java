/*
 * Button whose setViewSize makes it a square by setting the same width and height.
 */
package com.renrivia.sal.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class BaseButton extends AppCompatButton {
	public BaseButton(Context context) {
		super(context);
	}

	public BaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewSize(int size) {
		this.setWidth(size);
		this.setHeight(size);
	}
}
