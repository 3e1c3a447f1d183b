/*
 * Maps one PAYCODE table row between Java and SQLite. The six-argument constructor builds a fresh
 * code for a wallet and batch, the Cursor constructor reads a stored row back by column name, and
 * toContentValuesForNewInsert writes all eight columns for an insert. Unlike BatchEntity, it keeps
 * the wallet id itself, so the insert needs no argument.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the PAYCODE table.
 */
public class PaycodeEntity {
    private final String id;
    private final String walletId;
    private final String batchId;
    private final String paycode;
    private final int usageStatus;
    private final String createTime;
    private final String updateTime;
    private final String expireTime;

    public PaycodeEntity(String id, String walletId, String batchId, String paycode,
                         String createTime, String expireTime) {
        this.id = id;
        this.walletId = walletId;
        this.batchId = batchId;
        this.paycode = paycode;
        // A new code always starts as UNUSED, status 0. Other states reach this object only by
        // reading a stored row through the Cursor constructor.
        this.usageStatus = PaycodeStatus.UNUSED.getStatus();
        this.createTime = createTime;
        // The update time starts as the create time.
        this.updateTime = createTime;
        this.expireTime = expireTime;
    }

    /**
     * Each column is looked up by its PaycodeColumns name, and the cursor must already be on a
     * row. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public PaycodeEntity(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.ID.name()));
        this.walletId = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.WALLET_ID.name()));
        this.batchId = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.BATCH_ID.name()));
        this.paycode = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.PAYCODE.name()));
        this.usageStatus = cursor.getInt(cursor.getColumnIndexOrThrow(PaycodeColumns.USAGE_STATUS.name()));
        this.createTime = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.CREATE_TIME.name()));
        this.updateTime = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.UPDATE_TIME.name()));
        this.expireTime = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.EXPIRE_TIME.name()));
    }

    public String getId() {
        return id;
    }

    public String getPaycode() {
        return paycode;
    }

    /**
     * Includes the status, so a row built with the six-argument constructor goes in as UNUSED.
     */
    public ContentValues toContentValuesForNewInsert() {
        ContentValues values = new ContentValues();
        values.put(PaycodeColumns.ID.name(), id);
        values.put(PaycodeColumns.WALLET_ID.name(), walletId);
        values.put(PaycodeColumns.BATCH_ID.name(), batchId);
        values.put(PaycodeColumns.PAYCODE.name(), paycode);
        values.put(PaycodeColumns.USAGE_STATUS.name(), usageStatus);
        values.put(PaycodeColumns.CREATE_TIME.name(), createTime);
        values.put(PaycodeColumns.UPDATE_TIME.name(), updateTime);
        values.put(PaycodeColumns.EXPIRE_TIME.name(), expireTime);
        return values;
    }
}
