/*
 * Lets the user edit a friend's remark name, phone number, description, friend groups and remark
 * avatar, then submit them in one request. The friend and group list arrive through go(); initUI
 * reads them and attaches the presenter, and initEventAndData fills the fields from the friend. A
 * picked avatar goes from ImagePicker to onActivityResult, then to the presenter upload, then to
 * renderUploadAvatarSuccess, which stores remarkIconUrl and selects the remark-avatar tile. The
 * action bar's more button calls modifyRemark, which reads remarkIconUrl and the tile selection
 * and finishes with RESULT_OK on success.
 */
package com.jallalia.module.im.ui.contact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts

import com.blankj.utilcode.util.BarUtils
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.event.EventFriendsNickRefresh
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.ValidateUtils
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.ContactRemarkContract
import com.jallalia.module.im.presenter.ContactRemarkPresenter
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.activity_contact_remark.*

import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivityForResult

/**
 * 备注
 */
class ContactRemarkActivity : BasePopupActivity(), ContactRemarkContract.View, View.OnClickListener  {

    companion object {

        /**
         * Serves as the extra key both when this screen is launched and when the group-selection
         * screen returns its result (see setFriendGroupContract).
         */
        const val PARAM_FRIEND_GROUP_ARRAY = "param_friend_group_array"

        /**
         * Starts the screen with request code 1415; the friend goes under "extraData", which
         * initUI reads back through getExtraData, and the group list goes under
         * PARAM_FRIEND_GROUP_ARRAY.
         */
        fun go(activity: Activity, friend: IMBeanFriend?, list: List<BeanFriendGroup>?) {
            activity.startActivityForResult<ContactRemarkActivity>(1415,"extraData" to  friend, PARAM_FRIEND_GROUP_ARRAY to list)
        }
    }
    /**
     * Attached in initUI and told onDestroy in onDestroy; its uploadAvatar reports back through
     * renderUploadAvatarSuccess or renderUploadAvatarFail.
     */
    private var mContactRemarkPresenter: ContactRemarkPresenter? = null

    /**
     * Read from the launch intent; when it is null, initUI shows a toast and calls finish.
     */
    private var user: IMBeanFriend? = null

    /**
     * Empty means there is no remark avatar yet. It is filled from the friend's remarkIcon or from
     * an upload result, and modifyRemark sends it only while the remark-avatar tile is selected.
     */
    private var remarkIconUrl: String  = ""

    override var isPopStyle: Boolean = false

    /**
     * Holds the currently chosen groups; it is passed to the group-selection screen and replaced
     * by that screen's result.
     */
    private var beanFriendGroupArray: ArrayList<BeanFriendGroup>? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity starts. A cancelled result leaves the previous selection unchanged.
     */
    private val setFriendGroupContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

        if (result.resultCode == Activity.RESULT_OK) {
            beanFriendGroupArray = result.data?.getParcelableArrayListExtra<BeanFriendGroup>(PARAM_FRIEND_GROUP_ARRAY)
            renderFriendGroupString(beanFriendGroupArray)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //沉浸式
        BarUtils.addMarginTopEqualStatusBarHeight(cusActionBar)
    }

    override fun initUI() {
        // The safe cast turns an extra of the wrong type into null, which the check below handles.
        user = intent.getExtraData() as? IMBeanFriend
        beanFriendGroupArray = intent.getParcelableArrayListExtra(PARAM_FRIEND_GROUP_ARRAY)
        this.mContactRemarkPresenter = ContactRemarkPresenter()
        mContactRemarkPresenter?.attachView(this)
        mContactRemarkPresenter?.onCreated()
        if (user == null) {
            ToastUtil.showShort(getString(R.string.im_user_info_abnormal))
            finish()
        }

        renderFriendGroupString(beanFriendGroupArray)

        // Each of the three input containers switches to the edit background on focus and back to
        // the white 6dp background when focus leaves.
        et_remark.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ll_remark.setBackgroundResource(R.drawable.rect_common_edit_bg)
            } else {
                ll_remark.setBackgroundResource(R.drawable.rect_white_6dp)
            }
        }

        et_phone.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
            } else {
                ll_phone.setBackgroundResource(R.drawable.rect_white_6dp)
            }
        }

        et_describe.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ll_describe.setBackgroundResource(R.drawable.rect_common_edit_bg)
            } else {
                ll_describe.setBackgroundResource(R.drawable.rect_white_6dp)
            }
        }
    }

    /**
     * A null or empty list shows the placeholder in the sub-text colour; otherwise group names are
     * comma-joined, e.g. "Family" and "Work" give "Family,Work".
     */
    private fun renderFriendGroupString(beanFriendGroupArray: ArrayList<BeanFriendGroup>?) {

        if (beanFriendGroupArray.isNullOrEmpty()) {
            tv_friend_groups.text = getString(R.string.im_select_friend_group)
            tv_friend_groups.setTextColorResource(R.color.theme_sub_text_color)
        } else {
            tv_friend_groups.text = beanFriendGroupArray.joinToString(",") {

                it.groupName
            }

            tv_friend_groups.setTextColorResource(R.color.theme_text_color)
        }
    }

    override fun initViewClick() {
        // The action bar's more button is the submit action.
        cusActionBar.more.setOnClickListener {
           modifyRemark()
        }

        cui_friend_group.setOnDebouncedClickListener {

            // When the friend or its friendId is missing, the click returns without launching
            // anything.
            setFriendGroupContract.launch( AroProviderUtils.getInstance().getIMContacts()?.getSetFriendGroupIntent(this, user?.friendId ?: return@setOnDebouncedClickListener, beanFriendGroupArray))
        }
    }

    /**
     * All three fields are trimmed, so text that is only whitespace is sent as empty.
     */
    private fun modifyRemark() {
        val cellPhone = et_phone.text.toString().trim()
        val remark = et_remark.text.toString().trim()
        val describe = et_describe.text.toString().trim()
        var lRemarkIconUrl : String? =null;

        // The phone number is optional: empty passes, but a non-empty value must be exactly 11
        // characters and pass isMobileNum, so "12345" is rejected.
        if (!TextUtils.isEmpty(cellPhone) && (cellPhone.length != 11 || !ValidateUtils.isMobileNum(cellPhone))) {
            ToastUtil.showShort(getString(R.string.im_phone_format_err))
            return
        }
        // If the original-avatar tile is selected instead, lRemarkIconUrl stays null and null is
        // sent as the icon.
        if( rl_friend_remark_avatar.isSelected == true && remarkIconUrl.length > 0){
            lRemarkIconUrl = remarkIconUrl
        }
        // The progress dialog is dismissed in both the success and failure callbacks.
        ProgressDialog.getInstance().setTranslucent(true)
        ProgressDialog.getInstance().show(mActivity)
        FriendSocketApi.relationRemark(user?.friendId!!, remark, cellPhone, describe, lRemarkIconUrl)
                .setOnSuss { _, _ ->
                    ProgressDialog.getInstance().dismiss()
                    if (!lRemarkIconUrl.isNullOrEmpty() && lRemarkIconUrl != user?.remarkIcon){
                    Mloger.d("上报一下")
                    }
                    // A null icon is posted as an empty string.
                    val remarkIconVal = lRemarkIconUrl ?:""

                    // The event carries friendId, remark and icon so other screens can refresh;
                    // RESULT_OK then goes to the caller of go.
                    EventBusUtils.post(EventFriendsNickRefresh(user?.friendId!!,  remark,remarkIconVal))
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_change_succ))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                .setOnFail { _, s, _ ->
                    ProgressDialog.getInstance().dismiss()
                    // Shows the message from the failure callback and keeps the screen open so the
                    // user can retry.
                    ToastUtil.showShort(s)
                }
    }

    override fun initEventAndData() {
        user?.run {

            // When the friend has no remark, the friend's nickname pre-fills the field.
            et_remark.setText(if (remark.isEmpty()) nickname else remark)
            et_phone.setText(cellphone)
            et_describe.setText(describe)
            // Puts the cursor at the end of the pre-filled text before the keyboard opens.
            et_remark.setSelection(et_remark.text?.length ?: 0)
            KeyBoardUtils.showSoftInput(et_remark)

            //头像
            var remarkIcon = usericon
            // The friend's own avatar is always shown in the left tile; the remark avatar is
            // handled separately below.
            ImageLoader.loadAvatar(remarkIcon, iv_friend_avatar)


            remarkIcon = this.remarkIcon
            // With no remark icon, both tiles are deselected, the check marks are hidden and an
            // add placeholder is shown. The empty click listeners make the tiles inert until
            // checkAvatar installs real ones.
            if (remarkIcon.isNullOrEmpty()) {
                rl_friend_avatar.isSelected = false
                rl_friend_remark_avatar.isSelected = false
                iv_check_avatar.gone()
                iv_check_remark_avatar.gone()
                iv_has_remark_avatar.gone()
                iv_friend_remark_avatar.setImageResource(R.drawable.icon_friend_remark_avatar_add)
                rl_friend_avatar.setOnClickListener { }
                rl_friend_remark_avatar.setOnClickListener { }
            } else {
                // An existing remark icon becomes the initial remarkIconUrl and its tile starts
                // selected.
                remarkIconUrl = remarkIcon;
                ImageLoader.loadAvatar(remarkIconUrl, iv_friend_remark_avatar)
                checkAvatar(true)
            }
        }

        //修改备注头像
        fl_friend_remark_avatar.setOnClickListener {
            // The chosen item is dispatched by comparing its display text with the same string
            // resources used to build the list.
            CenterListDialog(true)
                .setTitle(getString(R.string.im_items))
                .setContent(*arrayOf(getString(R.string.im_take_picture) to 0,
                    getString(R.string.im_select_from_album) to 0))
                .setItemProListener { _, s ->
                    when (s) {
                        getString(R.string.im_take_picture) -> openCamera()
                        getString(R.string.im_select_from_album) -> openAlbum()
                    }
                }.show(mActivity)
        }
    }

    /**
     * Runs only after the album permission callback fires and picks a single image. Its config
     * differs from openCamera's only in the fourth boolean, and the result arrives in
     * onActivityResult.
     */
    fun openAlbum() {

        // 申请sd卡读取权限
        PermissionHelper.requestAlbumPermission {
            ImagePicker.pick(mActivity,
                    ImagePickerConfig(1, 0, false, true, false, false, false, true, true, false, true, false, true, false,
                            DensityUtil.dp2px(mActivity, 150), DensityUtil.dp2px(mActivity, 150), 1, 1))
        }
    }

    /**
     * Does nothing when the call API is unavailable or an RTC call is in progress.
     */
    fun openCamera() {
        val callApi = AroProviderApi.getCallApi()
        if ( callApi == null || callApi.isRtcCallIng()){
            return;
        }


        // 申请相机权限
        PermissionHelper.requestImageCameraPermission {
            ImagePicker.pick(mActivity,
                    ImagePickerConfig(1, 0, false, false, false, false, false, true, true, false, true, false, true, false,
                            DensityUtil.dp2px(mActivity, 150), DensityUtil.dp2px(mActivity, 150), 1, 1))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only successful picker results. Each compressed item opens the progress dialog
        // and uploads its compressPath, while uncompressed items are skipped.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            for (localMedia in selectList) {
                if (localMedia.isCompressed) {
                    ProgressDialog.getInstance().show(mActivity)
                    mContactRemarkPresenter?.uploadAvatar(localMedia.compressPath)
                }
            }
        }
    }

    override fun getContentViewId() = R.layout.activity_contact_remark

    /**
     * The dialog is dismissed before the empty check, so an empty URL just closes it.
     */
    override fun renderUploadAvatarSuccess(str: String) {
        ProgressDialog.getInstance().dismiss()
        if (str.isNullOrEmpty()) {
            return
        }
        // This test reads remarkIconUrl before the new value is assigned below, so the toast says
        // "added" for a first avatar and "changed" otherwise.
        if (remarkIconUrl.isNullOrEmpty()){
            ToastUtil.showShort(getString(R.string.im_avatar_add_success))
        }else{
            ToastUtil.showShort(getString(R.string.im_avatar_change_success))
        }
        remarkIconUrl = str

        ImageLoader.loadAvatar(str, iv_friend_remark_avatar)
        checkAvatar(true)
    }
    /**
     * Shows all three check marks and selects exactly one tile: true selects the remark avatar and
     * false the friend's own. modifyRemark reads that selection, and both tiles get this activity
     * as their click listener, replacing the empty ones.
     */
    fun checkAvatar(checkRemarkAvatar: Boolean) {
        iv_check_avatar.visible()
        iv_check_remark_avatar.visible()
        iv_has_remark_avatar.visible()
        if (checkRemarkAvatar){
            iv_check_avatar.isSelected = false
            rl_friend_avatar.isSelected = false
            iv_check_remark_avatar.isSelected = true
            rl_friend_remark_avatar.isSelected = true
        }else{
            iv_check_avatar.isSelected = true
            rl_friend_avatar.isSelected = true
            iv_check_remark_avatar.isSelected = false
            rl_friend_remark_avatar.isSelected = false
        }
        rl_friend_avatar.setOnClickListener(this)
        rl_friend_remark_avatar.setOnClickListener(this)
    }
    override fun renderUploadAvatarFail(str: String) {
        ProgressDialog.getInstance().dismiss()
        // The wording depends on the friend's stored remarkIcon, not on remarkIconUrl.
        var tips:String  = if (user?.remarkIcon.isNullOrEmpty()) getString(R.string.im_avatar_add_fail_plz_try_again) else getString(R.string.im_avatar_change_fail_plz_try_again);
        ToastUtil.showShort(tips)
    }

    /**
     * Tapping a tile moves the selection to it through checkAvatar.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_friend_avatar -> {
                 checkAvatar(false)
            }
            R.id.rl_friend_remark_avatar -> {
                checkAvatar(true)
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told after super.onDestroy returns.
        mContactRemarkPresenter?.onDestroy()
    }
}
