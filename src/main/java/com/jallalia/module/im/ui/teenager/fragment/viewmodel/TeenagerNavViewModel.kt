/*
 * Holds teenager-mode state shared between screens. setTeenagerMode sends a password and status to
 * TeenagerSocketApi. On success it mirrors the result into mOpenTeenager and the ConfigManager
 * flag, and it reports progress through mRequestState. resetTeenager turns the mode off using
 * phone and code; it signals through closeTeenager, which close() clears.
 */
package com.jallalia.module.im.ui.teenager.fragment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jallalia.lib.im.http.TeenagerSocketApi
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.utlis.ToastUtil

import kotlinx.coroutines.launch

class TeenagerNavViewModel : ViewModel() {

    /**
     * null means nothing has changed yet; observers ignore it.
     */
    val mOpenTeenager = MutableLiveData<Boolean>(null)

    /**
     * Moves from None to Start when a request is sent, then to Success, or to Failed carrying the
     * server message.
     */
    sealed class RequestState {
        object None : RequestState()
        object Start : RequestState()
        object Success : RequestState()
        class Failed(val msg: String) : RequestState()
    }

    val mRequestState = MutableLiveData<RequestState>(RequestState.None)



    /**
     * 重置关闭状态
     */
    fun close() {
        // LiveData replays its last value to new observers, so clearing it stops an earlier true
        // from being handled again.
        mCloseTeenager.value = false
    }

    fun setTeenagerMode(pwd: String, status: Int) {
        mRequestState.value = RequestState.Start
        viewModelScope.launch {
            // Only status 1 opens the mode; any other value, e.g. 0, sets both the LiveData and
            // the stored flag to false.
            TeenagerSocketApi.setTeenager(pwd, status).setOnSuss { t, msg ->
                if (status == 1) {
                    mOpenTeenager.value = true
                    ConfigManager.getInstance().teenagerMod = true
                } else {
                    mOpenTeenager.value = false
                    ConfigManager.getInstance().teenagerMod = false

                }
                mRequestState.value = RequestState.Success
            }.setOnFail { i, msg, t ->
                mRequestState.value = RequestState.Failed(msg)
            }
        }
    }

    /**
     * 关闭少年模式
     */
    private val mCloseTeenager = MutableLiveData<Boolean>(false)
    val closeTeenager: LiveData<Boolean> = mCloseTeenager
    fun resetTeenager(phone: String, code: String) {
        viewModelScope.launch {
            TeenagerSocketApi.resetTeenager(phone, code).setOnSuss { t, msg ->
                //关闭成功
                ConfigManager.getInstance().teenagerMod = false
                // mOpenTeenager is also set to false so the settings screen re-renders as closed.
                mCloseTeenager.value = true
                mOpenTeenager.value = false
            }.setOnFail { i, msg, t ->
                //关闭失败
                mCloseTeenager.value = false
                // Unlike setTeenagerMode, failure is shown as a toast and does not update
                // mRequestState.
                ToastUtil.showShort(msg)
            }
        }
    }

    var mClosePwd = ""
}
