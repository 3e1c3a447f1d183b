package com.fenretix.volley.oio;

import com.google.gson.JsonElement;

/**
 * Turns a request's JSON into the body sent.
 */
public interface RewriteRequestBody {
    String onRequestJsonElement(ProtectedRequest request, JsonElement jsonElement);
}
