/*
 * Lists two appeal reasons and forwards the chosen one, with the user id, to SubAppealActivity.
 * The intent supplies the user id and two flags. The result flag decides whether leaving through
 * the toolbar back button or the back key finishes this screen or goes to login instead. The row
 * index plus one is sent as the reason code, so the first row sends 1 and the second sends 2.
 */
package com.jallalia.module.setting.ui.appeal


import com.alibaba.android.arouter.facade.annotation.Route
import android.view.KeyEvent
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.setting.R
import kotlinx.android.synthetic.main.activity_appeal_list.*
import org.jetbrains.anko.startActivity

/**
 * 申诉列表
 *
 */
@Route(path = "/setting/appeal")
class AppealActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_appeal_list
    }

    private lateinit var adapter: CommonAdapter<String>

    /**
     * This is null when extraValue is absent or is not a Long.
     */
    private var mValue: Long? = null
    private var isRe: Boolean = false
    private var result: Boolean = false

    override fun initUI() {

        mValue = intent.extraValue as? Long
        // These casts expect extraType and extraStatus to be present. go() always puts both in,
        // defaulting each to false.
        isRe = intent.extraType as Boolean
        result = intent.extraStatus as Boolean

        // When result is false, leaving this screen leads to login rather than back to the
        // previous screen.
        cusActionBar.getBack().setOnClickListener {
            if (result) {
                 finish()
            } else {
                AroUtils.goLoginActivity()
            }
        }
    }

    /**
     * While result is false, the back key is consumed and leads to login.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // This matches the toolbar back handling, so both exits behave the same.
        return if (!result && keyCode == KeyEvent.KEYCODE_BACK) {
            AroUtils.goLoginActivity()
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun initEventAndData() {
        // The order of this list fixes the reason codes sent on click: index 0 gives 1 and index 1
        // gives 2.
        val list = arrayListOf(getString(R.string.setting_think_system_wrong), getString(R.string.setting_improper_operation))
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        adapter = object : CommonAdapter<String>(mActivity, R.layout.item_cus_item, list) {
            override fun convert(holder: ViewHolder, t: String, position: Int) {
                (holder.getView(R.id.cusItem) as CusUserItem).setField(t)
            }
        }
        // The result flag is passed on unchanged, and null fills SubAppealActivity's status
        // argument.
        adapter.setOnItemClickListener { view, holder, position ->
            SubAppealActivity.go(mActivity, mValue!!, position + 1, null, result)
        }
        recyclerView.adapter = adapter
    }

    companion object {
        /**
         * With the default arguments, go(context, id) opens a list whose back navigation leads to
         * login.
         */
        fun go(context: Context, value: Long, isRe: Boolean = false, result: Boolean = false) {
            context.startActivity<AppealActivity>("extraValue" to value, "extraType" to isRe, "extraStatus" to result)
        }
    }
}
