/*
 * Hands out the single business service and the single internal evoke service.
 */
package com.fenretix.sdk.wepay.kernel.api;

/**
 * Holds the SDK's service singletons.
 */
public final class ServiceManager {

    /**
     * This holder class is initialised on the first call to either getter, which creates both
     * services together. JVM class initialisation makes this thread-safe without locking.
     */
    private static final class Helper {
        private static final BizApiService BIZ_API = new BizApiServiceImpl();
        private static final HideApiService HIDE_API = new HideApiServiceImpl();
    }

    private ServiceManager() {
    }

    public static BizApiService getBizApi() {
        return Helper.BIZ_API;
    }

    public static HideApiService getHideApi() {
        return Helper.HIDE_API;
    }
}
