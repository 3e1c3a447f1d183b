package com.fenretix.volley.oio;

import com.google.gson.JsonElement;

/**
 * Turns the received JSON into the JSON the call parses.
 */
public interface RewriteResponseBody {
    JsonElement onResponseJson(ProtectedRequest request, JsonElement jsonElement) throws Exception;
}
