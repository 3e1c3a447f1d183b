package com.jallalia.lib.red.viewmodel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.red.R
import com.jallalia.lib.red.http.MailSocketApi
import com.jallalia.lib.utlis.vip.VipHelper
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MailViewModel : BaseViewModel<MailViewModel.ViewState, MailViewModel.Action>(ViewState()) {

    override fun onReduceState(viewAction: Action): ViewState = when (viewAction) {
        is Action.DataGetSuss -> ViewState(true, data = viewAction.data)
        is Action.DataGetError -> ViewState(false, true, viewAction.errMsg)
        else -> ViewState()
    }


    fun getMailUnreadCount(){
        viewModelScope.launch {
            loadMailByService { isSuss, msg ->
                if (isSuss) {
                    val unreadCount = AroProviderApi.IMApi?.getUnreadCount()
                    Mloger.d("-----unreadCount==${unreadCount}")
                    sendAction(Action.DataGetSuss(unreadCount))
                } else {
                    sendAction(Action.DataGetError(msg))
                }
            }
        }

    }

    /**
     * 获取全部数据
     */
    fun getAllMails() {
        viewModelScope.launch(Dispatchers.Default) {
            loadMailByService { isSuss, msg ->
                val allMails = AroProviderApi.IMApi?.getAllMails()
                Mloger.e("----allMails==${allMails}")
                sendAction(Action.DataGetSuss(allMails))
            }
        }
    }

    suspend fun loadMailByService(back: (isSuss: Boolean, msg: String) -> Unit) {
        val lastTime = AroProviderApi.IMApi?.getMailLastTime() ?: 0
        MailSocketApi.getMoneyAnn(lastTime).setOnSuss { ann, t ->
            ann?.let {
                AroProviderApi.IMApi?.deleteNoInclude(ann.ids ?: arrayListOf())
                with(ann.ann){
                    if(this != null && size>=0){ AroProviderApi.IMApi?.updataMails(this) }
                }
            }
            back(true, "")
        }.setOnFail { code, msg, _ ->
            back(false, msg)
        }
    }


    fun signReaded(id: Long){
        viewModelScope.launch(Dispatchers.Default) {
            AroProviderApi.IMApi?.signReaded(id)
        }
    }

    fun signAllReaded(){
        viewModelScope.launch(Dispatchers.Default) {

            if(AroProviderApi.IMApi == null || AroProviderApi.IMApi?.getUnreadCount() ==0){
                sendAction(Action.DataGetError(Utils.getContext().getString(R.string.red_mail_no_mail_unread)))
            }

            AroProviderApi.IMApi?.signAllReaded()
        }
    }


    fun checkVipPermission(activity: AppCompatActivity,block: () -> Unit) {
        MailSocketApi.checkVipPermission()
                .setOnSuss { b, msg ->
                    if (b == true) {
                    if (VipHelper.checkOrShowVipOpenHintDialog(activity)) {
                        block()
                    }
                    }else{
                        block()
                    }

                }
    }


    data class ViewState(
            val isGetData: Boolean = false,
            val isDataError: Boolean = false,
            val errMsg: String = "",
            val data: Any? = null
    ) :
            BaseViewState

    sealed class Action : BaseAction {
        class DataGetSuss(val data: Any?) : Action()
        class DataGetError(val errMsg: String) : Action()
    }
}
