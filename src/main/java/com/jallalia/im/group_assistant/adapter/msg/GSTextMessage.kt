/*
 * Renders a text message. It parses MsgText and shows its content with emoji support. When a
 * bigUrl is present, the text is replaced by the full content, read from a gzip cache file or
 * fetched through MessageTextManager.
 */
package com.jallalia.im.group_assistant.adapter.msg

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.FileIOUtils
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.GzipUtil

class GSTextMessage(data: BeanGSMessage): GSBaseMessage(data) {

    override fun getLayoutId(): Int {
        return R.layout.item_gs_msg_text
    }

    override fun showMessage(view: View, context: Context, holder: ViewHolder) {
        val textMessage: MsgText? = if (TextUtils.isEmpty(message.content)) {
            null
        } else {
            try {
                JsonUtils.getDefaultGson().fromJson(message.content, MsgText::class.java)
            }catch (e:Exception){
                e.printStackTrace()
                null
            }
        }

        EmojixUtils.wrapView(view.findViewById<TextView>(R.id.tv_content))
        // An unparsable or empty message sets null, so the view shows empty text.
        view.findViewById<TextView>(R.id.tv_content)?.text = textMessage?.content
        if (!TextUtils.isEmpty(textMessage?.bigUrl)) {
            downBigTextWithShow(view.findViewById<TextView>(R.id.tv_content), textMessage?.bigUrl)
        }
    }

    private fun downBigTextWithShow(tvContent: TextView?, bigUrl: String?) {
        // The cache key is the URL's file name without extension, so two URLs with the same file
        // name share one cache file.
        val fileNameNoExtension = FileUtils.getFileNameNoExtension(bigUrl)
        val urlBigText = SDCacheHelper.getInstance().getSaveBitTextPathToAll(fileNameNoExtension)
        if (FileUtils.isFileExists(urlBigText)) {
            // The cache file holds compressed text; it is read and uncompressed on the calling
            // thread.
            tvContent?.text = GzipUtil.uncompress(FileIOUtils.readFile2String(urlBigText))
        } else {
            // On a cache miss, the short content stays on screen until the fetch returns; the text
            // is then set on the main dispatcher.
            MessageTextManager.getInstance().getBigContent(bigUrl) { content ->
                mLaunchJob(mMain){
                    tvContent?.text = content
                }
            }
        }
    }
}
