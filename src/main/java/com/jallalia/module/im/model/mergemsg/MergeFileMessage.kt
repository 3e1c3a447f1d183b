/*
 * Builds the row for a file entry inside a merged message. The child's msg JSON is parsed into a
 * MsgFile, whose name, formatted size and extension-based icon fill the inflated file layout. A
 * click opens DownloadActivity with a FileBean built from the same parsed data. If msg is empty or
 * fails to parse, the row keeps the layout defaults and gets no click listener.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.ui.DownloadActivity
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.face.QMUIQQFaceView2
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.FileUtils
import java.util.Locale

class MergeFileMessage(msgMergeChild: MsgMergeChild) : AbsractMergeMessage(msgMergeChild) {

    override fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View {
        val rootView: View = LayoutInflater.from(parentView.context)
            .inflate(R.layout.item_msg_file, null)

        val msgFile: MsgFile? = if (TextUtils.isEmpty(msgMergeChild.msg)) null
        else try {
            JsonUtils.defaultGson.fromJson(msgMergeChild.msg, MsgFile::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        val ivIcon = rootView.findViewById<ImageView>(R.id.iv_icon)
        val tvName = rootView.findViewById<QMUIQQFaceView2>(R.id.tv_name)
        val tvSize = rootView.findViewById<TextView>(R.id.tv_size)
        rootView.setBackgroundResource(R.color.gray_eceff3)
        msgFile?.let {
            tvName.text = it.name
            tvSize.text = BigDecimalUtils.formatSize(it.size)

            // Lowercasing with the default locale makes the icon lookup ignore the case of the
            // extension. A null name is treated as an empty string.
            val type = FileUtils.getFileExtension(it.name.orEmpty()).lowercase(Locale.getDefault())
            ivIcon.setImageResource(ChatInfoUtils.getFileTypeImg(type))

            // The lambda's own view argument is ignored. it is the parsed MsgFile captured from
            // let, so the download uses the same values the row shows.
            rootView.setOnClickListener { _ ->
                val downloadFileBean = FileBean(
                    it.name,
                    false,
                    it.localPath.orEmpty(),
                    path = it.path.orEmpty(),
                    size = it.size
                )
                // The FileBean carries the local path and remote path, with null replaced by "".
                // The merge child's userId and the adapter's messageId go alongside it.
                DownloadActivity.go(parentView.context, msgMergeChild.userId, adapter.messageId, downloadFileBean, it.ut, true, 0, adapter.messageId)
            }
        }

        return rootView
    }
}
