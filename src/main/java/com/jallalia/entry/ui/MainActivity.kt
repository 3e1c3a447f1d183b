package com.jallalia.entry.ui

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.GroupAlbumDbBean
import com.jallalia.entry.R
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.extend.show
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.ui.DownloadActivity
import com.jallalia.lib.floatingwindow.bean.MsgFile
import com.jallalia.lib.im.http.GroupAlumSocketApi
import com.jallalia.lib.im.websocket.send.GroupManager
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.ui.album.AlbumData
import com.jallalia.module.im.ui.album.GroupAlbumDBManager
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import kotlinx.coroutines.delay

open class MainActivity : Activity() {
    private val offlineTutorialAction: () -> Unit = {
        SPUtils.put("offfline_tutorial", true)
    }

    fun initGroupAlbumDb() {
        val groupAlbumDBManager = GroupAlbumDBManager()
        val dbBeans = groupAlbumDBManager.fileList.takeIf { it.isNotEmpty() } ?: return
        val groupManager = GroupManager()
        val g = Gson()
        for (dbBean in dbBeans) {
            // 提取出dataArrayList
            val dataArrayList = g.fromJson<List<AlbumData>>(dbBean.content,object : TypeToken<List<AlbumData>>() {}.type)
            // A non-empty list is finished with status 1 and its paths. On success one group-album
            // message is sent with the item count and the first item's path.
            if (dataArrayList.isNotEmpty()){
                GroupAlumSocketApi.finishUpload(
                    dbBean.groupId,
                    dataArrayList.map { it.path },
                    dbBean.taskId,
                    dataArrayList.map { it.size/1024 }.sum(),
                    1
                ).setOnSuss_2 {code,ut->
                    MessageClient.with(dbBean.groupId, IMConversationType.Group).asGroupAlbum(dataArrayList.size,dataArrayList.get(0).path).send()
                    // The row is deleted only after the server confirms, so a failed upload keeps
                    // its row and is finished again on the next call.
                    groupAlbumDBManager.delFileData(dbBean.taskId)
                }.setOnFail_2 { code, msg, data ->
                }
            }else{
                // An empty list is still finished, with no paths, size 0 and status 2, and sends
                // no message.
                GroupAlumSocketApi.finishUpload(
                    dbBean.groupId,
                    ArrayList(),
                    dbBean.taskId,
                    0,
                    2
                ).setOnSuss_2 {code,ut->
                    groupAlbumDBManager.delFileData(dbBean.taskId)
                }.setOnFail_2 { code, msg, data ->
                }
            }
        }
    }


    /**
     * 显示停用
     */
    protected open fun showAccountBandDialog() {
        val dialog = ConfirmDialog()
            .setTitle(Utils.getContext().getString(R.string.im_account_band_tip))
            .setContent(Utils.getContext().getString(R.string.base_account_part_banned))
            .setConfirm(Utils.getContext().getString(R.string.im_account_band_confirm_i_got_it))
            .setConfirmListener {}
            .setOutCancel(false)
        // Throws if no activity is on top.
        dialog.show(AppManager.getInstance().topActivity()!!)
    }


    suspend fun onFloatClick(fileBean: MsgFile, isShowing: Boolean) {
        // A missing local path becomes an empty string.
        val f = FileBean(
            fileName = fileBean.name, fileLocalPath = fileBean.localPath ?: "",
            fileSize = fileBean.size, fileUrl = fileBean.path
        )
        // While the window is showing, wait 500 ms before opening the download screen.
        if (isShowing) {
            delay(500)
        }
        DownloadActivity.go(this, null, null, f, fileBean.ut)
    }
}
