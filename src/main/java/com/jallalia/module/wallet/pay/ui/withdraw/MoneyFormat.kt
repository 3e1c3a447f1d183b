/*
 * Converts amounts between fen, which are integer hundredths, and yuan. Fen become a yuan string
 * in one of three styles; yuan become integer fen with fractions of a fen dropped.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import java.math.BigDecimal
import java.math.RoundingMode

class MoneyFormat {
    companion object{
        /**
         * Picks how changeFen2Yuan trims decimals.
         */
        enum class Format {
            NORMAL,END_INTEGER,YUAN_INTEGER
        }

        enum class MoneyUnit {
            NORMAL,
            YUAN, // 元
            YUAN_ZH, // 人民币
            DOLLAR // 美元
        }

        /**
         * 分换成元
         */
        fun changeFen2Yuan(amount: Int, format: Format = Format.NORMAL): String {
            // For 1200, 1250 and 1234 fen: END_INTEGER gives "12", "12.5" and "12.34";
            // YUAN_INTEGER gives "12", "12.50" and "12.34"; NORMAL always gives two decimals, such
            // as "12.00".
            return when (format) {
                Format.END_INTEGER -> {
                    if (amount % 100 == 0) {
                        (amount / 100).toString()
                    } else {
                        if (amount % 10 == 0) {
                            String.format("%.1f", amount / 100.0)
                        } else {
                            String.format("%.2f", amount / 100.0)
                        }
                    }
                }
                Format.YUAN_INTEGER -> {
                    if (amount % 100 == 0) {
                        (amount / 100).toString()
                    } else {
                        String.format("%.2f", amount / 100.0)
                    }
                }
                else -> {
                    String.format("%.2f", amount / 100.0)
                }
            }
        }

        /**
         * 元换成分
         */
        fun changeYuan2Fen(amount: Double): Int {
            // Fractions of a fen are dropped, not rounded: 12.345 yuan is 1234.5 fen, which
            // gives 1234.
            return BigDecimal.valueOf(amount).movePointRight(2).setScale(0, RoundingMode.DOWN).toInt()
        }
    }
}
