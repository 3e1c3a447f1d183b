package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.platform.app.Navigation;

/**
 * Installs the wallet's certificate through the certificate screen.
 */
public final class RegisterInstallCertService extends RegisterBaseService {

    @Override
    public void handleBusiness() {
        super.handleBusiness();
        Navigation.goInstallCertPage(getTopActivity(), businessNode);
    }
}
