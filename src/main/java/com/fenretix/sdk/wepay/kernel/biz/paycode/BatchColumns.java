package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * Columns of the BATCH table. USAGE_STATUS and UPDATE_TIME share their names with PAYCODE's.
 */
public enum BatchColumns {
    @PrimaryKey @FieldType("TEXT") BATCH_ID,
    @Index @FieldType("TEXT") WALLET_ID,
    @FieldType("INTEGER") PAYCODE_COUNT,
    @FieldType("INTEGER") USAGE_STATUS,
    @FieldType("TEXT") CREATE_TIME,
    @FieldType("TEXT") UPDATE_TIME,
    @FieldType("TEXT") EXPIRE_TIME
}
