/*
 * Keeps a screen's current state and publishes each new state through mStateLiveData. Actions
 * passed to sendAction are reduced into the next state on the main thread.
 */
package com.jallalia.lib.base

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jallalia.lib.extend.asLiveData
import kotlin.properties.Delegates

abstract class BaseViewModel<ViewState : BaseViewState, ViewAction : BaseAction>(initialState: ViewState) : ViewModel() {

    private val mMainHandler = Handler(Looper.getMainLooper())

    internal val mStateMutableLiveData = MutableLiveData<ViewState>()
    val mStateLiveData: LiveData<ViewState> = mStateMutableLiveData.asLiveData()

    /**
     * The observer runs only on assignment, so initialState is not published until the first
     * action is reduced.
     */
    protected var mState: ViewState by Delegates.observable(initialState) { _, _, new ->
        mStateMutableLiveData.value = new
    }

    /**
     * 处理用户交互逻辑
     * @param viewAction
     * @return
     */
    protected abstract fun onReduceState(viewAction: ViewAction): ViewState

    protected open fun onLoadData(){}

    fun sendAction(viewAction: ViewAction) {
        // Posting lets any thread call sendAction while the reduction and the LiveData write
        // happen on the main thread, in the order the actions were posted.
        mMainHandler.post {
            mState = onReduceState(viewAction)
        }
    }

    fun loadData(){
        onLoadData()
    }

}
