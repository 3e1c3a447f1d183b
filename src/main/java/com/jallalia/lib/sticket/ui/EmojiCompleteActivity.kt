/*
 * Previews a finished sticker file passed in the intent and lets the user confirm it. The action
 * bar is restyled dark with a white back icon and a completion button that returns RESULT_OK and
 * closes the screen. The image loads through Glide, with a fallback drawable on error.
 */
package com.jallalia.lib.sticket.ui

import androidx.core.content.ContextCompat
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.sticket.R
import kotlinx.android.synthetic.main.activity_emoji_complete.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import java.io.File

class EmojiCompleteActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_emoji_complete
    }

    override fun initEventAndData() {
        // The extra must be a File, otherwise this cast throws before anything is shown.
        val file = intent.getExtraData() as File

        with(cusActionBar) {
            back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_icon_back_white, 0, 0, 0)
            backgroundColor = resources.getColor(R.color.black_27, null)
            more.apply {
                visible()
                text = context.getString(R.string.sticker_complete)
                textColor = ContextCompat.getColor(this@EmojiCompleteActivity, R.color.white)
                setOnClickListener {
                    // Disabling the button first keeps repeated taps from setting the result again
                    // while the activity finishes.
                    isEnabled = false
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }

        GlideApp.with(this)
            .load(file)
            .error(R.drawable.gif_img_defaultimg)
            .into(iv_pre)
    }


}
