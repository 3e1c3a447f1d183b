package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenretix.volley.oio.OIO;

/**
 * The SDK's network: the OIO client of the current environment.
 */
public interface WbxNetwork {

    static WbxNetwork getInstance() {
        return WbxNetworkImpl.getInstance();
    }

    ConnectivityManager getConnectivityManager();

    Context getContext();

    /**
     * The client of the current environment; null when it could not be built.
     */
    OIO getOIO();

    boolean isPro();
}
