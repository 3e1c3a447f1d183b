/*
 * General settings screen, with all of its wiring done in initViewClick. A one-key chat clear sits
 * behind a confirmation dialog and is shown only to privileged users. Another item opens
 * SizeActivity. The language item shows the current locale string and opens a picker that applies
 * the chosen Locale through IntlUtils.
 */
package com.jallalia.module.setting.ui

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visibleOrGone
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.CenterListDialog2
import com.jallalia.lib.widget.dialog.ItemCenterList
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMCache
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.module.setting.R
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.activity_universal.*

import org.jetbrains.anko.startActivity

import java.util.Locale

/**
 * 通用设置
 */
class UniversalActivity : BaseActivity() {


    override fun initViewClick() {
        item_clear.setOnClickListener {
            // The dialog has a single confirm entry, and the listener compares the returned key
            // with that same string before clearing.
            CenterListDialog(true)
                    .setTitle(getString(R.string.setting_one_key_clean))
                    .setContent(Pair(getString(R.string.setting_confrim), 0))
                    .setContentStyle(CenterListDialog.ContentStyle(R.color.red_fb5858, 16))
                    .setItemListener { key ->
                        if (key == getString(R.string.setting_confrim)) {
                            (AroUtils.get("/i_im/msg").navigation() as? IIMCache)?.clearAllMessage()
                            ToastUtil.showShort(getString(R.string.setting_chat_cleared))
                        }
                    }.show(mActivity)
        }


        item_size.setOnClickListener {
            startActivity<SizeActivity>()
        }

        // The label is read once, while the views are wired. Each read of curLanguageRes asks
        // IntlUtils again and nothing is cached.
        item_multi_language.setValue(curLanguageRes)
        item_multi_language.setOnClickListener {
            showPickLanguageDialog()
        }

        // This is set after the click listener, so for users without privilege the clear item is
        // gone but keeps its listener.
        item_clear.visibleOrGone(UserInfoUtils.getInstance().isPrivilege)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_universal
    }

    override fun initEventAndData() {

    }

    private fun showPickLanguageDialog() {
        // Logs the app locale, the system locale and the follow-system flag, so language problems
        // can be traced.
        Mloger.d("当前App语言 - ${IntlUtils.getCurLocale()} -当前系统语言 - ${IntlUtils.getCurSystemLocale()} - 是否应用跟随系统 ${IntlUtils.isFollowSystem()}")
        CenterListDialog2<Locale>(true)
                .setTitle(StringUtils.getString(R.string.setting_select_language))
                .setContent(*IntlUtils.getLanguageSelectionList())
                .setItemListener {
                    // Each entry pairs a label with a Locale, and second is the Locale passed to
                    // applyLanguage together with this activity.
                    IntlUtils.applyLanguage(it.second, this)
                }.show(mActivity)
    }


    private val curLanguageRes: String
        get() = IntlUtils.getCurLocaleString()
}
