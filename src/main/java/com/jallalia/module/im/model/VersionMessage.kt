/*
 * Shows a version chat message parsed from JSON into MsgVersion. Type 1 renders a new-version
 * notice, and tapping it runs a version check. Any other type renders a numbered list of update
 * notes, and tapping it opens the version list screen. The parsed value is taken once per bind and
 * reused by the click listener.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVersion
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.setting.ui.version.VersionListActivity
import com.jallalia.module.setting.utils.VersionUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import org.jetbrains.anko.startActivity

class VersionMessage(message: IMBeanMessage) : BaseMessage() {
    init {
        setMessage(message)
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {

        val versionInfo = getVersionInfo()

        val rootView = LayoutInflater.from(context).inflate(R.layout.item_msg_version, null)
        val tvContent = rootView.findViewById<View>(R.id.tv_content) as TextView
        val tvTitle = rootView.findViewById<View>(R.id.tv_title) as TextView

        // A null versionInfo falls into the else branch, giving empty content and a title
        // formatted with a null name.
        if (versionInfo?.type == 1) {
            tvTitle.text = rootView.context.getString(R.string.im_find_new_version)
            tvContent.text = rootView.context.getString(R.string.im_new_version_found, versionInfo?.name)
        } else {
            // "\\n" is the two-character backslash-n sequence, not a newline; content
            // "Fix\\nSpeed" becomes "1.Fix\n2.Speed\n", with a trailing newline.
            val list = versionInfo?.content?.split("\\n")
            var content = ""
            list?.forEachIndexed { index, s ->
                content += "${index + 1}.$s" + "\n"
            }
            tvTitle.text = rootView.context.getString(R.string.im_update_introduction, versionInfo?.name)
            tvContent.text = content
        }

        bubbleView.addView(rootView)
        // Set after addView, which gives the parentless inflated view its layout params; the width
        // is the screen width less 40dp.
        rootView.layoutParams.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)

        bubbleView.setOnClickListener {
            if (versionInfo?.type == 1) {
                // Uses the holder view's context, which must be an Activity for the cast to
                // succeed.
                VersionUtils.getInstance().checkVersion(holder.convertView.context as Activity, true)
            } else {
                context.startActivity<VersionListActivity>()
            }
        }
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_version_update)
    }

    fun getVersionInfo(): MsgVersion? {
        var versionInfo: MsgVersion? = null
        val msg = message?.msg
        // An empty body or a parse failure returns null, which showMessage treats as a non-type-1
        // message.
        if (!TextUtils.isEmpty(msg)) {
            try {
                versionInfo = JsonUtils.getDefaultGson().fromJson(msg, MsgVersion::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return versionInfo
    }
}
