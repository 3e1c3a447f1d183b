/*
 * Reads the SIM operator name and line number from the telephony service. A missing service, a
 * missing permission or a thrown exception gives an empty result rather than an exception.
 */
package com.fenretix.sdk.wepay.utlis;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts about the device's SIM, for failure reports. Without the phone permission the phone
 * number is empty.
 */
public final class SIMUtils {
    private SIMUtils() {
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Holds at most one name, the SIM operator's. The list is empty when the service is missing or
     * the name is empty.
     */
    public static List<String> getProviderNameList(Context context) {
        List<String> names = new ArrayList<>();
        TelephonyManager manager = telephony(context);
        if (manager != null && !TextUtils.isEmpty(manager.getSimOperatorName())) {
            names.add(manager.getSimOperatorName());
        }
        return names;
    }

    @SuppressWarnings("MissingPermission")
    public static String getMainPhoneNumber(Context context) {
        TelephonyManager manager = telephony(context);
        // The permission is checked before getLine1Number, which needs it.
        if (manager == null || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            // Any exception or a null number gives an empty string, so callers never see null.
            String number = manager.getLine1Number();
            return number != null ? number : "";
        } catch (Exception e) {
            return "";
        }
    }
}
