/*
 * Wraps the payment account fetched during an evoke. Copies are made with CopyUtils:
 * copy(EvokePlusBO) turns its argument into a property map and passes it to copy(Map). Both return
 * null when copying throws, after printing the stack trace.
 */
package com.fenretix.sdk.wepay.kernel.biz.bo;

import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyUtils;

import java.util.Map;

/**
 * The extra data of an evoke fetched while it runs.
 */
public class EvokePlusBO implements Copy<EvokePlusBO> {
    private final PaymentAccountBO paymentAccountBO;

    public EvokePlusBO(PaymentAccountBO paymentAccountBO) {
        this.paymentAccountBO = paymentAccountBO;
    }

    public PaymentAccountBO getPaymentAccountBO() {
        return paymentAccountBO;
    }

    @Override
    public EvokePlusBO copy(EvokePlusBO bo) {
        try {
            return copy(CopyUtils.toProperties(bo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public EvokePlusBO copy(Map<String, ?> properties) {
        try {
            return CopyUtils.copy(this, properties, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
