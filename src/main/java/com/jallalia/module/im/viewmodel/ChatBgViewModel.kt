/*
 * Builds the list of background choices for one chat and publishes it through the base view
 * model's action-to-state reducer. getChatBgList starts with five built-in entries. If a custom
 * background file exists, it appends that entry already selected. Otherwise it appends an add
 * button and marks either the stored background or the first entry as selected.
 */
package com.jallalia.module.im.viewmodel

import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.bean.BeanChatBg
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatBgUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.Utils

/**
 *    desc   : 聊天背景ViewModel
 */
class ChatBgViewModel : BaseViewModel<ChatBgViewModel.ViewState, ChatBgViewModel.Action>(ViewState()) {


    /**
     * A DataGetSuss action becomes a state that holds the built list.
     */
    override fun onReduceState(viewAction: Action): ViewState = when (viewAction) {
        is Action.DataGetSuss -> {
            ViewState(isGetData = true, data = viewAction.data)
        }
        else -> {
            ViewState(isGetData = false, data = null)
        }
    }

    /**
     * get background images list
     */
    fun getChatBgList(chatId: Long, isSingle: Boolean) {
        // The bgRes ids "0" to "4" are the values compared with the stored bgType below.
        val chatBgList = ArrayList<BeanChatBg>().apply {
            add(
                BeanChatBg(
                    bgRes = "0",
                    name = "\u9ed8\u8ba4"
                )
            )
            add(
                BeanChatBg(
                    bgRes = "1",
                    name = "\u79d8\u5bc6\u6df1\u6797"
                )
            )
            add(
                BeanChatBg(
                    bgRes = "2",
                    name = "\u590f\u65e5\u6d77\u6ee9"
                )
            )
            add(
                BeanChatBg(
                    bgRes = "3",
                    name = "\u4e00\u53f6\u77e5\u79cb"
                )
            )
            add(
                BeanChatBg(
                    bgRes = "4",
                    name = "\u81ea\u7531\u968f\u5fc3"
                )
            )
        }
        // The lookup is per chat id and split by the isSingle flag, so the same id can hold
        // different backgrounds in the two cases.
        val cunstomPath = ChatBgUtils.getChatBgPath(chatId, isSingle)
        // Both checks are needed: if a path was saved but its file has since been deleted, the
        // code falls to the else branch, which shows the add button.
        if (!cunstomPath.isNullOrEmpty() && FileUtils.isFileExists(cunstomPath)) {
            //自定义背景存在时选中自定义背景
            chatBgList.add(
                BeanChatBg(
                    cunstomPath,
                    true,
                    Utils.getContext().getString(R.string.im_chat_bg_custom),
                    true
                )
            )
        } else {
            //显示自定义添加按钮
            chatBgList.add(
                BeanChatBg(
                    add = true
                )
            )
            // The stored choice is only consulted when no custom file is in use.
            val currChatBg = ChatBgUtils.getChatBg(chatId, isSingle)
            if (currChatBg != null) {
                // The labelled run returns the first entry whose bgRes equals bgType, or null; for
                // example, bgType "2" selects the third entry.
                val currSelect = kotlin.run chatBgListRun@{
                    chatBgList.forEach {
                        if (it.bgRes == currChatBg.bgType) {
                            return@chatBgListRun it
                        }
                    }
                    null
                }
                if (currSelect != null) {
                    //默认选中当前背景
                    currSelect.select = true
                } else {//选中默认背景
                    // An unmatched bgType, such as "9", falls back to selecting entry 0.
                    chatBgList[0].select = true
                }
            } else {
                chatBgList[0].select = true
            }
        }
        // Every branch ends here, so the view always receives exactly one selected entry or the
        // add button.
        sendAction(Action.DataGetSuss(chatBgList))
    }


    /**
     * data is typed Any?, so the consumer must cast it back to the list.
     */
    data class ViewState(
        val isGetData: Boolean = false,
        val data: Any? = null
    ) : BaseViewState

    sealed class Action : BaseAction {
        class DataGetSuss(val data: Any?) : Action()
    }
}
