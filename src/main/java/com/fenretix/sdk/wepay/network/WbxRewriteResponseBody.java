/*
 * Verifies, and decrypts when needed, each response before handing it to the base class. It reads
 * the merchant, wallet and request ids and the control flags from the request headers. If
 * terminateOperation is "1" or the certificate bytes are missing, it skips checking, reports a
 * point event, and passes on the original JSON. Otherwise it decrypts the "data" field with
 * EhkJNI.decrypt or verifies the whole body with EhkJNI.verify, then maps the native errorCode to
 * an ErrorCode. Failures throw WbxResultException, and certificate errors also delete the stored
 * certificate and disable certificate use. A successfully parsed body replaces the original JSON.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.crypto.EhkJNI;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.utlis.DebugLogUtils;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.volley.oio.ProtectedRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public final class WbxRewriteResponseBody extends BaseWbxRewriteBody {

    public WbxRewriteResponseBody(Context context) {
        super(context);
    }

    @Override
    public JsonElement onResponseJson(ProtectedRequest request, JsonElement originJson) throws Exception {
        String merchantId = StringX.orEmpty((String) request.headers().get("merchantId"));
        String walletId = StringX.orEmpty((String) request.headers().get("walletId"));
        String requestId = StringX.orEmpty((String) request.headers().get("requestId"));
        String terminateOperation = StringX.orEmpty((String) request.headers().get("terminateOperation"));
        Map<String, String> pointExp;
        String hasNoCheck;
        // Only the exact string "1" skips verification.
        if ("1".equals(terminateOperation)) {
            pointExp = MapX.toMap(new Pair<>("requestId", requestId), new Pair<>("terminateOperation", terminateOperation));
            hasNoCheck = "响应报文被终止继续执行";
        } else {
            byte[] cer = getX509Bytes();
            if (cer == null) {
                pointExp = MapX.toMap(new Pair<>("requestId", requestId));
                hasNoCheck = "响应报文出现公钥空指针错误";
            } else {
                // 验签, 解密操作
                Map<String, Object> verifyMap;
                String needEncryption = (String) request.headers().get("needEncryption");
                // Decryption needs three things: needEncryption must parse as true, and the stored
                // wallet must match both header ids. Any other request has its full
                // Gson-serialised body verified instead.
                if (!TextUtils.isEmpty(needEncryption) && Boolean.parseBoolean(needEncryption) &&
                        KeyStorage.getInstance().getWallet().equals(merchantId, walletId)) {
                    String encryptKey = StringX.orEmpty((String) request.headers().get("encryptKey"));
                    boolean hasPrivateKey = KeyStorage.getInstance().checkPfx().isRight();
                    // A missing key, a null body or no private key removes the certificate and
                    // throws. The code is EM1000404 when a private key exists and EM0000998 when
                    // it does not.
                    if (TextUtils.isEmpty(encryptKey) || originJson == null || !hasPrivateKey) {
                        DebugLogUtils.e(String.format("%s -> AES decryption failed， Native method returns 'null'.", request.uri().toString()));
                        pointReport(request, "响应报文头部缺少解密密码或返回体是空", merchantId, walletId);

                        ServiceManager.getBizApi().deleteCer(new WalletPairBO(merchantId, walletId));
                        KeyStorage.getInstance().setEnableCert(false);
                        ErrorCode ec = hasPrivateKey ? ErrorCode.EM1000404 : ErrorCode.EM0000998;
                        throw new WbxResultException(ec.name(), MapX.toMap(new Pair<>("error", ec.getDesc())));
                    } else {
                        // 通过Native层进行解密
                        String data = ObjectX.safeRun(originJson.getAsJsonObject().get("data"), JsonElement::getAsString, StringX.empty());
                        verifyMap = EhkJNI.decrypt(KeyStorage.getInstance().getPfxBytes(), cer, KeyStorage.getInstance().getDeviceNumber(), encryptKey, data);
                    }
                } else {
                    // 直接使用Native进行验证
                    verifyMap = EhkJNI.verify(cer, new Gson().toJson(originJson));
                }

                // An absent errorCode maps from an empty string, and the branches below treat NONE
                // as no error.
                ErrorCode errorCode = ErrorCode.toEnum(verifyMap.containsKey("errorCode") ? (String) verifyMap.get("errorCode") : "");
                // Certificate errors are handled like the decryption failure above: the
                // certificate is deleted and certificate use is disabled before the throw.
                if (errorCode.isCertError()) {
                    DebugLogUtils.e(String.format("%s -> %s", request.uri().toString(), errorCode.getDesc()));
                    pointReport(request, errorCode, merchantId, walletId);

                    ServiceManager.getBizApi().deleteCer(new WalletPairBO(merchantId, walletId));
                    KeyStorage.getInstance().setEnableCert(false);
                    throw new WbxResultException(errorCode.name(), MapX.toMap(new Pair<>("error", errorCode.getDesc())));
                } else if (errorCode == ErrorCode.RSE020004) {
                    DebugLogUtils.e(String.format("%s -> %s", request.uri().toString(), errorCode.getDesc()));
                    pointReport(request, errorCode, merchantId, walletId);
                    // With a null code, the exception message is just the text, with no code
                    // prefix.
                    throw new WbxResultException(null, MapX.toMap(new Pair<>("error", "验签失败")));
                } else if (errorCode != ErrorCode.NONE) {
                    pointReport(request, errorCode, merchantId, walletId);
                    throw new WbxResultException(null, MapX.toMap(new Pair<>("error", errorCode.getDesc())));
                } else {
                    Object body = verifyMap.get("body");
                    // A body that is not a non-empty String falls through to the original JSON at
                    // the end.
                    if (body instanceof String && !TextUtils.isEmpty((String) body)) {
                        JsonObject asJsonObject = null;
                        try {
                            asJsonObject = new JsonParser().parse((String) body).getAsJsonObject();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If the body fails to parse, the original JSON is passed on rather than
                        // throwing.
                        if (asJsonObject == null) {
                            return super.onResponseJson(request, originJson);
                        }
                        JsonElement statusJElement = asJsonObject.get("status");
                        // The verify flag is checked only when status is SUCCESS. Other bodies are
                        // returned without that check.
                        if (statusJElement != null && !statusJElement.isJsonNull() && "SUCCESS".equalsIgnoreCase(statusJElement.getAsString())) {
                            Object verifyResult = verifyMap.get("verify");
                            // The verify result is expected as a String, such as "true". A missing
                            // or non-true value is rejected.
                            if (verifyResult == null || !Boolean.parseBoolean((String) verifyResult)) {
                                throw new WbxResultException(null, MapX.toMap(new Pair<>("error", "验签失败")));
                            }
                        }
                        return asJsonObject;
                    }
                }
                return super.onResponseJson(request, originJson);
            }
        }
        // Reached only on the terminate and missing-certificate paths, and reports which of the
        // two was taken.
        pointReport(request, hasNoCheck, merchantId, walletId, pointExp);
        return super.onResponseJson(request, originJson);
    }
}
