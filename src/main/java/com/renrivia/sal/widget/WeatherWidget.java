/*
 * Builds the home-screen widget as one bitmap inside a RemoteViews. The bitmap shows the city, the
 * Jalali date, a weather icon, the temperature, a details line and an hour:minute clock.
 * Everything except the minutes is drawn once per hour and cached in an app-private file named
 * after the widget id. Each update decodes that file again and draws only the minutes on top.
 * SharedPreferences carry the values between calls: hour, temp, time, code, details and
 * hour_width. Each update also starts a repeating alarm if none is set yet, and runs WeatherLoader
 * when the weather data is missing or stale.
 */
package com.renrivia.sal.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renrivia.sal.AlarmManagerBroadcastReceiver;
import com.renrivia.sal.R;
import com.renrivia.sal.activity.MainActivity;
import com.renrivia.sal.library.DatabaseHandler;
import com.renrivia.sal.library.PDate;
import com.renrivia.sal.library.WidgetCreator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

public class WeatherWidget extends SalWidgetProvider implements WidgetCreator {

	/**
	 * Static and process-wide, so the repeating alarm is registered once, not once per widget
	 * update; LargeWidgetClass.onDisabled clears it with the alarm.
	 */
	static boolean isAlarmCreated = false;

	@Override
	protected void updateAppWidget(Context ctx, AppWidgetManager m, int widgetId) {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	@Override
	public Drawable getIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.ico_pen);
	}

	/**
	 * Seconds and milliseconds are zeroed, so the first alarm is due at the start of the current
	 * minute. That moment is already past, so AlarmManager fires it right away.
	 */
	@Override
	public RemoteViews getWidgetView(Context ctx, SharedPreferences s, DatabaseHandler db, int appWidgetId, String size) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		if (!isAlarmCreated) {
			PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, AlarmManagerBroadcastReceiver.class), 0);
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// Cancelling the matching PendingIntent first keeps a second alarm from stacking up.
			// This matters when the static flag has been reset, for example after the process
			// restarts, while the old alarm is still registered.
			am.cancel(pi);
			am.setRepeating(
					AlarmManager.RTC,
					c.getTimeInMillis(),
					10 * 1000,
					pi);
			isAlarmCreated = true;
		}

		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.layout_widget);
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// A tap opens MainActivity. CLEAR_TOP together with SINGLE_TOP reuses an existing instance
		// instead of stacking a new one.
		views.setOnClickPendingIntent(android.R.id.primary, pendingIntent);

		int minute = c.get(Calendar.MINUTE);
		int hour = c.get(Calendar.HOUR_OF_DAY);

		// the cached image holds the hour, so it is rebuilt when the hour changes
		if (s.getInt("hour", -1) != hour) {
			WeatherLoader.removeImage(ctx, "weather_widget_cache_" + appWidgetId);
			s.edit().putInt("hour", hour).commit();
		}

		// Data is refreshed when no temperature is stored, or when the stored time is more than
		// 3,600,000 ms (one hour) in the past.
		if (s.getString("temp", null) == null || s.getLong("time", 0) < (System.currentTimeMillis() - (1 * 60 * 60 * 1000))) {
			new WeatherLoader(s, ctx, appWidgetId, new Intent(ctx, AlarmManagerBroadcastReceiver.class)).execute("");
		}

		// Locale.US zero-pads with ASCII digits, so hour 7 and minute 5 become "07" and "05".
		views.setImageViewBitmap(R.id.imageView1, weatherBitmap(ctx, appWidgetId, String.format(Locale.US, "%02d", hour), String.format(Locale.US, "%02d", minute), s.getString("temp", null), s));
		return views;
	}

	/**
	 * Results are truncated to int. For example, 90 dp at density 2.0 gives 180 px.
	 */
	public static int convertDiptoPix(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public void saveImage(Context ctx, Bitmap bitmap, String name) {
		try {
			// The file goes to app-private storage. A write failure is only printed, so the next
			// call rebuilds the image.
			FileOutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getImageBitmap(Context ctx, String name) {
		try {
			Bitmap out = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The decoded bitmap must be mutable, because weatherBitmap wraps it in a Canvas to
			// draw the minutes. A Canvas cannot draw on an immutable bitmap.
			options.inMutable = true;
			FileInputStream in = ctx.openFileInput(name);
			out = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return out;
		} catch (Exception e) {
			// Any failure returns null, including a missing file. weatherBitmap treats null as a
			// cache miss and redraws the whole image.
			return null;
		}
	}

	/**
	 * The cached file is saved before the minutes are drawn. Because of this, each call starts
	 * from an image without minutes and never paints over old digits.
	 */
	public Bitmap weatherBitmap(Context c, int appId, String h, String m, String t, SharedPreferences s) {
		int height = convertDiptoPix(c, 90);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.LEFT);

		Bitmap b = getImageBitmap(c, "weather_widget_cache_" + appId);
		Bitmap icon;
		Typeface digitaltypeface = Typeface.createFromAsset(c.getAssets(), "fonts/clock_thin.ttf");
		Canvas canvas;
		Typeface typeface;
		int hourWidth = 0;
		if (b == null) {
			// everything except the minutes is drawn once and cached
			b = Bitmap.createBitmap(convertDiptoPix(c, 320), convertDiptoPix(c, 100), Bitmap.Config.ARGB_4444);

			typeface = Typeface.createFromAsset(c.getAssets(), "fonts/IRAN Sans.ttf");
			paint.setTextSize(convertDiptoPix(c, 14));
			paint.setTypeface(typeface);
			canvas = new Canvas(b);

			String cityName = s.getString("weather_city_name", "تهران");
			StringBuilder city = new StringBuilder();
			city.append(cityName);
			city.append(" - ");
			city.append(new PDate().toJalaliDateNormalString());
			canvas.drawText(city.toString(), 0, height, paint);

			// Icon code 50 is used when no code is stored yet.
			icon = BitmapFactory.decodeResource(c.getResources(), WeatherLoader.getIcon(s.getInt("code", 50)));
			canvas.drawBitmap(icon, canvas.getWidth() - icon.getWidth(), 0, paint);

			if (t != null && t.length() > 0) {
				paint.setTextSize(convertDiptoPix(c, 20));
				// The temperature is right-aligned, with its baseline 20 dp below the icon. The
				// details line sits 40 dp below the icon.
				canvas.drawText(t + "˚", canvas.getWidth() - (int) paint.measureText(t + "˚"), icon.getHeight() + convertDiptoPix(c, 20), paint);
			}
			paint.setTextSize(convertDiptoPix(c, 14));
			String details = s.getString("details", "");
			canvas.drawText(details, canvas.getWidth() - (int) paint.measureText(details), icon.getHeight() + convertDiptoPix(c, 20) * 2, paint);


			paint.setTextSize(height);
			paint.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/clock_thick.ttf"));
			// The hour baseline sits at three quarters of the 90 dp height.
			canvas.drawText(h + ":", 0, (int) (height * 3f / 4f), paint);
			hourWidth = (int) paint.measureText(h + ":");

			// The hour's pixel width is stored so that calls using the cached image know where the
			// minutes begin, without measuring the hour text again.
			s.edit().putInt("hour_width", hourWidth).commit();

			saveImage(c, b, "weather_widget_cache_" + appId);
		} else {
			canvas = new Canvas(b);
			// A width of 0 is used if nothing was stored. The minutes would then start at the left
			// edge.
			hourWidth = s.getInt("hour_width", 0);
			paint.setTextSize(height);
		}

		paint.setTypeface(digitaltypeface);
		canvas.drawText(m, hourWidth, (int) (height * 3f / 4f), paint);

		return b;
	}

	@Override
	public String getName() {
		return "Weather Widget";
	}

	@Override
	public String getVersion() {
		return "1";
	}

}
