/*
 * Static helpers for decimal arithmetic on doubles. Each operand goes through Double.toString into
 * a BigDecimal, the operation runs exactly, and the result comes back as a double or a formatted
 * string. The rounding variants are half-up, half-even, floor, truncation toward zero, and a
 * rounding mode chosen by the caller. The division overloads throw ArithmeticException for a zero
 * divisor before they check the scale. Size formatting passes byte counts to Android's Formatter,
 * using the context from Utils.
 */
package com.jallalia.utlis;

import android.text.format.Formatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BigDecimalUtils {
    DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param d         需要四舍五入的数字
     * @param precision 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double d, int precision) {
        if (precision < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Double.toString gives the shortest decimal that maps to d, so 2.675 becomes exactly
        // 2.675 and rounds to 2.68. The binary value is about 2.67499, which would round to 2.67.
        BigDecimal b = new BigDecimal(Double.toString(d));
        BigDecimal one = new BigDecimal("1");
        // Dividing by one sets the scale to precision with half-up rounding: 1.005 at precision 2
        // gives 1.01.
        return b.divide(one, precision, RoundingMode.HALF_UP)
                .doubleValue();
    }

    /**
     * 保留两位小数位，返回保留两位小数位后的结果
     */
    public static String roundTwo(double d) {
        d = round(d, 2);
        // String.format uses the default locale, so in some locales the decimal separator is a
        // comma.
        return String.format("%.2f", d);
    }

    /**
     * 保留两位小数位，多余的小数位直接舍去
     */
    public static double cutTwo(double d) {
        // ROUND_DOWN truncates toward zero on both signs: 1.239 gives 1.23 and -1.239 gives -1.23.
        return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_DOWN)
                .doubleValue();
    }

    /**
     * 两个double值相加，解决精度丢失的问题
     */
    public static double add(double d1, double d2) {
        BigDecimal b = new BigDecimal(Double.toString(d1));
        BigDecimal b1 = new BigDecimal(Double.toString(d2));
        return b.add(b1).doubleValue();
    }

    /**
     * 三个double值相加，解决精度丢失的问题
     */
    public static double add(double d1, double d2, double d3) {
        BigDecimal b = new BigDecimal(Double.toString(d1));
        BigDecimal b1 = new BigDecimal(Double.toString(d2));
        BigDecimal b2 = new BigDecimal(Double.toString(d3));
        return b.add(b1).add(b2).doubleValue();
    }

    /**
     * 两个double值相减，解决精度丢失的问题
     */
    public static double subtract(double d1, double d2) {
        BigDecimal b = new BigDecimal(Double.toString(d1));
        BigDecimal b1 = new BigDecimal(Double.toString(d2));
        return b.subtract(b1).doubleValue();
    }

    /**
     * 与subtract（）方法功能一样
     */
    public static double sub(double d1, double d2) {
        return subtract(d1, d2);
    }

    /**
     * 两个double值相乘，解决精度丢失的问题
     */
    public static double multiply(double d1, double d2) {
        BigDecimal b = new BigDecimal(Double.toString(d1));
        BigDecimal b1 = new BigDecimal(Double.toString(d2));
        return b.multiply(b1).doubleValue();
    }

    /**
     * 两个double值相乘，解决精度丢失的问题
     *
     * @param pattern 结果的DecimalFormat格式
     */
    public static String multiply(double d1, double d2, String pattern) {
        return new DecimalFormat(pattern)
                .format(multiply(d1, d2));
    }

    /**
     * 与multiply（）方法功能一样
     */
    public static double mul(double d1, double d2) {
        return multiply(d1, d2);
    }

    /**
     * 先将两个double值相乘，然后截断到两位小数
     */
    public static double multiplication(double d1, double d2) {
        // The int cast truncates the product scaled by 100: 1.25 * 3.33 = 4.1625 becomes 416.25,
        // then 416, and dividing by 100 returns 4.16.
        int a = (int) multiply(multiply(d1, d2), 100);
        return divide(a, 100);
    }

    /**
     * 提供精确的小数位除法运算，当发生除不尽的情况时，精确到小数点以后2位（银行家舍入）。
     *
     * @param d1 被除数
     * @param d2 除数
     * @return 两个参数的商
     */
    public static double divide(double d1, double d2) {
        return divide(d1, d2, 2);
    }

    /**
     * 提供精确的小数位除法运算，当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按银行家舍入法处理。
     *
     * @param d1    被除数
     * @param d2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double divide(double d1, double d2, int scale) {
        // 如果除数不是0，则继续，否则，提示信息
        if (d2 == 0) {
            System.err.println("错误：被除数不能为0！");
            // This throws ArithmeticException, so the caller never gets a result. The zero check runs
            // before the scale check.
            throw new ArithmeticException("错误：被除数不能为0！");

        }
        // Only reached when the divisor is nonzero, so divide(1, 0, -1) reports the zero divisor
        // rather than the scale.
        if (scale < 0) {
            throw new IllegalArgumentException("小数位数必须是非负整数");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        // Half-even rounds ties to the even digit: 1 / 8 = 0.125 gives 0.12 at scale 2, while
        // 0.135 gives 0.14.
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        // 小数点后最多保留 scale 位
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_EVEN)
                .doubleValue();
    }

    /**
     * 提供精确的小数位除法运算，由scale参数指
     * 定精度，由roundMode参数指定舍入模式
     *
     * @param d1        被除数
     * @param d2        除数
     * @param scale     表示表示需要精确到小数点以后几位。
     * @param roundMode 舍入模式
     * @return 两个参数的商
     */
    public static double divide(double d1, double d2, int scale, int roundMode) {
        // 如果除数不是0，则继续，否则，提示信息
        if (d2 == 0) {
            System.err.println("错误：被除数不能为0！");
            throw new ArithmeticException("错误：被除数不能为0！");

        }
        if (scale < 0) {
            throw new IllegalArgumentException("小数位数必须是非负整数");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        // roundMode goes to BigDecimal's int-mode divide, so it must be one of the
        // BigDecimal.ROUND_* constants. Any other value raises IllegalArgumentException.
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        // 小数点后最多保留 scale 位
        return b1.divide(b2, scale, roundMode)
                .doubleValue();
    }


    /**
     * 对除法运算中的小数位进行处理，当发生除不尽的情况时，精确到小数点以后2位（向下取整）。
     */
    public static double division(double d1, double d2) {
        if (d2 == 0) {
            System.err.println("错误：被除数不能为0！");
            throw new ArithmeticException("错误：被除数不能为0！");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        // ROUND_FLOOR moves toward negative infinity, so -1.005 / 1 gives -1.01, while 10 / 3
        // gives 3.33.
        double a1 = b1.divide(b2, 2, BigDecimal.ROUND_FLOOR)
                .doubleValue();
        // The floored quotient is scaled by 100 and cast to int, then divided by 100 at scale 2.
        // For 10 / 3 this traces 3.33, 333, 3.33.
        int a2 = (int) multiply(a1, 100f);
        return divide(a2, 100);
    }


    public static String formatSize(long size) {
        // Units and wording come from Android's Formatter for the context's locale.
        return Formatter.formatFileSize(Utils.getContext(), size);
    }

    public static String byteToK(long size) {
        // The test is strict, so exactly 1048576 bytes falls through to "1024K". Integer division
        // happens before the division by 1024.0: 1572864 becomes 1536, then 1.5, giving "1.5M".
        if (size > 1048576L) {
            return BigDecimalUtils.round(size / 1024 / 1024.0, 1) + "M";
        }
        // Integer division truncates, so 1500 bytes gives "1K" and anything under 1024 gives "0K".
        return size / 1024 + "K";
    }
}
