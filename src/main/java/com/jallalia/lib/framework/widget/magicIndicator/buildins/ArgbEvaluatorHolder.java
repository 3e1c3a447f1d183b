/*
 * Splits both colours into four 8-bit channels with shifts and masks, moves each channel linearly
 * toward its end value, and shifts the results back into place.
 */
package com.jallalia.lib.framework.widget.magicIndicator.buildins;

/**
 * Blends two ARGB colours channel by channel: fraction 0 gives startValue, 1 gives endValue.
 */
public class ArgbEvaluatorHolder {

    public static int eval(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        // Each step is truncated: at fraction 0.5 a channel going from 0 to 255 becomes 0 + (int)
        // 127.5 = 127.
        int currentA = (startA + (int) (fraction * (endA - startA))) << 24;
        int currentR = (startR + (int) (fraction * (endR - startR))) << 16;
        int currentG = (startG + (int) (fraction * (endG - startG))) << 8;
        int currentB = startB + (int) (fraction * (endB - startB));

        return currentA | currentR | currentG | currentB;
    }
}
