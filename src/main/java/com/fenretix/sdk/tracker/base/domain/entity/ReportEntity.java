package com.fenretix.sdk.tracker.base.domain.entity;

/**
 * The report endpoint's answer: status SUCCESS and how many records it took.
 */
public class ReportEntity {
    private String status;
    private int count;

    public boolean isSuccess() {
        return "SUCCESS".equalsIgnoreCase(status);
    }

    public int getCount() {
        return count;
    }
}
