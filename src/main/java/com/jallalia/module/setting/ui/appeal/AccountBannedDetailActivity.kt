/*
 * Shows the reason the current account is banned and leads the user into the appeal flow. On
 * start, the user id and an all-banned flag are read from the intent extras, and the presenter is
 * asked for the ban status. renderSuss or renderFail then fills the text and sets whether the
 * confirm button is enabled. Tapping confirm opens the appeal list straight away if a local appeal
 * record exists for this id. Otherwise it asks the presenter for any existing appeal, and
 * rendAppeal picks the next screen from that appeal's status.
 */
package com.jallalia.module.setting.ui.appeal


import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanAccountBannedReason
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.module.setting.presenter.AccountBannedDetailContract
import com.jallalia.module.setting.presenter.AccountBannedDetailPresenter
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import kotlinx.android.synthetic.main.activity_account_banned_detail.*
import org.jetbrains.anko.startActivity

@RequiresPresenter(AccountBannedDetailPresenter::class)
@Route(path = "/setting/banned_detail")
class AccountBannedDetailActivity : BaseMVPActivity<AccountBannedDetailPresenter>(), AccountBannedDetailContract.View {

    /**
     * renderFail and renderSuss both call restore on this helper, so initUI must have created it
     * before the presenter answers.
     */
    private lateinit var mLoadViewHolder: LoadViewHelper

    override fun getContentViewId(): Int {
        return R.layout.activity_account_banned_detail
    }

    override fun initUI() {
        tv_loading.visibility = View.VISIBLE
        mLoadViewHolder = LoadViewHelper(tv_loading)
        mLoadViewHolder.showLoading()
        // The button stays disabled until renderSuss runs, and renderFail leaves it disabled.
        bt_confirm.isEnabled = false
        bt_confirm.setOnClickListener {

            // A true value under key "appeal<id>" in "appealRecord" skips the network lookup and
            // opens the appeal list with result true.
            if (SPUtils.get("appealRecord", "appeal$id", false)) {
                AppealActivity.go(mActivity, id, false, true)
            } else {
                getBannedData(id!!)
            }
        }
        tv_content.setOnClickListener {
            // Tapping the text re-queries the ban status only in debug builds.
            if (AppUtils.isAppDebug())
                presenter.queryBannedStatus(id!!)
        }
    }

    var id: Long = 0
    var isAllBanned: Boolean = false

    override fun initEventAndData() {
        // Both casts require the extras that go() puts in; an intent built without them does not
        // get past these lines.
        id = (intent.extraValue as? Long)!!
        isAllBanned = intent.extraStatus as Boolean
        presenter.queryBannedStatus(id!!)
    }

    override fun renderFail(msg: String) {
        Log.e("getbanned", "renderFail : $msg")
        bt_confirm.isEnabled = false
        tv_content.text = getString(R.string.srl_footer_failed)
        mLoadViewHolder.restore()
    }

    override fun renderSuss(msg: BeanResponse<BeanAccountBannedReason>) {
        Log.e("getbanned", "renderSuss : $msg")

        mLoadViewHolder.restore()
        // A partial ban takes precedence over isAllBanned. When neither applies, the text and
        // label keep their layout values, but the button is still enabled.
        if (ProhibitionUtils.isProhibition()) {
            tv_content.text = Utils.getContext().getString(R.string.base_account_part_banned_detail,msg.data?.type)
            bt_confirm.text = getString(R.string.setting_confirm_i_got_it)
        } else if (isAllBanned) {
            tv_content.text = Utils.getContext().getString(R.string.base_account_all_banned_detail,msg.data?.type)
            bt_confirm.text = getString(R.string.bar_title_appeal_list)
        }
        bt_confirm.isEnabled = true
    }


    protected fun getBannedData(userId: Long) {
        presenter.getBanned(userId)
    }

    /**
     * No appeal and status 20 both open a fresh appeal list with result true. Any other status,
     * for example 10, opens SubAppealActivity with that status.
     */
    override fun rendAppeal(userId: Long, data: BeanAppeal?) {

        if (data == null) {
            AppealActivity.go(mActivity, userId, false, true)
        } else if (data.status == 20) {
            AppealActivity.go(mActivity, userId, false, true)
        } else {
            SubAppealActivity.go(mActivity, userId, null, data.status, true)
        }

    }

    override fun renderComSuss() {
    }

    companion object {
        /**
         * The extra keys must match the ones initEventAndData reads back.
         */
        fun go(context: Context, userId: Long, isAllBanned: Boolean) {
            context.startActivity<AccountBannedDetailActivity>("extraValue" to userId, "extraStatus" to isAllBanned)
        }
    }
}
