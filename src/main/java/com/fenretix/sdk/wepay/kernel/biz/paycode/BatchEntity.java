/*
 * Maps one BATCH table row between Java and SQLite. The four-argument constructor builds a new
 * batch, the Cursor constructor reads a stored row back by column name, and
 * toContentValuesForNewInsert writes every column for an insert. The entity does not keep the
 * wallet id, so the caller passes it in at insert time.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the BATCH table.
 */
public class BatchEntity {
    private final String batchId;
    private final int paycodeCount;
    private final int usageStatus;
    private final String createTime;
    private final String updateTime;
    private final String expireTime;

    public BatchEntity(String batchId, int paycodeCount, String createTime, String expireTime) {
        this.batchId = batchId;
        this.paycodeCount = paycodeCount;
        // A new batch always starts as VALID, status 0.
        this.usageStatus = BatchStatus.VALID.getStatus();
        this.createTime = createTime;
        // The update time starts equal to the create time, since a new row has not been changed
        // yet.
        this.updateTime = createTime;
        this.expireTime = expireTime;
    }

    /**
     * Each column is found by its BatchColumns name, and the cursor must already be on a row.
     * getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is missing.
     * WALLET_ID is not read.
     */
    public BatchEntity(Cursor cursor) {
        this.batchId = cursor.getString(cursor.getColumnIndexOrThrow(BatchColumns.BATCH_ID.name()));
        this.paycodeCount = cursor.getInt(cursor.getColumnIndexOrThrow(BatchColumns.PAYCODE_COUNT.name()));
        this.usageStatus = cursor.getInt(cursor.getColumnIndexOrThrow(BatchColumns.USAGE_STATUS.name()));
        this.createTime = cursor.getString(cursor.getColumnIndexOrThrow(BatchColumns.CREATE_TIME.name()));
        this.updateTime = cursor.getString(cursor.getColumnIndexOrThrow(BatchColumns.UPDATE_TIME.name()));
        this.expireTime = cursor.getString(cursor.getColumnIndexOrThrow(BatchColumns.EXPIRE_TIME.name()));
    }

    public String getBatchId() {
        return batchId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public ContentValues toContentValuesForNewInsert(String walletId) {
        ContentValues values = new ContentValues();
        values.put(BatchColumns.BATCH_ID.name(), batchId);
        values.put(BatchColumns.WALLET_ID.name(), walletId);
        values.put(BatchColumns.PAYCODE_COUNT.name(), paycodeCount);
        values.put(BatchColumns.USAGE_STATUS.name(), usageStatus);
        values.put(BatchColumns.CREATE_TIME.name(), createTime);
        values.put(BatchColumns.UPDATE_TIME.name(), updateTime);
        values.put(BatchColumns.EXPIRE_TIME.name(), expireTime);
        return values;
    }
}
