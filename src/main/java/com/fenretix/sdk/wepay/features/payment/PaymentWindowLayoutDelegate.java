/*
 * Declares the contract for the payment window layout: wiring the checkout presenter, updating the
 * payment-method label, enter and leave animations that take begin and finish blockers, showing
 * layout by pay-auth type, clipboard-change handling, and password-keyboard show and hide
 * animations.
 */
package com.fenretix.sdk.wepay.features.payment;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.utils.function.Blocker;

public interface PaymentWindowLayoutDelegate {

    void setCheckoutCounterPresenterApi(CheckoutCounterPresenterApi checkoutCounterPresenterApi);

    boolean isWindowLayoutLeave();

    void postUpdatePaymentMethodLabel(CardBean cardBean);

    void setStillness(boolean stillness);

    void startWindowLayoutEnterPageAnimate(Blocker beginAnimBlock, Blocker finishAnimBlock);

    void startWindowLayoutLeavePageAnimate(boolean verify,
                                           Blocker beginAnimBlock,
                                           Blocker finishAnimBlock);

    void onPrimaryClipChanged();

    void postVisibleLayoutByPayAuthType(PayAuthTypeBizProxy payAuthType, Blocker callback);

    void startPasswordKeyboardShowAnimate();

    void startPasswordKeyboardHideAnimate();

}
