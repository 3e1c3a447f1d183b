/*
 * Backs a group photo album screen: it loads the album list, deletes images, checks that images
 * still exist before they are forwarded, and uploads newly selected images, publishing each
 * outcome through LiveData for the UI to observe. An upload runs as a chain: startUpload asks the
 * server to open a task, finishUpload receives the returned taskId, getAllUrls uploads the files
 * one at a time through getUrl, and the collected paths and sizes are then reported back to the
 * server. While the chain runs, the taskId and the images uploaded so far are passed to
 * GroupAlbumDBManager, and that record is deleted only after the server accepts the finished task.
 */
package com.jallalia.module.im.ui.album

import com.luck.picture.lib.finalPath
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanGroupAlbum
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.http.GroupAlumSocketApi
import com.jallalia.lib.im.websocket.send.GroupManager
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.send.MessageClient
import com.jallalia.utlis.ToastUtil
import com.luck.picture.lib.entity.LocalMedia
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class ChatGroupImageViewModel : ViewModel() {


    //群相册图片列表
    private val mPhotoDatas = MutableLiveData<List<BeanGroupAlbum>>(mutableListOf())
    /**
     * albumList replaces this whole list with the server's data on success, and it is never
     * merged.
     */
    val photoDatas: LiveData<List<BeanGroupAlbum>> get() = mPhotoDatas

    /**
     * Holds 0 after setUploadState and 200 after uploadCheck; uploadCheck sets 200 directly
     * without any request.
     */
    private val mUploadState = MutableLiveData(0)
    val uploadState: LiveData<Int> get() = mUploadState

    //删除状态通知,值为已删除的图片
    private val mDeleteState = MutableLiveData<MutableList<BeanImg>>(mutableListOf())
    /**
     * Carries the BeanImg list the caller passed to deleteAlbum, sent only after the server
     * confirms the delete.
     */
    val deleteState: LiveData<MutableList<BeanImg>> get() = mDeleteState

    //上传图片状态
    private val mUploadStatus = MutableLiveData<UploadStatus>(UploadStatus.NoneState)
    /**
     * Moves from NoneState to StartUpload(count) when the task opens, then to FinishUpload; if the
     * task cannot be opened it becomes FailUpload(code).
     */
    val uploadStatus = mUploadStatus

    //转发图片返回状态 0> 初始 200-成功
    private val mForwardState = MutableLiveData(0)
    /**
     * Set to 200 or to the failure code returned by checkPhotosExist.
     */
    val forwardState: LiveData<Int> get() = mForwardState

    private val mSelectPhotos = mutableListOf<LocalMedia>()
    val selectPhotos get() = mSelectPhotos

    /**
     * Replaces any earlier selection instead of appending to it.
     */
    fun addSelectPhoto(list: List<LocalMedia>) {
        mSelectPhotos.clear()
        mSelectPhotos.addAll(list)
    }

    private var mGroupManager = GroupManager()
    private var mGroupAlbumDBManager = GroupAlbumDBManager()
    fun setUploadState(){
        mUploadState.value = 0
    }

    /**
     * 上传群相册检查
     */
    fun uploadCheck(groupId: Long) {
        mUploadState.value = 200
    }

    /**
     * 开始上传
     */
    fun startUpload(filePaths: List<LocalMedia>, groupId: Long, size: Long, content: String) {
        mLaunchJob {
            // If the server returns no upload object, finishUpload is not called and the status
            // stays at StartUpload.
            GroupAlumSocketApi.startUpload(groupId, size, content).setOnSuss { upload, msg ->
                mUploadStatus.value = UploadStatus.StartUpload(filePaths.size)
                // The file uploads only start while user info is present.
                if(UserInfoUtils.getInstance().userInfo !=null) {
                    upload?.let { finishUpload(filePaths, groupId, it.taskId) }
                }
            }.setOnFail { code, errMsg, data ->
                mUploadStatus.value = UploadStatus.FailUpload(code)
                ToastUtil.showShort(errMsg)
            }
        }
    }

    /**
     * 获取群相册集合
     */
    fun albumList(groupId: Long) {
        viewModelScope.launch {
            GroupAlumSocketApi.albumList(groupId).setOnSuss { data, msg ->
                mPhotoDatas.value = data
            }.setOnFail { code, errMsg, data ->
                ToastUtil.showShort(errMsg)
            }
        }
    }

    /**
     * 删除群相册图片
     */
    fun deleteAlbum(groupId: Long, beanImgs: MutableList<BeanImg>, albumId: Set<Long>, imgIds: List<Long>) {
        viewModelScope.launch {
            GroupAlumSocketApi.deleteAlbum(groupId, albumId, imgIds).setOnSuss { data, msg ->
                mDeleteState.value = beanImgs
                val string = StringUtils.getString(R.string.txt_del_suss)
                ToastUtil.showShort(string)
            }.setOnFail { code, errMsg, data ->
                ToastUtil.showShort(errMsg)
            }
        }
    }

    /**
     * 检查照片是否存在
     */
    fun checkPhotosExist(groupId: Long, albumId: Set<Long>, imgIds: List<Long>) {
        viewModelScope.launch {
            GroupAlumSocketApi.checkPhotosExist(groupId, albumId, imgIds).setOnSuss { data, msg -> // 200 - 成功
                mForwardState.value = 200
            }.setOnFail { code, errMsg, data -> // 402 - 转发的群相册图片已不存在
                mForwardState.value = code

                // A 402 code gets a fixed message; any other code shows the server's message.
                if (code == 402) {
                    ToastUtil.showLong("转发的群相册图片已不存在，请重新选择")
                } else {
                    ToastUtil.showLong(errMsg)
                }
            }
        }
    }

    // 全部图片上传到服务器
    internal fun finishUpload(filePaths: List<LocalMedia>, groupId: Long, taskId: Long) {

        mLaunchJob {

            var totalSize = 0L

            // The task record starts empty and grows through updateFile during the uploads.
            mGroupAlbumDBManager.createFile(taskId, groupId, mutableListOf())

            val serviceUrl = getAllUrls(groupId, filePaths, taskId)

            val albumService = mutableListOf<String>()

            serviceUrl.forEach {
                albumService.add(it.path)
            }

            serviceUrl.forEach {
                // Each file is converted to KB with integer division before summing, so files of
                // 1500 and 3000 bytes add up to 1 + 2 = 3, not 4.
                totalSize += (it.size / 1024)
            }

            GroupAlumSocketApi.finishUpload(groupId, albumService, taskId, totalSize, 1)
                .setOnSuss { groupAlbum, msg ->
                    MessageClient.with(groupId, IMConversationType.Group).asGroupAlbum(serviceUrl.size, serviceUrl[0].path).send()
                    mUploadStatus.value = UploadStatus.FinishUpload
                    mGroupAlbumDBManager.delFileData(taskId)
                }.setOnFail { code, errMsg, data ->
                    mUploadStatus.value = UploadStatus.FinishUpload
                    ToastUtil.showShort(errMsg)
                }
        }
    }

    //逐张上传图片,收集上传成功的数据
    private suspend fun getAllUrls(groupId: Long, filePaths: List<LocalMedia>, taskId: Long): MutableList<AlbumData> {

        val list = mutableListOf<AlbumData>()
        // The uploads run one after another because each getUrl suspends until its callback
        // arrives.
        filePaths.forEach {
            val data = getUrl(groupId, it)
            // A failed upload comes back with an empty path and is left out, so the returned list
            // can be shorter than filePaths.
            if (data.path.isNotEmpty()) {
                list.add(data)
                mGroupAlbumDBManager.updateFile(taskId, list)
            }
        }

        return list
    }

    /**
     * 单张图片上传
     */
    private suspend fun getUrl(groupId: Long, localMedia: LocalMedia): AlbumData {
        // Turns the callback-based upload into a suspend call that resumes once with either a
        // result or an empty AlbumData.
        return suspendCancellableCoroutine { continuation ->

            FileUpLoadUtils.getInstance().uploadGroupImageFile(groupId, localMedia.finalPath, localMedia.size, false, object : FileUpLoadUtils.OnUpCallBack {
                // Only onSussAndSize resumes the coroutine, with the size and the first path the
                // callback reports.
                override fun onSuss(vararg path: String) {}
                override fun onSussAndSize(size: Long, vararg path: String) {
                    //上传成功
                    val albumData = AlbumData(size, path[0])
                    continuation.resume(albumData)
                }

                override fun onFail(errMsg: String) {
                    // The isActive check keeps a failure from resuming a continuation that is
                    // already cancelled.
                    if (continuation.isActive) {
                        continuation.resume(AlbumData(0L, ""))
                    }
                }
            })
        }
    }


    /**
     * Each state has its own type, so an observer can tell a start with its count apart from a
     * failure with its code.
     */
    sealed class UploadStatus {
        object NoneState : UploadStatus()
        class StartUpload(val count: Int) : UploadStatus()
        class FailUpload(val code: Int) : UploadStatus()
        object FinishUpload : UploadStatus()
    }

    class UploadError(msg: String) : Throwable(msg)

}
