/*
 * Keeps one shared, encrypted WCDB connection to the logged-in user's msg.db under the cache path.
 * initDB builds a DBHelper keyed from the user ID, enables write-ahead logging and opens a
 * writable handle. getDB and getNewDB reopen through the existing helper, or rerun initDB when no
 * helper exists. close drops both references, so the next get call starts again from initDB.
 */
package com.jallalia.lib.db.core

import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import com.tencent.wcdb.database.SQLiteDatabase
import java.io.File

class DBManager {
    private var mDBHelper: DBHelper? = null
    private var mDB: SQLiteDatabase? = null

    /***
     * 初始化数据库
     */
    fun initDB() {

        if (UserInfoUtils.getInstance().isLogin) {
            val databaseFile =
                File(CacheHelper.getInstance().path, "msg.db")
            CacheHelper.getInstance().path
            var value = UserInfoUtils.getInstance().userId
            //如果值没有取到，就不要去进行数据库初始化了，避免出现用户跑错的问题
            if (value==0L){
                Mloger.d("当前用户已登陆，但是用户的ID居然为0，不进行数据库初始化")
                return
            }
            // The key is the first six characters of EncryptUtils.encryptMD5ToString applied to
            // the user ID, so each user ID opens the same file with its own key.
            var shortKey = EncryptUtils.encryptMD5ToString(value.toString())
            shortKey=shortKey.substring(0,6)
            mDBHelper = DBHelper(
                Utils.getContext(),
                databaseFile.absolutePath, shortKey
            )
            mDBHelper?.setWriteAheadLoggingEnabled(true)

            try {
                mDB = mDBHelper?.writableDatabase //打开database连接准备读写
            } catch (e: Exception) {
                Mloger.d("initDB $e")
            }
        }else{
            UMengUtils.reportError("当前账号未登录,不进行数据库初始化")
        }

    }

    fun close() {
        mDBHelper?.close()
        mDBHelper = null
        mDB = null
    }

    fun del() {
        mDBHelper?.onDelete()
    }

    @Deprecated("早期没有做空判断,有问题,后面废弃")
    @Synchronized
    fun getDB(): SQLiteDatabase {
        if (mDB == null && mDBHelper != null) { //之前关闭过 重新连接
            try {
                mDB = mDBHelper?.writableDatabase //打开database连接准备读写
            } catch (e: Exception) {
                Mloger.d("initDB $e")
            }

        } else if (mDB == null && mDBHelper == null) { //之前没有连接过 连接
            // initDB can leave mDB null (logged out, user ID 0, open failure), and then the !!
            // below throws NullPointerException.
            initDB()
        } else if (mDB != null) { //表示打开过还在使用
            mDB?.isOpen
        }

        return mDB!! //返回当前可用的database连接
    }

    @Synchronized
    fun getNewDB(): SQLiteDatabase? {
        if (!UserInfoUtils.getInstance().isLogin) {
            LogUtil.e("数据库----没有登录,直接返回空")
            return null
        }
        if (mDB == null && mDBHelper != null) { //之前关闭过 重新连接
            try {
                mDB = mDBHelper?.writableDatabase //打开database连接准备读写
            } catch (e: Exception) {
                // Dropping the helper makes the next call take the initDB branch and rebuild it,
                // rather than retrying the same helper.
                mDBHelper = null
                Mloger.d("initDB $e")
            }
        } else if (mDB == null && mDBHelper == null) { //之前没有连接过 连接
            initDB()
        } else if (mDB != null) { //表示打开过还在使用
            // A closed handle is not reopened. mDB stays non-null, so every call returns null
            // until close() clears it.
            if (!mDB!!.isOpen) { //可能被关闭了
                return null
            }
        }

        return mDB //返回当前可用的database连接
    }

    companion object {
        /**
         * Renaming the getter avoids a JVM signature clash with getInstance(). Kotlin's lazy is
         * synchronized by default.
         */
        @get:JvmName("lazyInstance")
        private val instance: DBManager by lazy {
            DBManager()
        }// 第一次使用时同步创建实例

        fun getInstance(): DBManager {
            return instance
        }
    }
}
