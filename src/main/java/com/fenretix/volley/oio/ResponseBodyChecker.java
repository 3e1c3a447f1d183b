package com.fenretix.volley.oio;

import com.google.gson.JsonElement;

/**
 * Checks a received body: first as text, then the rewritten JSON; throwing fails the call.
 */
public interface ResponseBodyChecker {
    JsonElement beforeResponseJson(ProtectedRequest request, String jsonStr) throws Exception;

    JsonElement bodyConvert(JsonElement originalJson) throws Exception;
}
