/*
 * Shows whether an identity card photo has been uploaded for the wallet and lets the user go
 * upload one. The layout is inflated from activity_wallet_auth, and initCard runs both from initUI
 * and from every onResume, each time reading hasCardPic from the JrWalletInfoUtils singleton to
 * set the photo row's label, arrow, end margin and clickability.
 */
package com.jallalia.lib.red.ui.mowallet.auth

import androidx.constraintlayout.widget.ConstraintLayout
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.red.R
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.utlis.extend.dpx
import kotlinx.android.synthetic.main.activity_wallet_auth.*
import org.jetbrains.anko.startActivity

/*
* 身份认证上传页
*/
class AuthActivity : BaseActivity() {


    override fun getContentViewId(): Int {
        return R.layout.activity_wallet_auth
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()

        initCard()
    }

    override fun onResume() {
        super.onResume()

        // Re-checking on resume refreshes the row after the user returns from
        // IdentifyPhotoActivity.
        initCard()
    }

    private fun initCard() {


        if (JrWalletInfoUtils.getInstance().hasCardPic()) {
            item_identify_photo.isClickable = false

            // The cast requires the row's parent to be a ConstraintLayout; writing the params back
            // below applies the changed margin.
            val param = item_identify_photo.layoutParams as ConstraintLayout.LayoutParams
            param.marginEnd = 30.dpx()

            item_identify_photo.layoutParams = param

            item_identify_photo.setValue("已上传")
            item_identify_photo.setArrowVisibility(false)
        } else {
            item_identify_photo.isClickable = true

            val param = item_identify_photo.layoutParams as ConstraintLayout.LayoutParams
            param.marginEnd = 0

            item_identify_photo.layoutParams = param

            item_identify_photo.setValue("未上传")
            item_identify_photo.setArrowVisibility(true)

            // Debounced listener limits repeated taps from stacking several IdentifyPhotoActivity
            // instances.
            item_identify_photo.setOnDebouncedClickListener {
                startActivity<IdentifyPhotoActivity>()
            }
        }
    }

}
