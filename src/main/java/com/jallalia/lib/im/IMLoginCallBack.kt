package com.jallalia.lib.im

/**
 * IM [登录]回调接口
 */
interface IMLoginCallBack {
	/**
	 * 登录中
	 */
	fun onAuthIng() {}

	/**
	 * 登录成功
	 */
	fun onSuccess()

	/**
	 * 登录失败
	 */
	fun onError(code: Int, msg: String?)

	/**
	 * 已经登录过了
	 */
	fun onAlreadySuccess() {}
}
