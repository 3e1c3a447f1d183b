/*
 * Shows a chat group's name, avatar and QR-code entry, and lets the user rename the group or
 * replace its avatar. initUI reads the group id from the launching intent and registers for
 * EventBus. Each onStart asks the presenter for the group, and renderGroupInfo merges the result
 * into the locally cached group record. The owner and manager flags, together with that record's
 * manager authority, decide whether the avatar row appears. An avatar change runs from the choice
 * dialog through the picker, onActivityResult, the upload and the socket call, then posts a system
 * chat message. EventBus events keep the name, icon and authority current while the screen is
 * open.
 */
package com.jallalia.module.im.ui.group

import android.content.Intent

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupAuthority
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.event.EventGroupIconRefresh
import com.jallalia.im.basic.event.EventGroupNameRefresh
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.module.im.presenter.GroupInfoContract
import com.jallalia.module.im.presenter.GroupInfoPresenter
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.AlbumPicker

import kotlinx.android.synthetic.main.activity_group_baisc_info.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 群基础信息
 */
@RequiresPresenter(GroupInfoPresenter::class)
class GroupBasicInfoActivity : BaseMVPActivity<GroupInfoPresenter>(), GroupInfoContract.View {
    /**
     * Left empty; the setup for this screen happens in initUI.
     */
    override fun initEventAndData() {
    }

    override fun getContentViewId(): Int = R.layout.activity_group_baisc_info

    /**
     * Comes from the intent extra and is only used to fetch the group and open the QR screen; the
     * other actions use mData's id.
     */
    var groupId: Long = 0
    private var isManager = false
    private var isOwner = false
    /**
     * The locally cached group record, not the presenter's result object; it stays null until a
     * fetch finds the group in the cache.
     */
    var mData: IMBeanGroup? = null
    private var nickNameDialog: BaseNiceDialog? = null

    override fun initUI() {
        EventBusUtils.register(this)
        val extra = intent.getExtraId()
        groupId = extra as Long
    }

    override fun initViewClick() {
        item_group_name_edit.setOnDebouncedClickListener { editGroupName() }
        item_group_avatar.setOnDebouncedClickListener { showSelectImg() }
        item_group_qr_code.setOnClickListener {
            GroupScanActivity.go(this, groupId)
        }
    }

    private fun setItemGroupAvatar() {
        val managerAuth = mData?.managerAuthority
        // && binds tighter than ||, so an owner always sees the row, while a manager also needs
        // changeIcon to be true. For example, a manager whose changeIcon is false gets the hidden
        // row and a fully rounded name row.
        if (isOwner || isManager && managerAuth != null && managerAuth.changeIcon.toBoolean()) {
            visible(item_group_avatar)
            item_group_avatar.setBackgroundResource(R.drawable.rect_white_top_5dp)
            item_group_name_edit.setBackgroundResource(R.drawable.rect_white_bottom_5dp)
        } else {
            item_group_name_edit.setBackgroundResource(R.drawable.rect_white_5dp)
            gone(item_group_avatar)
        }
    }

    /**
     * Refetching on every onStart also refreshes the screen when the user returns from
     * GroupNameActivity or the picker.
     */
    override fun onStart() {
        super.onStart()
        getGroupInfo()
    }

    override fun isUmengStatistics(): Boolean = true


    private fun getGroupInfo() {
        presenter.getGroupInfo(groupId)
    }

    override fun renderGroupInfo(data: IMBeanGroup) {
        setGroupInfoData(data)
    }

    override fun renderFail(msg: String) {
    }

    override fun renderGroupKey(key: String) {
    }

    override fun renderGroupMemberData(members: List<IMBeanGroupMember>) {
    }

    private fun setGroupInfoData(obj: IMBeanGroup) {
        // If the group is missing from IMGroupManager's cache, mData becomes null and the name
        // edit, authority update and avatar upload that depend on it do nothing or fail. The three
        // fields below are copied over from the fetched object.
        mData = IMGroupManager.getInstance().getGroupInfoById(obj.id)
        mData?.remark = obj.remark
        mData?.auth = obj.auth
        mData?.punishment = obj.punishment
        isOwner = obj.owner == UserInfoUtils.getInstance().userId
        // mangerIds is a comma-separated id list matched element by element. With "12,34" and user
        // id 34 the result is true, but user id 3 does not match "34".
        isManager = mData?.mangerIds?.split(",")?.contains(UserInfoUtils.getInstance().userId.toString()) == true
        tv_group_name.text = obj.getGroupName()
        ChatInfoUtils.loadGroupIcon(iv_group_avatar, obj.id)
        setItemGroupAvatar()
    }

    fun editGroupName() {
        if (mData != null) {
            // The 0 fallback is never reached here, because of the null check above.
            val id = mData?.id ?: 0
            GroupNameActivity.go(this, id, mData?.groupname ?: "")
        }
    }

    /**
     * Runs block unless the cached group has nameUpdate set and the user is neither owner nor
     * manager, in which case it shows a toast and stops. When the group is not cached, block runs
     * without any check.
     */
    private fun checkEditPermission(block: () -> Unit) {
        val group = IMGroupManager.getInstance().getGroupInfoById(mData?.id)
        if (group != null) {
            val userIsOwner = group.owner == UserInfoUtils.getInstance().userId
            val userIsManager = group.isManager()
            if (group.nameUpdate.toBoolean()) {
                if (!userIsOwner && !userIsManager) {
                    ToastUtil.showCenterShort(getString(R.string.im_only_group_owner_or_manager_can_edit_nickname))
                    return
                }
            }
            block()
        } else {
            block()
        }
    }

    /**
     * 修改群昵称成功
     */
    override fun editGroupNameSuccess(nn: String) {
        // 修改成功
        if (nn.isNotEmpty()) {
            // An empty name leaves both the label and the cached name unchanged.
            tv_group_name.text = nn
            mData?.groupname = nn
        }
    }

    override fun editNicknameSuccess(nn: String) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupNameRefresh) {
        val groupId = event.groupId
        // If mData is still null, events for any group are ignored until the first fetch succeeds.
        if (groupId == mData?.id) {
            mData = IMGroupManager.getInstance().getGroupInfoById(mData?.id)
            tv_group_name.text = mData?.getGroupName()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupIconRefresh) {
        val groupId = event.groupId
        if (groupId == mData?.id) {
            // mData is re-read from the cache instead of patched, so the icon is drawn from
            // whatever the sender stored there.
            mData = IMGroupManager.getInstance().getGroupInfoById(mData?.id)
            mData?.let {
                ChatInfoUtils.loadGroupIcon(iv_group_avatar, it.id)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(groupMember: IMBeanGroupAuthority) {
        // The authority object arrives as the event itself and replaces managerAuthority, so the
        // avatar row can appear or disappear live.
        if (mData?.id == groupMember.groupId) {
            mData?.managerAuthority = groupMember
            if (mData != null) {
                setItemGroupAvatar()
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super stops late events from touching views that are being torn
        // down.
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_TYPE_PICTURE) {
                val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                // Only compressed entries are uploaded, so an uncompressed pick is dropped
                // silently; maxNum(1) in both pickers keeps this to one upload.
                for (localMedia in selectList) {
                    if (localMedia.isCompressed) {
                        val compressPath: String = localMedia.compressPath
                        updateIcon(compressPath)
                    }
                }
            } else if (requestCode == 1001) {
                // 1001 is the result of GroupNameActivity; the new name comes back in the
                // "extraData" extra.
                val nn = data?.getStringExtra("extraData") ?: ""
                checkEditPermission {
                    if (mData != null) {
                        // All spaces are stripped, so "My Group" is sent as "MyGroup". If the
                        // stripped name equals the current one, the server call is skipped and the
                        // success path runs directly.
                        val editNn = nn.replace(" ", "")
                        if (editNn == mData?.groupname) {
                            editGroupNameSuccess(editNn)
                        } else {
                            presenter.editGroupName(mData!!.id, editNn, mData?.groupname)
                        }
                    }
                }
            }
        }
    }

    private fun showSelectImg() {
        val dialog = CenterListDialog(true)
            .setTitle(getString(R.string.im_items))
            .setContent(
                Pair(getString(R.string.im_take_picture), 0),
                Pair(getString(R.string.im_select_from_album), 0)
            )
            .setItemProListener { position, tv -> //照相
                when (position) {
                    // Position 0 is the first pair ("take picture") and position 1 the second
                    // ("select from album").
                    0 -> {
                        openCamera()
                    }

                    1 -> {
                        openAlbum()
                    }

                    else -> {
                    }
                }
            }
        dialog.show(mActivity)
    }


    /**
     * 打开照相
     */
    private fun openCamera() {

        val callApi = AroProviderApi.getCallApi()
        // Returns without any message when no call provider exists or a call is in progress.
        if (callApi == null || callApi.isRtcCallIng()) {
            return
        }

        PermissionHelper.requestImageCameraPermission {
            // Crops to a 150dp square (1:1 ratio) and returns right after a single selection with
            // the request code that onActivityResult checks.
            AlbumPicker.Builder(this)
                .maxNum(1)
                .openGallery(false)
                .enableCompress(true)
                .enableCrop(true)
                .cropWidth(DensityUtil.dp2px(mActivity, 150))
                .cropHeight(DensityUtil.dp2px(mActivity, 150))
                .isOriginalControl(false)
                .isSingleDirectReturn(true)
                .showCropGrid(false)
                .aspectRatioX(1)
                .aspectRatioY(1)
                .requestCode(RESULT_TYPE_PICTURE)
                .pick()
        }

    }

    /**
     * 打开相册
     */
    private fun openAlbum() {

        // Same guard as openCamera, applied before asking for album permission.
        val callApi = AroProviderApi.getCallApi()
        if (callApi == null || callApi.isRtcCallIng()) {
            return
        }

        PermissionHelper.requestAlbumPermission {

            AlbumPicker.Builder(this)
                .maxNum(1)
                .enableCompress(true)
                .enableCrop(true)
                .cropWidth(DensityUtil.dp2px(mActivity, 150))
                .cropHeight(DensityUtil.dp2px(mActivity, 150))
                .isOriginalControl(false)
                .isSingleDirectReturn(true)
                .showCropGrid(false)
                .showCropFrame(true)
                .aspectRatioX(1)
                .aspectRatioY(1)
                .requestCode(RESULT_TYPE_PICTURE)
                .pick()

        }

    }

    private fun updateIcon(compressPath: String) {
        ProgressDialog.getInstance().show(mActivity)
        // The object name comes from the file content's MD5, so uploading the same image twice
        // gives the same name.
        val name = SDCacheHelper.OSS_GROUP_ICON + "/" + FileUtils.getFileMD5ToString(compressPath) + ".jpg"
        UpLoadClient.with()
            .asGroupAvatar()
            .name(name)
            .path(compressPath)
            .suss {
                // The temporary compressed file is deleted on both success and failure. Both the
                // full image and a 150-size zoomed version are preloaded so later avatar displays
                // find them ready.
                FileUtils.deleteFile(compressPath)
                ImageLoader.with(mActivity)
                    .url(it.url)
                    .preload()
                ImageLoader.with(mActivity)
                    .url(it.url)
                    .zoomSize(150)
                    .zoom(true)
                    .preload()
                val url = it.url
                // The progress dialog shown above stays open here and is dismissed by
                // modifyGroupAvatar when the socket call ends.
                modifyGroupAvatar(url!!)
            }.fail {
                FileUtils.deleteFile(compressPath)
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(R.string.im_upload_fail)
            }.start()
    }

    /**
     * 群主才可操作 修改头像
     */
    fun modifyGroupAvatar(url: String) {
        // Requires mData to be non-null. The progress dialog is dismissed whichever way the call
        // ends, and the new URL is shown only after the server accepts it.
        GroupSocketApi.setGroupHead(mData?.id!!, url)
            .setOnFail { _, errorTip, _ ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showLong(errorTip)
            }
            .setOnSuss { _, _ ->
                ToastUtil.showShort(Utils.getContext().getString(R.string.im_change_succ))
                saveGroupIconRecord(url)
                ImageLoader.loadAvatar(url, iv_group_avatar)
                ProgressDialog.getInstance().dismiss()
            }
    }

    private fun saveGroupIconRecord(url: String) {
        // Posting a ChatSendMsg hands the system message to whichever subscriber sends chat
        // messages, so members see the avatar change in the conversation.
        val message = SystemMessageFactory.newGroupIcon(url).message!!
        EventBusUtils.post(ChatSendMsg(message))
    }

    companion object {
        /**
         * Shared by the camera and album pickers, and distinct from 1001, the rename result code.
         */
        val RESULT_TYPE_PICTURE = 0x111
    }
}
