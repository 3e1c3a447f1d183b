/*
 * Groups the registered business services. Six payment services (app pay, recharge, online e-pay,
 * red packet, transfer, withholding) add nothing and use the card-fetch and checkout flow they
 * inherit. The web-pay service instead sends the token as a URL to urlCheck. It opens the web-pay
 * page when the reply's status is SUCCESS, and otherwise reports a failure and disposes the
 * controller.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.MapX;

import java.util.Map;

import org.json.JSONException;

public final class RegisterPaymentServices {

    private RegisterPaymentServices() {
    }

    public static final class RegisterAppPayBizService extends RegisterBasePaymentService {

    }

    public static final class RegisterRechargeBizService extends RegisterBasePaymentService {

    }

    public static final class RegisterOnlineEPayBizService extends RegisterBasePaymentService {

    }

    public static final class RegisterRedPacketBizService extends RegisterBasePaymentService {

    }

    /**
     * 转账
     */
    public static final class RegisterTransferBizService extends RegisterBasePaymentService {

    }

    public static final class RegisterWithholdingBizService extends RegisterBasePaymentService {
    }

    public static final class RegisterWebPayBizService extends RegisterBaseService {
        @Override
        public void handleBusiness() {
            // For web pay the evoke token holds the URL itself.
            String url = businessNode.getEvoke().getToken();
            Map<String, Object> params = MapX.toMap(
                    new Pair<>("url", url),
                    new Pair<>("isEncryption", true)
            );
            // The loading tip is hidden at the start of both callbacks, so it never stays on after
            // a reply or a failure.
            LoadingTip.getInstance().show();
            mWePayApiLazy.getValue().urlCheck(
                    params,
                    response -> {
                        LoadingTip.getInstance().hide();
                        String returnUrl = url;
                        // Defaults for a reply that cannot be parsed: if reading fails before the
                        // status, it stays "FAIL", and if the status key is null it becomes "", so
                        // either way the success branch is skipped.
                        String status = "FAIL";
                        String cause = "";
                        try {
                            // A null or missing "url" keeps the original token URL; for example,
                            // {"status":"success"} opens the page with the URL that was sent,
                            // since the status match ignores case.
                            if (!response.isNull("url")) {
                                returnUrl = response.getString("url");
                            }
                            status = !response.isNull("status") ? response.getString("status") : "";
                            cause = !response.isNull("cause") ? response.getString("cause") : "";
                            // "errorMessage" is used only when "cause" is missing or empty.
                            if (TextUtils.isEmpty(cause)) {
                                cause = !response.isNull("errorMessage") ? response.getString("errorMessage") : "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("SUCCESS".equalsIgnoreCase(status)) {
                            final Intent intent = new Intent();
                            intent.putExtra("WEB_PAY_URL", returnUrl);
                            Navigation.goWebPayPage(getTopActivity(), getEvokeCode(), businessNode, null, intent);
                        } else {
                            // With no message from the server, the failure falls back to the
                            // localized message asking to retry the order.
                            onCallback(
                                    Status.FAIL,
                                    TextUtils.isEmpty(cause)
                                            ? getApplicationContext().getString(R.string.wbx_sdk_failed_network_need_again_order)
                                            : cause
                            );
                            // The controller is disposed after the callback so the failure is
                            // reported before the flow is torn down.
                            controller.dispose();
                        }
                    },
                    failure -> {
                        LoadingTip.getInstance().hide();
                        // Failure of the request itself always reports the generic retry message,
                        // since there is no reply to read a cause from.
                        onCallback(
                                Status.FAIL,
                                getApplicationContext().getString(R.string.wbx_sdk_failed_network_need_again_order)
                        );
                        controller.dispose();
                    }
            );
        }
    }

}
