/*
 * Lets the user edit a greeting for a friend request in a popup and hands it back to the caller.
 * The text box starts with a string built from the current user's nickname. A clear icon shows
 * only while the box has text. Tapping the action bar's more button checks the trimmed text's
 * length, returns it as the result and closes. mType is read from the launching intent in
 * initEventAndData, and it picks the back icon there and the closing style in finish.
 */
package com.jallalia.module.im.ui.contact

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.activity_greet_add_friend.*

@Route(path = "/im/greet_add")
class GreetAddFriendActivity : BasePopupActivity() {

    companion object {
        val REQUEST_CODE: Int = 273
    }

    // Stays 0 unless the launching intent supplies an Int type. Any nonzero value switches finish
    // to the slide-out exit.
    var mType = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_greet_add_friend
    }

    override fun initUI() {
        et_content.setText(getString(R.string.im_i_am,UserInfoUtils.instance.userInfo?.nickname))
    }

    override fun initViewClick() {
        iv_clear.setOnClickListener {
            et_content.setText("")
        }
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()) {
                    iv_clear.visible()
                } else {
                    iv_clear.invisible()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        cusActionBar.more.setOnClickListener {
            // The text is trimmed before the length check, so surrounding spaces don't count. For
            // example, 50 letters plus two trailing spaces still passes.
            val content = et_content.text.toString().trim()
            // Greeting text is limited to 50 characters
            if (content.length > 50) {
                ToastUtil.showShort(getString(R.string.im_input_limit_hint))
                return@setOnClickListener
            }
            val intent = Intent()
            // The caller reads the accepted greeting from the "send" extra.
            intent.putExtra("send", content)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun finish() {
        // The keyboard is hidden on both exit paths.
        KeyBoardUtils.hideSoftInput(et_content)
        if (mType == 0) {
            super.finish()
        } else {
            // The popup style is turned off before finishing, and then the exit animation is
            // replaced. The screen underneath gets no enter animation (0), and this one slides out
            // to the right.
            isPopStyle = false
            super.finish()
            overridePendingTransition(0, R.anim.slide_out_right)
        }
    }

    override fun initEventAndData() {
        val intent = intent
        // A missing or non-Int extra falls back to 0.
        mType = getExtraType(intent) as? Int ?: 0
        cusActionBar.setBackDrawable(if (mType == 1) R.drawable.nav_icon_back_black else R.drawable.icon_down_arrow)
    }


}
