/*
 * Paints text and then, depending on the draw flag, adds a marker at the bottom: either a small
 * filled circle or a thin bar, in a colour that starts green and can be changed. Setting the flag
 * or colour does not redraw the view, so a change appears on the next draw.
 */
package com.sylarix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrivia.sal.R;
import com.renrivia.sal.library.Utilities;

public class CustomTextView extends TextView {
  private Paint paint;

  public static final int NO_FLAG = 0;
  public static final int CIRCLE_FLAG = 1;
  public static final int LINE_FLAG = 2;

  private int flag = NO_FLAG;

  public CustomTextView(Context context) {
	super(context);
	init(context);
  }

  public CustomTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context);
  }

  private void init(Context context) {
	if (!isInEditMode()) setTypeface(Utilities.appTypeface(context));
	paint = new Paint();
	paint.setColor(getResources().getColor(R.color.green));
  }

  public void setViewSize(int size) {
	setWidth(size);
	setHeight(size);
  }

  public void setColor(int color) {
	paint.setColor(color);
  }

  public void setDrawFlag(int flag) {
	this.flag = flag;
  }

  @Override
  public void draw(Canvas canvas) {
	super.draw(canvas);
	switch (flag) {
	  case CIRCLE_FLAG:
		// circle
		int r = getHeight() / 10;
		// Radius is a tenth of the height; a 100x100 view gives r=10 and centre (55, 90), just
		// right of centre at the bottom edge.
		int cx = (getWidth() + r) / 2;
		int cy = getHeight() - r;
		canvas.drawCircle(cx, cy, r, paint);
		break;
	  case LINE_FLAG:
		int line = 3;
		int lh = getHeight() / 15;
		// The bar is inset 3 px at each side and a fifteenth of the height tall, so height 150
		// gives a 10 px bar.
		canvas.drawRect(line, getHeight() - (lh), getWidth() - (line), getHeight(), paint);
		break;
	}
  }
}
