/*
 * Declares the business operations that WalletPay forwards to through the singleton from
 * ServiceManager. These cover evoking a business, clearing the wallet cache, deleting a
 * certificate, and settings for password type, keyboard, debug and permissions.
 */
package com.fenretix.sdk.wepay.kernel.api;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.PayAuthType;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;

import java.util.Collection;
import java.util.Map;

/**
 * The SDK's public business services.
 */
public interface BizApiService {
    void clearWalletCache();

    Map<String, Object> deleteCer(WalletPairBO walletPairBO);

    /**
     * WalletPay.evoke passes merchantId, walletId and token into the walletId, pairId and
     * pwdPacket slots in that order, with a null evokerId.
     */
    void evoke(@NonNull String walletId, @NonNull String pairId, @NonNull String pwdPacket,
               @NonNull AuthType authType, @Nullable String evokerId);

    PayAuthType getDefaultValidatePasswordType();

    String getSdkVersion();

    Boolean isRandomKeyboard();

    Collection<Class<? extends Activity>> notRequiredScreenAdaptList();

    void setDebug(boolean debug);

    void setDefaultValidatePasswordType(PayAuthType authType);

    void setDisableSensitivePermissions(boolean disable);

    void setRandomKeyboard(boolean useRandomKeyboard);
}
