/*
 * Fetches greeting texts from the socket API once per process, caches them as Base64-encoded JSON
 * in ACache, and serves later requests from that cache. requestHelloWords sends Loading,
 * UpdateWords or NoWords actions, and onReduceState turns each one into a copied ViewState. The
 * companion flag isRequestHello is shared by every instance. It switches to true after a
 * successful response or after error code 601, and from then on only the cache is read.
 */
package com.jallalia.module.im.viewmodel

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.base.BaseAction
import com.jallalia.lib.base.BaseViewModel
import com.jallalia.lib.base.BaseViewState
import com.jallalia.lib.im.bean.BeanHello
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.utlis.ACache
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @description:  打招呼文案ViewModel
 */
class HelloWordsViewModel : BaseViewModel<HelloWordsViewModel.ViewState, HelloWordsViewModel.Action>(ViewState()) {

    /**
     * 1.请求到文案 直接刷新 超过[HELLO_MAX_SIZE]条时随机取一组文案
     * 2.无文案
     *   2.1 ACache中有
     *   2.2 ACache中无
     */
    override fun onReduceState(viewAction: Action): ViewState = when (viewAction) {
        is Action.Loading -> mState.copy(isLoading = true, isUpdate = false, isEmpty = false)
        is Action.UpdateWords -> {
            // copy keeps the same words list instance, so clearing and refilling it here also
            // changes the list held by the previous state and returned by getWords.
            mState.copy(isLoading = false, isUpdate = true, isEmpty = false).apply {
                words.clear()
                // With more than HELLO_MAX_SIZE words, the caller's list is shuffled in place and
                // the first four are kept. For example, 7 words give a random 4, shown highest
                // rank first.
                if (viewAction.words.size > HELLO_MAX_SIZE) {
                    viewAction.words.shuffle()
                    viewAction.words.take(HELLO_MAX_SIZE).toMutableList().let { sortList ->
                        if (sortList.size > 1) sortList.sortByDescending { it.rank }
                        words.addAll(sortList)
                    }
                } else {
                    // With four words or fewer, all are kept and sorted in place by descending
                    // rank.
                    if (viewAction.words.size > 1) viewAction.words.sortByDescending { it.rank }
                    words.addAll(viewAction.words)
                }
            }
        }
        is Action.NoWords -> mState.copy(isLoading = false, isUpdate = false, isEmpty = true)
    }


    /**
     * Returns the current state's list, which is the same instance that every UpdateWords
     * reduction clears and refills.
     */
    fun getWords() = mState.words

    companion object {
        const val KEY_CACHE_HELLO = "key_cache_say_hello"
        const val HELLO_MAX_SIZE = 4
        const val CODE_WORD_EMPTY = 601
        /**
         * Lives in the companion object, so it stays true for the process lifetime and is never
         * reset here.
         */
        var isRequestHello: AtomicBoolean = AtomicBoolean(false)
    }


    fun requestHelloWords() {
        viewModelScope.launch {
            if (isRequestHello.get().not()) {
                sendAction(Action.Loading())
                FriendSocketApi.sayHello()
                    .setOnSuss { list: List<BeanHello>?, msg ->
                        isRequestHello.set(true)
                        if (!list.isNullOrEmpty()) {
                            // The cache write runs on IO and is not awaited before UpdateWords is
                            // sent. If encode returns null, the launch exits without writing
                            // anything.
                            viewModelScope.launch(Dispatchers.IO) {
                                Mloger.d("存储发布文案")
                                JsonUtils.getJsonStr(list).toByteArray(Charsets.UTF_8)
                                    .let { Base64Utils.encode(it) ?: return@launch }
                                    .let { ACache.get(Utils.getContext()).put(KEY_CACHE_HELLO, it) }
                            }
                            sendAction(Action.UpdateWords(list.toMutableList()))
                        } else {
                            // Writing an empty string makes later cache reads produce NoWords.
                            viewModelScope.launch(Dispatchers.IO) {
                                ACache.get(Utils.getContext()).put(KEY_CACHE_HELLO, "")
                            }
                            sendAction(Action.NoWords())
                        }
                    }
                    .setOnFail { errCode, errMsg, errData ->
                        if (errCode == CODE_WORD_EMPTY) {
                            // Error code 601 counts as having no words: the cache is cleared and
                            // the flag is set. Any other error leaves the flag false, so the next
                            // call tries the network again. Both paths send NoWords.
                            viewModelScope.launch(Dispatchers.IO) {
                                Mloger.d("存储发布文案2")
                                ACache.get(Utils.getContext()).put(KEY_CACHE_HELLO, "")
                            }
                            isRequestHello.set(true)
                        }
                        sendAction(Action.NoWords())
                    }
            } else {
                // A missing or empty cache entry produces NoWords.
                ACache.get(Utils.getContext()).getAsString(KEY_CACHE_HELLO).let { code ->
                    if (code.isNullOrEmpty()) {
                        sendAction(Action.NoWords())
                    } else {
                        try {
                            // Any exception while decoding Base64 is caught by the outer try and
                            // produces NoWords.
                            Base64Utils.decode(code).toString(Charsets.UTF_8).let {
                                Mloger.d("ACache 读取的发布文案缓存 $it")
                                var data: List<BeanHello>? = null
                                if (!TextUtils.isEmpty(it)) {
                                    try {
                                        // A JSON parse failure only leaves data null.
                                        data = Gson().fromJson(it, object : TypeToken<List<BeanHello>>() {}.type)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                data
                            }.let {
                                // A null or empty parsed list sends no action, so the state stays
                                // as it was.
                                if (!it.isNullOrEmpty()) {
                                    sendAction(Action.UpdateWords(it.toMutableList()))
                                }
                            }
                        } catch (e: Exception) {
                            sendAction(Action.NoWords())
                        }
                    }
                }
            }
        }
    }

    /**
     * Its flags are set together by onReduceState, so at most one of isLoading, isUpdate and
     * isEmpty is true after each action.
     */
    data class ViewState(
        var isLoading: Boolean = false,
        var isUpdate: Boolean = false,
        val words: MutableList<BeanHello> = mutableListOf(),
        var isEmpty: Boolean = false
    ) : BaseViewState

    sealed class Action : BaseAction {
        class Loading : Action()
        class UpdateWords(val words: MutableList<BeanHello>) : Action()
        class NoWords : Action()
    }
}
