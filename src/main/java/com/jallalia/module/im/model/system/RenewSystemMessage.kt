/*
 * Renders renewal and expiry system notices. getSummary gives a title string for LiangRenew and
 * LiangOutTime. showMessage inflates item_msg_liang_renew into the bubble and adjusts it for
 * VipRenew, SuperGroupRenew and SuperGroupExpired. The two methods cover different sets of types,
 * so a type handled by one gets the empty or unchanged form in the other.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.string

class RenewSystemMessage(message: IMBeanMessage) : BaseSystemMessage() {
    
    init {
        this.message = message
    }
    
    override fun getSummary(): String {
        // Any other system type gives an empty summary.
        return when (systemInfo.sysType) {
            IMSystemType.LiangRenew -> string(R.string.im_liang_renew_title)
            IMSystemType.LiangOutTime -> string(R.string.im_liang_outtime_title)
            else -> ""
        }
    }
    
    
    override fun showMessage(bubbleView: RelativeLayout?, text: ViewHolder, context: Context) {
        val liangRenew = systemInfo
        // The view is inflated with a null root, so it has no layout params until addView attaches
        // it to bubbleView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_liang_renew, null)
        val tvContent = view.findViewById<View>(R.id.tv_content) as TextView
        val tvTitle = view.findViewById<View>(R.id.tv_title) as TextView
        val tvLook = view.findViewById<View>(R.id.tv_look) as TextView
        val rltLook = view.findViewById<RelativeLayout>(R.id.rlt_look)
        // VipRenew and SuperGroupRenew only change the tv_look caption. SuperGroupExpired instead
        // hides the rlt_look row and the line divider. Other types keep the layout as inflated.
        when (systemInfo.sysType) {
            IMSystemType.VipRenew -> {
                tvLook.text = context.getString(R.string.im_liang_renew_next)
            }
            IMSystemType.SuperGroupRenew ->{
                val renew =
                    if (TextUtils.isEmpty(liangRenew.sysMsg)) null else try {
                        JsonUtils.getDefaultGson().fromJson(liangRenew.sysMsg, SystemMsg.sysSuperGroup::class.java)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        null
                    }
                
                tvLook.text = context.getString(R.string.im_liang_renew_next)
                bubbleView?.setOnClickListener {
                }
            }
            IMSystemType.SuperGroupExpired ->{
                val renew =
                    if (TextUtils.isEmpty(liangRenew.sysMsg)) null else try {
                        JsonUtils.getDefaultGson().fromJson(liangRenew.sysMsg, SystemMsg.sysSuperGroup::class.java)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        null
                    }
                rltLook.gone()
                view.findViewById<View>(R.id.line).gone()
            }
            else -> {}
        }
        
        bubbleView?.addView(view)
        // This must stay after addView, which gives the view its layout params. The width is the
        // screen width minus 40 dp: if dp2px(40) is 120 px, a 1080 px screen gives 960 px.
        view.layoutParams.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
    }
}
