/*
 * Holds the data of one evoke in final fields. The constructor fixes the wallet pair, token and
 * request id, starts with an empty payment account wrapped in an EvokePlusBO, and sets both pay
 * modes to UNKNOWN. There are no setters, so other values come only through the two copy methods:
 * the object form turns its argument into a property map with CopyUtils and passes it to the map
 * form, which builds the result from this object and the map.
 */
package com.fenretix.sdk.wepay.kernel.biz.bo;

import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyUtils;

import java.util.Map;

/**
 * The data of one evoke: the wallet, the order token, the request id, how the payment is
 * confirmed and the payment account fetched for it.
 */
public class EvokeBO implements Copy<EvokeBO> {
    private final WalletPairBO walletPair;
    private final String token;
    private final String requestId;
    private final EvokePlusBO plusBO;
    /**
     * Kept apart from payMode; both start at UNKNOWN here and neither has a setter.
     */
    private final PayAuthTypeBizProxy originPayMode;
    private final PayAuthTypeBizProxy payMode;

    public EvokeBO(WalletPairBO walletPair, String token, String requestId) {
        this.walletPair = walletPair;
        this.token = token;
        this.requestId = requestId;
        this.plusBO = new EvokePlusBO(new PaymentAccountBO());
        this.originPayMode = PayAuthTypeBizProxy.UNKNOWN;
        this.payMode = PayAuthTypeBizProxy.UNKNOWN;
    }

    public WalletPairBO getWalletPair() {
        return walletPair;
    }

    public String getToken() {
        return token;
    }

    public String getRequestId() {
        return requestId;
    }

    public EvokePlusBO getPlusBO() {
        return plusBO;
    }

    public PayAuthTypeBizProxy getOriginPayMode() {
        return originPayMode;
    }

    public PayAuthTypeBizProxy getPayMode() {
        return payMode;
    }

    @Override
    public EvokeBO copy(EvokeBO bo) {
        try {
            return copy(CopyUtils.toProperties(bo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public EvokeBO copy(Map<String, ?> properties) {
        try {
            return CopyUtils.copy(this, properties, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints only the wallet pair, request id and current pay mode; the token and the payment
        // account are left out.
        return "EvokeBO{walletPair=" + walletPair + ", requestId='" + requestId + "', payMode=" + payMode + '}';
    }
}
