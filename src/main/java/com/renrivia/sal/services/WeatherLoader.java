/*
 * Fetches current weather for a configured city over HTTP on a background thread and caches the
 * result in shared preferences. doInBackground builds the request from preferences and returns the
 * raw response body, or null on failure. AsyncTask then hands that string to onPostExecute on the
 * main thread, which parses it, stores the time, code, icon, temperature and name under "w_" keys,
 * and broadcasts the stored intent if one was given. getIcon and removeImage are static helpers
 * callable without running a task.
 */
package com.renrivia.sal.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.renrivia.sal.R;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Only the String result type is used; the strings passed to execute are never read by
 * doInBackground.
 */
public class WeatherLoader extends AsyncTask<String, String, String> {
    SharedPreferences pref;
    Context ctx;
    Intent intent;
    BroadcastReceiver receiver;
    int id;
        /**
         * intent may be null, in which case results are still stored but no broadcast is sent.
         */
        public WeatherLoader(SharedPreferences pref, Context ctx, Intent intent)
        {
            this.pref = pref;
            this.ctx = ctx;
            this.intent = intent;

        }

        @Override
        protected String doInBackground(String... strings) {
            // A new client is built on every run, so each task instance makes exactly one request.
            HttpClient client = new DefaultHttpClient();
            // The service's address comes from the "weather_server" preference, and the city from
            // "weather_city", falling back to "2251945" when unset; it is appended to the query
            // unencoded.
            HttpGet get = new HttpGet(pref.getString("weather_server", "https://weather.example") + "/weather?app=YOUR_APP_ID&city=" + pref.getString("weather_city",  "2251945"));
            BasicResponseHandler handler = new BasicResponseHandler();
            String response = null;
            try {
                // BasicResponseHandler throws for non-2xx statuses, so any HTTP error or network
                // failure leaves response null.
                response = client.execute(get, handler);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // Any parse or missing-key failure, including the null body left by a failed request,
            // is caught silently, so the preferences keep their previous values and no broadcast
            // is sent.
            try {
                JSONObject json = new JSONObject(s);
                int code = json.getInt("code");
                // getInt truncates a fractional value toward zero, so a temp of 21.7 is stored as
                // the string "21".
                String temp = json.getInt("temp") + "";
                String details = json.getString("name") ;
                // All five values go into one editor and are committed before the broadcast, so
                // receivers reading these keys see the new set together; w_time records when this
                // fetch was stored.
                pref.edit().putLong("w_time", System.currentTimeMillis()).
                        putInt("w_code", code).
                        putInt("w_icon", getIcon(code)).
                        putString("w_temp", temp).
                        putString("w_details", details).commit();
                Log.i("DONE", "onPostExecute: DONE");
                if (intent != null)
                ctx.sendBroadcast(intent);

            } catch (Exception e) {

            }

            super.onPostExecute(s);
        }

    /**
     * Deletes a file by that name from the app's private storage; a name containing a path
     * separator makes deleteFile throw, which is caught and printed, and a missing file only
     * yields an ignored false.
     */
    public static void removeImage(Context ctx, String url) {
        try{
            ctx.deleteFile(url);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Maps a weather condition code to its drawable
    public static int getIcon(int iCode){
        // Codes 0 to 47 each have a case and several share an image, e.g. 5, 6 and 7 all give
        // w_rain. Any other code, including negatives, falls to w_na_sun, which no listed case
        // uses.
        switch (iCode){
            case 0: return R.drawable.w_wind;
            case 1: return R.drawable.w_na	;
            case 2: return R.drawable.w_na	;
            case 3: return R.drawable.w_na	;
            case 4: return R.drawable.w_na	;
            case 5: return R.drawable.w_rain	;
            case 6: return R.drawable.w_rain	;
            case 7: return R.drawable.w_rain	;
            case 8: return R.drawable.w_na	;
            case 9: return R.drawable.w_na	;
            case 10: return R.drawable.w_rain	;
            case 11: return R.drawable.w_rain	;
            case 12: return R.drawable.w_rain	;
            case 13: return R.drawable.w_rain	;
            case 14: return R.drawable.w_rain	;
            case 15: return R.drawable.w_snow	;
            case 16: return R.drawable.w_snow	;
            case 17: return R.drawable.w_snow	;
            case 18: return R.drawable.w_snow	;
            case 19: return R.drawable.w_snow	;
            case 20: return R.drawable.w_na	;
            case 21: return R.drawable.w_na	;
            case 22: return R.drawable.w_na	;
            case 23: return R.drawable.w_na	;
            case 24: return R.drawable.w_wind	;
            case 25: return R.drawable.w_wind_sun	;
            case 26: return R.drawable.w_cloud	;
            case 27: return R.drawable.w_cloud_night	;
            case 28: return R.drawable.w_cloud_sun	;
            case 29: return R.drawable.w_cloud_night	;
            case 30: return R.drawable.w_cloud_sun	;
            case 31: return R.drawable.w_moon	;
            case 32: return R.drawable.w_sun	;
            case 33: return R.drawable.w_moon	;
            case 34: return R.drawable.w_moon	;
            case 35: return R.drawable.w_rain	;
            case 36: return R.drawable.w_sun	;
            case 37: return R.drawable.w_na	;
            case 38: return R.drawable.w_na	;
            case 39: return R.drawable.w_na	;
            case 40: return R.drawable.w_rain	;
            case 41: return R.drawable.w_snow	;
            case 42: return R.drawable.w_snow_rain	;
            case 43: return R.drawable.w_snow	;
            case 44: return R.drawable.w_cloud_sun	;
            case 45: return R.drawable.w_rain	;
            case 46: return R.drawable.w_snow	;
            case 47: return R.drawable.w_rain	;

            default: return R.drawable.w_na_sun;

        }





    }


    }
