/*
 * Declares how a screen walks its business chain. It can push one or many business codes with an
 * evoke, optionally with an extra withPop code, step forward or back, remove entries, and dispose
 * of the controller. The push and remove methods return the delegate, so calls can be chained.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;

import java.util.Collection;

/**
 * Moves a screen's evoke through its chain of businesses.
 */
public interface WbxControllerActivityDelegate {
    void disposeBusinessController();

    boolean hasNextBusiness();

    boolean hasPrevBusiness();

    void nextBusiness();

    void prevBusiness();

    void prevBusiness(boolean debug);

    WbxControllerActivityDelegate pushBusiness(EvokeCode businessCode, EvokeBO bo);

    WbxControllerActivityDelegate pushBusiness(EvokeCode businessCode, EvokeBO bo, EvokeCode withPop);

    WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> businessCodes, EvokeBO bo);

    WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> businessCodes, EvokeBO bo, EvokeCode withPop);

    WbxControllerActivityDelegate removeBusiness(EvokeCode businessCode);

    WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode businessCode);
}
