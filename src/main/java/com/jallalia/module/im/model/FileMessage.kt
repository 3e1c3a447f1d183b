/*
 * Represents a file chat message whose msg field holds a MsgFile serialized as JSON: the
 * constructors build outgoing messages from a local file, getFile parses the JSON back, and
 * setMessage rewrites it with a new remote path. showMessage renders the name, formatted size and
 * type icon inside a fixed-width bubble. Tapping the bubble opens DownloadActivity, as long as a
 * remote or local path exists. Summaries use a fixed file string, and the full form adds the file
 * name.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.ui.DownloadActivity
import com.jallalia.lib.file.utlis.FileManageUtil
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.face.QMUIQQFaceView2
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import java.util.Locale

class FileMessage : BaseMessage {
    var videoName = ""
    var imageName = ""

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_file)
    }

    override fun getSummaryFull(): String {
        return Utils.getContext().getString(R.string.im_summary_file) + (getFile()?.name ?: "")
    }

    constructor(msg: IMBeanMessage) {
        message = msg
    }

    /**
     * When path is empty, the MD5 of the file at localPath is stored in its place; the message is
     * marked self-sent and stamped with the server clock.
     */
    constructor(name: String, path: String, localPath: String, size: Long, ut: Long) {
        message = IMBeanMessage()
        message?.msg =
            JsonUtils.getJsonStr(
                MsgFile(
                    name,
                    size,
                    path.ifEmpty { FileUtils.getFileMD5ToString(localPath) },
                    localPath,
                    ut
                )
            )
        message?.contentType = IMElemType.File
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    /**
     * Parses msg again, sets the new path, refreshes ut to the server clock and serializes the
     * result back; does nothing when msg is empty or cannot be parsed.
     */
    fun setMessage(path: String) {
        val file: MsgFile = getFile() ?: return
        file.path = path
        file.ut = TimeUtils.getServerMillis()
        message?.msg = JsonUtils.getJsonStr(file)
    }

    /**
     * @param localPath 本地文件path
     * @param size      文件大小
     */
    constructor(localPath: String, size: Long) {
        // The name comes from the local path, path holds the file's MD5 and ut is the current
        // server time.
        message = IMBeanMessage()
        message?.msg =
            JsonUtils.getJsonStr(
                MsgFile(
                    FileUtils.getFileName(localPath),
                    size,
                    FileUtils.getFileMD5ToString(localPath),
                    localPath,
                    TimeUtils.getServerMillis()
                )
            )
        message?.contentType = IMElemType.File
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun showMessage(
        bubbleView: RelativeLayout,
        context: Context,
        holder: ViewHolder
    ) {
        val TMAGE_WITH_DEFAULT_IMAGE_PERCENT_WIDTH = 500
        // The bubble width is derived from the screen width through DensityUtil and recomputed on
        // every call.
        val TMAGE_WITH_DEFAULT_IMAGE_WIDTH: Int =
            DensityUtil.getPercentWidthSizeBigger(context, TMAGE_WITH_DEFAULT_IMAGE_PERCENT_WIDTH)
        val inflater = LayoutInflater.from(context)
        val cardView =
            inflater.inflate(R.layout.item_msg_file, null)
        var iv_icon: ImageView = cardView.findViewById(R.id.iv_icon)
        val tv_name: QMUIQQFaceView2 = cardView.findViewById(R.id.tv_name)
        val tv_size: TextView = cardView.findViewById(R.id.tv_size)
        val file: MsgFile? = getFile()
        bubbleView.background = null//去除默认气泡
        // The bubble always uses the outgoing card layer, whichever side sent the file.
        bubbleView.setBackgroundResource(R.drawable.layer_card_to)
        bubbleView.addView(cardView)
        // The view has no layout params of its own because it was inflated with a null parent;
        // addView above gives it default ones, so this width change takes effect only because
        // addView runs first.
        val layoutParams: ViewGroup.LayoutParams? = cardView?.layoutParams
        layoutParams?.width = TMAGE_WITH_DEFAULT_IMAGE_WIDTH
        if (file != null) {
            tv_name.text = file.name
            tv_size.text = FileManageUtil.getInstance().getFileSize(file.size)
            // The icon is chosen from the lowercased extension; a null name gives an empty
            // extension.
            iv_icon.setImageResource(
                ChatInfoUtils.getFileTypeImg(
                    FileUtils.getFileExtension(
                        file.name ?: "",
                    ).lowercase(Locale.getDefault())
                )
            )

            bubbleView.setOnClickListener {
                Mloger.e("------------------$file")

                // Opening needs a remote path or a local path; null values reach FileBean as empty
                // strings, and a missing serverId is passed as 0.
                if(TextUtils.isEmpty(file.path) && TextUtils.isEmpty(file.localPath)){
                    ToastUtil.showShort(context.getString(R.string.im_open_failed_of_file_missing))
                }else{
                    DownloadActivity.go(context,message?.contactId,message?.dbId, FileBean(name = file.name,localPath = file.localPath ?: "",size = file.size,path = file.path ?: ""),file.ut,true,0,message?.serverId?: 0L)
                }

            }
        }
        // The progress bar is only made visible here; this method does not hide it for other send
        // states.
        if(message?.sendStatus == SendStatus.sendUpLoadIng){
            holder.setVisible(R.id.pb_send,true)
        }
        initTimerClear(holder)
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    /**
     * Parses msg on each call, and each click handler keeps the instance parsed when the view was
     * bound; returns null for an empty msg or when parsing fails.
     */
    fun getFile(): MsgFile? {
        val msg = message?.msg
        return if (!TextUtils.isEmpty(msg)) {
            try {
                JsonUtils.getDefaultGson().fromJson<MsgFile>(msg, MsgFile::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        } else {
            null
        }
    }
}
