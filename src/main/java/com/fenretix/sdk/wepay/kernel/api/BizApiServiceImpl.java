/*
 * Holds the SDK's business-level settings and routes wallet calls to other services. The default
 * password-check type and the random-keyboard flag are each kept in a Delegates holder, created
 * with a default value and a change rule. Cache clearing and certificate deletion go to the
 * KeyStorage singleton, and evoke calls go to the hidden API. The debug and sensitive-permission
 * switches are written into WbxSdkConstants.GlobalConfig, which is shared across the process. The
 * activities that skip screen adaptation come from a fixed SDK set joined with a list from the
 * global config.
 */
package com.fenretix.sdk.wepay.kernel.api;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.permissions.PermissionRequestActivity;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.features.WbxResultActivity;
import com.fenretix.sdk.wepay.features.WbxWebActivity;
import com.fenretix.sdk.wepay.features.agreement.AgreementActivity;
import com.fenretix.sdk.wepay.features.auth.AuthPersonPortraitActivity;
import com.fenretix.sdk.wepay.features.auth.AuthPhoneNumberActivity;
import com.fenretix.sdk.wepay.features.auth.AuthenticationActivity;
import com.fenretix.sdk.wepay.features.bank.AddBankCardActivity;
import com.fenretix.sdk.wepay.features.bank.OwnerBankCardListActivity;
import com.fenretix.sdk.wepay.features.cert.CertDisableBottomDialogActivity;
import com.fenretix.sdk.wepay.features.cert.InstallCertActivity;
import com.fenretix.sdk.wepay.features.ocr.OcrCameraActivity;
import com.fenretix.sdk.wepay.features.ocr.OcrCameraDelegateActivity;
import com.fenretix.sdk.wepay.features.ocr.OcrIdCardUploadActivity;
import com.fenretix.sdk.wepay.features.ocr.OcrIdCardUploadResultActivity;
import com.fenretix.sdk.wepay.features.ocr.OcrSelectPhotoSourceActivity;
import com.fenretix.sdk.wepay.features.password.CheckPwdActivity;
import com.fenretix.sdk.wepay.features.password.RetrievePayPwdActivity;
import com.fenretix.sdk.wepay.features.password.SetupPwdActivity;
import com.fenretix.sdk.wepay.features.paycode.OwnPaycodeActivity;
import com.fenretix.sdk.wepay.features.paycode.OwnPaycodeBottomDialogActivity;
import com.fenretix.sdk.wepay.features.paycode.PayBarcodeLandActivity;
import com.fenretix.sdk.wepay.features.paycode.PayCardListDialogActivity;
import com.fenretix.sdk.wepay.features.paycode.PayQrcodeActivity;
import com.fenretix.sdk.wepay.features.payment.CheckoutCounterActivity;
import com.fenretix.sdk.wepay.features.sensetime.WbxSilentLivenessActivity;
import com.fenretix.sdk.wepay.features.sensetime.WbxSilentLivenessDialog;
import com.fenretix.sdk.wepay.features.settings.FacePayEnableProxyActivity;
import com.fenretix.sdk.wepay.features.settings.SecuritySettingsActivity;
import com.fenretix.sdk.wepay.features.user.UserInfoActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.PayAuthType;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;
import com.fenretix.utils.property.Delegates;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implement for BizApiService
 */
public final class BizApiServiceImpl implements BizApiService {
    /**
     * The holder starts at PAY_PASSWORD, and its rule is true only when the new type differs from
     * the current one and is not UNKNOWN.
     */
    private final Delegates<PayAuthType> mValidatePasswordTypeDelegated = new Delegates<>(PayAuthType.PAY_PASSWORD, (current, next) -> current != next && (next != PayAuthType.UNKNOWN));
    /**
     * Starts false, and its rule is true only when the new flag differs from the current one.
     */
    private final Delegates<Boolean> useRandomKeyboard = new Delegates<>(false, (current, next) -> current != next);

    /**
     * The SDK's own activities that need no screen adaptation; the app's additions are kept apart
     * in the global config and joined to this set on each query.
     */
    private final Set<Class<? extends Activity>> notRequiredScreenAdaptListClassNameForSDK = new HashSet<>(Arrays.asList(
            OwnerBankCardListActivity.class,
            InstallCertActivity.class,
            CertDisableBottomDialogActivity.class,
            AuthenticationActivity.class,
            SecuritySettingsActivity.class,
            SetupPwdActivity.class,
            RetrievePayPwdActivity.class,
            CheckPwdActivity.class,
            AddBankCardActivity.class,
            AuthPhoneNumberActivity.class,
            WbxResultActivity.class,
            AuthPersonPortraitActivity.class,
            WbxSilentLivenessActivity.class,
            WbxSilentLivenessDialog.class,
            FacePayEnableProxyActivity.class,
            WbxWebActivity.class,
            OcrIdCardUploadActivity.class,
            OcrIdCardUploadResultActivity.class,
            UserInfoActivity.class,
            OcrCameraActivity.class,
            CheckoutCounterActivity.class,
            PermissionRequestActivity.class,
            OcrSelectPhotoSourceActivity.class,
            OwnPaycodeActivity.class,
            PayBarcodeLandActivity.class,
            PayQrcodeActivity.class,
            PayCardListDialogActivity.class,
            OwnPaycodeBottomDialogActivity.class,
            AgreementActivity.class,
            OcrCameraDelegateActivity.class));

    @Override
    public void clearWalletCache() {
        // The cache belongs to the KeyStorage singleton, so clearing it here affects every user of
        // that storage, not just this instance.
        KeyStorage.getInstance().clearCache();
    }

    @Override
    public Map<String, Object> deleteCer(WalletPairBO walletPairBO) {
        // The map returned by KeyStorage is passed back unchanged.
        return KeyStorage.getInstance().deleteCer(walletPairBO);
    }

    @Override
    public void evoke(@NonNull String walletId, @NonNull String pairId, @NonNull String pwdPacket,
                      @NonNull AuthType authType, @Nullable String evokerId) {
        // AuthType is turned into an EvokeCode first, because the hidden API takes only EvokeCode.
        ServiceManager.getHideApi().evoke(walletId, pairId, pwdPacket, EvokeCode.toEvokeCode(authType), evokerId);
    }


    @Override
    public PayAuthType getDefaultValidatePasswordType() {
        // Returns whatever the holder keeps, which is PAY_PASSWORD until a setter call changes it.
        return mValidatePasswordTypeDelegated.getValue();
    }

    @Override
    public String getSdkVersion() {
        // A fixed literal, so it must be edited by hand when the SDK version changes.
        return "1.3.0";
    }

    @Override
    public Boolean isRandomKeyboard() {
        return useRandomKeyboard.getValue();
    }

    @Override
    public Collection<Class<? extends Activity>> notRequiredScreenAdaptList() {
        // A new set is built on each call, so a caller that changes the result cannot change the
        // SDK's fixed set. The HashSet also drops classes that appear in both sources.
        Set<Class<? extends Activity>> data = new HashSet<>();
        data.addAll(notRequiredScreenAdaptListClassNameForSDK);
        data.addAll(WbxSdkConstants.GlobalConfig.getNotRequiredScreenAdaptList());
        return data;
    }

    @Override
    public void setDebug(boolean debug) {
        // The flag is stored in the global config, not on this instance, so it applies to the
        // whole SDK.
        WbxSdkConstants.GlobalConfig.setDebug(debug);
    }

    @Override
    public void setDefaultValidatePasswordType(PayAuthType authType) {
        // Passed to the holder with its rule, which is false for UNKNOWN and for the current type.
        mValidatePasswordTypeDelegated.setValue(authType);
    }

    @Override
    public void setDisableSensitivePermissions(boolean disable) {
        // Like setDebug, this writes process-wide global config.
        WbxSdkConstants.GlobalConfig.setDisableSensitivePermissions(disable);
    }

    @Override
    public void setRandomKeyboard(boolean useRandomKeyboard) {
        // The holder's rule is false when the value matches the current one.
        this.useRandomKeyboard.setValue(useRandomKeyboard);
    }
}
