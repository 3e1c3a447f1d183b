package com.fenretix.sdk.wepay.kernel.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListener;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.utils.property.Lazy;

/**
 * One business of an evoke (a payment, a certificate install...). BusinessObserver binds it to
 * its node in the business tree and calls handleBusiness; the business reports its end through
 * onCallback.
 */
public abstract class RegisterBaseService {

    /**
     * A node of the business tree: the business code, its evoke data and the service running it.
     */
    public static class BusinessNode extends BusinessBinaryTree.Node {
        private final EvokeCode evokeCode;
        private volatile EvokeBO evoke;
        private RegisterBaseService service;

        public BusinessNode(EvokeCode evokeCode, EvokeBO evoke) {
            this.evokeCode = evokeCode;
            this.evoke = evoke;
        }

        public EvokeCode getEvokeCode() {
            return evokeCode;
        }

        public EvokeBO getEvoke() {
            return evoke;
        }

        public void setEvoke(EvokeBO evoke) {
            this.evoke = evoke;
        }

        public RegisterBaseService getService() {
            return service;
        }
    }

    /**
     * Owns the business tree of one evoke; dispose drops every business of it.
     */
    public static class BusinessController {
        private final BusinessBinaryTree<BusinessNode> tree;

        public BusinessController(BusinessBinaryTree<BusinessNode> tree) {
            this.tree = tree;
        }

        public BusinessBinaryTree<BusinessNode> getTree() {
            return tree;
        }

        public void dispose() {
            tree.removeAll();
        }
    }

    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    protected final Lazy<WePayApi> mWePayApiLazy = new Lazy<>(() -> new WePayApi(null));
    protected BusinessNode businessNode;
    protected BusinessController controller;

    void bind(BusinessNode node, BusinessController controller) {
        this.businessNode = node;
        this.controller = controller;
        node.service = this;
    }

    public void handleBusiness() {
        UserBehaviorTrackService.point(getEvokeCode().name(), getClass().getCanonicalName() + ":handleBusiness");
    }

    public EvokeCode getEvokeCode() {
        return businessNode.getEvokeCode();
    }

    /**
     * The code of the business at the root of the tree, the one the host app evoked.
     */
    public EvokeCode getOriginEvokeCode() {
        BusinessNode root = controller != null ? controller.getTree().getWithRoot() : null;
        return root != null ? root.getEvokeCode() : getEvokeCode();
    }

    public Activity getTopActivity() {
        return WbxContext.getInstance().peekActivity();
    }

    public Context getApplicationContext() {
        return WbxContext.getInstance().getApplicationContext();
    }

    /**
     * Reports the end and drops the business tree.
     */
    public void finishBusiness(Status status, String message) {
        onCallback(status, message);
        if (controller != null) {
            controller.dispose();
        }
    }

    /**
     * Reports the end of the business to every registered result listener, on the main thread.
     */
    public void onCallback(Status status, String message) {
        final EvokeCode code = getOriginEvokeCode();
        UserBehaviorTrackService.point(code.name(), getClass().getCanonicalName() + ":" + status + " " + message);
        uiHandler.post(() -> {
            for (OnEvokeResultListener listener : WalletPay.getOnEvokeResultListeners()) {
                AuthType authType = code.toAuthType();
                if (authType != null) {
                    listener.onEvokeResult(authType, status, message);
                }
                switch (code) {
                    case RECHARGE:
                        listener.onRechargeResult(status, message);
                        break;
                    case REDPACKET:
                        listener.onRedPacketResult(status, message);
                        break;
                    case TRANSFER:
                        listener.onTransferResult(status, message);
                        break;
                    case WITHHOLDING:
                        listener.onWithholdingResult(status, message);
                        break;
                    case INSTALL_CERT:
                        listener.onInstallCerResult(status, message);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
