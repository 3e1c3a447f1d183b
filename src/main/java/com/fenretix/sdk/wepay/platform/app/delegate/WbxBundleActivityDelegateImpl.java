/*
 * Holds the business node that Navigation has pending when the screen is created, and answers
 * every evoke query from that node. Each query returns null when no node was pending. All three
 * update methods write into that same node.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.os.Bundle;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.RegisterBaseService;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.app.Navigation;

/**
 * Takes the business node the screen was opened for. A screen opened without one is finished,
 * unless it called allowNullEvoke.
 */
public class WbxBundleActivityDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements WbxBundleActivityDelegate {
    private RegisterBaseService.BusinessNode node;
    /**
     * Must be set by calling allowNullEvoke before onActivityCreated runs; set later, it cannot
     * prevent the finish.
     */
    private boolean allowNullEvoke;

    public void allowNullEvoke() {
        allowNullEvoke = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Replaces any node left from an earlier creation of this delegate.
        node = Navigation.getPending();
        if (node == null && !allowNullEvoke) {
            // finish only asks the screen to close, and the node stays null. Later calls then get
            // null evokes and codes, and isAuthItem gives false.
            activity.finish();
        }
    }

    @Override
    public EvokeBO getEvoke() {
        return node != null ? node.getEvoke() : null;
    }

    @Override
    public EvokeCode getEvokeCode() {
        return node != null ? node.getEvokeCode() : null;
    }

    @Override
    public EvokeCode getOriginEvokeCode() {
        // Falls back to the node's own code when the node has no service. With no node at all,
        // both branches yield null.
        return node != null && node.getService() != null ? node.getService().getOriginEvokeCode() : getEvokeCode();
    }

    /**
     * True when the business is an authentication step rather than a payment.
     */
    @Override
    public boolean isAuthItem() {
        EvokeCode code = getEvokeCode();
        // A null code, as when no node was pending, counts as not an auth item.
        return code != null && !code.isCashCounterBiz();
    }

    @Override
    public void updateCheckoutCounterEvoke(EvokeBO evoke) {
        updateEvoke(evoke);
    }

    @Override
    public void updateEvoke(EvokeBO evoke) {
        // Without a node, the new evoke is dropped silently.
        if (node != null) {
            node.setEvoke(evoke);
        }
    }

    @Override
    public void updateRootEvoke(EvokeBO evoke) {
        updateEvoke(evoke);
    }
}
