/*
 * Lists the two card kinds; toEnum matches names without regard to case and falls back to
 * DEBIT_CARD for null or unknown text.
 */
package com.fenretix.sdk.wepay.domain.bean;

/**
 * The kind of a bank card.
 */
public enum CardType {
    DEBIT_CARD,
    CREDIT_CARD;

    public static CardType toEnum(String value) {
        for (CardType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return DEBIT_CARD;
    }
}
