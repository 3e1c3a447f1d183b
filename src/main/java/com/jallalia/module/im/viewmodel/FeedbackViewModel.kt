/*
 * Submits user feedback text and reports progress as three flags. submitFeedback launches on
 * Dispatchers.Default and sends OnUpdata first, so the view can show a submitting state. It then
 * calls the API and maps its success or failure callback to OnSuccess or OnFail. The reducer turns
 * each action into a ViewState with exactly one flag true.
 */
package com.jallalia.module.im.viewmodel

import androidx.lifecycle.viewModelScope
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.http.SecretConversationApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *    desc   : 意见反馈
 */
class FeedbackViewModel :
    BaseViewModel<FeedbackViewModel.ViewState, FeedbackViewModel.Action>(ViewState()) {

    override fun onReduceState(viewAction: Action): ViewState =
        when (viewAction) {
            is Action.OnUpdata -> ViewState(true, false, false)
            is Action.OnSuccess -> ViewState(false, true, false)
            is Action.OnFail -> ViewState(false, false, true)
            else -> {
                ViewState(false, false, false)
            }
        }

    /**
     * submit feedback
     */
    fun submitFeedback(feedback: String) {
        viewModelScope.launch(Dispatchers.Default) {
            // This is sent before the request, so the in-progress state appears even if the API
            // result comes back quickly.
            sendAction(Action.OnUpdata())

            // The outcome arrives only through these callbacks; the coroutine itself does not wait
            // for or return it.
            SecretConversationApi.submitFeedback(feedback)
                .setOnSuss_2 { _, _ -> sendAction(Action.OnSuccess()) }
                .setOnFail_2 { _, _, _ -> sendAction(Action.OnFail()) }
        }
    }


    /**
     * A default instance has all three flags false; each action sets exactly one flag.
     */
    data class ViewState(
        val isUpdata: Boolean = false,
        val isSuccess: Boolean = false,
        val isFail: Boolean = false
    ) : BaseViewState

    sealed class Action : BaseAction {
        class OnUpdata : Action()
        class OnSuccess : Action()
        class OnFail : Action()
    }
}
