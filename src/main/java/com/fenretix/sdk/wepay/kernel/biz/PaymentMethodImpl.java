/*
 * Queries the server for the payment methods of one order and returns the parsed cards, the
 * balance and the credit flag. The constructor fixes the query. onFetch may show the loading tip,
 * sends the token, pay mode and card id, and hides the tip before calling either callback.
 * disposeAlertDialog hides the tip and disposes this object's request.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the payment methods (the wallet's cards and balance) for an order, showing the loading
 * tip while it runs.
 */
public class PaymentMethodImpl {

    public interface OnFetchSuccess {
        void onSuccess(List<CardBean> cards, String balance, boolean isSupportCredit);
    }

    private final String token;
    private final String balance;
    private final PayAuthTypeBizProxy payMode;
    private final String cardId;
    private final boolean showLoading;
    private final boolean onlyUsable;
    /**
     * Each instance owns its own api, so disposeAlertDialog only affects requests sent from this
     * object.
     */
    private final WePayApi api = new WePayApi(null);

    public PaymentMethodImpl(String token, String balance, PayAuthTypeBizProxy payMode, String cardId,
                             boolean showLoading, boolean onlyUsable) {
        this.token = token;
        this.balance = balance;
        this.payMode = payMode;
        this.cardId = cardId;
        this.showLoading = showLoading;
        this.onlyUsable = onlyUsable;
    }

    public void onFetch(OnFetchSuccess success, Consumer<Failure> failure) {
        if (showLoading) {
            LoadingTip.getInstance().show();
        }
        // A null or empty cardId is sent as an empty string. payMode is sent as the enum name, for
        // example PAY_PASSWORD.
        api.queryPaymentMethods(MapX.toMap(new Pair<>("token", token), new Pair<>("payMode", payMode.name()),
                new Pair<>("cardId", TextUtils.isEmpty(cardId) ? "" : cardId)),
                response -> {
                    // The tip is hidden here whether or not showLoading was true.
                    LoadingTip.getInstance().hide();
                    List<CardBean> cards = new ArrayList<>();
                    JSONArray array = response.optJSONArray("cardList");
                    // A missing cardList gives an empty list, and null entries are skipped. With
                    // onlyUsable true, only cards whose isUsable returns true are kept, so three
                    // cards with one unusable pass on two.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            CardBean card = new CardBean(item);
                            if (!onlyUsable || card.isUsable()) {
                                cards.add(card);
                            }
                        }
                    }
                    // A missing balance falls back to the balance given to the constructor, and a
                    // missing supportCredit falls back to false.
                    success.onSuccess(cards, response.optString("balance", balance),
                            response.optBoolean("supportCredit", false));
                },
                fail -> {
                    LoadingTip.getInstance().hide();
                    failure.accept(fail);
                });
    }

    /**
     * Hides the loading tip and drops the pending request.
     */
    public void disposeAlertDialog() {
        // The tip is hidden here whether or not this object showed it.
        LoadingTip.getInstance().hide();
        api.dispose();
    }
}
