/*
 * Loads the signed-in user's moment photos in pages of 30 and folds each result into one view
 * state. requestMomentPhotoList sends LoadStart, calls IMAlbumApi with the last loaded id, then
 * sends LoadSuccess or LoadFailure from the callbacks; onReduceState turns each action into a new
 * ViewState.
 */
package com.jallalia.encryptalbum.ui.circle

import androidx.lifecycle.viewModelScope
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.lib.api.circle.BeanMomentMedia
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.launch

class AllPhotoModel : BaseViewModel<AllPhotoModel.ViewState, AllPhotoModel.Action>(ViewState()) {

    fun requestMomentPhotoList() {
        // With no user id nothing is sent, so the state stays as it was.
        if(UserInfoUtils.getInstance().userId == null ) return
        sendAction(Action.LoadStart)
        // Next page starts after the id of the last loaded item
        var lastItemToken = ""
        if (mState.data.isNotEmpty()) {
            lastItemToken = mState.data.last().id
        }
        viewModelScope.launch {
            IMAlbumApi.momentAlbum(UserInfoUtils.getInstance().userId!!, lastItemToken, PAGE_SIZE ).setOnSuss { data, msg ->
                Mloger.d("requestMomentPhotoList $data $msg")
                // A null response or null item list counts as an empty page and sets noMoreData.
                if(data == null || data.items == null){
                    sendAction(Action.LoadSuccess(mutableListOf(), true))
                }else{
                    // The flag is true when the page is short: 30 items gives false, 12 gives
                    // true.
                    sendAction(Action.LoadSuccess(data.items.toMutableList(), (data.items.size < PAGE_SIZE) ))
                }
            }.setOnFail { code, msg, api ->
                sendAction(Action.LoadFailure(msg))
                Mloger.d("requestMomentPhotoList $code $msg $api")
            }
        }
    }
    override fun onReduceState(viewAction: Action): ViewState {
        return when (viewAction) {
            is Action.LoadStart -> {
                // Loaded items are kept while loading, so earlier pages stay visible.
                mState.copy(isLoading = true, success = false, isError = false, errorMsg = "", noMoreData = false)
            }
            is Action.LoadSuccess -> {
                // copy() is shallow, so addAll appends into the same list the previous state
                // holds; pages accumulate and are never cleared here.
                mState.copy(isLoading = false, success = true, isError = false, errorMsg = "", noMoreData = viewAction.hasMore).apply {
                    data.addAll(viewAction.data)
                }
            }
            is Action.LoadFailure -> {
                // A failure keeps the items already loaded and clears noMoreData.
                mState.copy(isLoading = false, success = false, isError = true, errorMsg = viewAction.errorMsg, noMoreData = false)
            }
        }
    }
    data class ViewState(val isLoading: Boolean = false, val success : Boolean = false, val isError : Boolean = false, val errorMsg : String = "", val noMoreData: Boolean = false, val data: MutableList<BeanMomentMedia> = ArrayList())
        : BaseViewState
    sealed class Action : BaseAction {
        object LoadStart : Action()
        /**
         * hasMore carries the short-page flag and is stored as noMoreData.
         */
        class LoadSuccess(val data : MutableList<BeanMomentMedia>, val hasMore: Boolean) : Action()
        class LoadFailure(val errorMsg : String) : Action()
    }

    companion object {
        /**
         * Page size sent to the API, also the threshold for a short page.
         */
        private const val PAGE_SIZE = 30
    }
}
