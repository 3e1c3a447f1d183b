/*
 * Fetches mass card lists, card times and order history through GSSocketApi, and turns each reply
 * into an Action that onReduceState maps to a new ViewState. A card list reply and an order
 * history reply both become DataGetSuss, so only the times reply has its own flag. Every failure
 * becomes DataGetError and carries just the message.
 */
package com.jallalia.module.user.viewmodel

import com.jallalia.im.group_assistant.bean.BeanBuyCard
import com.jallalia.im.group_assistant.bean.BeanBuyRecord
import com.jallalia.im.group_assistant.bean.BeanCardTime
import com.jallalia.im.group_assistant.http.GSSocketApi
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState

class GSBuyViewModel : BaseViewModel<GSBuyViewModel.ViewState, GSBuyViewModel.Action>(ViewState()) {

    sealed class Action : BaseAction {
        /**
         * The data is untyped, so observers must cast it to the bean they expect.
         */
        class DataGetTimes(val data: Any?) : Action()
        class DataGetSuss(val data: Any?) : Action()
        class DataGetError(val errMsg: String) : Action()
    }

    data class ViewState(
        val isGetData: Boolean = false,
        val isGetTimes: Boolean = false,
        val isDataError: Boolean = false,
        val errMsg: String = "",
        val data: Any? = null,
        val type:Int = 0
    ): BaseViewState


    override fun onReduceState(viewAction: Action): ViewState {
        // Each branch starts from default values, so only one flag is true at a time and earlier
        // data or errors are cleared.
        return when (viewAction) {
            is Action.DataGetSuss -> ViewState(isGetData = true, data = viewAction.data)
            is Action.DataGetTimes -> ViewState(isGetTimes = true, data = viewAction.data)
            is Action.DataGetError -> ViewState(isDataError = true, errMsg = viewAction.errMsg)
            else -> ViewState()
        }
    }

    fun getMassCardList(){
        // The success message and the failure code are discarded; only the payload or errMsg
        // reaches the state.
        GSSocketApi.getMassCardList().setOnSuss { it, msg ->
            sendAction(Action.DataGetSuss(it))
        }.setOnFail { code, errMsg, _ ->
            sendAction(Action.DataGetError(errMsg))
        }
    }

    fun getMassCardTimes(){
        GSSocketApi.getMassCardTimes().setOnSuss { it, msg ->
            sendAction(Action.DataGetTimes(it))
        }.setOnFail { code, errMsg, _ ->
            sendAction(Action.DataGetError(errMsg))
        }
    }

    fun getMassCardOrderHistory(time: Long){
        // A history reply is reduced exactly like a card list reply, so the state alone cannot
        // show which request answered.
        GSSocketApi.getMassCardOrderHistory(time).setOnSuss { it, msg ->
            sendAction(Action.DataGetSuss(it))
        }.setOnFail { code, errMsg, _ ->
            sendAction(Action.DataGetError(errMsg))
        }
    }

}
