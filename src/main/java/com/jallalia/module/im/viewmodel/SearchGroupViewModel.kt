/*
 * Looks up one group by id through GroupSocketApi and publishes the outcome as a ViewState.
 * searchGroup launches the request in viewModelScope on Dispatchers.Default. Its handlers send
 * DataGetSuss or DataGetError, which onReduceState turns into a fresh state with only the matching
 * fields set.
 */
package com.jallalia.module.im.viewmodel

import androidx.lifecycle.viewModelScope
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.http.GroupSocketApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchGroupViewModel : BaseViewModel<SearchGroupViewModel.ViewState, SearchGroupViewModel.Action>(
        ViewState()
) {
    override fun onReduceState(viewAction: Action): ViewState {
        return when (viewAction) {
            is Action.DataGetSuss -> ViewState(isGetData = true, data = viewAction.data)
            is Action.DataGetError -> ViewState(isError = true, errMsg = viewAction.errMsg)
            else -> ViewState()
        }
    }

    /**
     * data carries the MutableList from DataGetSuss but is typed Any?, so observers must cast it
     * back.
     */
    data class ViewState(
        val isGetData: Boolean = false,
        val data: Any? = null,
        val isError: Boolean = false,
        val errMsg: String = ""
    ) : BaseViewState

    sealed class Action : BaseAction {
        class DataGetSuss(val data: MutableList<IMBeanGroup>) : Action()
        class DataGetError(val errMsg: String) : Action()
    }

    /**
     * 查询单个群组
     */
    fun searchGroup(id: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            // errCode and element from a failure are discarded; only errMsg reaches the view.
            GroupSocketApi.getGroupSearch(id)
                    .setOnFail { errCode, errMsg, element ->
                        sendAction(Action.DataGetError(errMsg))
                    }
                    .setOnSuss { data, s ->

                        val list = mutableListOf<IMBeanGroup>()
                        // A non-null group gives a one-element list, while a null result gives an
                        // empty list that is still reported as success, not as an error.
                        data?.let {
                            list.add(it)
                        }
                        sendAction(Action.DataGetSuss(list))
                    }
        }
    }

}
