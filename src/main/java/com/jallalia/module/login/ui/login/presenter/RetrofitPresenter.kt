/*
 * Submits login and registration requests and turns each server response into a call on the login
 * view, saving the token and login state through UserInfoUtils. Most requests return two lambdas:
 * one that switches on a business or status code (frozen, banned, face check, IP or account limit,
 * verification, fallback failure) and one that receives the BeanLogin on success. The success path
 * and several coded paths save the token and then call loadUserInfo. That method borrows a
 * UserInfoPresenter, which reports back through renderUserInfo, and this presenter then picks the
 * registration screen or login success. The shared flag isFirstBindPhone steers both the 107
 * branches and that final choice.
 */
package com.jallalia.module.login.ui.login.presenter

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jallalia.lib.auth.RealAuthHelper
import com.jallalia.lib.auth.http.AuthFaceApi
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.bean.InviteCodeOp
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.subscribeResWithCode
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.push.PushApp
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.http.LoginApi
import com.jallalia.module.login.presenter.UserInfoContract
import com.jallalia.module.login.presenter.UserInfoPresenter
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.module.setting.http.PrivacySocketApi
import com.jallalia.module.setting.presenter.SafeContract
import com.jallalia.module.setting.presenter.SafePresenter
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay

class RetrofitPresenter : XPresenter<RetrofitContract.View>(),
	UserInfoContract.View, SafeContract.View {

	/**
	 * Public and set from outside. When true, a 107 response loads user info instead of opening
	 * registration, and renderUserInfo always opens registration. Only the success path of
	 * subLoginInfo resets it to false.
	 */
	var isFirstBindPhone = false

	/**
	 * Reads a string resource and sets nothing. It replaces the server's errMsg whenever the HTTP
	 * status falls outside 2xx.
	 */
	private fun setDefaultServerErrorMessage(): String =
		Utils.getContext().resources
			.getString(com.jallalia.lib.R.string.txt_server_error)

	//正常登陆
	fun subLoginInfo(
		phone: String,
		code: String,
		openId: String? = null,
		regionId: String
	) {
		// The callback gets a Boolean flag. When it is true the request is never sent and only a
		// network-error toast appears, so the view's button is not re-enabled by renderBtnEnable
		// on this path.
		SassCons.bbCheck(phone) {
			if (it) {
				ToastUtil.showShort(com.jallalia.lib.im.R.string.txt_net_error)
				return@bbCheck
			}
			// The first lambda gets the HTTP status, the business code, the message and the raw
			// response object. The second lambda gets the parsed BeanLogin.
			addSubscribe(
					LoginApi.getInstance()
						.login(
							phone,
							code,
							PushApp.getInstance().getPushId(),
							PushApp.getInstance().getBrand(),
							AppUtils.getSystemModel(),
							openId,
							regionId
						).subscribeResWithCode({ statusCode, bizCode, errMsg, obj ->
						when (bizCode) {
							107 -> {
								// The token for 107 is read from the raw response body because
								// this branch does not receive a parsed BeanLogin. It is saved
								// before either screen is chosen, so the profile request below can
								// use it.
								val beanResponse = obj as? BeanResponse<*>
								UserInfoUtils.getInstance().saveTokenId(
									(beanResponse?.data as BeanLogin?)?.token!!
								)
								if (isFirstBindPhone) {
									loadUserInfo()
								} else {
									mView?.renderRegisterInfo()
								}
							}
							808 -> {//账号冻结
								// Stores the phone number so that the unfreeze flow started by
								// renderUnfreeze can find it later.
								UserInfoUtils.getInstance().saveFrozenPhone(phone)
								mView.renderUnfreeze(errMsg, regionId, phone)
							}
							809 -> {//封号
								((obj as BeanResponse<*>).data as BeanLogin?)?.let {
									mView.renderBanned(it.id)
								}
							}
							909 -> {//登陆需要人脸验证弹框
								// The cast is unchecked. If the body has no data,
								// showFaceAuthDialog shows nothing.
								showFaceAuthDialog(obj as BeanResponse<BeanLogin>)
							}
							HttpCons.ERROR_IP_LIMIT -> {//IP限制提示
								showIpLimitDialog(errMsg)
							}

							902 -> {//账户限制
								showUserLimitDialog(errMsg)
							}

							602 -> {//弹框显示错误信息
								// The cast requires the topmost activity to be a FragmentActivity
								// so that its fragment manager can host the dialog.
								ConfirmDialog().setContent(errMsg).show(
									(ActivityUtils.getTopActivity()
										as FragmentActivity).supportFragmentManager
								)
							}
							else -> {
								// This fallback covers any other business code. For example,
								// status 200 with bizCode 500 shows the server's errMsg, while
								// status 502 shows the generic server-error text. The 2 passed
								// first tells these failures apart from the face-auth failure,
								// which passes 1.
								if (statusCode in 200..299) {
									mView?.renderLoginFail(2, bizCode, errMsg)
								} else {
									mView?.renderLoginFail(
										2,
										bizCode,
										setDefaultServerErrorMessage()
									)
								}
							}
						}
						// Runs after every coded branch, including 107 and 909, so the button
						// comes back whatever the outcome. The success lambda does not call it.
						mView?.renderBtnEnable()
					}, { beanLogin ->
						UserInfoUtils.getInstance().saveTokenId(beanLogin.token)
						// Clearing the flag here lets renderUserInfo decide by nickname once the
						// profile arrives.
						isFirstBindPhone = false
						UserInfoUtils.getInstance().saveHaveLogin()
						loadUserInfo()
					})
				)
		}
	}

	//密码登录
	fun subLoginByPwd(
		phone: String,
		pwd: String,
		region: String,
		loginType: String?,
		vCode: String?
	) {
		SassCons.bbCheck(phone) {
			if (it) {
				ToastUtil.showShort(com.jallalia.lib.im.R.string.txt_net_error)
				return@bbCheck
			}
			// Logs the push id, brand and device model at error level just before the request.
			Mloger.e(
					"--------------------" +
					"getPushId==${PushApp.getInstance().getPushId()}" +
					"----getBrand==${PushApp.getInstance().getBrand()}" +
					"----getSystemModel${AppUtils.getSystemModel()}"
			)
			addSubscribe(
					LoginApi.getInstance()
						.loginByPwd(
							phone,
							pwd,
							PushApp.getInstance().getPushId(),
							PushApp.getInstance().getBrand(),
							AppUtils.getSystemModel(),
							region,
							loginType,
							vCode
						)
					.subscribeResWithCode({ statusCode, bizCode, errMsg, obj ->
						when (bizCode) {
							HttpCons.ERROR_IP_LIMIT -> {//IP限制提示
								showIpLimitDialog(errMsg)
							}
							406 -> {
								// Passes the phone and region to the view, which then handles the
								// extra verification step.
								mView.renderLoginVerify(phone, region)
							}
							808 -> {//账号冻结
								UserInfoUtils.getInstance().saveFrozenPhone(phone)
								mView.renderUnfreeze(errMsg, region, phone)
							}
							809 -> {//封号
								((obj as BeanResponse<*>).data as BeanLogin?)?.let {
									mView.renderBanned(it.id)
								}
							}
							else -> {
								if (statusCode in 200..299) {
									mView?.renderLoginFail(2, bizCode, errMsg)
								} else {
									mView?.renderLoginFail(
										2,
										bizCode,
										setDefaultServerErrorMessage()
									)
								}
							}
						}
						mView?.renderBtnEnable()
					}, { beanLogin ->
						UserInfoUtils.getInstance().saveTokenId(beanLogin.token)
						// Unlike the phone-code login path, password login does not reset
						// isFirstBindPhone.
						UserInfoUtils.getInstance().saveHaveLogin()
						loadUserInfo()
					})
				)
		}
	}

	//检测账号状态
	fun checkAccount(account: String, type: String, block: (Boolean) -> Unit) {
		// When the request fails, the block receives true, which is the same value a positive
		// existence result would pass.
		addSubscribe(subscribeRes(
			LoginApi.getInstance().checkAccount(account, type),
			{ statusCode: Int, errMsg: String, errObj: Any? ->
				Mloger.d("-----------------checkAccount statusCode = $statusCode errMsg = $errMsg errObj = $errObj")
				// The failure details are only logged, so the caller cannot tell a failed check
				// apart from a true result.
				block(true)
			},
			{ existInfo ->
				block(existInfo)
			})
		)
	}

	//获取邀请码配置
	fun inviteCodeOp(block: (Int) -> Unit) {
		// When the request fails, the block is never called, so the caller gets no value. The log
		// line reuses the checkAccount label.
		addSubscribe(subscribeRes(
			LoginApi.getInstance().inviteCodeOp(),
			{ statusCode: Int, errMsg: String, errObj: Any? ->
				Mloger.d("-----------------checkAccount statusCode = $statusCode errMsg = $errMsg errObj = $errObj")
			},
			{ inviteCodeOp: InviteCodeOp ->
				block(inviteCodeOp.switch)
			})
		)
	}

	//邮箱、手机号登录
	fun subLoginByAccount(account: String, pwd: String, loginType: String?, vCode: String?) {
		// The account can be an email or a phone number. No region is known here, so an empty
		// string is passed where the phone paths pass a region.
		SassCons.bbCheck(account) {
			if (it) {
				ToastUtil.showShort(com.jallalia.lib.im.R.string.txt_net_error)
				return@bbCheck
			}
			Mloger.e(
					"--------------------" +
					"getPushId==${PushApp.getInstance().getPushId()}" +
					"----getBrand==${PushApp.getInstance().getBrand()}" +
					"----getSystemModel${AppUtils.getSystemModel()}"
			)
			addSubscribe(
					LoginApi.getInstance()
						.loginByAccount(
							account,
							pwd,
							PushApp.getInstance().getPushId(),
							PushApp.getInstance().getBrand(),
							AppUtils.getSystemModel(),
							loginType,
							vCode
						)
					.subscribeResWithCode({ statusCode, bizCode, errMsg, obj ->
						when (bizCode) {
							// Handles 107 the same way as subLoginInfo: save the token from the
							// raw body, then load the profile or open registration depending on
							// isFirstBindPhone.
							107 -> {
								val beanResponse = obj as? BeanResponse<*>
								UserInfoUtils.getInstance().saveTokenId(
									(beanResponse?.data as BeanLogin?)?.token!!
								)
								if (isFirstBindPhone) {
									loadUserInfo()
								} else {
									mView?.renderRegisterInfo()
								}
							}
							406 -> {
								mView.renderLoginVerify(account, "")
							}
							808 -> {//账号冻结
								UserInfoUtils.getInstance().saveFrozenPhone(account)
								mView.renderUnfreeze(errMsg, "", account)
							}
							809 -> {//封号
								((obj as BeanResponse<*>).data as BeanLogin?)?.let {
									mView.renderBanned(it.id)
								}
							}
							HttpCons.ERROR_IP_LIMIT -> {//IP限制提示
								showIpLimitDialog(errMsg)
							}
							else -> {
								if (statusCode in 200..299) {
									mView?.renderLoginFail(2, bizCode, errMsg)
								} else {
									mView?.renderLoginFail(
										2,
										bizCode,
										setDefaultServerErrorMessage()
									)
								}
							}
						}
						mView?.renderBtnEnable()
					}, { beanLogin ->
						UserInfoUtils.getInstance().saveTokenId(beanLogin.token)
						UserInfoUtils.getInstance().saveHaveLogin()
						loadUserInfo()
					})
				)
		}
	}

	/**
	 * 邮箱、手机号注册
	 */
	fun subLoginByRegister(
		phone: String,
		vCode: String,
		areaCode: String,
		inviteCode: String,
		inviteSwitch: Int
	) {
		// Unlike the login methods, registration is sent without the bbCheck gate.
		addSubscribe(
				LoginApi.getInstance().loginByRegister(
					phone, vCode,
					PushApp.getInstance().getPushId(),
					PushApp.getInstance().getBrand(),
					AppUtils.getSystemModel(),
					inviteCode,
					inviteSwitch,
					areaCode
				)
				.subscribeResWithCode({ statusCode, bizCode, errMsg, obj ->
					when (bizCode) {
						107 -> {
							val beanResponse = obj as? BeanResponse<*>
							UserInfoUtils.getInstance().saveTokenId(
								(beanResponse?.data as BeanLogin?)?.token!!
							)
							if (isFirstBindPhone) {
								loadUserInfo()
							} else {
								mView?.renderRegisterInfo()
							}
						}
						406 -> {
							mView.renderLoginVerify(phone, "")
						}
						808 -> {//账号冻结
							UserInfoUtils.getInstance().saveFrozenPhone(phone)
							mView.renderUnfreeze(errMsg, "", phone)
						}
						809 -> {//封号
							((obj as BeanResponse<*>).data as BeanLogin?)?.let {
								mView.renderBanned(it.id)
							}
						}
						HttpCons.ERROR_IP_LIMIT -> {//IP限制提示
							showIpLimitDialog(errMsg)
						}
						else -> {
							if (statusCode in 200..299) {
								mView?.renderLoginFail(2, bizCode, errMsg)
							} else {
								mView?.renderLoginFail(
									2,
									bizCode,
									setDefaultServerErrorMessage()
								)
							}
						}
					}
					mView?.renderBtnEnable()
				}, { beanLogin ->
					UserInfoUtils.getInstance().saveTokenId(beanLogin.token)
					UserInfoUtils.getInstance().saveHaveLogin()
					loadUserInfo()
				})
			)
	}

	/**
	 * 邮箱、手机号注册新
	 */
	fun subLoginByRegisterJson(
		phone: String,
		vCode: String,
		areaCode: String,
		inviteCode: String,
		inviteSwitch: Int
	) {
		// Uses subscribeRes, which gives a single code, so the switch runs on statusCode. With no
		// 2xx split, the else branch always shows the server's message.
		addSubscribe(
			subscribeRes(
				LoginApi.getInstance().loginByRegisterJson(
					phone, vCode,
					PushApp.getInstance().getPushId(),
					PushApp.getInstance().getBrand(),
					AppUtils.getSystemModel(),
					inviteCode,
					inviteSwitch,
					areaCode
				), { statusCode: Int, message: String, obj: Any? ->
					when (statusCode) {
						// Same token handling as the other 107 branches, but here the code comes
						// from statusCode.
						107 -> {
							val beanResponse = obj as? BeanResponse<*>
							UserInfoUtils.getInstance().saveTokenId(
								(beanResponse?.data as BeanLogin?)?.token!!
							)
							if (isFirstBindPhone) {
								loadUserInfo()
							} else {
								mView?.renderRegisterInfo()
							}
						}
						406 -> {
							mView.renderLoginVerify(phone, "")
						}
						808 -> {//账号冻结
							UserInfoUtils.getInstance().saveFrozenPhone(phone)
							mView.renderUnfreeze(message, "", phone)
						}
						809 -> {//封号
							((obj as BeanResponse<*>).data as BeanLogin?)?.let {
								mView.renderBanned(it.id)
							}
						}
						HttpCons.ERROR_IP_LIMIT -> {//IP限制提示
							showIpLimitDialog(message)
						}
						else -> {
							mView?.renderLoginFail(
								2, statusCode, message
							)
						}
					}
					mView?.renderBtnEnable()
				}
					, { beanLogin ->
						UserInfoUtils.getInstance().saveTokenId(beanLogin.token)
						UserInfoUtils.getInstance().saveHaveLogin()
						loadUserInfo()
					})
			)
	}


	/**
	 * 邮箱、手机号注册
	 */
	fun subRegisterNew(
		account: String,
		vCode: String?,
		password: String?,
		areaCode: String,
		inviteCode: String,
		inviteSwitch: Int,
		loginType: String?
	) {
		// Either vCode or password may be null; both are passed on as given. The response mapping
		// matches subLoginByRegisterJson.
		addSubscribe(
			subscribeRes(
				LoginApi.getInstance().registerNew(
					account, vCode, password,
					PushApp.getInstance().getPushId(),
					PushApp.getInstance().getBrand(),
					AppUtils.getSystemModel(),
					inviteCode,
					inviteSwitch,
					areaCode,
					loginType
				), { statusCode: Int, message: String, obj: Any? ->
					when (statusCode) {
						107 -> {
							val beanResponse = obj as? BeanResponse<*>
							UserInfoUtils.getInstance().saveTokenId(
								(beanResponse?.data as BeanLogin?)?.token!!
							)
							if (isFirstBindPhone) {
								loadUserInfo()
							} else {
								mView?.renderRegisterInfo()
							}
						}
						406 -> {
							mView.renderLoginVerify(account, "")
						}
						808 -> {//账号冻结
							UserInfoUtils.getInstance().saveFrozenPhone(account)
							mView.renderUnfreeze(message, "", account)
						}
						809 -> {//封号
							((obj as BeanResponse<*>).data as BeanLogin?)?.let {
								mView.renderBanned(it.id)
							}
						}
						HttpCons.ERROR_IP_LIMIT -> {//IP限制提示
							showIpLimitDialog(message)
						}
						else -> {
							mView?.renderLoginFail(
								2,
								statusCode,
								message
							)
						}
					}
					mView?.renderBtnEnable()
				}
					, { beanLogin ->
						UserInfoUtils.getInstance().saveTokenId(beanLogin.token)
						UserInfoUtils.getInstance().saveHaveLogin()
						loadUserInfo()
					})
			)
	}

	//人脸验证对话框
	private fun showFaceAuthDialog(beanResponse: BeanResponse<BeanLogin>) {
		// If data is null, no dialog appears and the login simply stops at the 909 response.
		beanResponse.data?.let { dunLoabBean ->
			mLaunchJob(mMain) {
				KeyboardUtils.hideSoftInput(
					ActivityUtils.getTopActivity()
				)
				// Confirming starts subFaceAuth with the BeanLogin from the 909 response. No
				// cancel handler is set here.
				ConfirmCancelDialog()
					.setTitle("请先进行人脸验证")
					.setContent("为了您的账户安全，更换设备登录需要先进行人脸验证，验证通过后才可以使用政务互联")
					.setConfirm("去验证")
					.setConfirmListener { subFaceAuth(dunLoabBean) }
					.show(ActivityUtils.getTopActivity())
			}
		}
	}

	//账户限制提示对话框
	private fun showUserLimitDialog(errMsg: String) {
		mLaunchJob(mMain) {
			KeyboardUtils.hideSoftInput(
				ActivityUtils.getTopActivity()
			)
			// The confirm listener does nothing, so the dialog only informs the user and never
			// changes state.
			ConfirmDialog()
				.setTitle("提示")
				.setContent(errMsg)
				.setConfirm("好的")
				.setConfirmListener {  }
				.show(ActivityUtils.getTopActivity())
		}
	}

	//IP限制提示对话框
	private fun showIpLimitDialog(msg: String) {
		mLaunchJob(mMain) {
			KeyboardUtils.hideSoftInput(
				ActivityUtils.getTopActivity()
			)
			// The title and button text come from the login module's resources, and no listener is
			// attached.
			ConfirmDialog()
				.setTitle(StringUtils.getString(com.jallalia.module.login.R.string.tips))
				.setContent(msg)
				.setConfirm(StringUtils.getString(com.jallalia.module.login.R.string.txt_i_know))
				.show(ActivityUtils.getTopActivity())
		}
	}

	//启动人脸认证
	private fun subFaceAuth(dunLoabBean: BeanLogin) {
		// Fetches face-auth parameters for the user from the 909 response. A failure is reported
		// as renderLoginFail with 1 as the first argument.
		addSubscribe(subscribeRes(
			AuthFaceApi.getAuthFaceInfo(dunLoabBean.userId)
			, { statusCode: Int, errMsg: String, _: Any? ->
			mView?.renderLoginFail(1, statusCode, errMsg)
		},
			{ authFaceInfo ->
				mLaunchJob(mMain) {
					// Stays visible until the auth fails or renderUserInfo dismisses it after the
					// profile loads.
					ProgressDialog.getInstance()
						.show(ActivityUtils.getTopActivity())
					// The helper receives the user id, the push id as device id, and the brand on
					// top of the fetched parameters.
					authFaceInfo.userId = dunLoabBean.userId
					authFaceInfo.deviceId = PushApp.getInstance().getPushId()
					authFaceInfo.brand = PushApp.getInstance().getBrand()
					RealAuthHelper().init(ActivityUtils.getTopActivity(),
						authFaceInfo,
						{ isSuccess, _ ->
							if (isSuccess) {//认证通过
								ToastUtil.showLong("认证成功")
								// On this path the token is saved only after face auth passes,
								// using the token carried in the 909 body.
								UserInfoUtils.getInstance().saveTokenId(
									dunLoabBean.token
								)
								// Waits 200 ms in a coroutine before requesting the profile.
								mLaunchJob {
									delay(200)
									loadUserInfo()
								}
							} else {
								ProgressDialog.getInstance().dismiss()
								ToastUtil.showLong("登录失败")
							}
						})
				}
			}))
	}

	/**
	 * Creates a throwaway SafePresenter with this presenter as its view. Results it sends to its
	 * view arrive at this class's SafeContract.View overrides.
	 */
	fun getBanned(userId: Long) {
		SafePresenter().apply {
			attachView(this@RetrofitPresenter)
			getBanned(userId = userId)
		}
	}

	private fun loadUserInfo() {
		// Sharing the composite subscription ties the helper's request to this presenter's
		// subscriptions. The profile then comes back through renderUserInfo.
		UserInfoPresenter().apply {
			mCompositeSubscription = this@RetrofitPresenter.mCompositeSubscription
			attachView(this@RetrofitPresenter)
			loadUserInfo()
		}
		// Starts the privacy query at the same time instead of waiting for the profile request.
		getPermissionForPrivacy()
	}

	private fun getPermissionForPrivacy() {
		// A non-null value is stored as a JSON string. A null value leaves the stored permission
		// untouched.
		PrivacySocketApi.privacyQuery().setOnSuss_2 { value,_ ->
			if (value != null) {
				UserInfoUtils.getInstance().savePrivacyPermission(
					Gson().toJson(value)
				)
			}
		}
	}


	override fun renderUserInfo(msg: BeanUserInfo) {
		// Closes the progress dialog opened in the face-auth path. When no dialog is showing, this
		// call is simply part of the same sequence.
		ProgressDialog.getInstance().dismiss()
		// Decision order: if isFirstBindPhone is true, open registration. Otherwise a null or
		// empty nickname also opens registration, and a nickname such as "Amy" leads to login
		// success.
		if (isFirstBindPhone) {
			mView?.renderRegisterInfo()
		} else {
			if (msg.nickname.isNullOrEmpty()) {
				mView?.renderRegisterInfo()
			} else {
				mView?.renderLoginSuss()
			}
		}
	}

	override fun rendAppeal(
		userId: Long,
		data: BeanAppeal?
	) {
		// Passes the appeal result to the login view unchanged.
		mView?.rendAppeal(userId, data)
	}

}
