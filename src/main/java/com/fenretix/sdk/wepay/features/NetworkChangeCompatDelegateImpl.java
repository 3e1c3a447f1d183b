/*
 * Activity lifecycle delegate that runs a caller-supplied Blocker when the system reports an
 * available network while the activity is started. onActivityCreated keeps the activity so the
 * ConnectivityManager can be looked up lazily. onActivityStarted registers one NetworkCallbackImpl
 * and onActivityStopped unregisters it. onActivityDestroyed drops both lazies and the stored
 * activity and blocker.
 */
package com.fenretix.sdk.wepay.features;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.property.Lazy;

public class NetworkChangeCompatDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements NetworkChangeCompatDelegate {

    private Activity mActivity;

    private Blocker mBlocker;

    private final Lazy<ConnectivityManager> mConnectivityManagerLazy = new Lazy<>(() -> (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE));

    /**
     * The callback copies mBlocker when it is first built, at the first onActivityStarted, so
     * setNetworkChange must be called before then. A later call does not reach a callback that has
     * already been built.
     */
    private final Lazy<Object> mNetworkChangeCallbackLazy = new Lazy<>(() -> new NetworkCallbackImpl(mBlocker));

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.mActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mConnectivityManagerLazy.dispose();
        mNetworkChangeCallbackLazy.dispose();
        mActivity=null;
        mBlocker=null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 在Activity启动时监听
        mConnectivityManagerLazy.getValue().registerNetworkCallback(new NetworkRequest.Builder().build(), (NetworkCallbackImpl) mNetworkChangeCallbackLazy.getValue());
    }

    /**
     * Must pass the very object registered in onActivityStarted; both methods read the same lazy,
     * so they get the same instance.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        mConnectivityManagerLazy.getValue().unregisterNetworkCallback((NetworkCallbackImpl) mNetworkChangeCallbackLazy.getValue());
    }

    @Override
    public void setNetworkChange(Blocker blocker) {
        mBlocker = blocker;
    }

    public static class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

        private final Blocker mBlocker;

        private NetworkCallbackImpl(Blocker blocker) {
            mBlocker = blocker;
        }

        /**
         * An empty NetworkRequest matches any network, so this fires whenever any network becomes
         * available while registered.
         */
        @Override
        public void onAvailable(Network network) {
            // 网络变化时执行的回调函数
            ObjectX.safeRun(mBlocker, Blocker::block);
        }
    }
    public static class NetworkChangeReceiver extends BroadcastReceiver {

        private final Blocker mBlocker;

        private NetworkChangeReceiver(Blocker blocker) {
            this.mBlocker = blocker;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络变化时执行的回调函数
            ObjectX.safeRun(mBlocker, Blocker::block);
        }
    }
}
