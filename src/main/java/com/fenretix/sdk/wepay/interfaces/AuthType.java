package com.fenretix.sdk.wepay.interfaces;

/**
 * The businesses a host app can evoke.
 */
public enum AuthType {
    RECHARGE,
    REDPACKET,
    TRANSFER,
    WITHHOLDING
}
