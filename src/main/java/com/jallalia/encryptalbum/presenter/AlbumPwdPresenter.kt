/*
 * Presenter that links the album password screen to the server API: it loads album space info,
 * checks, sets and closes the password, and starts SMS verification. Each call sends a request and
 * attaches success and failure callbacks. On success it updates cached state in EncryptAlbumUtils,
 * ScreenPwdUtils or AlbumUtils and reports to the view. On failure it tells the view where a
 * result is expected and shows the server message as a toast. Passwords are sent only as their MD5
 * hex string.
 */
package com.jallalia.encryptalbum.presenter

import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.utils.AlbumUtils
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.EncryptUtils

class AlbumPwdPresenter : XPresenter<AlbumPwdContract.View>() {


    /**
     * 获取相册信息
     */
    fun getAlbumInfo() {
        IMAlbumApi.albumSpace().setOnSuss { t, code ->
            t?.info?.let {
                view?.onAlbumInfoResult(it)
                //保存相册服务器状态
                ScreenPwdUtils.albumPwdState = it.status
                //更新相册密码状态
                EncryptAlbumUtils.setPwdEnable(it.status == 1)
                //存储当前密码输入次数
                EncryptAlbumUtils.setPwdTryCount(it.pwdMistakeCount)
                AlbumUtils.totalSpace = it.totalSpace
                AlbumUtils.usedServerSpace = it.usedSpace
            }
        }.setOnFail { code, msg, failType ->
            ToastUtil.showShort(msg)
        }
    }

    //验证密码
    fun verifyPwd(type: Int = 1, pwd: String) {
        IMAlbumApi.albumValidatePwd(EncryptUtils.encryptMD5ToString(pwd)).setOnSuss { t, c ->
            view?.verifyPwdResult(t?.valid ?: false, t?.mistake ?: 0)
            if (t?.valid == true) {   //验证成功
                // Only this method passes type on to setPwdEnable; the default is 1.
                EncryptAlbumUtils.setPwdEnable(true, type)
            }
        }.setOnFail { code, msg, failType ->
            view?.verifyPwdResult(false)
            ToastUtil.showShort(msg)
        }
    }

    //设置密码
    fun saveNumberPwd(type: Int = 1, pwd: String = "") {
        IMAlbumApi.albumSetPwd(EncryptUtils.encryptMD5ToString(pwd)).setOnSuss { t, c ->
            // 设置成功,保存本地状态
            EncryptAlbumUtils.setPwdEnable(true)
            view?.savePwd(true)
        }.setOnFail { code, msg, failType ->
            //录入失败
            view?.savePwd(false)
            ToastUtil.showShort(msg)
        }
    }

    //关闭相册密码
    fun closeAlbumPwd() {
        // The local password flag is cleared only after the server accepts state 10, so a failed
        // call leaves it enabled locally.
        IMAlbumApi.albumSetPwdState(10)
            .setOnSuss { t, c ->
                // 关闭成功,保存本地状态
                EncryptAlbumUtils.setPwdEnable(false)
                view?.closeAlbumPwd(true)
            }.setOnFail { code, msg, failType ->
                view?.closeAlbumPwd(false)
                ToastUtil.showShort(msg)
            }
    }

    /**
     * 前往验证SMS验证码
     */
    fun goVerifySMSCode() {
        //30: 等待短信验证状态
        ScreenPwdUtils.albumPwdState = 30
        IMAlbumApi.albumSetPwdState(30)
    }
}
