/*
 * Shows a sign-in success popup with a message and an amount over a full-screen animated
 * background. newInstance stores both values in the fragment arguments. onViewCreated binds the
 * views and writes the values into the two text views. onStart then makes the window full-screen
 * and transparent, wires the dismiss taps and starts the GIF. onViewCreated runs before onStart,
 * which is what lets setupDialog use the lateinit views.
 */
package com.jallalia.module.im.ui.sign

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.jallalia.module.im.R

class SignInSuccDialog : DialogFragment() {

    companion object {
        private const val ARG_MSG = "dialog_message"
        private const val ARG_MONEY = "dialog_money"

        /**
         * The values go into the arguments bundle, not constructor parameters, so the framework
         * can restore them when it recreates the fragment.
         */
        fun newInstance(msg: String, money: Double): SignInSuccDialog {
            val fragment = SignInSuccDialog()
            val args = Bundle()
            args.putString(ARG_MSG, msg)
            args.putDouble(ARG_MONEY, money)
            fragment.arguments = args
            return fragment
        }

        const val TAG = "SignInSuccDialog"
    }

    lateinit var gifBackgroundImageView: ImageView
    lateinit var signSuccLayout :LinearLayout



    lateinit var tvSuccSignMsg: TextView
    lateinit var tvSuccSignMoney: TextView

    lateinit var imbtnPopupClose: ImageButton

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_signin_succ_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化视图
        gifBackgroundImageView = view.findViewById(R.id.iv_gif_background)


        signSuccLayout = view.findViewById(R.id.sign_succ_layout)

        // 初始化消息和金额文本
        tvSuccSignMsg = view.findViewById(R.id.tv_succ_sign_msg)
        tvSuccSignMoney  = view.findViewById(R.id.tv_succ_sign_money)

        imbtnPopupClose  = view.findViewById(R.id.imbtn_popup_close)

        // 获取传递的消息和金额参数
        val message = requireArguments().getString(ARG_MSG)
        // If a key is missing, getDouble yields 0.0 and getString yields null, which leaves the
        // message view empty.
        val money = requireArguments().getDouble(ARG_MONEY)

        tvSuccSignMsg.text = message
        // No number formatting is applied: 5.0 shows as "5.0" and 12.5 as "12.5".
        tvSuccSignMoney.text = money.toString()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 移除 Dialog 的标题
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onStart() {
        super.onStart()
        // 设置 Dialog 全屏显示
        setupDialog()
    }

    /**
     * This runs on every onStart, so returning to a stopped dialog reattaches the listeners and
     * reloads the GIF. skipMemoryCache makes each of those loads bypass Glide's memory cache.
     */
    private fun setupDialog() {
        // The window is sized here because the dialog window exists by onStart. The transparent
        // drawable replaces the default dialog frame so the layout can fill the screen.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }


        // 点击事件
        signSuccLayout.setOnClickListener {
            // A tap anywhere on the content layout closes the popup, not only a tap on the close
            // button.
            dismiss()
        }

        // 关闭点击事件
        imbtnPopupClose.setOnClickListener {
            dismiss()
        }



        // 使用 Glide 加载 GIF 图像
        Glide.with(this)
            .asGif() // 确保加载为 GIF
            .load(R.drawable.sign_background) // 加载 sign_background 资源
            .skipMemoryCache(true) // 跳过内存缓存，确保重新加载
            .into(gifBackgroundImageView)
    }


}
