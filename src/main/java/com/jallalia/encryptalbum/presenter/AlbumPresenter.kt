/*
 * Connects the album screens to IMAlbumApi. Each method sends one request and passes its success
 * or failure callback to a matching AlbumContract.View render method. Each callback reads the view
 * through the nullable view property, so a detached view simply drops the result. Deletions also
 * lower the locally tracked server space through AlbumUtils, and deleting a whole album posts a
 * DeleteAlbum event on the event bus. Several failure paths show a fixed localized string instead
 * of the server message.
 */
package com.jallalia.encryptalbum.presenter

import com.google.gson.JsonElement
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumCate
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.encryptalbum.bean.DeleteAlbum
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.utils.AlbumUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.utlis.EventBusUtils

class AlbumPresenter : XPresenter<AlbumContract.View>() {

    fun albumInfo() {
        IMAlbumApi.albumInfo()
            .setOnSuss { cate,msg ->
                if (cate != null) {
                    view?.renderAlbumInfo(cate)
                }else{
                    view?.renderFail(msg,0)
                }
            }
            .setOnFail { code, msg, _ ->
                view?.renderFail(msg,code)
            }
    }

    fun albumPublic(user_id:Long,time: Long?) {
        IMAlbumApi.albumPublic(user_id, time = time)
            .setOnSuss { album, _ ->
                if (album != null) {
                    view?.renderTaAlbum(album)
                } else {
                    // A null payload is reported only when time is null, which makes the message
                    // blank; for any other time value a null payload produces no view call.
                    if(time==null){
                        view?.renderFail(time?.toString() ?: "",HttpCons.ERROR_NULL)
                    }
                }
            }
            .setOnFail { code, _, _ ->
                view?.renderFail(time?.toString() ?: "",code)
            }
    }


    fun albumList(page: Int, page_size: Int) {
        IMAlbumApi.albumList(page, page_size)
            .setOnSuss { bean, _ ->
                view?.renderAlbum(bean!!)
            }.setOnFail { _, msg, _ -> view?.renderFail(msg, -100) }
    }

    fun createAlbum(album_name: String) {
        IMAlbumApi.albumAdd(album_name)
            .setOnSuss { bean, msg ->
                bean?.album?.let {
                    view?.renderCreate(it)
                }
            }.setOnFail { _, _, _ ->
                view?.renderFail(BaseApp.instance().getString(R.string.album_creation_failed))
            }
    }

    fun albumItemList(page: Int, page_size: Int, album_id: Long) {
        IMAlbumApi.albumItemList(page, page_size, album_id)
            .setOnSuss { bean, _ ->
                if (bean != null) {
                    view?.renderDetail(bean)
                }
            }.setOnFail { _, msg, _ -> view?.renderFail(msg, -100) }
    }

    fun albumDelete(id: Long) {
        IMAlbumApi.albumDelete(id)
            .setOnSuss { bean, _ ->
                AlbumUtils.removeServerSpace(bean?.size ?: 0)
                view?.renderDelete()
                EventBusUtils.post(DeleteAlbum(id))//发送删除专辑事件
            }.setOnFail { _, _, _ ->
                view?.renderFail(BaseApp.instance().getString(R.string.album_delete_failed))
            }
    }

    fun albumUpdate(album_id: Long, album_name: String) {
        IMAlbumApi.albumUpdate(album_id, album_name)
            .setOnSuss { bean, _ ->
                bean?.album.let {
                    if (it != null) {
                        view?.renderUpdate(it)
                    }
                }
            }.setOnFail { _, _, _ ->
                view?.renderFail(BaseApp.instance().getString(R.string.album_modification_failed))
            }
    }

    /**
     * 移动单项内容
     */
    fun albumItemMove(src_album_id: Long, des_album_id: Long, albums: List<AlbumDetailBean>) {
        // Only the item ids are sent, and on success the destination album id is passed back to
        // the view.
        val id = ArrayList<Long>()
        albums.forEach {
            id.add(it.id)
        }
        IMAlbumApi.albumItemMove(src_album_id, des_album_id, id)
            .setOnSuss { _, _ ->
                view?.renderItemMove(des_album_id)
            }.setOnFail { _, msg, _ ->
                view?.renderFail(msg)
            }
    }

    /**
     * 删除单项内容
     */
    fun albumItemDelete(album_id: Long, albums: List<AlbumDetailBean>) {
        val id = ArrayList<Long>()
        // Sizes are summed before the request so that the success callback subtracts the total of
        // the deleted items; for example, items of 100 and 250 free 350.
        var serverSize = 0L
        albums.forEach {
            id.add(it.id)
            serverSize +=it.size
        }
        IMAlbumApi.albumItemDelete(album_id, id)
            .setOnSuss { _, _ ->
                AlbumUtils.removeServerSpace(serverSize)
                // Reports the number of items requested for deletion, not a count confirmed by the
                // server.
                view?.renderItemDelete(albums.size)
            }.setOnFail { _, _, _ ->
                view?.renderFail(BaseApp.instance().getString(R.string.album_delete_failed))
            }
    }

}
