/*
 * Starts the SDK's checkout, web payment and certificate screens for a business node. It keeps
 * that node in a static volatile field until finishPending hands the result to the node's service.
 * Each go method builds an intent and calls start, which records the node before launching. With a
 * live activity the screen is launched from it, with or without a request code; otherwise it is
 * launched from the application context in a new task. Only one node is pending at a time.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenretix.sdk.wepay.features.WbxWebActivity;
import com.fenretix.sdk.wepay.features.cert.InstallCertActivity;
import com.fenretix.sdk.wepay.features.payment.CheckoutCounterActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.RegisterBaseService;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;

/**
 * Opens the SDK's screens for a business. The business node being shown is kept as the pending
 * one until its screen reports the end through finishPending.
 */
public final class Navigation {

    private static volatile RegisterBaseService.BusinessNode pending;

    private Navigation() {
    }

    public static RegisterBaseService.BusinessNode getPending() {
        return pending;
    }

    private static void start(Activity activity, RegisterBaseService.BusinessNode node, Intent intent, Integer requestCode) {
        // Set before the launch, so getPending already returns this node when the new screen
        // starts. Any earlier pending node is overwritten without being finished.
        pending = node;
        if (activity != null && !activity.isFinishing()) {
            if (requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } else {
            // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. On this path the
            // request code is not used, so no result comes back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WbxContext.getInstance().getApplicationContext().startActivity(intent);
        }
    }

    private static Context contextOf(Activity activity) {
        return activity != null ? activity : WbxContext.getInstance().getApplicationContext();
    }

    public static void goCheckoutCounterPage(Activity activity, EvokeCode originEvokeCode, RegisterBaseService.BusinessNode node) {
        Intent intent = new Intent(contextOf(activity), CheckoutCounterActivity.class)
                .putExtra("ORIGIN_EVOKE_CODE", originEvokeCode != null ? originEvokeCode.name() : null);
        start(activity, node, intent, null);
    }

    /**
     * Opens the web payment page at the intent's WEB_PAY_URL.
     */
    public static void goWebPayPage(Activity activity, EvokeCode evokeCode, RegisterBaseService.BusinessNode node,
                                    Integer requestCode, Intent intent) {
        // The intent argument is read only for its WEB_PAY_URL extra, which becomes the page's URL
        // extra. A missing extra gives a null URL.
        Intent page = new Intent(contextOf(activity), WbxWebActivity.class)
                .putExtra("URL", intent.getStringExtra("WEB_PAY_URL"))
                .putExtra("EVOKE_CODE", evokeCode != null ? evokeCode.name() : null);
        start(activity, node, page, requestCode);
    }

    public static void goInstallCertPage(Activity activity, RegisterBaseService.BusinessNode node) {
        start(activity, node, new Intent(contextOf(activity), InstallCertActivity.class), null);
    }

    /**
     * Ends the pending business with the status and message, reporting it to the host app.
     */
    public static void finishPending(Status status, String message) {
        // The field is cleared before finishBusiness is called, so a second call, even one from
        // inside finishBusiness, finds nothing pending and does nothing.
        RegisterBaseService.BusinessNode node = pending;
        pending = null;
        if (node != null && node.getService() != null) {
            node.getService().finishBusiness(status, message);
        }
    }
}
