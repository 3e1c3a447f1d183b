/*
 * Implements HideApiService by passing both evoke overloads straight to a private
 * HideApiServiceObservable. That observable broadcasts each evoke to its observers.
 */
package com.fenretix.sdk.wepay.kernel.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;

/**
 * Implement for HideApiService
 */
public final class HideApiServiceImpl implements HideApiService {

    /**
     * Each instance makes its own observable, and that observable's constructor registers the
     * BusinessObserver singleton with it.
     */
    private final HideApiServiceObservable mOrigin = new HideApiServiceObservable();

    @Override
    public void evoke(@NonNull EvokeCode evokeCode, @NonNull EvokeBO evokeBO) {
        // Neither overload adds any logic before forwarding.
        mOrigin.evoke(evokeCode, evokeBO);
    }

    @Override
    public void evoke(@NonNull String walletId, @NonNull String pairId, @NonNull String pwdPacket, @NonNull EvokeCode evokeCode, @Nullable String evokerId) {
        mOrigin.evoke(walletId, pairId, pwdPacket, evokeCode, evokerId);
    }
}
