package com.jallalia.lib.file.bean

import android.os.Environment
import java.io.Serializable

/** The root of the phone's shared storage, where the file picker starts. */
val SD_ROOT: String = Environment.getExternalStorageDirectory().absolutePath

/**
 * A file or folder as the file screens show it: for a file picked on the phone, its local path,
 * date and size; for a file of a message, its name, the local path it is (or will be) saved under,
 * its url on the server (netFilePath) and its size in bytes (originaSize).
 *
 * @param name the file's name
 * @param isFile false for a folder
 * @param localPath the file's path on the phone ("" when not saved yet)
 * @param date the shown modification date
 * @param showSize the shown size ("1.2 MB")
 * @param subCount the number of entries of a folder
 * @param size the size in bytes
 * @param path the file's url on the server
 * @param type the kind of file its sender gave (0: not given)
 */
class FileBean(
    name: String = "",
    var isFile: Boolean = true,
    localPath: String = "",
    var date: String? = null,
    showSize: String? = null,
    var subCount: Int? = null,
    size: Long = 0,
    path: String = "",
    var type: Int = 0
) : Serializable {

    var fileName: String = name
    var filePath: String = localPath
    var netFilePath: String = path
    var originaSize: Long = size

    /** The shown size. */
    var size: String? = showSize

    constructor(fileName: String, fileLocalPath: String, fileSize: Long, fileUrl: String?) :
            this(name = fileName, localPath = fileLocalPath, size = fileSize, path = fileUrl ?: "")

    override fun toString(): String {
        return "FileBean(fileName=$fileName, isFile=$isFile, filePath=$filePath, netFilePath=$netFilePath, originaSize=$originaSize)"
    }
}
