/*
 * Opens and hands out the single encrypted album database for the logged-in user. initDB builds
 * the helper with a key taken from the user id, turns on write-ahead logging and tries to open a
 * writable database. getNewDB returns that database only while a user is logged in, and reopens or
 * rebuilds it when it is missing. close drops both the helper and the database, so the next
 * getNewDB starts again from initDB.
 */
package com.jallalia.encryptalbum.db

import com.jallalia.encryptalbum.db.core.AlbumDBHelper
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.utlis.EncryptUtils
import com.tencent.mars.xlog.Mloger
import com.tencent.wcdb.database.SQLiteDatabase
import java.io.File

class DBManager {

    private var mDB: SQLiteDatabase? = null

    private var mDBHelper: AlbumDBHelper? = null

    fun initDB() {
        val path = CacheHelper.instance.path
        val f = File(path, "album.db")
        val cacheFile = CacheHelper.instance.path

        //加密------------------------
        val encryptMD5ToString = EncryptUtils.encryptMD5ToString(UserInfoUtils.instance.userId.toString())
        // Key is six characters: the MD5 string of the user id is reversed and indices 3 to 8 are
        // kept, so each user id always gives the same key.
        val pwd = encryptMD5ToString.reversed().toString().substring(3, 9)
        //加密------------------------
        mDBHelper = AlbumDBHelper(BaseApp.instance(), f.absolutePath , pwd).apply {
            this.setWriteAheadLoggingEnabled(true)
        }
        try {
            mDB = mDBHelper?.writableDatabase
        }
        catch (e: Exception){
            Mloger.d("initDB $e")
        }
    }

    fun close() {
        mDBHelper?.close()
        mDBHelper = null
        mDB = null
    }

    fun del(){
        mDBHelper?.onDelete()
    }

    /**
     * If the helper exists but opening failed earlier, it retries writableDatabase; if neither
     * exists, it calls initDB and returns whatever opened, possibly null; a database that is
     * present but closed gives null.
     */
    fun getNewDB(): SQLiteDatabase? {
        val login = UserInfoUtils.instance.isLogin
        if(!login){
            LogUtil.e("数据库----没有登录,直接返回空")
            return null
        }
        if (mDB == null && mDBHelper != null) {
            try {
                mDB =  mDBHelper?.writableDatabase
            }catch (e: Exception){
                Mloger.d("initDB $e")
            }
        }else if(mDB == null && mDBHelper == null){
            initDB()
        }else if(mDB != null && !mDB!!.isOpen){
            return null
        }

        return mDB
    }

    companion object {
        @get:JvmName("instance")
        val instance : DBManager by lazy {
            DBManager()
        }
        @JvmStatic
        fun getInstance() = instance
    }
}
