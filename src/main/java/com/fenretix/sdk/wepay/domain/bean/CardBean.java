/*
 * Describes one card of the wallet, built either from a server JSON object or from a row of the
 * local cards table, whose column names come from CardColumns, and written back as ContentValues
 * for a new row. The cursor constructor and toContentValuesForNewInsert use the same columns,
 * store booleans as 1 or 0 and keep the card type as its enum name, so a written row reads back
 * with the same values. Equality and hash use only cardId, so two cards with the same id count as
 * the same card, for example in a set, even when their labels differ.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.biz.paycode.CardColumns;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * A payment card of the wallet (or the balance, when it has no card id).
 */
public class CardBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String cardId;
    private final String bankName;
    private final String cardTail;
    private final CardType bankCardType;
    private final String bankLogoUrl;
    private final boolean usable;
    private final boolean needKaptcha;
    private final boolean supportCredit;

    public CardBean(JSONObject json) {
        // optString never returns null for a missing key, so the null checks in getLabelName
        // matter only for cards read from a cursor.
        this.cardId = json.optString("cardId");
        this.bankName = json.optString("bankName");
        this.cardTail = json.optString("cardTail");
        // An unknown or missing type falls back to DEBIT_CARD.
        this.bankCardType = CardType.toEnum(json.optString("bankCardType"));
        this.bankLogoUrl = json.optString("bankLogoUrl");
        // A card without the usable key counts as usable, while the other two flags default to
        // false.
        this.usable = json.optBoolean("usable", true);
        this.needKaptcha = json.optBoolean("needKaptcha", false);
        this.supportCredit = json.optBoolean("supportCredit", false);
    }

    public CardBean(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // query must select every CardColumns column read here.
        this.cardId = cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.CARD_ID.name()));
        this.bankName = cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BANK_NAME.name()));
        this.cardTail = cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.CARD_TAIL.name()));
        this.bankCardType = CardType.toEnum(cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BANK_CARD_TYPE.name())));
        this.bankLogoUrl = cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BANK_LOGO_URL.name()));
        // Only a stored 1 means true; any other number is false.
        this.usable = cursor.getInt(cursor.getColumnIndexOrThrow(CardColumns.USABLE.name())) == 1;
        this.needKaptcha = cursor.getInt(cursor.getColumnIndexOrThrow(CardColumns.NEED_KAPTCHA.name())) == 1;
        this.supportCredit = cursor.getInt(cursor.getColumnIndexOrThrow(CardColumns.SUPPORT_CREDIT.name())) == 1;
    }

    public String getCardId() {
        return cardId;
    }

    public CardType getBankCardType() {
        return bankCardType;
    }

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public boolean isUsable() {
        return usable;
    }

    public boolean isNeedKaptcha() {
        return needKaptcha;
    }

    public boolean isSupportCredit() {
        return supportCredit;
    }

    /**
     * The bank's name and the card's last digits, e.g. "Bank (1234)"; the balance's label when
     * the card has no bank.
     */
    public String getLabelName(Context context) {
        if (bankName == null || bankName.isEmpty()) {
            return context.getString(R.string.wbx_sdk_balance);
        }
        // A bank without a tail shows the bank name alone.
        return cardTail == null || cardTail.isEmpty() ? bankName : bankName + " (" + cardTail + ")";
    }

    public ContentValues toContentValuesForNewInsert(String walletId) {
        ContentValues values = new ContentValues();
        values.put(CardColumns.WALLET_ID.name(), walletId);
        values.put(CardColumns.CARD_ID.name(), cardId);
        values.put(CardColumns.BANK_NAME.name(), bankName);
        values.put(CardColumns.CARD_TAIL.name(), cardTail);
        // Stores the enum's name, which CardType.toEnum reads back without regard to case.
        values.put(CardColumns.BANK_CARD_TYPE.name(), bankCardType.name());
        values.put(CardColumns.BANK_LOGO_URL.name(), bankLogoUrl);
        values.put(CardColumns.USABLE.name(), usable ? 1 : 0);
        values.put(CardColumns.NEED_KAPTCHA.name(), needKaptcha ? 1 : 0);
        values.put(CardColumns.SUPPORT_CREDIT.name(), supportCredit ? 1 : 0);
        // The insert moment as local-time text; the fixed-width fields run from year down to
        // second, so these values also sort correctly as text.
        values.put(CardColumns.LAST_USE_TIME.name(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two cards whose ids are both null also count as equal through Objects.equals.
        return Objects.equals(cardId, ((CardBean) o).cardId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(cardId);
    }
}
