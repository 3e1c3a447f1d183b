/*
 * Shows the encrypted album's settings: password on or off, password change and storage use. Each
 * onResume asks the presenter for album info, and onAlbumInfoResult redraws the switch, the change
 * row and the space bar from it, so the screen catches up after returning from the password page.
 * Both password rows refuse to open that page without a network, and otherwise pass it an
 * extraType that says which flow to run. Back goes through killMe, which starts the album list if
 * it is not already in the stack and then closes this screen.
 */
package com.jallalia.encryptalbum.ui.setting


import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.BeanAlbumInfoDetail
import com.jallalia.encryptalbum.presenter.AlbumPwdContract
import com.jallalia.encryptalbum.presenter.AlbumPwdPresenter
import com.jallalia.encryptalbum.ui.album.EncryptedAlbumActivity
import com.jallalia.encryptalbum.ui.pwd.AlbumPwdActivity
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.ToastUtil

import kotlinx.android.synthetic.main.activity_album_setting.*
import org.jetbrains.anko.startActivity

/**
 * @Desc:加密相册设置界面
 */
@RequiresPresenter(AlbumPwdPresenter::class)
@Route(path = "/encrypt_album/setting")
class AlbumSettingActivity : BaseMVPActivity<AlbumPwdPresenter>(), AlbumPwdContract.View {

    override fun getContentViewId(): Int = R.layout.activity_album_setting

    override fun initEventAndData() {}

    override fun onResume() {
        super.onResume()
        // Refetches on every resume rather than once at setup, so a password set or closed on the
        // page opened from here shows up on return.
        checkPwdState()
    }

    override fun initUI() {
        cusActionBar.setTitleText(getString(R.string.album_setting_title))
    }

    override fun initViewClick() {
        item_pwd.setOnClickListener {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showShort(HttpCons.ERROR_NET)
                return@setOnClickListener
            }

            // A checked switch opens the password page to close the password, an unchecked one to
            // set it.
            if (switch_pwd.isChecked) {
                startActivity<AlbumPwdActivity>("extraType" to AlbumPwdActivity.TYPE_PWD_CLOSE)
            } else {
                startActivity<AlbumPwdActivity>("extraType" to AlbumPwdActivity.TYPE_PWD_SET)
            }
        }
        item_change_pwd.setOnClickListener {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showShort(HttpCons.ERROR_NET)
                return@setOnClickListener
            }

            startActivity<AlbumPwdActivity>("extraType" to AlbumPwdActivity.TYPE_PWD_CHANGE)
        }
    }

    override fun onAlbumInfoResult(info: BeanAlbumInfoDetail) {
        super.onAlbumInfoResult(info)
        switch_pwd.isChecked = (info?.hasPwd() ?: false)
        // Changing the password only makes sense once one exists, so the change row and the
        // password row's divider follow the switch state taken from hasPwd.
        item_change_pwd.visibility = if (switch_pwd.isChecked) View.VISIBLE else View.GONE
        item_pwd.setLineVisibility(switch_pwd.isChecked)

        pbPercent.progress = info?.percent() ?: 0
        tvSpaceInfo.text =
            getString(R.string.album_use_percent, info?.getUsedSpaceText() ?: "", info?.getTotalSpaceText() ?: "")
    }

    private fun checkPwdState() {
        presenter.getAlbumInfo()
    }

    override fun onBackPressed() {
        killMe()
    }

    private fun killMe() {
        // AppManager tells whether an EncryptedAlbumActivity is still alive; if none is, one is
        // started so that back still leads to the album list.
        if (AppManager.getInstance().findActivity(EncryptedAlbumActivity::class.java) == null) {
            startActivity<EncryptedAlbumActivity>()
        }
        //延迟200毫秒关闭界面
        item_pwd.postDelayed({
            finish()
        }, 200)
    }
}
