/*
 * Lists the CARD table's columns as enum constants, each tagged with its SQLite type. ID is the
 * integer primary key and WALLET_ID is indexed.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * Columns of the CARD table.
 */
public enum CardColumns {
    @PrimaryKey @FieldType("INTEGER") ID,
    @Index @FieldType("TEXT") WALLET_ID,
    @FieldType("TEXT") CARD_ID,
    @FieldType("TEXT") BANK_NAME,
    @FieldType("TEXT") CARD_TAIL,
    @FieldType("TEXT") BANK_CARD_TYPE,
    @FieldType("TEXT") BANK_LOGO_URL,
    @FieldType("INTEGER") USABLE,
    @FieldType("INTEGER") NEED_KAPTCHA,
    @FieldType("INTEGER") SUPPORT_CREDIT,
    @FieldType("TEXT") LAST_USE_TIME
}
