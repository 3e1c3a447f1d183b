/*
 * Holds a payment account's cards, balance text, numeric balance and credit flag. The no-argument
 * constructor gives an empty account: no cards, balance "0" and zero, and credit off. EvokeBO
 * starts each evoke with this empty account. Other values come only through the two copy methods,
 * which rebuild the object from a property map through CopyUtils.
 */
package com.fenretix.sdk.wepay.kernel.biz.bo;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The wallet's payment account: its cards and its balance.
 */
public class PaymentAccountBO implements Copy<PaymentAccountBO> {
    private final List<CardBean> cardList;
    private final String balance;
    private final BigDecimal balanceValue;
    private final boolean supportCredit;

    public PaymentAccountBO() {
        this.cardList = new ArrayList<>();
        this.balance = "0";
        this.balanceValue = BigDecimal.ZERO;
        this.supportCredit = false;
    }

    /**
     * Returns the list itself, so a caller that adds to it changes this account.
     */
    public List<CardBean> getCardList() {
        return cardList;
    }

    public String getBalance() {
        return balance;
    }

    public BigDecimal getBalanceValue() {
        return balanceValue;
    }

    public boolean isSupportCredit() {
        return supportCredit;
    }

    @Override
    public PaymentAccountBO copy(PaymentAccountBO bo) {
        try {
            return copy(CopyUtils.toProperties(bo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public PaymentAccountBO copy(Map<String, ?> properties) {
        try {
            return CopyUtils.copy(this, properties, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
