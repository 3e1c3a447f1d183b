/*
 * Generic presenter base that casts the view API to its type parameter and owns one lazily built
 * WePayApi, tied to this presenter through a SoftReference. onCreate should run before the API is
 * first requested, because the lazy supplier reads ref. onDestroy disposes the API and then its
 * holder; after that, postWePayApi runs the optional blocker instead of the consumer.
 */
package com.fenretix.sdk.wepay.features;

import android.os.Bundle;

import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.mvp.BasePresenter;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Lazy;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/** @noinspection unused*/// Presenter 层的基类
public class AbstractWbxPresenter<T extends AbstractWbxViewApi> extends BasePresenter {

    public T mViewAPI;

    private Reference<? extends BasePresenter> ref;

    private final Lazy<WePayApi> mWePayApiLazy = new Lazy<>(() -> new WePayApi(ref));

    public WePayApi getWePayApi() {
        return mWePayApiLazy.getValue();
    }
    /** @noinspection unchecked*/
    @Override
    public void onCreate(Bundle arguments) {
        // Set before super.onCreate, so a WePayApi created while the base class runs its creation
        // steps already gets a non-null reference.
        ref = new SoftReference<>(this);
        super.onCreate(arguments);
        mViewAPI = ((T) getViewAPI());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWePayApiLazy.getValue().dispose();
        mWePayApiLazy.dispose();
    }

    public void postWePayApi(Consumer<WePayApi> consumer) {
        postWePayApi(consumer, null);
    }

    public void postWePayApi(Consumer<WePayApi> consumer, Blocker blocker) {
        ObjectX.safeRun(consumer, action -> {
            if (!mWePayApiLazy.isDispose()) {
                action.accept(mWePayApiLazy.getValue());
            } else {
                ObjectX.safeRun(blocker, Blocker::block);
            }
        });
    }
}
