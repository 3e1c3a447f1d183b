package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.result.Either;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * The wallet's key material (the private-key certificate file), the current wallet and the
 * device values sent with each request.
 */
public interface KeyStorage {

    static KeyStorage getInstance() {
        return KeyStorageImpl.getInstance();
    }

    /**
     * A new random request id: 32 hex digits.
     */
    static String getRandomRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    Either<Failure, File> checkPfx();

    boolean checkPfx(WalletPairBO walletId);

    void clearCache();

    Map<String, Object> deleteCer(WalletPairBO walletId);

    boolean enableCert();

    Either<Failure, byte[]> fetchPfx();

    String getDeviceName();

    String getDeviceNumber();

    String getOSVersion();

    byte[] getPfxBytes();

    String getRequestId();

    String getVersion();

    WalletPairBO getWallet();

    boolean isRoot();

    Either<Failure, Void> savePfx(String pfx);

    void setEnableCert(boolean enable);

    void setRequestId(String requestId);

    void setWallet(WalletPairBO walletId);
}
