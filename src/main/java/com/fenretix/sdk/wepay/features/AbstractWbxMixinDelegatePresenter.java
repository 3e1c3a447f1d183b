/*
 * Presenter base that lets subclasses reach the hosting screen's bundle, business-flow controller
 * and failure and loading handling without holding the screen's delegates themselves. onCreate
 * copies three delegates out of the view API into private fields. The public wbxBundle and
 * wbxController facades and the failure, loading and dialog methods then forward each call through
 * ObjectX.safeRun to whichever field they wrap. Until onCreate has run, those fields are null and
 * every forwarding call hands safeRun a null delegate, so subclasses should use the facades only
 * after onCreate.
 */
package com.fenretix.sdk.wepay.features;

import android.os.Bundle;

import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.RegisterBaseService;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.app.HandlerLoading;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.platform.exception.FailureHandler;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;

import java.util.Collection;

/** @noinspection unused*/// Presenter 层的基类
public abstract class AbstractWbxMixinDelegatePresenter<T extends AbstractWbxMixinDelegateViewApi> extends AbstractWbxPresenter<T> implements HandlerLoading, FailureHandler {

    /**
     * Assigned once in onCreate from the view API's bundle delegate; only the wbxBundle facade
     * reads it.
     */
    private WbxBundleActivityDelegate mBizBundleDelegate;

    /**
     * Assigned in onCreate; failures, loading state and alert dialogs are all routed to this one
     * delegate.
     */
    private WbxFailureHandlerActivityDelegate mFailureHandlerDelegate;

    /**
     * Assigned in onCreate from the view API; only the wbxController facade reads it.
     */
    private WbxControllerActivityDelegate mWbxBizController;

    /**
     * Final facade that subclasses can pass around as a WbxBundleActivityDelegate. Each method
     * reads mBizBundleDelegate at call time, not at construction, so the facade works even though
     * the field is only filled later in onCreate.
     */
    public final WbxBundleActivityDelegate wbxBundle = new WbxBundleActivityDelegate() {

        @Override
        public EvokeBO getEvoke() {
            return ObjectX.safeRun(mBizBundleDelegate, WbxBundleActivityDelegate::getEvoke);
        }

        @Override
        public EvokeCode getEvokeCode() {
            return ObjectX.safeRun(mBizBundleDelegate, WbxBundleActivityDelegate::getEvokeCode);
        }

        @Override
        public EvokeCode getOriginEvokeCode() {
            return ObjectX.safeRun(mBizBundleDelegate, WbxBundleActivityDelegate::getOriginEvokeCode);
        }

        @Override
        public boolean isAuthItem() {
            return ObjectX.safeRun(mBizBundleDelegate, WbxBundleActivityDelegate::isAuthItem);
        }

        @Override
        public void updateCheckoutCounterEvoke(EvokeBO evoke) {
            ObjectX.safeRun(mBizBundleDelegate, (Consumer<WbxBundleActivityDelegate>) wbx -> wbx.updateCheckoutCounterEvoke(evoke));
        }

        @Override
        public void updateEvoke(EvokeBO evoke) {
            ObjectX.safeRun(mBizBundleDelegate, (Consumer<WbxBundleActivityDelegate>) wbx -> wbx.updateEvoke(evoke));
        }

        @Override
        public void updateRootEvoke(EvokeBO evoke) {
            ObjectX.safeRun(mBizBundleDelegate, (Consumer<WbxBundleActivityDelegate>) wbx -> wbx.updateRootEvoke(evoke));
        }
    };

    /**
     * Controller facade built the same way as wbxBundle: each method reads mWbxBizController when
     * called, so a reference taken before onCreate still reaches the controller that onCreate
     * assigns.
     */
    public final WbxControllerActivityDelegate wbxController = new WbxControllerActivityDelegate() {
        @Override
        public void disposeBusinessController() {
            ObjectX.safeRun(mWbxBizController, WbxControllerActivityDelegate::disposeBusinessController);
        }

        @Override
        public boolean hasNextBusiness() {
            return ObjectX.safeRun(mWbxBizController, WbxControllerActivityDelegate::hasNextBusiness);
        }

        @Override
        public boolean hasPrevBusiness() {
            return ObjectX.safeRun(mWbxBizController, WbxControllerActivityDelegate::hasPrevBusiness);
        }

        @Override
        public void nextBusiness() {
            ObjectX.safeRun(mWbxBizController, WbxControllerActivityDelegate::nextBusiness);
        }

        @Override
        public void prevBusiness() {
            ObjectX.safeRun(mWbxBizController, (Consumer<WbxControllerActivityDelegate>) WbxControllerActivityDelegate::prevBusiness);
        }

        @Override
        public void prevBusiness(boolean debug) {
            ObjectX.safeRun(mWbxBizController, (Consumer<WbxControllerActivityDelegate>) wbx -> wbx.prevBusiness(debug));
        }

        // Returns the facade itself rather than anything the wrapped controller returns, so
        // chained push and remove calls keep going through safeRun instead of touching the raw
        // delegate.
        @Override
        public WbxControllerActivityDelegate pushBusiness(EvokeCode businessCode, EvokeBO bo) {
            ObjectX.safeRun(mWbxBizController, (Consumer<WbxControllerActivityDelegate>) wbx -> wbx.pushBusiness(businessCode, bo));
            return this;
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(EvokeCode businessCode, EvokeBO bo, EvokeCode withPop) {
            ObjectX.safeRun(mWbxBizController, (Consumer<WbxControllerActivityDelegate>) wbx -> wbx.pushBusiness(businessCode, bo, withPop));
            return this;
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> businessCodes, EvokeBO bo) {
            ObjectX.safeRun(mWbxBizController, (Consumer<WbxControllerActivityDelegate>) wbx -> wbx.pushBusiness(businessCodes, bo));
            return this;
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> businessCodes, EvokeBO bo, EvokeCode withPop) {
            ObjectX.safeRun(mWbxBizController, (Consumer<WbxControllerActivityDelegate>) wbx -> wbx.pushBusiness(businessCodes, bo, withPop));
            return this;
        }

        @Override
        public WbxControllerActivityDelegate removeBusiness(EvokeCode businessCode) {
            ObjectX.safeRun(mWbxBizController, (Consumer<WbxControllerActivityDelegate>) wbx -> wbx.removeBusiness(businessCode));
            return this;
        }

        @Override
        public WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode businessCode) {
            ObjectX.safeRun(mWbxBizController, (Consumer<WbxControllerActivityDelegate>) wbx -> wbx.removeLeftLinkedQueueWithBusiness(businessCode));
            return this;
        }
    };

    @Override
    public void handleFailure(Failure failure) {
        ObjectX.safeRun(mFailureHandlerDelegate, (Consumer<WbxFailureHandlerActivityDelegate>) handler -> handler.handleFailure(failure));
    }

    /**
     * Loading state goes to the same delegate as failures, so a screen without a failure handler
     * gets neither.
     */
    @Override
    public void handlerLoading(boolean isLoading) {
        ObjectX.safeRun(mFailureHandlerDelegate, (Consumer<WbxFailureHandlerActivityDelegate>) with -> with.handlerLoading(isLoading));
    }

    /**
     * Unlike the three delegates cached in onCreate, the business delegate is fetched from the
     * view on every call, so this depends on mViewAPI being set.
     */
    public void onCallback(Status status, String errorCode) {
        ObjectX.safeRun(mViewAPI.getWbxBizActivityDelegate(), (Consumer<RegisterBaseService>) bizBase -> bizBase.onCallback(status, errorCode));
    }

    /**
     * super.onCreate must run first, because it assigns mViewAPI, and the next three lines read
     * it.
     */
    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        mBizBundleDelegate = mViewAPI.getWbxBundle();
        mFailureHandlerDelegate = mViewAPI.getWbxFailureHandler();
        mWbxBizController = mViewAPI.getWbxController();
    }

    public void postShowAlertDialog(CharSequence title, String ok, String cancel) {
        ObjectX.safeRun(mFailureHandlerDelegate, (Consumer<WbxFailureHandlerActivityDelegate>) delegate -> delegate.postShowAlertDialog(title, ok, cancel));
    }

    /**
     * Same as the three-argument overload, but the consumer is passed through to the delegate,
     * which receives the Alert2ChooseDialog.
     */
    public void postShowAlertDialog(CharSequence title, String ok, String cancel, Consumer<Alert2ChooseDialog> alert2ChooseDialogConsumer) {
        ObjectX.safeRun(mFailureHandlerDelegate, (Consumer<WbxFailureHandlerActivityDelegate>) delegate -> delegate.postShowAlertDialog(title, ok, cancel, alert2ChooseDialogConsumer));
    }

    @Override
    public void renderFailure(Failure failure) {
        ObjectX.safeRun(mFailureHandlerDelegate, (Consumer<WbxFailureHandlerActivityDelegate>) fail -> fail.renderFailure(failure));
    }
}
