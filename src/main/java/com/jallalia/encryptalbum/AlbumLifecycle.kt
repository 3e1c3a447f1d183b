/*
 * Hooks the encrypted-album module into app lifecycle events routed under "/i_album/app". On
 * create it registers a foreground listener. On login it reinitialises the database, updates file
 * state through AlbumManager and refreshes the space figures in AlbumUtils. On logout it resets
 * local usage and calls UpManager.clearUpTaskAll.
 */
package com.jallalia.encryptalbum


import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Application
import android.content.Context

import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.db.DBManager
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.task.UpManager
import com.jallalia.encryptalbum.utils.AlbumPwdForegroundListener
import com.jallalia.encryptalbum.utils.AlbumUtils
import com.jallalia.lib.arouter.provider.IAppLifecycle
import com.jallalia.lib.utlis.Foreground
import com.jallalia.lib.utlis.LogUtil

@Route(path = "/i_album/app")
class AlbumLifecycle : IAppLifecycle {
    /**
     * Both init and attachBaseContext are intentionally empty here.
     */
    override fun init(context: Context?) {
    }

    override fun attachBaseContext(base: Context?) {
    }

    /**
     * The album asks for its password again when the app comes back (AlbumPwdForegroundListener).
     */
    override fun onCreate(app: Application) {
        Foreground.init(app).addListener(AlbumPwdForegroundListener())
    }

    override fun onAccountLogin(userId: Long) {
        LogUtil.e("----------------------重新初始化")
        // The database is initialised before the AlbumManager call and the space query run.
        DBManager.getInstance().initDB()
        AlbumManager.getInstance().updateFileFail()
        getAlbumInfo()
    }

    override fun onAccountOutLogin() {
        LogUtil.e("----退出登")
        // Only the local usage is reset; totalSpace and usedServerSpace keep their values until
        // the next getAlbumInfo.
        AlbumUtils.usedLocalSpace = 0
        UpManager.getInstance().clearUpTaskAll()
    }

    /**
     * 系统空间
     */
    fun getAlbumInfo() {
        // Asynchronous: AlbumUtils is updated only when the success callback receives both data
        // and data.info non-null, otherwise the earlier totals stay.
        IMAlbumApi.albumSpace().setOnSuss { data, _ ->
            if (data != null && data.info != null) {
                AlbumUtils.totalSpace = data.info!!.totalSpace
                AlbumUtils.usedServerSpace = data.info!!.usedSpace
            }
        }
    }
}
