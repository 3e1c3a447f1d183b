/*
 * Drives the favorites screen. Each method sends a request through CollectSocketApi and registers
 * success and failure callbacks that pass the result to the view from getView(). A view that is no
 * longer attached returns null, so nothing is rendered. The removal methods delete local records
 * through CollectUtils only after the server confirms the removal.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.module.im.utils.CollectUtils
import com.tencent.mars.xlog.Mloger

class FavoritePresenter : XPresenter<FavoriteContract.View>() {


    /**
     * Requests favorites starting from id with a page size of 10, optionally filtered by keyWord.
     * If the success callback gets null data, an empty list is rendered instead.
     */
    fun getFavoriteList(id: Long, keyWord: String? = null) {
        CollectSocketApi.collectQuery(id, 10, keyWord)
                .setOnSuss { data, msg ->
                    Mloger.e("onSuss")
                    getView()?.renderFavoriteList(data ?: arrayListOf())
                }
                .setOnFail { code, msg, e ->
                    Mloger.e("onfail msg= $msg")
                    getView()?.renderFavoriteFail(msg)
                }
    }

    /**
     * Fetches the whole favorites list with collectQueryAll and renders it through the same
     * callbacks as getFavoriteList. Null data again becomes an empty list.
     */
    fun getSearchFavoriteList(keyWord: String? = null) {
        CollectSocketApi.collectQueryAll()
            .setOnSuss { data, msg ->
                Mloger.e("onSuss")
                getView()?.renderFavoriteList(data ?: arrayListOf())
            }
            .setOnFail { code, msg, e ->
                Mloger.e("onfail msg= $msg")
                getView()?.renderFavoriteFail(msg)
            }
    }
    /**
     * Removes one favorite. On success the view gets the list position to drop, and then the local
     * record for id is deleted.
     */
    fun cancelFavorite(postion: Int, id: Long) {
        CollectSocketApi.collectRem(id.toString())
                .setOnSuss { data, msg ->
                    getView()?.renderRemFavSuss(postion)
                    CollectUtils.delete(id)
                }
                .setOnFail { code, msg, e ->
                    getView()?.renderRemFavFail(msg)
                }


    }
    /**
     * The ids arrive already joined into one string. On success the view is sent position 0, and
     * the same string is passed to CollectUtils.delete.
     */
    fun cancelFavorite(ids:String) {
        CollectSocketApi.collectRem(ids)
            .setOnSuss { data, msg ->
                getView()?.renderRemFavSuss(0)
                CollectUtils.delete(ids)
            }
            .setOnFail { code, msg, e ->
                getView()?.renderRemFavFail(msg)
            }


    }


}
