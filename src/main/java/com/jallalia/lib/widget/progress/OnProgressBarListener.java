package com.jallalia.lib.widget.progress;

/**
 * Callback carrying the current value together with its maximum.
 */
public interface OnProgressBarListener {
    /**
     * onProgressChange
     *
     * @param current current
     * @param max max value
     */
    void onProgressChange(int current, int max);
}
