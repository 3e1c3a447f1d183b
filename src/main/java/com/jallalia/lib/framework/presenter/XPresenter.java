package com.jallalia.lib.framework.presenter;

import com.jallalia.lib.framework.rxjava.RxUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A Base implementation of a Presenter which keeps its Rx subscriptions in a {@link CompositeDisposable}
 * tied to the presenter lifecycle.
 *
 * @param <V> the view type
 */
public class XPresenter<V> extends BasePresenter<V> {

    public CompositeDisposable mCompositeSubscription;
    public V mView;


    /**
     * onCreated
     */
    public void onCreated() {
        // Runs before any subscription is added; mView caches getView() once, so it is not
        // refreshed if the view changes later.
        mCompositeSubscription = RxUtils.getNewCompositeSubIfUnSubscribed(mCompositeSubscription);
        mView = getView();
    }


    /**
     * onStart
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStop disposes the composite, and a disposed CompositeDisposable disposes anything
        // added to it, so a restarted presenter needs a fresh one here.
        if (mCompositeSubscription == null || mCompositeSubscription.isDisposed()) {
            mCompositeSubscription = RxUtils.getNewCompositeSubIfUnSubscribed(mCompositeSubscription);
        }
    }


    /**
     * onStop
     */
    @Override
    public void onStop() {
        super.onStop();
        RxUtils.unsubscribeIfNotNull(mCompositeSubscription);
    }


    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the subscriptions again in case onStop did not run before destruction.
        RxUtils.unsubscribeIfNotNull(mCompositeSubscription);
    }


    /**
     * @param subscription subscription/add callback
     */
    protected void addSubscribe(Disposable subscription) {
        // Creates the composite when a subscription arrives before onCreated or onStart has run.
        if (mCompositeSubscription == null) {
            mCompositeSubscription = RxUtils.getNewCompositeSubIfUnSubscribed(mCompositeSubscription);
        }
        mCompositeSubscription.add(subscription);
    }


    /**
     * start
     */
    public void start() {

    }

}
