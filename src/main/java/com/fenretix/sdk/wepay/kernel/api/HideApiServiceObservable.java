/*
 * Turns evoke calls into java.util.Observable notifications for BusinessObserver. Each call sends
 * one Pair made of the EvokeCode and an EvokeBO. The string overload first builds that EvokeBO
 * from the wallet and pair ids, the password packet and a request id.
 */
package com.fenretix.sdk.wepay.kernel.api;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.kernel.biz.BusinessObserver;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;

import java.util.Observable;

public class HideApiServiceObservable extends Observable implements HideApiService {

    public HideApiServiceObservable() {
        // The observer is registered in the constructor, so every instance notifies it from the
        // first evoke on.
        addObserver(BusinessObserver.getInstance());
    }

    @Override
    public void evoke(@NonNull EvokeCode evokeCode, @NonNull EvokeBO evokeBO) {
        // Without setChanged, Observable.notifyObservers returns without notifying anyone.
        setChanged();
        notifyObservers(new Pair<>(evokeCode, evokeBO));
    }

    @Override
    public void evoke(@NonNull String walletId, @NonNull String pairId, @NonNull String pwdPacket, @NonNull EvokeCode evokeCode, @Nullable String evokerId) {
        // TextUtils.isEmpty is true for null and for "", and in both cases a random request id
        // from KeyStorage is used instead of evokerId.
        EvokeBO evokeBO = new EvokeBO(
                new WalletPairBO(walletId, pairId),
                pwdPacket,
                TextUtils.isEmpty(evokerId) ? KeyStorage.getRandomRequestId() : evokerId
        );
        // This calls setChanged again, since each notifyObservers call clears the changed flag.
        setChanged();
        notifyObservers(new Pair<>(evokeCode, evokeBO));
    }
}
