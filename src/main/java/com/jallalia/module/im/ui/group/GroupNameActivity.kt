/*
 * Lets the user edit a group name and returns it to the caller as an activity result. go starts
 * the screen for a result with the group id and the current name as extras, initUI reads them, and
 * initEventAndData shows the name and opens the keyboard. The action bar's more button runs
 * modifyRemark, which either finishes with RESULT_OK and the new name under "extraData" or simply
 * finishes.
 */
package com.jallalia.module.im.ui.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.module.im.R
import com.jallalia.utlis.Utils
import kotlinx.android.synthetic.main.activity_group_name.*
import org.jetbrains.anko.startActivityForResult

class GroupNameActivity : BasePopupActivity() {
    override var isPopStyle: Boolean = false
    private var mGroupId: Long? = null
    private var mGroupName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the status bar transparent with dark icons and moves the action bar down by the
        // status bar height so the two don't overlap.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.cusActionBar))
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, true)
    }

    private fun modifyRemark() {
        // Checks run in order (blank after trimming, over 15 characters, sensitive words), and
        // each failure shows a toast and keeps the screen open.
        if (TextUtils.isEmpty(et_nick.text?.trim())) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.im_plz_input_group_name))
            return
        }
        // The length check counts the untrimmed text, so surrounding spaces count toward the
        // limit.
        if (et_nick.text.toString().length > 15) {
            ToastUtil.showShort(getString(R.string.im_length_limit_15_chars))
            return
        }
        //敏感词
        if (SensitiveWordManager.getInstance().checkWordAndToast(et_nick.text.toString())) {
            return
        }

        // An unchanged name finishes without setResult. Example: current "abc" with input " abc "
        // closes this way.
        if (mGroupName == et_nick.text.toString().trim()) {
            finish()
            return
        }
        var intent = Intent();
        // The returned name is not trimmed.
        intent.putExtra("extraData", et_nick?.text?.toString() ?: "");
        setResult(Activity.RESULT_OK, intent);
        finish()
    }

    override fun initEventAndData() {
        et_nick.setText(mGroupName)
        et_nick.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The save button stays enabled only while the trimmed text is non-empty.
                cusActionBar.getMore().isEnabled = !TextUtils.isEmpty(et_nick.text?.trim())
            }
        })
        // Posting delays focus and keyboard until the field is laid out.
        et_nick.post {
            et_nick.isFocusable = true
            et_nick.isFocusableInTouchMode = true
            et_nick.requestFocus() //请求焦点
            et_nick.setSelection(et_nick.text?.length ?: 0)
            KeyboardUtils.showSoftInput(et_nick)
        }
    }

    override fun initUI() {
        mGroupId = getExtraId(intent) as? Long
        mGroupName = getExtraValue(intent) as? String
    }

    override fun initViewClick() {
        cusActionBar.getMore().setOnClickListener {
            modifyRemark()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_group_name
    }

    companion object {
        const val REQUEST_CODE = 1001

        /**
         * The context must be an Activity, and the request code 1001 matches REQUEST_CODE.
         */
        fun go(context: Context, groupId: Long, groupName: String? = null) {
            (context as Activity).startActivityForResult<GroupNameActivity>(1001, "extraId" to groupId, "extraValue" to groupName)
        }
    }
}
