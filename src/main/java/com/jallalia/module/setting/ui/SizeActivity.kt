/*
 * Lets the user preview and choose one of several text size levels, kept in SPUtils under
 * "size_conf". At start it loads the saved level, with 1 as the default, moves the slider to it
 * and resizes the three sample texts. Moving the slider only changes this preview. The action
 * bar's more button saves the level, closes every other activity, opens the main screen and then
 * finishes this one.
 */
package com.jallalia.module.setting.ui

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMMinAide
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.SPUtils

import kotlinx.android.synthetic.main.activity_set_size.*

class SizeActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_set_size
    }

    override fun initEventAndData() {
        val aide = AroUtils.get("/i_im/minaide").navigation() as? IIMMinAide
        ImageLoader.loadAvatar(UserInfoUtils.getInstance().userInfo?.userIcon, rs_self.getImg())
        ImageLoader.with(this).drawable(R.drawable.ic_size_font_avatar).into(rs_from_1.getImg())
        ImageLoader.with(this).drawable(R.drawable.ic_size_font_avatar).into(rs_from_2.getImg())

        // When nothing is stored yet, the default level 1 gives the 16 sp preview.
        val size = SPUtils.get("size_conf", 1)
        view_text_size.setCurrentProgress(size)
        setViewSize(size)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initViewClick() {
        // The reported position is only logged; the size is taken from the slider's current
        // progress.
        view_text_size.setOnPointResultListener {
            LogUtil.e("--------------位置$it")
            setViewSize(view_text_size.getCurrentProgress())
        }
        cusActionBar.getMore().setOnClickListener {
            // This is the only place the level is saved, so leaving by any other route keeps the
            // old setting.
            SPUtils.put("size_conf", view_text_size.getCurrentProgress())
            AppManager.getInstance().finishOthersActivitys(this::class.java)
            AroUtils.goMainActivity()
            this.finish()
        }
    }

    private fun setViewSize(size: Int) {
        // The levels map as 0 to 14, 1 to 16 and 2 to 18, and any other value, negative ones
        // included, gives 20. Despite the name pxSize these are sp values, and initFontScale
        // converts them to pixels.
        val pxSize = when (size) {
            0 -> 14f
            1 -> 16f
            2 -> 18f
            else -> 20f
        }
        initFontScale(tv_size_1, pxSize)
        initFontScale(tv_size_2, pxSize)
        initFontScale(tv_size_3, pxSize)
    }


    private fun initFontScale(view: View, size: Float) {
        // Views that are not a TextView are skipped without any change.
        if (view is TextView) {
            // The sp value is turned into pixels with the activity's density and then set in pixel
            // units. For example, level 2 becomes sp2px(18).
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(mActivity, size!!).toFloat())
        }
    }


    override fun finish() {
        super.finish()
        // This runs after super.finish(), so only the exit slide-out animation is used and there
        // is no enter animation.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }
}
