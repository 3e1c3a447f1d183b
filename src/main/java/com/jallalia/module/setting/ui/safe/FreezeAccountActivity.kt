/*
 * Shows one of three account-freeze screens in a popup activity, picked by an integer in the
 * intent's "extraType" extra, and sends the confirm button to the next step. The companion's go
 * builds that intent with an optional phone and region. initUI and onNewIntent both read the type
 * into mStatus and redraw, so a reused instance updates in place. The click handler checks mStatus
 * at click time and passes the phone and region extras on.
 */
package com.jallalia.module.setting.ui.safe

import android.content.Context
import android.content.Intent

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.extraData
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.R
import com.jallalia.module.setting.ui.pwd.PwdActivity
import kotlinx.android.synthetic.main.activity_freeze_account.*

import org.jetbrains.anko.internals.AnkoInternals

class FreezeAccountActivity : BasePopupActivity() {
    override fun getContentViewId(): Int = R.layout.activity_freeze_account
    /**
     * Starts as FREEZE but is replaced from the intent in initUI before anything is drawn.
     */
    private var mStatus = FREEZE

    override fun initEventAndData() {

    }
    override fun initUI() {
        super.initUI()
        // go always stores an Int here, and this cast needs one; a missing extra would fail the
        // cast.
        mStatus = intent.extraType as Int
        showFreezeStatus()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent makes the click handler's getIntent() read this launch's phone and
        // region instead of the first launch's.
        setIntent(intent)
        mStatus = intent.extraType as Int
        showFreezeStatus()
    }

    private fun showFreezeStatus(){
        // A value other than 0, 1 or 2 matches no branch, so the layout's default image and texts
        // stay.
        when(mStatus){
            UNFREEZE -> {
                iv_freeze.setImageResource(R.drawable.setting_safe_freeze)
                tv_tip.text = getString(R.string.unfreeze_account_tip)
                btn_comfirm.text = getString(R.string.start_unfreeze)
                tv_title_b.text = getString(R.string.unfreeze_account)
            }
            FREEZE -> {
                iv_freeze.setImageResource(R.drawable.setting_safe_freeze)
                tv_tip.text = getString(R.string.freeze_account_tip)
                btn_comfirm.text = getString(R.string.start_freeze)
                tv_title_b.text = getString(R.string.freeze_account)
            }
            UNFREEZE_SUCCESS -> {
                iv_freeze.setImageResource(R.drawable.icon_unfreeze_success)
                tv_tip.text = getString(R.string.can_login)
                btn_comfirm.text = getString(R.string.setting_i_konw)
                tv_title_b.text = getString(R.string.setting_unfreeze_success)
                // Only this branch forces the image visible; the other two leave its visibility as
                // the layout set it.
                iv_freeze.visible()
            }
        }
        // Set again on every redraw, so only one listener is ever attached.
        btn_comfirm.setOnClickListener {
            when(mStatus){
                UNFREEZE_SUCCESS -> {
                    val mRequestCode: Int? = PwdActivity.UNFREEZE_SUCCESS
                    AroUtils.goLoginActivity(status = mRequestCode, phone = getIntent().extraValue as String?)

                }
                UNFREEZE -> {
                    PwdActivity.go(mActivity,PwdActivity.UNFREEZE,getIntent().extraValue as String?,getIntent().extraData as String?)
                }
                FREEZE -> {
                    // Logged-in users go through safety verification; others go to the password
                    // screen with no phone or region.
                    if (UserInfoUtils.getInstance().isLogin()){
                        SafeVerifyActivity.go(mActivity, SafeVerifyActivity.FREEZE)
                    }else{
                        PwdActivity.go(mActivity,PwdActivity.FREEZE)
                    }
                }
            }
        }
    }

    companion object {
        const val UNFREEZE = 0
        const val FREEZE = 1
        const val UNFREEZE_SUCCESS = 2
        /**
         * For example, go(ctx, UNFREEZE, phone, region) stores 0 under "extraType", which opens
         * the unfreeze screen.
         */
        fun go(context: Context, type: Int,phone:String? = null,region:String? = null) {
            AnkoInternals.internalStartActivity(context, FreezeAccountActivity::class.java, arrayOf("extraType" to type,"extraValue" to phone,"extraData" to region))
        }
    }
}
