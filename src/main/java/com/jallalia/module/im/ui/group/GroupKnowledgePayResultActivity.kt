/*
 * Shows the result of a group knowledge payment and lets the user query its status again. go opens
 * the activity with a BeanPayResult extra, and initEventAndData reads it back and renders a state
 * through showPayStatus. Depending on isSuss, the select button either posts a follow event and
 * closes, or calls getOrderStatus. That query's callbacks switch to the main dispatcher, wait,
 * dismiss the progress dialog and render the returned status.
 */
package com.jallalia.module.im.ui.group

import android.content.Context
import android.text.TextUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.red.bean.BeanPayResult
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.utlis.EventHelper
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.activity_group_knowledge_pay_result.*
import org.jetbrains.anko.startActivity

class GroupKnowledgePayResultActivity : BaseActivity() {

    /**
     * Holds the payment result passed in by go, and its requestId keys the status query. It is
     * null until initEventAndData runs.
     */
    private var mBean: BeanPayResult? = null

    companion object {

        fun go(
            context: Context,
            result: BeanPayResult
        ) {
            // The "extraData" key must match what getExtraData reads in initEventAndData.
            context.startActivity<GroupKnowledgePayResultActivity>("extraData" to result)
        }
    }

    override fun getContentViewId(): Int =
        R.layout.activity_group_knowledge_pay_result

    override fun initEventAndData() {
        // The cast to a non-null type throws if the extra is missing or of another type.
        mBean = intent.getExtraData() as BeanPayResult
        // Opens in the success state, and later queries may replace it.
        showPayStatus("SUCCESS")
    }


   /**
    * Set true by the success branch and false by the pending branch, and it decides what
    * tv_go_select does.
    */
   private var isSuss = false

    /**
     * Maps a status string to an icon, texts and button visibility. Null or any unlisted value,
     * such as "INIT" from a failed query, takes the pending branch, and msg is shown only on
     * failure.
     */
    fun showPayStatus(status: String?, msg: String? = null) {
        when (status) {
            "SUCCESS" -> {
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    R.drawable.transfer_detail_icon_success,
                    0,
                    0
                )
                tv_status.text = "支付成功"
                tv_tag.text = ""
                tv_go_center.gone()
                tv_go_select.visible()
                tv_go_select.text = "进入群聊"
                isSuss = true
            }

            "FAIL", "CANCEL", "FAILED" -> {
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    R.drawable.transfer_detail_icon_expire,
                    0,
                    0
                )
                tv_status.text = "支付失败"
                // A null or empty msg clears the tag line so no earlier text remains.
                if (!TextUtils.isEmpty(msg)) {
                    tv_tag.text = msg
                } else {
                    tv_tag.text = ""
                }

                // Failure hides the select button, so an unchanged isSuss cannot trigger the
                // follow event.
                tv_go_select.gone()
                tv_go_center.visible()
                tv_go_center.text = "返回"
            }
            else -> {
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    R.drawable.transfer_detail_icon_wait,
                    0,
                    0
                )
                tv_status.text = "订单正在处理中"
                tv_tag.text =
                    "你的订单已成功提交，系统正在为您支付。请您耐心等待，等待期间请勿重复支付或卸载APP。并检查网络环境是否良好。网络环境良好的情况下，离开本页面政务互联也会自动为您继续刷新支付状态哦。"
                tv_go_select.visible()
                tv_go_center.visible()
                tv_go_center.text = "知道了"
                tv_go_select.text = "查询支付状态"
                isSuss = false


            }
        }
    }



    override fun initViewClick() {
        tv_go_center?.setOnClickListener {
            onBackPressed()
        }
        tv_go_select?.setOnClickListener {
            if (isSuss) {
                // Notifies followEvent observers before closing, and the posted value carries no
                // data.
                EventHelper.followEvent.postValue(Any())
                finish()
            } else {
                getOrderStatus()
            }
        }
    }

    private fun getOrderStatus() {
        // Both callbacks dismiss this dialog, so every query ends with it closed.
        ProgressDialog.getInstance().showPro(mActivity)
        // A missing bean or requestId falls back to an empty id.
        RedSocketApi.queryWxPayStatus(mBean?.requestId ?: "")
            .setOnSuss { status, msg ->
                mLaunchJob(mMain) {
                    // Waits 500 ms on the main dispatcher after the response before the dialog
                    // closes and the new state renders.
                    mDelay(500L)
                    ProgressDialog.getInstance().dismiss()
                    showPayStatus(status?.status, status?.msg)
                }
            }
            .setOnFail { errCode, errMsg, msgID ->
                mLaunchJob(mMain) {
                    mDelay(500L)
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showLong(errMsg)
                    // After the error toast, "INIT" renders the pending state so the user can
                    // query again.
                    showPayStatus("INIT")
                }
            }

    }

}
