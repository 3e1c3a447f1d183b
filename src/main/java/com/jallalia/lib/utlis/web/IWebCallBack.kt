package com.jallalia.lib.utlis.web

import org.json.JSONObject

/**
 * onSuss(json) and onAuthSuss have empty default bodies, so an implementer only has to supply
 * onSuss() and onFail.
 */
interface IWebCallBack {
    /**
     * 成功
     */
    fun onSuss()
    /**
     * 成功
     * @param json JSONObject
     */
    fun onSuss(json: JSONObject) {
    }

    /**
     * 授权成功
     * @param code String
     * @param state String
     */
    fun onAuthSuss(code: String, state: String) {
    }
    /**
     * 失败
     * @param errCode Int
     * @param errMsg String?
     */
    fun onFail(errCode: Int, errMsg: String? = null)


}
