package com.fenretix.sdk.wepay.platform.exception;

/**
 * The gateway's error codes that the SDK handles itself.
 */
public enum ErrorCode {
    NONE("", false),
    EM1000404("The private key certificate is missing", true),
    EM0000998("The certificate could not be read", true),
    EJ0000998("The digital certificate is invalid", true),
    RSE020004("Signature check failed", false),
    EJ0000518("Order in progress", false),
    EJ0000302("Order in progress", false),
    EJ0000120("Order in progress", false),
    EJ0000121("Order in progress", false),
    EJ0000312("Order in progress", false),
    EJ0000410("Order in progress", false),
    EJ0000169("Order in progress", false);

    private final String desc;
    private final boolean certError;

    ErrorCode(String desc, boolean certError) {
        this.desc = desc;
        this.certError = certError;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * True for the codes after which the wallet's certificate must be installed again.
     */
    public boolean isCertError() {
        return certError;
    }

    /**
     * The code of that name; NONE for an empty or unknown name.
     */
    public static ErrorCode toEnum(String code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.name().equals(code)) {
                return errorCode;
            }
        }
        return NONE;
    }
}
