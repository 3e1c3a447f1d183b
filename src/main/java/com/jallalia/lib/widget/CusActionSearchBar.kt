/*
 * A search bar built on ConstraintLayout: an edit field, a back icon, a cancel label and a group
 * of radio buttons, styled from XML attributes and tinted under the status bar through
 * ImmersionBar. Text changes and the keyboard search action store the trimmed query in `search`
 * and schedule `runnable`, which passes that query to the listener set through
 * setEditSearchListener. The back icon's alpha works as its enabled state: a click counts only at
 * alpha 1, and the two animations fade the icon while sliding the edit field's left margin between
 * 20dp and 36dp. The context must be an Activity, because initImmersionBar casts it.
 */
package com.jallalia.lib.widget

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.gyf.barlibrary.ImmersionBar
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils

import kotlinx.android.synthetic.main.view_action_search_bar.view.*

typealias setListener = (String) -> Unit

class CusActionSearchBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), TextView.OnEditorActionListener,
    TextWatcher {
    var typedArray: TypedArray
    var searchRadio: RadioGroup
    var searchPhone: RadioButton
    var searchMail: RadioButton
    var searchAccount: RadioButton
    var mListener: setListener? = null
    private var mIsChanged = true
    var search = ""
    private var mImmersionBar: ImmersionBar? = null

    /**
     * Reads `search` when it runs, not when it is posted, so the listener gets the latest query.
     */
    val runnable = Runnable {
        mListener?.let { it(search) }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_action_search_bar, this)
        // This array must be read before the recycle call at the end of init; initView depends on
        // it, so it must run before that call.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.action_search_bar)
        initView()
        initImmersionBar()
        edit.addTextChangedListener(this)
        edit.setOnEditorActionListener(this)
        // Cancel closes the host Activity directly rather than going back.
        cancel.setOnClickListener { if (context is Activity) context.finish() }
        imgBack.setOnClickListener {
            // Alpha 1 is the only state that accepts a click, so taps during or after the fade-out
            // are ignored.
            if (imgBack.alpha == 1f && context is Activity) {
                dismissBackAni()
                context.onBackPressed()
            }
        }
        searchRadio = this.search_radio
        searchPhone = this.radio_phone
        searchMail = this.radio_mail
        searchAccount = this.radio_account
        typedArray.recycle()
    }

    private fun initImmersionBar() {
        // If the context is not an Activity, this cast throws while the view is being built.
        mImmersionBar = ImmersionBar.with(context as Activity)
        mImmersionBar?.let {
            it.statusBarView(view_bar)?.statusBarDarkFont(true)?.init()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the ImmersionBar set up in init when the view leaves the window.
        if (mImmersionBar != null) mImmersionBar!!.destroy()
    }

    private fun initView() {
        minHeight =  DensityUtil.dp2px(context, 44)
        setBackgroundResource(
            typedArray.getResourceId(
                R.styleable.action_search_bar_bar_background,
                R.color.white
            )
        )
        setEditHint(typedArray.getString(R.styleable.action_search_bar_edit_hint))
        val leftIcon = typedArray.getResourceId(R.styleable.action_search_bar_edit_left_icon, 0)
        // A zero id means the attribute was not set, so the layout's own drawable is kept.
        if (leftIcon != 0) {
            edit.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, 0, 0)
        }
    }

    fun setEditLeftIcon(res: Int) {
        edit.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0)
    }

    fun setEditHint(res: Int) {
        edit.setHint(res)
    }

    fun setEditHint(hint: String?) {
        edit.hint = hint
    }

    fun setInputType(type: Int) {
        edit.inputType = type
    }

    fun setInputMaxLength(max: Int) {
        // Replaces every existing input filter with the single length limit.
        edit.filters = arrayOf(InputFilter.LengthFilter(max))
    }

    /**
     * When false, typing no longer triggers a search; only the keyboard search action does.
     */
    fun setIsEditChanged(changed: Boolean) {
        mIsChanged = changed
    }

    val edit: ClearEditText
        get() = this.et_search

    val imgBack: ImageView
        get() = this.img_back

    val cancel: TextView
        get() = this.tv_cancel

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The bar's height is 44dp plus the status bar height, so the content stays below the
        // status bar view.
        val height = DensityUtil.dp2px(context, 44) + DensityUtil.getStatusBarHeight(context)
        super.onMeasure(widthMeasureSpec, height)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        //按键，执行动作
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search = edit.text.toString().trim()
            // An empty or blank query is not sent, but the action is still consumed by returning
            // true.
            if (!TextUtils.isEmpty(search)) {
                search()
                hideSoftInput()
            }
            return true
        }
        return false
    }

    private fun search() {
        // Debounces: each call cancels the pending run, so a burst of calls within 150 ms produces
        // one callback with the last query.
        removeCallbacks(runnable)
        postDelayed(runnable, 150)
    }

    override fun afterTextChanged(s: Editable?) {
        if (mIsChanged) {
            // Unlike the keyboard action, this path also sends an empty query, for example after
            // the field is cleared.
            search = s.toString().trim()
            search()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    fun setEditSearchListener(listener: setListener) {
        mListener = listener
    }

    fun hideSoftInput() {
        // The delay lets the search callback and layout settle before the keyboard is hidden.
        postDelayed({
            KeyBoardUtils.hideSoftInput(edit)
        }, 200)
    }


    fun showSoftInput() {
        postDelayed({
            KeyBoardUtils.showSoftInput(edit)
        }, 300)
    }

    fun dismissBackAni() {
        val layoutParams = edit.layoutParams as LayoutParams
        val initialMargin = layoutParams.leftMargin
        // 计算出不同的动画表现
        val marginAnimation =
            initialMargin - DensityUtil.dp2px(context, 20)
        //alpha
        val alpha = ObjectAnimator.ofFloat(img_back, "alpha", 1f, 0f)
        alpha.duration = 300
        alpha.interpolator = LinearInterpolator()
        alpha.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            // The animated alpha p runs from 1 to 0, so the margin moves from initialMargin to
            // 20dp. For example, with initialMargin 108px and 20dp = 60px, marginAnimation is 48,
            // and p = 0.5 gives 108 - 24 = 84px.
            val finalValue = (fun(p: Float): Int {
                val value = initialMargin - marginAnimation * (1.0f - p)
                return value.toInt()
            })(animatedValue)
            layoutParams.setMargins(
                finalValue,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            )
            // The params object is reassigned and relaid out on every frame so the field visibly
            // slides.
            edit.layoutParams = layoutParams
            edit.requestLayout()
        }
        alpha.start()
    }


    fun showBackAni() {
        val layoutParams = edit.layoutParams as LinearLayout.LayoutParams
        val initialMargin = layoutParams.leftMargin
        // 计算出不同的动画表现
        val marginAnimation =
            DensityUtil.dp2px(context, 36) - initialMargin
        //alpha
        val alpha = ObjectAnimator.ofFloat(img_back, "alpha", 0f, 1f)
        alpha.duration = 300
        alpha.interpolator = LinearInterpolator()
        alpha.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            // Here p runs from 0 to 1, so the margin moves from initialMargin to 36dp. For
            // example, with initialMargin 60px and 36dp = 108px, the step is 48, and p = 0.5 gives
            // 84px.
            val finalValue = (fun(p: Float): Int {
                val value = initialMargin + marginAnimation * p
                return value.toInt()
            })(animatedValue)
            layoutParams.setMargins(
                finalValue,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            )
            edit.layoutParams = layoutParams
            edit.requestLayout()
        }
        alpha.start()
    }

    fun setBackVisible(boolean: Boolean) {
        // Sets the end state of the animations without animating: visible means alpha 1, so clicks
        // work, and a 36dp margin; hidden means alpha 0 and a 20dp margin.
        if (boolean) {
            findViewById<ImageView>(R.id.img_back)?.visibility = VISIBLE
            findViewById<ImageView>(R.id.img_back)?.alpha = 1f
            val layoutParams = edit.layoutParams as LinearLayout.LayoutParams
            layoutParams.setMargins(
                DensityUtil.dp2px(context, 36),
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            )
            edit.layoutParams = layoutParams
            edit.requestLayout()
        } else {
            findViewById<ImageView>(R.id.img_back)?.visibility = GONE
            findViewById<ImageView>(R.id.img_back)?.alpha = 0f
            val layoutParams = edit.layoutParams as LinearLayout.LayoutParams
            layoutParams.setMargins(
                DensityUtil.dp2px(context, 20),
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            )
            edit.layoutParams = layoutParams
            edit.requestLayout()
        }
    }
}
