/*
 * Builds one Retrofit REST adapter with full request logging and a cookie-adding interceptor, and
 * exposes the generated ApiService. It also offers helpers that pull a single string field out of
 * JSON text.
 */
package com.ixvalio;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

public class ApiClient implements Serializable {

    private static final RequestInterceptor requestInterceptor = new CookieInterceptor();
    /**
     * Shared by every instance; CookieInterceptor reads it before each request and adds it only
     * when it is non-null and non-empty.
     */
    static String cookie;
    RestAdapter restAdapter = new RestAdapter.Builder()
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .setLog(new AndroidLog("Retrofit Tag"))
            .setEndpoint("https://api.sample.example/") //API BASE
            .setRequestInterceptor(requestInterceptor)
            .build();

    ApiService apiService = restAdapter.create(ApiService.class);

    /**
     * Returns null when the text is not valid JSON, is a JSON array, or lacks the tag; e.g.
     * {"a":"x"} with tag a gives x.
     */
    public String getJsonString(String json, String tag) {
        String value = null;
        if (isValidJson(json)) {

            try {
                JSONObject jsonObject = new JSONObject(json);
                value = jsonObject.getString(tag);
            } catch (JSONException e) {
                Log.e("Yparser Error", e.getMessage());
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Tries an object parse first and then an array parse; only when both fail is the result
     * false.
     */
    public boolean isValidJson(String jsonInString) {
        try {

            new JSONObject(jsonInString);

        } catch (JSONException ex) {

            // a JSON array counts as valid as well
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
