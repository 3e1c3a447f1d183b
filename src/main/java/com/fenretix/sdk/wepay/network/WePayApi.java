package com.fenretix.sdk.wepay.network;

import android.os.Handler;
import android.os.Looper;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.platform.mvp.BasePresenter;
import com.fenretix.utils.function.Consumer;

import org.json.JSONObject;

import java.lang.ref.Reference;
import java.util.Map;

/**
 * Stand-in for the payment gateway's API: the payment service is not available here, so every
 * request is answered, on the main thread, with an unpaid ServerError. Answers are dropped after
 * dispose or once the owning presenter is gone.
 */
public class WePayApi {

    private static final String UNPAID = "UNPAID";

    private final Reference<? extends BasePresenter> owner;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean disposed;

    public WePayApi(Reference<? extends BasePresenter> owner) {
        this.owner = owner;
    }

    private void answerUnpaid(Consumer<Failure> failure) {
        mainHandler.post(() -> {
            if (disposed || (owner != null && owner.get() == null)) {
                return;
            }
            failure.accept(new Failure.ServerError(UNPAID,
                    WbxContext.getInstance().getApplicationContext().getString(R.string.wbx_sdk_payment_unavailable)));
        });
    }

    /**
     * Checks a web payment url (params: url, isEncryption).
     */
    public void urlCheck(Map<String, Object> params, Consumer<JSONObject> success, Consumer<Failure> failure) {
        answerUnpaid(failure);
    }

    /**
     * Fetches the cards and balance usable for an order (params: token, payMode, cardId).
     */
    public void queryPaymentMethods(Map<String, Object> params, Consumer<JSONObject> success, Consumer<Failure> failure) {
        answerUnpaid(failure);
    }

    public void dispose() {
        disposed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
