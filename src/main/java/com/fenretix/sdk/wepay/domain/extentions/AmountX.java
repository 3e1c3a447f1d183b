package com.fenretix.sdk.wepay.domain.extentions;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount helpers.
 */
public final class AmountX {
    private AmountX() {
    }

    /**
     * The amount text as a number with two decimals; zero when it is not a number.
     */
    public static BigDecimal toAmount(String amount) {
        try {
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
    }
}
