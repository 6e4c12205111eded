/*
 * Horizontal bar made of twelve colored segments. mainPercent picks how many segments are shown,
 * and subPercent fills part of the last one. Callers set both through reDraw, which schedules a
 * new onDraw.
 */
package com.renrivia.sal.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SalIndicator extends View {

	public static final int COLORS[] = {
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
			Color.parseColor("#66C2FF"),
	};
	float mainPercent = 1;
	float subPercent = 0;
	private Paint paint = new Paint();
	/**
	 * Bar thickness in pixels, 14 unless setFirstLineHeight changes it.
	 */
	int height = 14;


	public SalIndicator(Context context) {
		super(context);
	}

	public SalIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SalIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setFirstLineHeight(int height) {
		this.height = height;
	}

	public void reDraw(float mainPercent, float subPercent) {
		this.mainPercent = mainPercent;
		this.subPercent = subPercent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The factor 12.01 instead of 12 keeps float error from dropping a whole segment. For
		// example, 0.5 gives 6.005, which becomes 6 segments, and 1 gives 12.
		int mainPercent = (int) (this.mainPercent * 12.01f);
		float width = canvas.getWidth() / 12f;
		if (height > 0) {
			paint.setColor(COLORS[mainPercent - 1]);
		}
		// The longest rectangle is drawn first in the last segment's color. It covers the full
		// segments plus subPercent/31 of the next one, so subPercent 15.5 fills half a segment.
		canvas.drawRect(0, 0, width * (mainPercent - 1) + width * (subPercent / 31f), height, paint);
		// Shorter rectangles are drawn over the longer one, from right to left. Each full segment
		// i ends up in color COLORS[i-1].
		for (int i = mainPercent - 1; i > 0; i--) {
			paint.setColor(COLORS[i - 1]);
			canvas.drawRect(0, 0, width * i, height, paint);
		}
	}

	public float getSubPercent() {
		return this.subPercent;
	}

	public float getMainPercent() {
		return this.mainPercent;
	}
}
