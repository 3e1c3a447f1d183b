package com.fenretix.sdk.wepay.platform.mvp;

import android.os.Bundle;

/**
 * A presenter bound to its view API (usually the screen) from onCreate to onDestroy.
 */
public abstract class BasePresenter {
    private Object viewAPI;
    private Bundle arguments;

    public void setViewAPI(Object viewAPI) {
        this.viewAPI = viewAPI;
    }

    public Object getViewAPI() {
        return viewAPI;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void onCreate(Bundle arguments) {
        this.arguments = arguments;
    }

    public void onDestroy() {
        this.viewAPI = null;
    }
}
