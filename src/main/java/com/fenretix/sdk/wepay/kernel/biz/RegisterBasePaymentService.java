/*
 * Base flow for the card-based payment services: it fetches the user's cards and balance, stores
 * them in the business node's evoke data, and then opens the checkout counter page. The evoke is
 * rebuilt through copy() calls, not changed in place. When no payment mode was chosen at the
 * start, one is picked from the first usable card. Both the success and the failure path end on
 * the checkout page, on the UI thread.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.extentions.AmountX;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.PaymentAccountBO;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;

public abstract class RegisterBasePaymentService extends RegisterBaseService {

    @SuppressWarnings("unchecked")
    @Override
    public void handleBusiness() {
        // The parent's handling runs first, and the evoke is read from businessNode only after it.
        super.handleBusiness();
        // One-element array so the callbacks can replace the evoke, since a captured local must be
        // effectively final.
        EvokeBO[] bos = new EvokeBO[]{businessNode.getEvoke()};
        PaymentMethodImpl impl = new PaymentMethodImpl(
                bos[0].getToken(),
                bos[0].getPlusBO().getPaymentAccountBO().getBalance(),
                bos[0].getPayMode(),
                null,
                true, false
        );
        // The success callback gets the card list, the balance string and a credit-support flag;
        // the failure callback gets a Failure whose cause is logged.
        impl.onFetch(
                (cards, balance, isSupportCredit) -> {
                    UserBehaviorTrackService.point(
                            getEvokeCode().name(),
                            this.getClass().getCanonicalName() + ":获取卡片列表成功"
                    );
                    EvokePlusBO plusBO = bos[0].getPlusBO();
                    PaymentAccountBO infoBO = bos[0].getPlusBO().getPaymentAccountBO();
                    // Each level is copied with a map of changed fields, so only cardList,
                    // balance, balanceValue (the balance parsed by AmountX) and supportCredit
                    // change; the other fields of the evoke, plusBO and account keep their values.
                    bos[0] = bos[0].copy(
                            MapX.toMap(
                                    new Pair<>(
                                            "plusBO",
                                            plusBO.copy(
                                                    MapX.toMap(
                                                            new Pair<>(
                                                                    "paymentAccountBO",
                                                                    infoBO.copy(
                                                                            MapX.toMap(
                                                                                    new Pair<>("cardList", cards),
                                                                                    new Pair<>("balance", balance),
                                                                                    new Pair<>("balanceValue", AmountX.toAmount(balance)),
                                                                                    new Pair<>("supportCredit", isSupportCredit)
                                                                            )
                                                                    )
                                                            )
                                                    )
                                            )
                                    )
                            )
                    );
                    // A mode is chosen only when none was fixed at the start. Kaptcha auth needs a
                    // usable card that asks for it and a cash-counter evoke code; otherwise the
                    // mode is pay password. Both originPayMode and payMode are set.
                    if (bos[0] != null && bos[0].getOriginPayMode() == PayAuthTypeBizProxy.UNKNOWN) {
                        CardBean card = ListX.find(cards, CardBean::isUsable);
                        boolean cashCounterBiz = businessNode.getEvokeCode().isCashCounterBiz();
                        boolean kaptchaAuth = card != null && card.isNeedKaptcha() && cashCounterBiz;
                        PayAuthTypeBizProxy payMode = kaptchaAuth ? PayAuthTypeBizProxy.KAPTCHA_AUTH : PayAuthTypeBizProxy.PAY_PASSWORD;
                        bos[0] = bos[0].copy(
                                MapX.toMap(
                                        new Pair<>("originPayMode", payMode),
                                        new Pair<>("payMode", payMode)
                                )
                        );
                    }
                    // The rebuilt evoke must be stored before navigating, because the checkout
                    // page gets businessNode.
                    businessNode.setEvoke(bos[0]);
                    AndroidX.runOnUiThread(uiHandler, () -> Navigation.goCheckoutCounterPage(getTopActivity(), getOriginEvokeCode(), businessNode));
                },
                failure -> {
                    UserBehaviorTrackService.point(
                            getEvokeCode().name(),
                            this.getClass().getCanonicalName() + ":获取卡片列表失败",
                            null,
                            null,
                            MapX.toMap("cause", failure.getCause())
                    );
                    // The dialog is disposed first, then the checkout page opens with the node
                    // unchanged, so it shows no fetched cards.
                    impl.disposeAlertDialog();
                    AndroidX.runOnUiThread(uiHandler, () -> Navigation.goCheckoutCounterPage(getTopActivity(), getOriginEvokeCode(), businessNode));
                }
        );

    }
}
