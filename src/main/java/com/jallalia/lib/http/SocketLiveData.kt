package com.jallalia.lib.http

import com.jallalia.lib.framework.presenter.XPresenter

/**
 * Keeps track of the SocketDataBack objects registered during this presenter's life. On destroy it
 * clears their onSuss and onFail callbacks, so later deliveries invoke nothing.
 */
open class SocketLiveData<T> : XPresenter<T>() {
    private var socketDataBackList: ArrayList<SocketDataBack<*>>? = null

    override fun onCreated() {
        super.onCreated()
        socketDataBackList = ArrayList()
    }

    override fun onDestroy() {
        super.onDestroy()
        socketDataBackList?.let { lock ->
            synchronized(lock) {
                socketDataBackList?.let {
                    for (item in it) {
                        item.onFail = null
                        item.onSuss = null
                    }
                }
                socketDataBackList?.clear()
                socketDataBackList = null
            }
        }
    }

    /**
     * 添加订阅
     */
    @Synchronized
    protected fun addSubscribe(subscription: SocketDataBack<*>) {
        // Before onCreated and after onDestroy the list is null, so a subscription added then is
        // dropped without notice.
        socketDataBackList?.let { lock ->
            synchronized(lock) { socketDataBackList?.add(subscription) }
        }
    }
}
