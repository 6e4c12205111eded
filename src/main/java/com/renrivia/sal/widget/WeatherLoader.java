/*
 * Fetches weather for one widget in the background and saves the result in that widget's
 * preferences. doInBackground sends an HTTP GET built from the app-wide "weather_server" setting
 * and the widget's "weather_city" setting. onPostExecute, back on the UI thread, parses the JSON
 * reply, stores code, icon, temperature, place name and fetch time, and deletes the widget's
 * cached image file. getIcon maps a numeric weather code to a drawable, and removeImage is shared
 * with SalWidgetProvider.onDeleted for cleanup.
 */
package com.renrivia.sal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.renrivia.sal.R;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WeatherLoader extends
        AsyncTask<String, String, String> {

    /**
     * The widget's own preferences: read for the city and written with the parsed result.
     */
    SharedPreferences pref;
    Context ctx;
    BroadcastReceiver receiver;
    /**
     * Widget id, used only to name the cache file "weather_widget_cache_" plus the id.
     */
    int id;
    Intent intent;

    /**
     * The two constructors differ only in whether intent or receiver is kept; the other field
     * stays null.
     */
    public WeatherLoader(SharedPreferences pref, Context ctx,
                         int id, Intent intent) {
        this.pref = pref;
        this.ctx = ctx;
        this.id = id;
        this.intent = intent;
    }

    public WeatherLoader(SharedPreferences pref, Context ctx,
                         int id, BroadcastReceiver receiver) {
        this.pref = pref;
        this.ctx = ctx;
        this.id = id;
        this.receiver = receiver;
    }

    @Override
    protected String doInBackground(String... args) {
        // This runs off the UI thread. The response stays null when the request fails. The
        // service's address is the app's "weather_server" setting.
        HttpClient client = new DefaultHttpClient();
        // The city value is appended as is, without URL encoding, so it must already be valid in a
        // query string; when unset, the built-in default id is used.
        HttpGet get = new HttpGet(
                PreferenceManager.getDefaultSharedPreferences(ctx).getString("weather_server", "http://weather.example")
                        + "/weather?app=YOUR_APP_ID&city="
                        + pref.getString("weather_city", "2251945"));
        BasicResponseHandler handler = new BasicResponseHandler();
        String response = null;
        try {
            // BasicResponseHandler returns the body as a string and throws HttpResponseException,
            // an IOException, for statuses of 300 and above, so such replies also yield null.
            response = client.execute(get, handler);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    @Override
    protected void onPostExecute(String response) {
        try {
            // A null response, or a reply without integer "code" and "temp" or string "name",
            // throws. The catch then stores nothing, so the previous values and "time" stay.
            // Worked example: code 32 and temp 21 store code 32, icon clockweather_w1 and temp
            // "21".
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            String temprature = json.getInt("temp") + "";
            String details = json.getString("name");

            // All five values go in one commit, so readers never see a new temperature alongside
            // an old code.
            pref.edit().putLong("time", System.currentTimeMillis())
                    .putInt("code", code).putInt("icon", getIcon(code))
                    .putString("temp", temprature)
                    .putString("details", details).commit();

        } catch (Exception e) {

        }
        // Runs whether parsing succeeded or not, so the cached image is dropped after every
        // finished request.
        removeImage(ctx, "weather_widget_cache_" + id);
        super.onPostExecute(response);
    }

    public static void removeImage(Context ctx, String fileName) {
        try {
            // Context.deleteFile returns false for a missing file instead of throwing, so calling
            // it when no cache exists just returns false.
            ctx.deleteFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes are matched exactly: negative codes and any above 47 fall to the default no-data
     * drawable, as do the listed codes mapped to it. Several codes share one image, for example 5,
     * 6 and 7 all give clockweather_w5, and the odd codes from 27 to 33 give the night variants.
     */
    public static int getIcon(int code) {
        switch (code) {
            case 0:
                return R.drawable.clockweather_w17;
            case 1:
                return R.drawable.clockweather_w_nodata_3_0;
            case 2:
                return R.drawable.clockweather_w_nodata_3_0;
            case 3:
                return R.drawable.clockweather_w_nodata_3_0;
            case 4:
                return R.drawable.clockweather_w_nodata_3_0;
            case 5:
                return R.drawable.clockweather_w5;
            case 6:
                return R.drawable.clockweather_w5;
            case 7:
                return R.drawable.clockweather_w5;
            case 8:
                return R.drawable.clockweather_w_nodata_3_0;
            case 9:
                return R.drawable.clockweather_w_nodata_3_0;
            case 10:
                return R.drawable.clockweather_w5;
            case 11:
                return R.drawable.clockweather_w5;
            case 12:
                return R.drawable.clockweather_w5;
            case 13:
                return R.drawable.clockweather_w5;
            case 14:
                return R.drawable.clockweather_w5;
            case 15:
                return R.drawable.clockweather_w12;
            case 16:
                return R.drawable.clockweather_w12;
            case 17:
                return R.drawable.clockweather_w_nodata_3_0;
            case 18:
                return R.drawable.clockweather_w_nodata_3_0;
            case 19:
                return R.drawable.clockweather_w_nodata_3_0;
            case 20:
                return R.drawable.clockweather_w16;
            case 21:
                return R.drawable.clockweather_w16;
            case 22:
                return R.drawable.clockweather_w_nodata_3_0;
            case 23:
                return R.drawable.clockweather_w_nodata_3_0;
            case 24:
                return R.drawable.clockweather_w17;
            case 25:
                return R.drawable.clockweather_w_nodata_3_0;
            case 26:
                return R.drawable.clockweather_w3;
            case 27:
                return R.drawable.clockweather_w2_night;
            case 28:
                return R.drawable.clockweather_w2;
            case 29:
                return R.drawable.clockweather_w2_night;
            case 30:
                return R.drawable.clockweather_w2;
            case 31:
                return R.drawable.clockweather_w1_night;
            case 32:
                return R.drawable.clockweather_w1;
            case 33:
                return R.drawable.clockweather_w1_night;
            case 34:
                return R.drawable.clockweather_w1;
            case 35:
                return R.drawable.clockweather_w5;
            case 36:
                return R.drawable.clockweather_w1;
            case 37:
                return R.drawable.clockweather_w_nodata_3_0;
            case 38:
                return R.drawable.clockweather_w_nodata_3_0;
            case 39:
                return R.drawable.clockweather_w_nodata_3_0;
            case 40:
                return R.drawable.clockweather_w5;
            case 41:
                return R.drawable.clockweather_w12;
            case 42:
                return R.drawable.clockweather_w5;
            case 43:
                return R.drawable.clockweather_w12;
            case 44:
                return R.drawable.clockweather_w2;
            case 45:
                return R.drawable.clockweather_w5;
            case 46:
                return R.drawable.clockweather_w12;
            case 47:
                return R.drawable.clockweather_w5;
            default:
                return R.drawable.clockweather_w_nodata_3_0;
        }
    }

}
