/*
 * Shows a full-screen dialog for one red packet and lets the user open it. The packet arrives in
 * the intent as BeanRedDialogInfo. initEventAndData sets the sender, the title and the visible
 * buttons from the packet's type, fixation and redStatus, and from its ids compared with the
 * current user id. Tapping open spins the button and calls openMoRed. That sends the request and,
 * on each outcome, pushes a BeanRedStatusInfo to WalletClientV2, then re-renders, moves to the
 * details screen or closes. redInfo is the shared state, and its redStatus is changed in place
 * before each re-render.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraListener
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.RedCons
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanOpenMoRed
import com.jallalia.lib.red.bean.BeanRedDialogInfo
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.dialog_coins_red.*
import org.jetbrains.anko.startActivity

class RedCoinOpenDialogActivity : BaseActivity() {

	/**
	 * Filled from the intent in initUI. openMoRed later changes its redStatus and calls
	 * initEventAndData again, so the view follows this object.
	 */
	private var redInfo: BeanRedDialogInfo? = null
	private var mListener: PacketRedStatusBack? = null

	companion object {
		fun go(activity: Context, data: BeanRedDialogInfo, listener: PacketRedStatusBack) {
			activity.startActivity<RedCoinOpenDialogActivity>("extraData" to data)
		}
	}

	override fun getContentViewId(): Int {
		return R.layout.dialog_coins_red
	}

	override fun initUI() {

		redInfo = intent.getExtraData() as? BeanRedDialogInfo

		mListener = intent.getExtraListener() as? PacketRedStatusBack

		iv_bg.setOnDebouncedClickListener {
			finish()
		}

		iv_red_bg.setOnDebouncedClickListener {

		}

		iv_red_top.setOnDebouncedClickListener {

		}
	}

	override fun initEventAndData() {
		redInfo?.let {
			Mloger.d("打开的红包信息：$it")
			ImageLoader.loadAvatar(it.senderHeadImage, iv_head)
			tv_name.text = it.sender + "发出的红包"
			Mloger.d("-it.fixation-------"+it.fixation+"-------------")

			// The pin icon shows only for type 13 with fixation 2, and the else branch hides it
			// again on a re-render.
			if (it.type == 13 && it.fixation==2) {
				iv_pin.visible()
			}else{
				iv_pin.gone()
			}
			// Types other than 11 and 13 leave tv_title as it was.
			if (it.type == 11){
				if (it.redStatus==3){
					tv_title.text="红包已超过24小时不可领取"
				}else{
					tv_title.text=it.redTitle
				}
			}
			if (it.type == 13){
				when(it.redStatus){
					1 -> {
						// With fixation 3, the title depends on whether the current user is
						// receiverId, and a null user id counts as not the receiver.
						if (it.fixation!=3){
							tv_title.text=it.redTitle
						}else {
							//指定人领取红包
							val receiverId = it.receiverId
							val userId = UserInfoUtils.getInstance().getUserId()
							if (userId != null) {
								if(receiverId == userId){
									tv_title.text=it.redTitle
								}else{
									tv_title.text="仅" + it.receiver + "可领"
								}
							} else {
								tv_title.text="仅" + it.receiver + "可领"
							}
						}
					}
					2 -> {
						if (it.fixation==3){
							tv_title.text = "${it.receiver}已领取"
						}else{
							tv_title.text="手慢了，红包派完了"
						}
					}
					3 -> {
						if (it.fixation!=3){ //过时了
							tv_title.text="红包已超过24小时不可领取"
						}else{
							//判断是否是自己的
							val receiverId = it.receiverId
							val userId = UserInfoUtils.getInstance().getUserId()
							if (userId != null) {
								if(receiverId == userId){
									tv_title.text="红包已超过24小时不可领取"
								}else{
									tv_title.text="仅" + it.receiver + "可领"
								}
							} else {
								tv_title.text="仅" + it.receiver + "可领"
							}
						}
					}
					else ->{

					}
				}
			}


			// Open controls show only while redStatus is 1 and, for fixation 3, only to the
			// receiver. Example: fixation 3, receiverId 42 and user id 7 hide both tv_open and
			// iv_red_top.
			if (it.redStatus == 1){
				if (it.fixation!=3){
					tv_open.visible()
					iv_red_top.visible()
				}else {
					//指定人领取红包
					val receiverId = it.receiverId
					val userId = UserInfoUtils.getInstance().getUserId()
					if (userId != null) {
						if(receiverId == userId){
							tv_open.visible()
							iv_red_top.visible()
						}else{
							tv_open.gone()
							iv_red_top.gone()
						}
					}else{
						tv_open.gone()
						iv_red_top.gone()
					}
				}
			}else{
				tv_open.gone()
				iv_red_top.gone()
			}

			if (it.type == 13){
				val senderId = it.senderId
				val userId = UserInfoUtils.getInstance().getUserId()
				if (userId != null) {
					//判断红包信息中的发送者 id是否与当前用户id一致，一致则显示查看按钮
					if(senderId == userId){
						tv_look.visibility = View.VISIBLE
						// Because let is inline, this return leaves initEventAndData itself, so
						// the GONE below is skipped and the sender keeps the look button.
						return
					}
				}
			}

			tv_look.visibility = View.GONE

		}



	}

	override fun initViewClick() {
		tv_open.setOnClickListener {

			// The first half-second spin does not repeat. Only when it ends do the endless spin
			// and the request start, so openMoRed runs about 500 ms after the tap.
			val firstSpin = ObjectAnimator.ofFloat(tv_open, "rotationY", 0F, 180F, 360F)

			firstSpin.duration = 500
			firstSpin.repeatCount = 0
			firstSpin.addListener(object : AnimatorListenerAdapter() {
				override fun onAnimationEnd(animation: Animator) {
					val repeatingSpin = ObjectAnimator.ofFloat(tv_open, "rotationY", 0F, 180F, 360F)
					repeatingSpin.duration = 500
					// -1 is ObjectAnimator.INFINITE, so this spin runs until openMoRed or
					// updatePacketRedHas cancels it.
					repeatingSpin.repeatCount = -1

					repeatingSpin.start()

					openMoRed(repeatingSpin)
				}
			})
			firstSpin.start()
			// Disabled until the request returns, so taps during the spin cannot send a second
			// open; only the failure and no-data paths enable it again.
			tv_open.isEnabled = false

		}

		iv_close.setOnClickListener {
			finish() }

		tv_look.setOnClickListener {
			try {
				// Opens the details screen with this packet's id and type, then closes the dialog.
				startActivity<RedCoinInfoActivity>("extraId" to redInfo?.redId, "extraType" to redInfo?.type)
				finish()
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	fun openMoRed(animator: ObjectAnimator?) {
		if (redInfo==null){
			ToastUtil.showShort("红包信息异常")
			animator?.cancel()
			return
		}
		// Every callback path below cancels the spin that was passed in.
		RedSocketApi.openMoRedV2(redInfo!!.redId, redInfo!!.type)
			.setOnFail { code, errMsg, _ ->
				animator?.cancel()
				tv_open.isEnabled = true
				ProgressDialog.getInstance().dismiss()
				// A finished-packet error shows no toast. Instead, status 2 is published and set
				// locally, and the re-render hides the open controls and picks the matching title.
				// Any other error shows errMsg and closes the dialog.
				if (code == RedCons.WalletStatus.RED_PACKET_FINISHED) {
					//更新红包的状态数据
					WalletClientV2.getInstance().setPacketRedStatusBack(
						BeanRedStatusInfo(
							redInfo!!.redId, redInfo!!.senderId, redInfo!!.receiverId, 2, false, 0
							, redInfo!!.groupId?:0
							, redInfo?.type ?: 0
							, redInfo!!.fixation

						)
					)
					redInfo?.redStatus = 2
					initEventAndData()
				} else {
					ToastUtil.showShort(errMsg)
					finish()
				}

			}
			.setOnSuss { data, msg ->
				if (data != null) {
					val toRedStatus = data.toRedStatus()
					// Statuses 1 and 2 go to updatePacketRedHas, which leaves for the details
					// screen. Any other status is published with a remaining-count flag (leftCount
					// 0 gives 0, anything else gives 1) and rendered in place.
					if (toRedStatus == 1 || toRedStatus == 2) {
						updatePacketRedHas(animator, data)
					} else {
						WalletClientV2.getInstance().setPacketRedStatusBack(
							BeanRedStatusInfo(
								redInfo!!.redId, redInfo!!.senderId, redInfo!!.receiverId, toRedStatus, false, if (data.leftCount == 0) 0
								else 1
								, redInfo?.groupId?:0
								, redInfo?.type ?: 0
								, redInfo!!.fixation
							)
						)

						redInfo?.redStatus = toRedStatus

						initEventAndData()

						animator?.cancel()

					}
				} else {
					// With no data, the spin stops and the button can be tapped again.
					animator?.cancel()
					tv_open.isEnabled = true
					ToastUtil.showShort(msg)
					ProgressDialog.getInstance().dismiss()
				}

			}

	}
	/**
	 * 更新红包状态
	 */
	private fun updatePacketRedHas(animator: ObjectAnimator?, openRed: BeanOpenMoRed) {
		if(redInfo==null)return
		// Unlike the other status updates, this one uses the current user id as receiver and
		// passes true for the flag, with the same leftCount mapping.
		val redStatusInfo=BeanRedStatusInfo(
			redInfo!!.redId, redInfo!!.senderId, UserInfoUtils.getInstance().getUserId()!!, openRed.status, true, if (openRed.leftCount == 0) 0
			else 1
			, redInfo?.groupId?:0
			, redInfo!!.type
			, redInfo!!.fixation
		)
		//更新红包的状态数据
		WalletClientV2.getInstance().setPacketRedStatusBack(
			redStatusInfo,
			true
		)
		// After publishing, the callback returned by getPacketRedBack, if there is one, gets
		// openCoinsRedSuss with the same info.
		val packetRedBack = WalletClientV2.getInstance().getPacketRedBack()
		packetRedBack?.openCoinsRedSuss(redStatusInfo)

		// The details screen opens before this dialog finishes, and the spin is cancelled last.
		startActivity<RedCoinInfoActivity>("extraId" to redInfo?.redId, "extraType" to redInfo?.type)

		finish()

		animator?.cancel()
	}

	override fun finish() {
		super.finish()
		// All close paths go through finish, so each of them fades out.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
	}

	override fun onDestroy() {
		super.onDestroy()
		WalletClientV2.getInstance().setPacketRedStatusBack(null)
	}

}
