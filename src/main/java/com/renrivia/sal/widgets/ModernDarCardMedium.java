/*
 * Card view that inflates a layout holding a title and a subtitle. It switches between four color
 * schemes, normal or holiday, each either plain or selected. setState maps each constant to a
 * background color and a text color. On API 28 and later it also sets the shadow colors.
 */
package com.renrivia.sal.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renrivia.sal.R;

public class ModernDarCardMedium extends CardView {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_SELECTED_NORMAL = 1;
	public static final int STATE_HOLIDAY = 2;
	public static final int STATE_SELECTED_HOLIDAY = 3;

	private TextView title, subTitle;

	private Context context;
	/**
	 * Starts as STATE_NORMAL. Calling setState(STATE_NORMAL) on a new card therefore returns early
	 * and keeps the colors from the layout.
	 */
	private int state = STATE_NORMAL;

	public ModernDarCardMedium(@NonNull Context context) {
		super(context);
		infilate(context);
	}

	public ModernDarCardMedium(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		infilate(context);
	}

	public ModernDarCardMedium(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		infilate(context);
	}

	private void infilate(@NonNull Context context) {
		this.context = context;
		// Inflating with this card as the root attaches the layout to it, so findViewById finds
		// the title and subtitle views inside it.
		LayoutInflater.from(context).inflate(R.layout.widget_modern_day_card_medium, this);
		title = findViewById(R.id.title);
		subTitle = findViewById(R.id.sub_title);
	}

	public void setTitle(String str) {
		title.setText(str);
	}

	public void setSubTitle(String str) {
		subTitle.setText(str);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void setState(int s) {
		// Repeating the current state does nothing.
		if (state == s) return;
		int modernRed = ContextCompat.getColor(context, R.color.modern_red);
		int modernBlue = ContextCompat.getColor(context, R.color.modern_blue);
		switch (s) {
			case STATE_NORMAL:
				setCardBackgroundColor(Color.WHITE);
				title.setTextColor(Color.DKGRAY);
				subTitle.setTextColor(Color.DKGRAY);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					setOutlineAmbientShadowColor(Color.DKGRAY);
					setOutlineSpotShadowColor(Color.DKGRAY);
				}
				break;
			case STATE_HOLIDAY:
				setCardBackgroundColor(Color.WHITE);
				title.setTextColor(modernRed);
				subTitle.setTextColor(modernRed);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					setOutlineAmbientShadowColor(Color.DKGRAY);
					setOutlineSpotShadowColor(Color.DKGRAY);
				}
				break;
			case STATE_SELECTED_HOLIDAY:
				setCardBackgroundColor(modernRed);
				title.setTextColor(Color.WHITE);
				subTitle.setTextColor(Color.WHITE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					setOutlineAmbientShadowColor(modernRed);
					setOutlineSpotShadowColor(modernRed);
				}
				break;
			case STATE_SELECTED_NORMAL:
				setCardBackgroundColor(modernBlue);
				title.setTextColor(Color.WHITE);
				subTitle.setTextColor(Color.WHITE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					setOutlineAmbientShadowColor(modernBlue);
					setOutlineSpotShadowColor(modernBlue);
				}
				break;
		}
		// The value is stored even when no case matched. In that case the colors stay unchanged.
		state = s;
	}
}
