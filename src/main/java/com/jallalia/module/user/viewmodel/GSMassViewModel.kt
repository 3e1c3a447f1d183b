/*
 * Fetches, deletes and counts mass card records through GSSocketApi, and turns each outcome into a
 * view state. Each public method starts one request. Each success or failure callback starts a
 * main-thread job, waits mDelay(500), then sends one Action. onReduceState maps that Action to a
 * new ViewState. No request state is kept here, so overlapping calls each send their own Action.
 */
package com.jallalia.module.user.viewmodel

import com.jallalia.im.group_assistant.bean.BeanCardTime
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.im.group_assistant.http.GSSocketApi
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.UserInfoUtils

class GSMassViewModel : BaseViewModel<GSMassViewModel.ViewState, GSMassViewModel.Action>(ViewState()) {

    /**
     * Every branch builds a fresh ViewState from defaults instead of copying the current one. Only
     * one flag is true per state, and data, errMsg and code from earlier states are reset. For
     * example, DataGetTimes carrying data followed by DataDelSuss gives data = null.
     */
    override fun onReduceState(viewAction: Action): ViewState =
        when (viewAction) {
            is Action.DataGetTimesError -> {
                // Only this branch carries the failure code; every other state leaves code at 0.
                ViewState(isGetTimesError = true, errMsg = viewAction.errMsg, code = viewAction.code)
            }

            is Action.DataGetTimes -> {
                ViewState(isGetTimes = true, data = viewAction.data)
            }

            is Action.DataDelSuss -> {
                ViewState(isDelData = true)
            }

            is Action.DataDelError -> {
                ViewState(isDelError = true, errMsg = viewAction.errMsg)
            }

            is Action.DataGetSuss -> {
                ViewState(isGetData = true, data = viewAction.data)
            }

            is Action.DataGetError -> {
                ViewState(isDataError = true, errMsg = viewAction.errMsg)
            }
        }

    fun getMassCardRecord(time: Long) {
        // The failure code is dropped here, so DataGetError carries only the message.
        GSSocketApi.getMassCardRecord(time).setOnSuss { data, _ ->
            mLaunchJob(mMain) {
                mDelay(500)
                sendAction(Action.DataGetSuss(data))
            }
        }.setOnFail { _, msg, _ ->
            mLaunchJob(mMain) {
                mDelay(500)
                sendAction(Action.DataGetError(msg))
            }
        }
    }

    fun delMassCardRecord() {
        GSSocketApi.delMassCardRecord().setOnSuss { _, _ ->
            mLaunchJob(mMain) {
                mDelay(500)
                sendAction(Action.DataDelSuss)
            }
        }.setOnFail { _, msg, _ ->
            mLaunchJob(mMain) {
                mDelay(500)
                sendAction(Action.DataDelError(msg))
            }
        }
    }

    fun getMassCardTimes() {
        // The phone number is read from UserInfoUtils each time this is called, not cached.
        GSSocketApi.getMassCardTimes(UserInfoUtils.getInstance().userPhone).setOnSuss { data, _ ->
            mLaunchJob(mMain) {
                mDelay(500)
                sendAction(Action.DataGetTimes(data))
            }
        }.setOnFail { code, msg, _ ->
            mLaunchJob(mMain) {
                mDelay(500)
                sendAction(Action.DataGetTimesError(msg, code))
            }
        }
    }

    /**
     * data is untyped and is filled by both DataGetSuss and DataGetTimes, so a reader must check
     * isGetData or isGetTimes before casting it.
     */
    data class ViewState(
        val isGetData: Boolean = false,
        val isDelData: Boolean = false,
        val isGetTimes: Boolean = false,
        val isGetTimesError: Boolean = false,
        val isDelError: Boolean = false,
        val isDataError: Boolean = false,
        val errMsg: String = "",
        val data: Any? = null, val code: Int = 0
    ) : BaseViewState

    sealed class Action : BaseAction {
        class DataGetTimesError(val errMsg: String, val code: Int) : Action()
        class DataGetTimes(val data: Any?) : Action()
        class DataGetSuss(val data: Any?) : Action()
        class DataGetError(val errMsg: String) : Action()
        object DataDelSuss : Action()
        class DataDelError(val errMsg: String) : Action()
    }
}
