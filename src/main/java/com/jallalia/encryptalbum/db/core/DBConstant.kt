package com.jallalia.encryptalbum.db.core

object DBConstant {

    /**
     * Auto-increment key name shared by every table.
     */
    const val COLUMN_ID = "dbId" // 数据库ID ，数据库自增ID

    const val TABLE_ALBUM = "e_album" // 相册表
    const val ALBUM_ID = "albumId" // 相册ID
    const val ALBUM_NAME = "name" // 相册名称
    /**
     * ALBUM_SIZE and FILE_SIZE share the column name "size"; they are used in different tables.
     */
    const val ALBUM_SIZE = "size" // 相册大小
    const val ALBUM_CREATE_TIME = "createTime" // 创建时间
    const val ALBUM_UPDATE_TIME = "updateTime" // 更新时间

    const val TABLE_FILE = "e_file" // 文件表
    const val FILE_ID = "fileId" // 文件ID
    const val FILE_SIZE = "size" // 文件大小
    const val FILE_TYPE = "type" // 文件类型
    const val FILE_CONTENT = "content" // 文件内容
    const val FILE_UPLOAD_TIME = "uploadTime" // 文件上传时间
    const val FILE_UPLOAD_STATUS = "status" // 文件上传状态
    const val FILE_EXTRA = "extra" // 文件扩展字段

    /**
     * Its columns reuse the FILE_ and ALBUM_ names.
     */
    const val TABLE_GROUP_ALBUM = "e_group_album"
}
