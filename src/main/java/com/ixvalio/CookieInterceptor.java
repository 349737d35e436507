/*
 * Adds the shared ApiClient.cookie as a Cookie header to each outgoing request whenever that value
 * is non-empty.
 */
package com.ixvalio;

import retrofit.RequestInterceptor;

final class CookieInterceptor
        implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {


        if (ApiClient.cookie != null && ApiClient.cookie.length() > 0) {
            request.addHeader("Cookie", ApiClient.cookie);
        }
    }
}
