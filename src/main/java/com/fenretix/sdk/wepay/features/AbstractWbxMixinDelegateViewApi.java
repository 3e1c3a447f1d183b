package com.fenretix.sdk.wepay.features;

import com.fenretix.sdk.wepay.kernel.biz.RegisterBaseService;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;

/**
 * A view built from delegates: its business data, its failure handling, its business chain and
 * the business it reports results to.
 */
public interface AbstractWbxMixinDelegateViewApi extends AbstractWbxViewApi {
    WbxBundleActivityDelegate getWbxBundle();

    WbxFailureHandlerActivityDelegate getWbxFailureHandler();

    WbxControllerActivityDelegate getWbxController();

    RegisterBaseService getWbxBizActivityDelegate();
}
