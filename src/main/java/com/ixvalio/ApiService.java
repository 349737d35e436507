/*
 * Declares the config request, a POST carrying the package name and country code as query
 * parameters, answered through a callback.
 */
package com.ixvalio;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ApiService {

    @POST("/api/v1/hello")
    void hello(@Query("pkg") String pkg, @Query("cc") String cc, Callback<JsonElement> callback);

}
