/*
 * Lists the PAYCODE table's columns with their SQLite types. ID is a text primary key, and
 * WALLET_ID and BATCH_ID are indexed.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * Columns of the PAYCODE table.
 */
public enum PaycodeColumns {
    @PrimaryKey @FieldType("TEXT") ID,
    @Index @FieldType("TEXT") WALLET_ID,
    @Index @FieldType("TEXT") BATCH_ID,
    @FieldType("TEXT") PAYCODE,
    @FieldType("INTEGER") USAGE_STATUS,
    @FieldType("TEXT") CREATE_TIME,
    @FieldType("TEXT") UPDATE_TIME,
    @FieldType("TEXT") EXPIRE_TIME
}
