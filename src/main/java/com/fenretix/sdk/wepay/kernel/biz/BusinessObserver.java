/*
 * Acts as the single Observer that turns each evoke into a running business. update ignores
 * anything but a Pair and records the evoke's wallet and request id in KeyStorage. It then builds
 * a one-node business tree with its controller, picks the service for the code, binds it and calls
 * handleBusiness. If handleBusiness throws, the failure is reported as FAIL with the exception
 * message and the tree is dropped.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.util.Pair;

import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.utlis.DebugLogUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Receives every evoke (a Pair of EvokeCode and EvokeBO), selects the evoke's wallet and runs the
 * business registered for the code.
 */
public final class BusinessObserver implements Observer {

    private static final BusinessObserver INSTANCE = new BusinessObserver();

    private BusinessObserver() {
    }

    public static BusinessObserver getInstance() {
        return INSTANCE;
    }

    /**
     * Every code except the four payment codes falls to the default and gets the certificate
     * install service. Today that is only INSTALL_CERT.
     */
    private static RegisterBaseService newService(EvokeCode code) {
        switch (code) {
            case RECHARGE:
                return new RegisterPaymentServices.RegisterRechargeBizService();
            case REDPACKET:
                return new RegisterPaymentServices.RegisterRedPacketBizService();
            case TRANSFER:
                return new RegisterPaymentServices.RegisterTransferBizService();
            case WITHHOLDING:
                return new RegisterPaymentServices.RegisterWithholdingBizService();
            default:
                return new RegisterInstallCertService();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, Object arg) {
        // Observable may pass any object, and arguments that are not a Pair are dropped without a
        // report. The Pair's type arguments are not checked by the cast below.
        if (!(arg instanceof Pair)) {
            return;
        }
        Pair<EvokeCode, EvokeBO> evoke = (Pair<EvokeCode, EvokeBO>) arg;
        DebugLogUtils.d("BusinessObserver evoke " + evoke.first + " " + evoke.second);
        // These are set before the business starts, so code that reads KeyStorage during
        // handleBusiness sees this evoke's wallet and request id. A later evoke overwrites them.
        KeyStorage.getInstance().setWallet(evoke.second.getWalletPair());
        KeyStorage.getInstance().setRequestId(evoke.second.getRequestId());

        RegisterBaseService.BusinessNode node = new RegisterBaseService.BusinessNode(evoke.first, evoke.second);
        RegisterBaseService.BusinessController controller =
                new RegisterBaseService.BusinessController(new BusinessBinaryTree<>(node));
        RegisterBaseService service = newService(evoke.first);
        // bind must come before handleBusiness. It gives the service its node and controller,
        // which getEvokeCode, getOriginEvokeCode and finishBusiness read.
        service.bind(node, controller);
        try {
            service.handleBusiness();
        } catch (Exception e) {
            DebugLogUtils.e("BusinessObserver " + e);
            // Only exceptions thrown synchronously by handleBusiness reach this point. The FAIL
            // goes to the listeners under the root node's code, and then dispose empties the tree.
            service.onCallback(Status.FAIL, e.getMessage());
            controller.dispose();
        }
    }
}
