/*
 * An exception carrying a business error code and a map of server message fields. Its message is
 * built once in the constructor from one map value, and the code is added outside production.
 */
package com.fenretix.sdk.wepay.network;

import android.text.TextUtils;

import com.fenretix.sdk.wepay.WbxSdkConstants;

import java.util.Map;

/**
 * 有特定的业务结果的异常
 */
public class WbxResultException extends Exception {

    private final String errorCode;
    private final Map<String, String> errorMessageMap;

    public WbxResultException(String errorCode, Map<String, String> errorMessageMap) {
        super(sampleCause(errorCode, errorMessageMap));
        this.errorCode = errorCode;
        this.errorMessageMap = errorMessageMap;
    }

    private static String sampleCause(String errorCode, Map<String, String> errorMessageMap) {
        String cause = "";
        // Only the first entry the iterator returns is used, and an empty map gives an empty
        // cause.
        Map.Entry<String, String> entry = errorMessageMap.isEmpty() ? null : errorMessageMap.entrySet().iterator().next();
        if (null != entry) {
            cause = entry.getValue();
        }
        // In production, the message is the bare cause with no code.
        if (WbxSdkConstants.INSTANCE.getEnvironment() == WbxSdkConstants.Environment.PRO) {
            return cause;
        }
        // For example, code "EJ0000998" with {error=x} gives "errorCode = EJ0000998, cause = x",
        // while a null code gives just "x".
        return !TextUtils.isEmpty(errorCode) ? "errorCode = " + errorCode + ", cause = " + cause : cause;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Map<String, String> getErrorMessageMap() {
        return errorMessageMap;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // A null or empty code prints only the map.
        if (TextUtils.isEmpty(errorCode)) {
            result.append(errorMessageMap).append("");
        } else {
            result.append(errorCode).append(", ").append(errorMessageMap);
        }
        return result.toString();
    }
}
