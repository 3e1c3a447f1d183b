/*
 * Rewrites outgoing JSON object bodies by adding deviceName, osVersion and version from
 * KeyStorage.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;

import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.volley.oio.ProtectedRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Adds the device and SDK fields the gateway expects to every JSON request body.
 */
public final class WbxRewriteRequestBody extends BaseWbxRewriteBody {

    public WbxRewriteRequestBody(Context context) {
        super(context);
    }

    @Override
    public String onRequestJsonElement(ProtectedRequest request, JsonElement jsonElement) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            // Works on a deep copy, so the request's own JSON element stays unchanged. A body
            // field with one of these names is overwritten by addProperty.
            JsonObject body = jsonElement.getAsJsonObject().deepCopy();
            body.addProperty("deviceName", KeyStorage.getInstance().getDeviceName());
            body.addProperty("osVersion", KeyStorage.getInstance().getOSVersion());
            body.addProperty("version", KeyStorage.getInstance().getVersion());
            return body.toString();
        }
        // Bodies that are not objects, such as arrays or null, are handed to the base class
        // instead.
        return super.onRequestJsonElement(request, jsonElement);
    }
}
