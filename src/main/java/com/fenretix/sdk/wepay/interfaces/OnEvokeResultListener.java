/*
 * Declares the callbacks a host app implements to learn how evoked businesses end. Each callback
 * receives a Status and a message. onEvokeResult carries the public AuthType, and the other
 * methods are per business.
 */
package com.fenretix.sdk.wepay.interfaces;

/**
 * Receives the results of evoked businesses.
 */
public interface OnEvokeResultListener {
    /**
     * RegisterBaseService.onCallback calls this on the main thread only for codes that have an
     * AuthType. It then also calls the matching per-business method, so RECHARGE reaches both
     * onEvokeResult and onRechargeResult.
     */
    void onEvokeResult(AuthType authType, Status status, String errorMessage);

    void onVerifyCertResult(Status status, String errorMessage);

    void onFirstPasswordResult(Status status, String errorMessage);

    void onAccessSafetyResult(Status status, String errorMessage);

    void onAccessOwnPaycodeResult(Status status, String errorMessage);

    void onAccessCardListResult(Status status, String errorMessage);

    void onValueAddedResult(Status status, String errorMessage);

    void onValidatePasswordResult(Status status, String errorMessage);

    /**
     * INSTALL_CERT results arrive only here, never in onEvokeResult, because that code has no
     * AuthType.
     */
    void onInstallCerResult(Status status, String errorMessage);

    void onManualCheckCerResult(Status status, String errorMessage);

    void onAutoCheckCerResult(Status status, String errorMessage);

    void onAuthPersonResult(Status status, String errorMessage);

    void onRechargeResult(Status status, String errorMessage);

    void onTransferResult(Status status, String errorMessage);

    void onWithholdingResult(Status status, String errorMessage);

    void onRedPacketResult(Status status, String errorMessage);

    void onOnlinePayResult(Status status, String errorMessage);

    void onAppPayResult(Status status, String errorMessage);

    void onWebPayResult(Status status, String errorMessage);
}
