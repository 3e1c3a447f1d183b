/*
 * Shows how much of the encrypted album's storage is used. It refetches album info through the
 * shared password presenter on every resume and draws the returned percent and used/total text
 * into a progress bar and a label. It is opened through start(context) rather than a route.
 */
package com.jallalia.encryptalbum.ui.setting

import android.content.Context

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.BeanAlbumInfoDetail
import com.jallalia.encryptalbum.presenter.AlbumPwdContract
import com.jallalia.encryptalbum.presenter.AlbumPwdPresenter
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.IntlUtils

import kotlinx.android.synthetic.main.activity_album_space.*
import org.jetbrains.anko.startActivity

/**
 * @Desc:加密相册空间界面
 */
@RequiresPresenter(AlbumPwdPresenter::class)
class AlbumSpaceActivity : BaseMVPActivity<AlbumPwdPresenter>(), AlbumPwdContract.View {

    companion object {
        fun start(context: Context) {
            context.startActivity<AlbumSpaceActivity>()
        }
    }

    override fun onResume() {
        super.onResume()
        checkPwdState()
    }

    override fun getContentViewId(): Int = R.layout.activity_album_space

    override fun initEventAndData() {
        // The action bar's more button, which opens the related-issues help page with id 11, is
        // only shown when the device language is Simplified Chinese.
        cusActionBar.setMoreVisibility(IntlUtils.isSimplifiedChinese())
        cusActionBar.getMore().setOnClickListener {
        AroUtils.goProblemActivity(11L, getString(R.string.album_related_issues))
        }
    }

    private fun checkPwdState() {
        presenter.getAlbumInfo()
    }

    override fun onAlbumInfoResult(info: BeanAlbumInfoDetail) {
        super.onAlbumInfoResult(info)
        pbPercent.progress = info?.percent() ?: 0
        tvSpaceInfo.text =
            getString(R.string.album_use_percent, info?.getUsedSpaceText() ?: "", info?.getTotalSpaceText() ?: "")
    }
}
