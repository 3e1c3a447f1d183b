/*
 * Shows a full-screen transparent dialog that sends a piece of text over the IM socket to be split
 * into words, then lays the returned words out in a BigBangLayout for the user to pick.
 * newInstance checks the text, puts it in the arguments and shows the dialog. onViewCreated reads
 * the text back, starts the request and wires the buttons. The success callback fills the layout,
 * and the select listener keeps mSelectText and the copy, forward and call buttons in step with
 * the selection. The container starts at 108dp, switches to wrap content when words arrive, and a
 * one-shot layout listener caps it at 60% of screen height.
 */
package com.jallalia.module.im.ui.chat.bang

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.extend.getUnicodeLength
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.im.http.IMSocketApi
import com.jallalia.lib.widget.blur.RealtimeBlurView
import com.jallalia.module.im.R
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.IntentUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.ValidateUtils
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.mars.xlog.Mloger
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * 大字报文本展示
 */
class BigBangFragment : DialogFragment() {

    companion object {
        /**参数  原始文本*/
        const val PARAM_ORIGIN_TEXT = "param_origin_text"

        /** 请求等待时间 ms */
        const val REQUEST_WAIT_TIME = 20000L

        //创建并展示该页面
        fun newInstance(activity: AppCompatActivity, text: String): BigBangFragment? {
            // Empty text shows nothing and returns null, so callers must handle a null result.
            if (text.isEmpty()) {
                return null
            }
            // Only newlines, carriage returns and spaces are stripped before measuring, so tabs
            // still count. For "ab cd\n" the length of "abcd" is checked. A length of exactly 200
            // passes; above 200 a toast is shown and null is returned.
            if (text.replace("\n", "").replace(
                        "\r",
                        ""
                    ).replace(" ", "").getUnicodeLength()
                > 200
            ) {
                ToastUtil.showShort(StringUtils.getString(R.string.im_bang_text_limit))
                return null
            }
            KeyBoardUtils.hideSoftInput(activity)
            val fragment = BigBangFragment()
            val bundle = Bundle()
            bundle.putString(PARAM_ORIGIN_TEXT, text)
            fragment.arguments = bundle
            // The tag is the class name, but nothing here checks for an existing dialog, so a
            // second call shows a second instance.
            fragment.show(activity.supportFragmentManager, BigBangFragment::class.java.name)
            return fragment
        }
    }

    /** socket请求  */
    private var mSocketRequest: SocketDataBack<MutableList<String>>? = null

    /** 原始文本  */
    private var mOriginText: String = ""

    /** 拆分后的文字 */
    private var mWordArray: Array<String> = emptyArray()

    /** 选中文本  */
    private var mSelectText: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //设置dialog无标题
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The no-title feature is requested here, before the view is inflated, because a window
        // feature must be requested before content is added.
        return inflater.inflate(R.layout.fragment_big_bang, container, false)
    }

    override fun onActivityCreated(b: Bundle?) {
        super.onActivityCreated(b)
        //设置dialog 背景色为透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A transparent, match-parent window lets the blur layer cover the whole screen, so a tap
        // outside the container lands on pressRecLayer and dismisses.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<BigBangScrollView>(R.id.big_bang_scroll_view).isVerticalScrollBarEnabled = false
        // A missing argument becomes an empty string.
        mOriginText = arguments?.getString(PARAM_ORIGIN_TEXT) ?: ""
        //请求数据
        postBitBang()
        //初始化点击事件
        initViewClick()
        //刷新背景模糊特效
        requireView().findViewById<RealtimeBlurView>(R.id.pressRecLayer).invalidate()
        //原始高度
        val layoutParams: ViewGroup.LayoutParams = requireView().findViewById<ConstraintLayout>(R.id.cl_container).layoutParams
        // A fixed 108dp height holds the container at loading size until the request succeeds.
        layoutParams.height = SizeUtils.dp2px(108F)
        requireView().findViewById<ConstraintLayout>(R.id.cl_container).layoutParams = layoutParams
        requireView().findViewById<BigBangLayout>(R.id.big_bang_layout).viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    Mloger.d("高度  " + requireView().findViewById<BigBangLayout>(R.id.big_bang_layout).measuredHeight)
                    // Heights of 0 or of 100000 and above are ignored, and the listener stays
                    // attached to wait for the next layout pass.
                    if (requireView().findViewById<BigBangLayout>(R.id.big_bang_layout).measuredHeight > 0
                        && requireView().findViewById<BigBangLayout>(R.id.big_bang_layout).measuredHeight < 100000
                    ) {
                        // On a 2000px screen the cap is 1200px. A layout measuring 1500px sets the
                        // container to 1200px and the scroll view holds the rest, while 800px
                        // leaves the container unchanged.
                        if (requireView().findViewById<BigBangLayout>(R.id.big_bang_layout).measuredHeight >= (ScreenUtils.getScreenHeight() * 0.6f).toInt()) {
                            val layoutParamsTemp: ViewGroup.LayoutParams = requireView().findViewById<ConstraintLayout>(R.id.cl_container).layoutParams
                            layoutParamsTemp.height = (ScreenUtils.getScreenHeight() * 0.6f).toInt()
                            requireView().findViewById<ConstraintLayout>(R.id.cl_container).layoutParams = layoutParamsTemp
                        }
                        //就走一次，因此一旦走通后，删除监听
                        requireView().findViewById<BigBangLayout>(R.id.big_bang_layout).viewTreeObserver
                            .removeOnGlobalLayoutListener(this)
                    }
                }
            })
    }

    override fun onDestroy() {
        // Clearing both callbacks means a reply that arrives after this point runs neither
        // handler, so neither one calls requireView() on a destroyed fragment.
        mSocketRequest?.onFail = null
        mSocketRequest?.onSuss = null
        mSocketRequest = null
        super.onDestroy()
    }

    /**
     * 请求拆词
     */
    private fun postBitBang() {
        // Text made only of whitespace is never sent; the spinner stays hidden and the layout
        // stays empty.
        if (isSpaceString(mOriginText)) {
            return
        }
        visible(requireView().findViewById<QMUILoadingView>(R.id.qmui_loading))
        mSocketRequest = IMSocketApi.postBigBang(mOriginText, REQUEST_WAIT_TIME)
            .setOnSuss{ resultList, msg ->
                val layoutParamsTemp: ViewGroup.LayoutParams = requireView().findViewById<ConstraintLayout>(R.id.cl_container).layoutParams
                // Switching from the fixed 108dp to wrap content lets the container grow with the
                // words; the global layout listener then applies the 60% cap.
                layoutParamsTemp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                requireView().findViewById<ConstraintLayout>(R.id.cl_container).layoutParams = layoutParamsTemp
                requireView().findViewById<BigBangScrollView>(R.id.big_bang_scroll_view).isVerticalScrollBarEnabled = true
                gone(requireView().findViewById<QMUILoadingView>(R.id.qmui_loading))
                //过滤掉空白的
                resultList?.removeAll { val isSpaceString = isSpaceString(it)
                           isSpaceString}
                // A null result list becomes an empty array.
                mWordArray = resultList?.toTypedArray() ?: emptyArray()
                requireView().findViewById<BigBangLayout>(R.id.big_bang_layout).addTextItems( mWordArray.toMutableList())
            }.setOnFail { ret_code, err_msg, method ->
                gone(requireView().findViewById<QMUILoadingView>(R.id.qmui_loading))
                // On failure the container keeps its 108dp height and shows the failure text
                // instead of words.
                visible(requireView().findViewById<TextView>(R.id.tv_failure))
            }

    }

    /**
     * 初始化点击事件
     */
    private fun initViewClick() {
        requireView().findViewById<RealtimeBlurView>(R.id.pressRecLayer).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.iv_copy).setOnClickListener {
            // Copy does nothing while nothing is selected.
            if (mSelectText.isNotEmpty()) {
                ClipboardUtils.copyText(mSelectText)
                ToastUtil.showShort(StringUtils.getString(R.string.im_copy_succ))
            }
        }
        // throttleFirst passes only the first tap in each one-second window, so fast repeated taps
        // forward the text once.
        RxView.clicks(requireView().findViewById<ImageView>(R.id.iv_forward)).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if (mSelectText.isNotEmpty()) {
                    AroProviderUtils.instance.iMCache?.forwardText(requireActivity(), mSelectText)
                }
            }
        requireView().findViewById<ImageView>(R.id.iv_call).setOnClickListener {
            // The dial intent takes the current selection. The button is shown only for a single
            // selected item that passes the mobile-number check.
            requireActivity().startActivity(IntentUtils.getDialIntent(mSelectText))
        }
        // Any scroll cancels a pending long click in the layout, so dragging the list does not
        // start a selection.
        requireView().findViewById<BigBangScrollView>(R.id.big_bang_scroll_view).setOnScrollingListener { _, _, _, _ ->
            requireView().findViewById<BigBangLayout>(R.id.big_bang_layout).cancelLongClick()
        }
        val reference =
            WeakReference(requireView().findViewById<BigBangLayout>(R.id.big_bang_layout))

        // The listener receives the selected text. The button set is chosen from the number of
        // selected items, not from the text alone.
        requireView().findViewById<BigBangLayout>(R.id.big_bang_layout).setOnSelectTextListener {
            if (reference.get() == null) {
                return@setOnSelectTextListener
            }
            mSelectText = it
            Log.e("BigBangFragment", "text=$it")
            val countCheckItem: Int = requireView().findViewById<BigBangLayout>(R.id.big_bang_layout).selectedTextList.size
            // With no items selected, all three action buttons are hidden.
            if (countCheckItem <= 0) {
                gone(requireView().findViewById<ImageView>(R.id.iv_forward))
                gone(requireView().findViewById<ImageView>(R.id.iv_copy))
                gone(requireView().findViewById<ImageView>(R.id.iv_call))
            } else {
                visible(requireView().findViewById<ImageView>(R.id.iv_forward))
                visible(requireView().findViewById<ImageView>(R.id.iv_copy))
                // The call button is hidden first and shown again only when its condition holds,
                // so it never stays visible from an earlier selection.
                gone(requireView().findViewById<ImageView>(R.id.iv_call))
                // Two selected items never show the call button, even if their combined text looks
                // like a phone number.
                if (countCheckItem == 1 && ValidateUtils.isMobileNum(it)) {
                    visible(requireView().findViewById<ImageView>(R.id.iv_call))
                }

            }
        }
    }

    private fun isSpaceString(str: String):Boolean {
        // The match is against the whole string, so it is true only when every character is
        // whitespace. " \t" gives true, " a" gives false, and "" gives false.
        return str.matches("\\s+".toRegex())
    }
}
