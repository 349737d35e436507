/*
 * Checks two parts of ApiClient: reading one string field from a JSON object, and the Cookie
 * header that CookieInterceptor adds from the static ApiClient.cookie. That cookie is static and
 * shared by every test in the JVM, so it is cleared before each test.
 */
package com.ixvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RequestInterceptor;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final ApiClient apiClient = new ApiClient();

    @Before
    public void resetCookie() {
        ApiClient.cookie = null;
    }

    @Test
    public void getJsonStringReadsOneFieldAndNullOtherwise() {
        // Only a field of a top-level object is read: a missing field, text that is not JSON and
        // an array wrapping the object all give null instead of throwing.
        assertEquals("1", apiClient.getJsonString("{\"Virality\":\"1\"}", "Virality"));
        assertNull(apiClient.getJsonString("{\"Virality\":\"1\"}", "MoreAppsUrl"));
        assertNull(apiClient.getJsonString("not json", "Virality"));
        assertNull(apiClient.getJsonString("[{\"Virality\":\"1\"}]", "Virality"));
    }

    @Test
    public void cookieHeaderOnlyWhenACookieIsSet() {
        // With no cookie set, the interceptor adds no header at all, not even an empty one.
        Map<String, String> headers = intercept();
        assertEquals(Map.of(), headers);

        ApiClient.cookie = "session=42";
        assertEquals(Map.of("Cookie", "session=42"), intercept());
    }

    private static Map<String, String> intercept() {
        Map<String, String> headers = new HashMap<>();
        // The facade records headers only and its path and query hooks do nothing, so a header is
        // the one effect the test can see.
        new CookieInterceptor().intercept(new RequestInterceptor.RequestFacade() {
            @Override
            public void addHeader(String name, String value) {
                headers.put(name, value);
            }

            @Override
            public void addPathParam(String name, String value) {
            }

            @Override
            public void addEncodedPathParam(String name, String value) {
            }

            @Override
            public void addQueryParam(String name, String value) {
            }

            @Override
            public void addEncodedQueryParam(String name, String value) {
            }
        });
        return headers;
    }
}
