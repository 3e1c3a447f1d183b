/*
 * Declares the internal evoke entry, which takes an EvokeCode instead of an AuthType. This lets
 * codes without a public type, such as INSTALL_CERT, be started. ServiceManager.getHideApi returns
 * its single instance.
 */
package com.fenretix.sdk.wepay.kernel.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;

/**
 * The SDK's internal evoke entry.
 */
public interface HideApiService {
    void evoke(@NonNull EvokeCode evokeCode, @NonNull EvokeBO evokeBO);

    void evoke(@NonNull String walletId, @NonNull String pairId, @NonNull String pwdPacket,
               @NonNull EvokeCode evokeCode, @Nullable String evokerId);
}
