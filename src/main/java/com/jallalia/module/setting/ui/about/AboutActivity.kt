/*
 * About screen. It shows the app name and version and an optional filing number read from the
 * "switch_config" preferences. It links to feedback, the privacy web page and error log upload. A
 * long press on the icon is handed to the app's debug listener, if one is present.
 */
package com.jallalia.module.setting.ui.about

import android.view.View

import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.module.setting.R
import com.jallalia.module.setting.ui.journal.UploadErrorJournalActivity
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.SPUtils

import kotlinx.android.synthetic.main.activity_about.*

import org.jetbrains.anko.startActivity

class AboutActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_about
    }


    override fun initViewClick() {
        item_feedback.setOnClickListener {
            startActivity<FeedBackActivity>()
        }

        item_privacy.setOnClickListener {
            AroUtils.goWebDefActivity(
                    HttpCons.privacyUrl,
                    getString(R.string.setting_app_privacy)
            )
        }
        item_journal.setOnClickListener {
            startActivity<UploadErrorJournalActivity>()
        }
        iv_icon.setOnLongClickListener {
            (BaseApp.instance() as? BaseApp)?.debugListener?.onDe(mActivity) ?: false
        }
        // A null stored value becomes an empty string, and an empty value hides the label below.
        val beiAn = SPUtils.get("switch_config", "bei_an", "") ?: ""
        tv_bei_an.text = getString(R.string.setting_beian_hao, beiAn)
        tv_bei_an.visibility = if (beiAn.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun initEventAndData() {
        tv_version.text = getString(R.string.app_name)
        tv_vnum.text = AppUtils.getAppVersionName()
    }


}
