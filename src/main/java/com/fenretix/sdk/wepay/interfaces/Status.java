package com.fenretix.sdk.wepay.interfaces;

/**
 * The state of an evoked business as reported to the host app.
 */
public enum Status {
    SEND,
    PROCESS,
    SUCCESS,
    FAIL
}
