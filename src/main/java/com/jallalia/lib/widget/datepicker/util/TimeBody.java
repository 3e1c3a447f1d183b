package com.jallalia.lib.widget.datepicker.util;

/**
 * A day on a wheel: its start as a timestamp (ms) and the label shown for it.
 */
public class TimeBody {
    private final long timestamp;
    private final String text;

    public TimeBody(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The label, which is what the wheel shows. */
    @Override
    public String toString() {
        return text;
    }
}
