/*
 * Receives the result of the config request for SplashActivity. On success it stores the raw
 * response body and applies it; on failure it falls back to the last stored body, or to the
 * built-in default.
 */
package com.ixvalio;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

class ConfigCallback implements Callback {

    final SplashActivity splashActivity;

    ConfigCallback(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    public void handleResponse(JsonElement jsonElement, Response response) {

        // The raw body bytes are used instead of the parsed JsonElement, so the stored text
        // matches what the server sent.
        byte[] ajson = ((TypedByteArray) response.getBody()).getBytes();
        String s_json = new String(ajson);

        // Saving before applying lets a later failed request reuse this response.
        splashActivity.saveConfig(s_json);
        splashActivity.loadFallbackConfig(s_json);

    }

    @Override
    public void failure(RetrofitError retrofitError) {
        retrofitError.printStackTrace();

        String savedJson = splashActivity.loadSavedConfig();

        if (savedJson == null || savedJson.isEmpty()) {
            splashActivity.loadConfig(splashActivity.encryptedDefaultConfig);
        } else {
            splashActivity.loadConfig(savedJson);
        }
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((JsonElement) o, response);
    }
}
