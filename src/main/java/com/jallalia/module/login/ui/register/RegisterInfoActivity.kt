/*
 * Screen where a logged-in user confirms a nickname and avatar before entering the app. initUI
 * reads the login extras, and initEventAndData prefills the fields from the login bean or from
 * cached user info. The next button saves the profile through the presenter: it first uploads the
 * avatar when imagePath is a local file. renderUserSuss then finishes the login and moves on.
 * imagePath is shared by the prefill, the image-picker result and the submit step, so whichever of
 * them wrote it last decides the avatar that is sent.
 */
package com.jallalia.module.login.ui.register


import com.luck.picture.lib.finalPath
import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.blankj.utilcode.util.FileUtils
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.push.PushApp
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.upload.UpLoadManager
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.presenter.UserInfoContract
import com.jallalia.module.login.presenter.UserInfoPresenter
import com.jallalia.module.setting.bean.BeanWXBind
import com.jallalia.module.setting.http.SafeApi
import com.jallalia.module.setting.presenter.BindWcContract
import com.jallalia.module.setting.presenter.PersonalContract
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdGuideActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.SPUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.activity_register_info.*

import org.jetbrains.anko.startActivity

/**
 * 注册/登录完善信息
 */
@RequiresPresenter(PersonalPresenter::class)
@Route(path = "/login/register_info")
class RegisterInfoActivity : BaseMVPActivity<PersonalPresenter>(), PersonalContract.View, UserInfoContract.View, BindWcContract.View {
    /**
     * Login payload from the intent; when non-null its nickname and head take priority over cached
     * user info during prefill.
     */
    private var mData: BeanLogin? = null
    /**
     * Decides where renderUserSuss goes: null leads to the main screen, otherwise the
     * screen-password guide and then an ACTION_VIEW of this value.
     */
    private var uri: String? = null
    private var isCodeLogin: Boolean = false//是否是验证码登录
    /**
     * 头像路径（本地路径或网络地址）
     */
    private var imagePath = ""


    /**
     * Called after the presenter saves the profile; it marks the login as saved and reports the
     * user id to the lifecycle manager only when that id is non-null.
     */
    override fun renderUserSuss() {
        UserInfoUtils.getInstance().saveHaveLogin()
        UserInfoUtils.getInstance().getUserId()?.run {
            AppLifeCycleManager.onAccountLogin(this)
        }
        ProgressDialog.getInstance().dismiss()
        //记录前一个登陆账号的手机号
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().getLastPhone() ?: "")
        // Without a uri the user goes straight to the main screen; otherwise the guide opens first
        // and the uri follows.
        if (uri == null) {
            AroUtils.goMainActivity()
        } else {
            // The uri intent is posted 500 ms after the guide starts, so the two launches happen
            // in that order.
            startActivity<ScreenPwdGuideActivity>("extraType" to 0, "extraData" to true, "extraStatus" to true)
            tv_next.postDelayed({
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(uri)
                startActivity(intent)
            }, 500)
        }
        // Finishing waits 1000 ms, longer than the 500 ms uri launch, so that callback runs while
        // this activity is still alive.
        tv_next.postDelayed({
            finish()
        }, 1000)
    }

    /**
     * Dismisses the progress dialog shown by the next button and leaves the screen open so the
     * user can retry.
     */
    override fun renderUserFail(eMsg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(eMsg)
    }

    override fun initUI() {
        Mloger.e("------------------------initUI")
        // The safe cast yields null for any other extra type, which sends prefill down the cached
        // user info path.
        mData = intent.getExtraData() as? BeanLogin
        uri = intent.getExtraUrl() as String?
        isCodeLogin = intent.getExtraType() as? Boolean ?: false
        cusActionBar.setBackVisibility(true)
        cusActionBar.setBackText(getString(R.string.login_sign_out))
        cusActionBar.setBackDrawable(0)
        with(cusActionBar.back) {
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            setOnClickListener {
                // Logging out only happens after the user confirms this dialog.
                ConfirmCancelDialog().setTitle(context.getString(R.string.login_logout_and_exit))
                    .setConfirmListener {
                        outLogin()
                    }.show(mActivity)
            }
        }
        // The watcher keeps tv_next enabled only while the trimmed nickname is non-empty, and the
        // setText calls during prefill trigger it.
        et_nick.addTextChangedListener(watcher)
        // Initialised here so UpLoadClient is ready before updateIcon runs on submit.
        UpLoadManager.getInstance().init()
    }

    override fun initEventAndData() {
        // A second presenter is attached to this view; its result arrives in renderUserInfo, which
        // ignores it.
        UserInfoPresenter().apply { attachView(this@RegisterInfoActivity) }.loadUserInfo()
        // With a login bean, its nickname and head are used as they are, and a null head leaves
        // imagePath empty, so submit sends the nickname only.
        mData?.run {
            et_nick.setText(mData?.nickname)
            val head = mData?.head
            ImageLoader.loadAvatar(head,iv_icon)
            imagePath = mData?.head ?: ""
        } ?: run {
            // Without a login bean, the avatar comes from userIcon, falling back to wcHead, and
            // the nickname from nickname, falling back to wcNickname; if both avatar fields are
            // empty, imagePath stays empty.
            val userInfo = UserInfoUtils.getInstance().getUserInfo()
            if (!TextUtils.isEmpty(userInfo?.userIcon)) {
                val userIcon = userInfo?.userIcon
                ImageLoader.loadAvatar(userIcon,iv_icon)
                imagePath = userInfo?.userIcon ?: ""
            } else if (!TextUtils.isEmpty(userInfo?.wcHead)) {
                val wcHead = userInfo?.wcHead
                ImageLoader.loadAvatar(wcHead,iv_icon)
                imagePath = userInfo?.wcHead ?: ""
            }
            if (!TextUtils.isEmpty(userInfo?.nickname)) {
                et_nick.setText(userInfo?.nickname)
            } else if (!TextUtils.isEmpty(userInfo?.wcNickname)) {
                et_nick.setText(userInfo?.wcNickname)
            }
        }
    }

    override fun onBackPressed() {
        // Routes the system back key through the action bar button, so it shows the same logout
        // confirmation instead of simply closing.
        cusActionBar.back.performClick()
    }

    override fun initViewClick() {
        tv_next.setOnClickListener {
            // A true result aborts the submit before the progress dialog appears.
            if (SensitiveWordManager.getInstance().checkWordAndToast(et_nick.text.toString())) {
                return@setOnClickListener
            }
            ProgressDialog.getInstance().showPro(mActivity)
            // Three cases: an empty path sends the nickname only, an http or https address such as
            // a prefilled remote head is sent as it is, and a local file from the picker is
            // uploaded first.
            if (imagePath.isNullOrEmpty()) {
                //如果不上传头像，上传昵称
                presenter.modifyPersonal(et_nick.text.toString())
            } else {
                if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                    // The remote address goes in the same seventh argument position that
                    // updateIcon and renderBindWXSuss use for the avatar.
                    presenter.modifyPersonal(et_nick.text.toString(), null,
                        null, null, null, null,
                        imagePath,null,null, null)
                } else {
                    updateIcon(imagePath)
                }
            }
        }

        iv_icon.setOnClickListener {
            PermissionHelper.requestAlbumPermission {
                // The image cache directory is set up lazily with the user id, because both picker
                // configs use getImagePath() as their output directory.
                if (SDCacheHelper.getInstance().getImagePath().isNullOrEmpty()) {
                    SDCacheHelper.getInstance().init({ UserInfoUtils.getInstance().getUserId() })
                }
                showSelectImg()
            }
        }
    }


    /**
     * 退出登录
     */
    fun outLogin() {
        // Push unregistration, clearing the local login and returning to the main screen all run
        // only inside the success callback of the logout request.
        SafeApi.getInstance().logout().subscribeBase{
            PushApp.getInstance().unregisterPush()
            UserInfoUtils.getInstance().outLogin()
            AroUtils.goMainActivity()
        }
    }

    /**
     * Stores the bound head and nickname locally, then submits them as the profile, replacing
     * whatever nickname was typed.
     */
    override fun renderBindWXSuss(msg: BeanWXBind) {
        com.jallalia.utlis.ToastUtil.showLong(getString(R.string.login_bind_wx_succese))
        msg.run {
            UserInfoUtils.getInstance().bindWX(head, nickname)
            presenter.modifyPersonal(nickname, null,
                null, null, null, null,
                head,null,null, null)
        }
    }

    override fun renderUnBindWXFail(code: Int, msg: String) {
        // The toast and dismissal run on the main dispatcher after a 200 ms delay.
        mLaunch(mMain) {
            mDelay(200)
            com.jallalia.utlis.ToastUtil.showShort(msg)
            ProgressDialog.getInstance().dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_register_info
    }

    /**
     * 底部弹框
     */
    fun showSelectImg() {
        // Each option dismisses the bottom dialog right after launching its picker.
        NiceDialog
            .init()
            .setLayoutId(R.layout.dialog_select_avatar)
            .setExtConvertListener { holder, dialog ->
                holder.setLayoutParentRadius(R.id.ll_parent, 16)
                holder.setOnClickListener(R.id.tv_camera) {
                    openCamera()
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_album) {
                    openAlbum()
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_cancel) { dialog.dismiss() }
            }
            .setShowBottom(true)
            .show(mActivity)
    }

    /**
     * 打开相册
     */
    private fun openAlbum() {
        PermissionHelper.requestAlbumPermission {
            // This config differs from the one in openCamera only in the first and fourth
            // arguments and in 150 dp versus 100 dp; both use CHOOSE_REQUEST, so onActivityResult
            // handles both in one branch.
            ImagePicker.pick(
                mActivity,
                ImagePickerConfig(
                    1, 0, false, true, false, false, false, true, true, false, true, false, true, false,
                    DensityUtil.dp2px(mActivity, 150), DensityUtil.dp2px(mActivity, 150), 1, 1,
                    null, null, null, null, PictureConfig.CHOOSE_REQUEST, 0L, false,
                    SDCacheHelper.getInstance().getImagePath(), null, null, false, false
                )
            )
        }
    }

    private fun openCamera() {
        // The camera path asks for camera permission rather than album permission.
        PermissionHelper.requestImageCameraPermission {
            ImagePicker.pick(
                mActivity,
                ImagePickerConfig(
                    0, 0, false, false, false, false, false, true, true, false, true, false, true, false,
                    DensityUtil.dp2px(mActivity, 100), DensityUtil.dp2px(mActivity, 100), 1, 1,
                    null, null, null, null, PictureConfig.CHOOSE_REQUEST, 0L, false,
                    SDCacheHelper.getInstance().getImagePath(), null, null, false, false
                )
            )
        }
    }

    /**
     * Left empty, so the user info loaded in initEventAndData has no effect on this screen.
     */
    override fun renderUserInfo(msg: BeanUserInfo) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick changes nothing, and only the picker's request code is handled.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {//相册
                    // If several items come back, the last one's finalPath wins, and a local path
                    // there makes the next submit go through updateIcon.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    for (item in selectList) {
                        Mloger.d("selectImage =" + item.isCompressed + " " + item.isCut + " \n " + item.cutPath + " \n " + item.finalPath + " \n " + item.compressPath)
                        imagePath = item.finalPath
                        ImageLoader.loadAvatar(item.finalPath,iv_icon)
                    }
                }
            }
        }
    }


    /**
     * The remote name is the MD5 of the file contents, so the same image always uploads under the
     * same name. On success the nickname is read when the upload completes, not when the button
     * was pressed. An upload failure and a synchronous exception both show a toast and dismiss the
     * progress dialog. After a successful upload the progress dialog stays up until renderUserSuss
     * or renderUserFail.
     */
    private fun updateIcon(compressPath: String) {
        try {
            Mloger.e("updateIcon isFileExists ${FileUtils.isFileExists(compressPath)}")
            UpLoadClient.with().asAvatar().name("usericon/${com.jallalia.utlis.FileUtils.getFileMD5ToString(compressPath)}.jpg")
                .path(compressPath).suss {
                    presenter.modifyPersonal(
                        et_nick.text.toString(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        it.url,
                        null,
                        null,
                        null
                    )
                }.fail {
                    ToastUtil.showShort(getString(R.string.login_upload_failure))
                    ProgressDialog.getInstance().dismiss()
                }.start()
        } catch (e: Exception) {
            Mloger.e("updateIcon error", e)
            ToastUtil.showShort(getString(R.string.login_upload_failure))
            ProgressDialog.getInstance().dismiss()
        }
    }


    /**
     * 昵称输入监听
     */
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // Trimming means a nickname of only spaces still disables the button.
            tv_next.isEnabled = !TextUtils.isEmpty(et_nick.text.trim())
        }
    }
}
