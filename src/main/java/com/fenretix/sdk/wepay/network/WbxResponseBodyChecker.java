/*
 * Checks each JSON response in two stages. beforeResponseJson parses the raw text. When the "code"
 * field equals the EJ0000998 name, it disables certificate use, may prompt the user to reinstall
 * the certificate, and throws a WbxResultException. bodyConvert then handles the mixed server
 * formats: it takes the result code from "code" or "errorCode", checks status, safeStatus and
 * orderStatus, turns a few listed error codes into success, and collects the message fields. It
 * throws when the final code is not "200". A static flag shared by every instance keeps a second
 * reinstall dialog from opening while one is pending.
 */
package com.fenretix.sdk.wepay.network;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.utlis.DebugLogUtils;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.volley.oio.ProtectedRequest;
import com.fenretix.volley.oio.ResponseBodyChecker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class WbxResponseBodyChecker implements ResponseBodyChecker {
    /**
     * Set while a reinstall dialog is pending and cleared by either dialog button. getAndSet
     * checks and claims the flag in one atomic step, so failing responses on different threads
     * cannot both open a dialog.
     */
    private static final AtomicBoolean ATOMIC_SHOW_ALERT_FLAG = new AtomicBoolean(false); // default initialized is false.

    /**
     * 当前接口是否进行数字证书过滤
     *
     * @param request 支持过滤的Action
     */
    private void handleUrlFiltering(ProtectedRequest request, String error) {
        try {
            String path = request.uri().getPath();
            // Responses from these certificate, agreement, paycode and token endpoints never open
            // the dialog. The caller still throws its exception afterwards.
            if ("/wallet/cert/deleteCertLogic".equals(path) || "/wallet/cert/queryCertList".equals(path)
                    || "/wallet/agreement/query".equals(path)
                    || "/wallet/agreement/confirm".equals(path)) {
                return;
            } else if ("/wallet/paycode/authSource".equals(path) || "/clientToken/validateAndQueryInfo".equals(path)) {
                return;
            }

            // Without a live foreground activity, no dialog is shown and the flag is left unset.
            Activity activity = WbxContext.getInstance().peekActivity();
            if (activity != null && !activity.isFinishing()) {
                if (!ATOMIC_SHOW_ALERT_FLAG.getAndSet(true)) {
                    activity.runOnUiThread(() -> new Alert2ChooseDialog().setOnConfirmClickListener(isConfirmed -> {
                        // The ids are read from the request headers when the button is clicked,
                        // and the casts assume they are String values.
                        String walletId = (String) request.headers().get("walletId");
                        String merchantId = (String) request.headers().get("merchantId");

                        // 调用HideApi目的：执行安装数字证书操作
                        ServiceManager.getHideApi().evoke(merchantId, walletId, "", EvokeCode.INSTALL_CERT, String.valueOf(System.currentTimeMillis()));

                        // Reset only after the install is evoked, so a later certificate failure
                        // can prompt again.
                        ATOMIC_SHOW_ALERT_FLAG.set(false);
                    }).setOnCancleClickListener(isCancled -> ATOMIC_SHOW_ALERT_FLAG.set(false))
                            .showMessage(activity, activity.getString(R.string.wbx_sdk_cert_error_need_redownload_for_services), "取消", "确定"));
                }
            }
        } catch (Exception e) {
            // Failures here are swallowed so they cannot replace the WbxResultException the caller
            // throws next.
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a reinstall prompt is currently pending.
     */
    public static boolean isShowAlert() {
        return ATOMIC_SHOW_ALERT_FLAG.get();
    }

    @Override
    public JsonElement beforeResponseJson(ProtectedRequest request, String jsonStr) throws Exception {
        // Throws if the text is not a JSON object, and that exception reaches the caller instead
        // of a WbxResultException.
        JsonObject asJsonObject = new JsonParser().parse(jsonStr).getAsJsonObject();
        // 服务器接口不规则 (有的是: status / code, 有的是: status / safeStatus / errorCode)
        if (asJsonObject.has("code")) {
            String errorCode = asJsonObject.get("code").getAsString();
            if (ErrorCode.EJ0000998.name().equals(errorCode)) {
                // The reason comes from "cause", falling back to "error" and then "errorMessage".
                String reason = StringX.or(ObjectX.safeRun(asJsonObject.get("cause"), JsonElement::getAsString),
                        StringX.or(ObjectX.safeRun(asJsonObject.get("error"), JsonElement::getAsString),
                                ObjectX.safeRun(asJsonObject.get("errorMessage"), JsonElement::getAsString)));
                // Certificate use is disabled and the prompt is queued before the throw, because
                // the throw ends the method.
                KeyStorage.getInstance().setEnableCert(false);
                handleUrlFiltering(request, reason);
                throw new WbxResultException(errorCode, MapX.toMap(new Pair<>("error", reason)));
            }
        }
        // Bodies without the EJ0000998 code pass through unchanged.
        return asJsonObject;
    }

    @Override
    public JsonElement bodyConvert(JsonElement originalJson) throws Exception {
        JsonObject asJsonObject = originalJson.getAsJsonObject();

        // error或errorMessage，errorCode=200表示正常
        final Map<String, String> errorMessageMap = new HashMap<>();
        // If "code" yields an empty string, "errorCode" is used instead, defaulting to "200". For
        // example, a body with neither field counts as code "200".
        String resultCode = ObjectX.safeRun(asJsonObject.get("code"), JsonElement::getAsString, "");
        if (TextUtils.isEmpty(resultCode)) {
            resultCode = ObjectX.safeRun(asJsonObject.get("errorCode"), JsonElement::getAsString, "200");
        }

        // A missing status becomes empty, which fails the SUCCESS test below. For example,
        // {"code":"200"} with no status still enters the error block.
        String status = ObjectX.safeRun(asJsonObject.get("status"), JsonElement::getAsString, StringX.empty());
        String safeStatus = ObjectX.safeRun(asJsonObject.get("safeStatus"), JsonElement::getAsString, "");
        String orderStatus = ObjectX.safeRun(asJsonObject.get("orderStatus"), JsonElement::getAsString, "");
        // Absent or empty safeStatus and orderStatus are ignored. When present, they must equal
        // SUCCESS, ignoring case.
        if (!"200".equals(resultCode) || !"SUCCESS".equalsIgnoreCase(status) || (!TextUtils.isEmpty(safeStatus) && !"SUCCESS".equalsIgnoreCase(safeStatus))
                || (!TextUtils.isEmpty(orderStatus) && !"SUCCESS".equalsIgnoreCase(orderStatus))) {
            if (!TextUtils.isEmpty(resultCode)) {
                ErrorCode errorCode = ErrorCode.toEnum(resultCode);
                // These codes are rewritten to "200", so the final check passes even though the
                // status was not SUCCESS. For example, code EJ0000120 with status FAIL returns the
                // body normally.
                if (errorCode == ErrorCode.EJ0000518 || errorCode == ErrorCode.EJ0000302 || errorCode == ErrorCode.EJ0000120 || errorCode == ErrorCode.EJ0000121
                        || errorCode == ErrorCode.EJ0000312 || errorCode == ErrorCode.EJ0000410 || errorCode == ErrorCode.EJ0000169) {
                    resultCode = "200";
                } else if (errorCode == ErrorCode.EJ0000998) { // 数字证书出现问题，进行删除操作.
                    // The stored certificate of the current wallet is deleted, but resultCode is
                    // left as it is, so the exception below is still thrown.
                    DebugLogUtils.e("数字证书出现问题，进行删除操作, Result = " + KeyStorage.getInstance().deleteCer(KeyStorage.getInstance().getWallet()).toString());
                }
            } else {
                // Reached only when resultCode is empty, so "errorCode" is read again.
                resultCode = ObjectX.safeRun(asJsonObject.get("errorCode"), JsonElement::getAsString, "200");
            }
        }

        // The entries go into a HashMap, so their order is not insertion order. WbxResultException
        // uses whichever entry it iterates first as its message.
        String message = ObjectX.safeRun(asJsonObject.get("message"), JsonElement::getAsString, StringX.empty());
        if (!TextUtils.isEmpty(message)) {
            errorMessageMap.put("message", message);
        }
        String errorMessage = ObjectX.safeRun(asJsonObject.get("errorMessage"), JsonElement::getAsString, StringX.empty());
        if (!TextUtils.isEmpty(errorMessage)) {
            errorMessageMap.put("errorMessage", errorMessage);
        }
        String error = ObjectX.safeRun(asJsonObject.get("error"), JsonElement::getAsString, StringX.empty());
        if (!TextUtils.isEmpty(error)) {
            errorMessageMap.put("error", error);
        }
        String cause = ObjectX.safeRun(asJsonObject.get("cause"), JsonElement::getAsString, StringX.empty());
        if (!TextUtils.isEmpty(cause)) {
            errorMessageMap.put("cause", cause);
        }

        // The exception carries the resolved code and every non-empty message field.
        if (!"200".equals(resultCode)) {
            WbxResultException e = new WbxResultException(resultCode, errorMessageMap);
            PLogUtil.w("服务器拒绝执行请求", e);
            throw e;
        }
        return asJsonObject;
    }
}
