/*
 * Parses a JSON message into a FileBean, copies its fields plus ut into a MsgFile, and maps the
 * detected type of the local path to a floating-window code. Returns a BeanFloat holding that
 * code, the MsgFile serialized back to JSON, and an id formed from both paths.
 */
package com.jallalia.lib.file.utlis

import android.text.TextUtils

import com.google.gson.Gson
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.type.DocType
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.type.PdfType
import com.jallalia.lib.file.type.PptType
import com.jallalia.lib.file.type.TxtType
import com.jallalia.lib.file.type.XlsType
import com.jallalia.lib.floatingwindow.bean.BeanFloat
import com.jallalia.lib.floatingwindow.bean.MsgFile
import com.jallalia.utlis.JsonUtils

/**
 * 创建悬浮窗创建部分
 * */
object FileFloatFactory {
    fun createFileFloat(msg: String, ut: Long): BeanFloat {
        // An empty message, or one Gson cannot parse, leaves fileBean null.
        val fileBean: FileBean? = if (TextUtils.isEmpty(msg)) {
            null
        } else {
            try {
                Gson().fromJson(msg, FileBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        // Callers must pass parseable JSON, because fileBean!! throws a NullPointerException when
        // parsing produced null.
        val file = MsgFile(
            fileBean!!.fileName, fileBean.originaSize,
            fileBean.netFilePath, fileBean.filePath, ut
        )
        // 按文件类型确定悬浮窗类型
        val action: Int = when (FileTypeManage.getInstance().getFileType(file.localPath!!)) {
            is TxtType -> 104
            is DocType -> 103
            is XlsType -> 105
            is PptType -> 106
            is PdfType -> 107
            else -> 100
        }
        // idPath joins netFilePath and filePath directly, with no separator added between them.
        return BeanFloat(
            type = action,
            msg = JsonUtils.getJsonStr(file),
            idPath = fileBean.netFilePath + fileBean.filePath
        )
    }
}
