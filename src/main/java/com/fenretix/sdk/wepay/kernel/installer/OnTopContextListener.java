package com.fenretix.sdk.wepay.kernel.installer;

import android.app.Activity;

/**
 * Follows the app's activities as WbxContext tracks them.
 */
public interface OnTopContextListener {
    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
