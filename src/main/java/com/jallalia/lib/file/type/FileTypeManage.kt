/*
 * Picks a FileType for a path and forwards open and icon requests to it through one shared
 * instance. getFileType asks the fileTypeListener on FileManageHelp and falls back to OtherType.
 * Each forwarding method overwrites fileType before delegating, so that field reflects only the
 * latest call. openForType bypasses the type objects and opens by MIME type instead.
 */
package com.jallalia.lib.file.type

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.utlis.FileManageHelp
import com.jallalia.lib.file.utlis.FileOpenUtil
import com.jallalia.lib.file.utlis.MapTable

/**
 * 文件类型管理类
 */
class FileTypeManage {

    //记录文件打开的文件类型
    var fileType: FileType = OtherType()

    /**
     * 打开文件
     *
     * @param filePath
     * @param view
     * @param context
     */
    fun openFile(filePath: String, view: View, context: Context) {
        fileType = getFileType(filePath)
        fileType.openFile(filePath = filePath, view = view, context = context)
    }

    /**
     * 加载文件图片
     * @param filePath
     * @param pic
     */
    fun loadingFile(filePath: String, pic: ImageView) {
        fileType = getFileType(filePath)
        fileType.loadingFile(filePath = filePath, pic = pic)
    }

    /**
     * 加载文件图片 大图模式
     * @param filePath
     * @param pic
     */
    fun loadingBigFile(filePath: String, pic: ImageView) {
        fileType = getFileType(filePath)
        // The is checks also match subclasses of these open classes. ZipType, VideoType, ApkType
        // and every other type fall to the else branch, so their own loadingBigFile is not used
        // here.
        when (fileType) {
            is XlsType, is DocType, is TxtType, is PptType, is PdfType, is ImageType, is AudioType -> {
                fileType.loadingBigFile(filePath = filePath, pic = pic)
            }
            else -> {
                pic.setImageResource(R.drawable.file_icon_unknow_b)
            }
        }
    }


    /**
     * A Kotlin object is initialised on first access, so MANAGER is built once, the first time
     * instance is read.
     */
    private object Builder {
        val MANAGER = FileTypeManage()
    }

    companion object {
        //利用静态内部类的特性来实现单例模式
        @get:JvmName("instance")
        val instance: FileTypeManage
            get() = Builder.MANAGER
        @JvmStatic
        fun getInstance(): FileTypeManage = instance
    }

    /**
     * 通过文件获取type
     * @param filePath
     * @return
     */
    fun getFileType(filePath: String): FileType {
        val listener = FileManageHelp.instance.fileTypeListener
        if (listener != null) {
            val fileType = listener.getFileType(filePath)
            if (fileType != null) return fileType
        }
        // Reached when no listener is set or the listener returns null; a new OtherType is created
        // on each such call.
        return OtherType()
    }

    /**
     * 通过type打开文件
     * @param filePath
     * @param context
     * @return
     */
    fun openForType(filePath: String, context: Context): Boolean {
        return FileOpenUtil.openOther(
            context = context,
            filePath = filePath,
            type = MapTable.getMIMEType(fileName = filePath).ifEmpty { "*/*" }
        )
    }
}
