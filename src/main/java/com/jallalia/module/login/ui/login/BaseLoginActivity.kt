/*
 * Supplies the shared RetrofitPresenter and the dialog responses for login screens. The presenter
 * reports account states through renderUnfreeze, renderBanned and rendAppeal. Each response first
 * clears the global progress dialog, then shows a dialog or opens an appeal screen.
 * showBannedDialog is an Activity extension, so screens outside this class hierarchy can show the
 * same ban dialog.
 */
package com.jallalia.module.login.ui.login

import android.app.Activity
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.login.presenter.RetrofitContract
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.ui.appeal.AppealActivity
import com.jallalia.module.setting.ui.appeal.SubAppealActivity
import com.jallalia.module.setting.ui.safe.FreezeAccountActivity

@RequiresPresenter(RetrofitPresenter::class)
abstract class BaseLoginActivity : BaseMVPActivity<RetrofitPresenter>(), RetrofitContract.View {
    override fun renderUnfreeze(msg: String?, region: String, phone: String) {
        // Clears the progress dialog from the finished request so it does not stay on top of the
        // frozen-account dialog.
        ProgressDialog.getInstance().dismiss()
            ConfirmCancelDialog()
                .setTitle(getString(R.string.login_account_frozen))
                .setContent(msg ?: "")
                .setConfirm(getString(R.string.login_unfreez))
                .setConfirmListener {
                    // Opens the freeze screen in UNFREEZE mode, passing phone before region as
                    // FreezeAccountActivity.go expects.
                    FreezeAccountActivity.go(mActivity, FreezeAccountActivity.UNFREEZE, phone, region)
                }.show(mActivity)
    }

    /**
     * Delegates to the shared extension so activities and fragments show the same ban dialog.
     */
    override fun renderBanned(id: Long) = mActivity.showBannedDialog(id)

    /**
     * Asks the presenter for ban data after clearing the progress dialog; the result reaches the
     * view through the RetrofitContract.View callbacks.
     */
    protected fun getBannedData(id: Long) {
        ProgressDialog.getInstance().dismiss()
        presenter.getBanned(id)
    }

    /**
     * Chooses the appeal screen from any existing appeal record. With no record, or a record with
     * status 20, a new appeal is started in AppealActivity. With any other status, say 10,
     * SubAppealActivity opens with that status, a null third argument and false.
     */
    override fun rendAppeal(userId: Long, data: BeanAppeal?) {
        if (data == null) {
            AppealActivity.go(mActivity, userId)
        } else {
            if (data.status == 20) {
                AppealActivity.go(mActivity, userId)
            } else {
                SubAppealActivity.go(mActivity, userId, null, data.status, false)
            }
        }
    }
}

/**
 * The ban dialog of the sign-in screens, activities and LoginActivity's pages (BaseLoginFragment) alike.
 * Cancel only closes the dialog; confirm opens the ban details for this id.
 */
internal fun Activity.showBannedDialog(id: Long) {
    // Clears any pending progress dialog before the ban dialog appears.
    ProgressDialog.getInstance().dismiss()
    ConfirmCancelDialog()
        .setTitle(getString(R.string.base_login_account_banned))
        .setContent(
            getString(com.jallalia.module.setting.R.string.base_account_all_banned_login)
        )
        .setCancel(getString(com.jallalia.module.setting.R.string.setting_confrim))
        .setConfirm(getString(com.jallalia.module.setting.R.string.bar_title_appeal_list))
        .setConfirmListener {
            AccountBannedDetailActivity.go(this, id, true)
        }.show(this)
}
