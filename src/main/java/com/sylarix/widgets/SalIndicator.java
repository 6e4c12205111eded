/*
 * Draws two stacked bars. The top bar fills up to twelve equal segments of the width, each with
 * its own entry in COLORS, according to the main fraction. A 4 px second bar below it spans the
 * sub fraction of the width. reDraw stores both fractions and invalidates the view, and a height
 * of 0 or less hides the top bar.
 */
package com.sylarix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SalIndicator extends View {

  float mainPercent = 1, subPercent = 0;
  private Paint paint;
  public static final int [] COLORS = {
		  Color.parseColor("#2E8B57"),
		  Color.parseColor("#32CD32"),
		  Color.parseColor("#7CFC00"),
		  Color.parseColor("#CCCC00"),
		  Color.parseColor("#EfEf00"),
		  Color.parseColor("#FFFF00"),
		  Color.parseColor("#FF9900"),
		  Color.parseColor("#FFAD33"),
		  Color.parseColor("#FFC266"),
		  Color.parseColor("#0099FF"),
		  Color.parseColor("#33ADFF"),
		  Color.parseColor("#66C2FF")
		  };

  public SalIndicator(Context context) {
	super(context);
	paint = new Paint();
  }

  public SalIndicator(Context context, AttributeSet attrs) {
	super(context, attrs);
	paint = new Paint();
  }

  public SalIndicator(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	paint = new Paint();
  }

  int height = 14;

  public void setFirstLineHeight(int height) {
	this.height = height;
  }

  public void reDraw(float main, float sub) {
	this.mainPercent = main;
	this.subPercent = sub;
	invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);

	// Scaling by 12.01 gives 12 segments for 1.0 and 6 for 0.5.
	int main = (int) (mainPercent * 12.01f);

	// calc for main
	int mw = canvas.getWidth();

	if (height > 0)
	{
		// Segments are drawn from widest to narrowest, all starting at x=0, so each narrower one
		// covers the left of the previous and one twelfth of each colour stays visible.
		for (int i = main; i > 0; i--) {
			paint.setColor(COLORS[i-1]);
			canvas.drawRect(0, 0, (i/12f) * mw, height, paint);
		}
	}

	// Below one twelfth no segment is drawn, and the second line takes the first colour.
	paint.setColor(COLORS[Math.max(main, 1)-1]);
	canvas.drawRect(0, height, mw * subPercent, height+4, paint);
  }
}
