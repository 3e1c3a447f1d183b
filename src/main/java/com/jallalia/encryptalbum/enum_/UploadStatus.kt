/*
 * Maps the numeric upload-state codes 1 to 5 to enum constants; convert scans every constant in
 * declaration order and returns the first whose status equals the code, or null when none matches.
 */
package com.jallalia.encryptalbum.enum_

enum class UploadStatus(var status: Int) {
    /**
     * 等待上传状态
     */
    upWait(1),
    /**
     * 等待入库状态
     */
    upSussData(2),
    /**
     * 上实名文件成功，上匿名文件失败
     */
    upSuss(3),
    /**
     * 上传失败
     */
    upFail(4),
    /**
     * 上传数据库失败
     */
    upFailData(5);
    companion object {
        fun convert(type: Int): UploadStatus? {
            UploadStatus.values().forEach {
                if (it.status == type)
                    return it
            }
            return null
        }

    }
}
