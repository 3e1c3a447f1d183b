package com.fenretix.sdk.wepay.interfaces;

import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's entry for the host app: evokes businesses and manages the wallet's certificate and
 * cache. Results go to the registered OnEvokeResultListeners.
 */
public final class WalletPay {

    private static final Set<OnEvokeResultListener> LISTENERS = new CopyOnWriteArraySet<>();

    private WalletPay() {
    }

    /**
     * Starts the business of the given type for the wallet; the token names the order.
     */
    public static void evoke(String merchantId, String walletId, String token, AuthType authType) {
        ServiceManager.getBizApi().evoke(merchantId, walletId, token, authType, null);
    }

    public static void clearWalletCache() {
        ServiceManager.getBizApi().clearWalletCache();
    }

    /**
     * Deletes the wallet's certificate. The map holds delResult, cerFile and existCer.
     */
    public static Map<String, Object> deleteCert(String merchantId, String walletId) {
        return ServiceManager.getBizApi().deleteCer(new WalletPairBO(merchantId, walletId));
    }

    public static void addOnEvokeResultListener(OnEvokeResultListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeOnEvokeResultListener(OnEvokeResultListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * The listeners that results are reported to.
     */
    public static Set<OnEvokeResultListener> getOnEvokeResultListeners() {
        return LISTENERS;
    }
}
