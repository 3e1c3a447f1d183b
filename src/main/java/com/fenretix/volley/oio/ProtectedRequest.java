package com.fenretix.volley.oio;

import android.net.Uri;

import java.util.Map;

/**
 * What the hooks of an OIO call may read of its request.
 */
public interface ProtectedRequest {
    Uri uri();

    Map<String, Object> headers();

    String method();

    boolean isHttps();
}
