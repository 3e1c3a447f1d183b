/*
 * A custom action bar built on ConstraintLayout. It inflates view_action_bar, which holds back,
 * title, more, more2 and official text views, a status-bar spacer (view_bar) and a bar line. It
 * then sets each view up from the action_bar styled attributes. The constructor reads every
 * attribute through the shared typedArray and recycles it at the end, so the init methods are only
 * valid inside that constructor. An ImmersionBar created for the host Activity or Fragment drives
 * the status and navigation bars. The public setters reuse that object, and it is destroyed when
 * the view detaches. The measured height is always the bar height plus the status bar height.
 */
package com.jallalia.lib.widget

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.gyf.barlibrary.ImmersionBar
import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.utlis.DensityUtil
import com.tencent.mars.xlog.Mloger

import org.jetbrains.anko.textColor

import java.util.concurrent.TimeUnit

/**
 *@description:Custom Action Bar
 */
class CusActionBar : ConstraintLayout {
    /**
     * Both shorter constructors end in the three-argument one with defStyle 0, so every instance
     * runs the same init sequence.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Property initializers run right after the super call and before the constructor body, so
     * this null and backDrawableRes's 0 are in place before the init methods assign them.
     */
    private var mImmersionBar: ImmersionBar? = null
    /**
     * Holds the styled attributes only while the constructor runs; it is recycled at the end, so
     * nothing called later may read it.
     */
    var typedArray: TypedArray

    /**
     * The last dark-font value applied or requested; setBarDarkFont compares against it to skip a
     * redundant init.
     */
    private var isDarkFont: Boolean = false
    private var isKeyBoardEnable: Boolean = false
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        // Inflating must come first because every init method looks its views up with
        // findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_action_bar, this)
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.action_bar)
        initTitle()
        initBack()
        initMore()
        initView()
        initImmersionBar()
        typedArray.recycle()
    }

    /**
     * The keyboard and dark-font flags are stored even when isActivity is false, so a later
     * setImmersionBar call from a host still uses the XML values.
     */
    private fun initImmersionBar() {
        isKeyBoardEnable = typedArray.getBoolean(R.styleable.action_bar_keyboardEnable, false)
        isDarkFont = typedArray.getBoolean(R.styleable.action_bar_barDark, true)
        // With isActivity false, view_bar keeps its layout visibility and no ImmersionBar is
        // created here.
        if (!typedArray.getBoolean(R.styleable.action_bar_isActivity, true)){
            return
        }
        val viewBarVisibility = typedArray.getBoolean(R.styleable.action_bar_view_bar_visibility, true)
        if (viewBarVisibility){
            findViewById<View>(R.id.view_bar).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.view_bar).visibility = View.GONE
        }
        // Only an Activity context creates a bar here; any other context leaves mImmersionBar null
        // until a host calls setImmersionBar.
        setImmersionBar(context)
    }

    fun setViewBarVisible(visibility:Boolean){
        findViewById<View>(R.id.view_bar).visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun setBarLineVisible(visibility:Boolean){
        findViewById<View>(R.id.bar_line).visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Accepts Any so both Activity and Fragment hosts fit. Other types leave mImmersionBar
     * unchanged, and any existing bar is just re-initialised.
     */
    fun setImmersionBar(context: Any){
        when (context) {
            is Activity -> mImmersionBar = ImmersionBar.with(context as Activity)
            is Fragment -> mImmersionBar = ImmersionBar.with(context as Fragment)
        }
        mImmersionBar?.apply {
            // view_bar becomes the status bar placeholder, and the navigation bar is left
            // untouched until setNavigationBar enables it.
            statusBarView(findViewById<View>(R.id.view_bar))?.keyboardEnable(isKeyBoardEnable)?.statusBarDarkFont(isDarkFont)?.navigationBarEnable(false)?.init()
        }
    }

    fun setBarDarkFont(darkFont: Boolean) {
        // isDarkFont is still updated when no bar exists yet, so a later setImmersionBar picks the
        // new value up.
        if (darkFont == isDarkFont) {
            return
        }
        isDarkFont = darkFont
        mImmersionBar?.apply {
            statusBarDarkFont(darkFont)?.init()
        }
    }

    /**
     * color is passed straight to navigationBarColor as a colour value; the icons default to light
     * (dark = false).
     */
    fun setNavigationBar(color:Int,dark:Boolean=false){
        mImmersionBar?.apply {
            navigationBarEnable(true)
                ?.navigationBarColor(color)
                ?.navigationBarDarkIcon(dark)
                ?.init()
        }
    }


    fun refreshImmersionBar() {
        mImmersionBar?.init()
    }

    /**
     * Only flags the existing bar without calling init, so it takes effect on the next init, such
     * as refreshImmersionBar. isKeyBoardEnable is not changed.
     */
    fun setKeyBoardEnable(enable:Boolean){
        mImmersionBar?.keyboardEnable(enable)
    }

    fun setOnKeyboardListener(listener: (Boolean,Int) -> Unit){
        mImmersionBar?.setOnKeyboardListener { isPopup, keyboardHeight ->
            listener(isPopup,keyboardHeight)
        }
    }


    /**
     * Falls back to the white colour resource when bar_background is not set.
     */
    private fun initView() {
        setBackgroundResource(
            typedArray.getResourceId(
                R.styleable.action_bar_bar_background,
                R.color.white
            )
        )
    }

    /**
     * Ignores the parent's height spec and passes the raw pixel sum, whose mode bits are zero
     * (UNSPECIFIED). For example, a 132 px bar plus a 72 px status bar gives 204.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resources.getDimensionPixelSize(R.dimen.action_bar_height)
        val statusHeight = DensityUtil.getStatusBarHeight(context)
        super.onMeasure(widthMeasureSpec, height + statusHeight)
    }

    /**
     * Releases the bar; mImmersionBar keeps the reference, so a re-attached view needs
     * setImmersionBar again for a working bar.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mImmersionBar?.apply {
            destroy()
        }
    }

    private fun initMore() {
        // Text is applied only when the attribute is non-empty, so the layout's own text stays
        // otherwise.
        val moreText = typedArray.getString(R.styleable.action_bar_more_text)
        if (!TextUtils.isEmpty(moreText)){
            setMoreText(moreText)
        }
        // A colour state list takes priority. When more_color is absent, the solid-colour branch
        // falls back to gray_23242B.
        val ct = typedArray.getColorStateList(R.styleable.action_bar_more_color)
        if (ct!=null){
            findViewById<TextView>(R.id.tv_more).setTextColor(ct)
        }else{
            setMoreColor(  typedArray.getColor(R.styleable.action_bar_more_color,
                ContextCompat.getColor(context, R.color.gray_23242B)
            ))
        }
        // 0 means no image was given, so the compound drawables stay as inflated.
        val moreImg = typedArray.getResourceId(R.styleable.action_bar_more_img, 0)
        if (moreImg != 0) {
            setMoreImg(moreImg)
        }

        // The more button is hidden unless more_visibility is true.
        setMoreVisibility(typedArray.getBoolean(R.styleable.action_bar_more_visibility, false))

        val isTheme = typedArray.getBoolean(R.styleable.action_bar_more_theme, false)
        // Runs last, so its white text colour overrides the colour set above.
        if (isTheme)setMoreThemeBtn()
    }

    public fun setMoreColor(color: Int) {
        val textView = findViewById<TextView>(R.id.tv_more)
        textView.textColor = color
    }
    fun setMoreColorDrawable(stateList: ColorStateList) {
        val textView = findViewById<TextView>(R.id.tv_more)
        textView.setTextColor(stateList)
    }

    /**
     * left is a drawable resource id. This call replaces all four compound drawables, so top,
     * right and bottom are cleared, and 0 clears the left one too.
     */
    public fun setMoreImg(left: Int) {
        val textView = findViewById<TextView>(R.id.tv_more)
        textView.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0)
    }

    private fun initBack() {
        // Skips the Rx click subscription in the layout editor preview.
        if (!this.isInEditMode) {
            /**
             * Avoid quick clicks more than once
             */
            RxView.clicks(findViewById<TextView>(R.id.tv_back)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                val context1 = context
                // Clicks do nothing when the view's context is not an Activity.
                if (context1 is Activity) {
                    context1.onBackPressed()
                }
            }
        }

        setBackVisibility(typedArray.getBoolean(R.styleable.action_bar_back_visibility, true))
        setBackColor(typedArray.getColor(R.styleable.action_bar_back_color, ContextCompat.getColor(context, R.color.gray_23242B)))
        // Defaults to nav_icon_back_black when back_img is not set.
        setBackDrawable(typedArray.getResourceId(R.styleable.action_bar_back_img, R.drawable.nav_icon_back_black))
        val backText = typedArray.getString(R.styleable.action_bar_back_text)
        if (!backText.isNullOrEmpty()) {
            setBackText(backText)
        }
    }

    fun getBack(): TextView {
        return findViewById(R.id.tv_back)
    }

    fun getTitle(): TextView {
        return findViewById(R.id.tv_title)
    }

    public fun setBackVisibility(visibility: Boolean) {
        val textView = findViewById<TextView>(R.id.tv_back)
        textView.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    public fun setBackColor(@ColorInt color: Int) {
        val textView = findViewById<TextView>(R.id.tv_back)
        textView.setTextColor(color)
    }

    fun setBackText(tx: String) {
        val textView = findViewById<TextView>(R.id.tv_back)
        textView.text = tx
        // An empty text gives the back view 15 dp of horizontal padding on each side. initBack
        // only calls this with non-empty text, so the padding only comes from outside callers.
        if (TextUtils.isEmpty(tx)){
            findViewById<TextView>(R.id.tv_back).setPadding(DensityUtil.dp2px(context,15),0,DensityUtil.dp2px(context,15),0)
        }
    }

    /**
     * Records the resource for the backDrawable getter. setBounds is needed because
     * setCompoundDrawables does not size drawables. The other three drawables are kept, and 0
     * removes the left one.
     */
    fun setBackDrawable(@DrawableRes resId: Int) {
        backDrawableRes = resId
        val textView = findViewById<TextView>(R.id.tv_back)
        val old = textView.compoundDrawables
        val drawable = if (resId == 0) {
            null
        } else {
            ContextCompat.getDrawable(context, resId)
        }
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        findViewById<TextView>(R.id.tv_back).setCompoundDrawables(
            drawable,
            old[1],
            old[2],
            old[3]
        )
    }

    /**
     * Works like setBackDrawable on the title, but the resource id is not recorded anywhere.
     */
    fun setTitleDrawable(@DrawableRes resId: Int) {

        val drawable = if (resId == 0) {
            null
        } else {
            ContextCompat.getDrawable(context, resId)
        }
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val old = findViewById<TextView>(R.id.tv_title).compoundDrawables
        findViewById<TextView>(R.id.tv_title).setCompoundDrawables(
            drawable,
            old[1],
            old[2],
            old[3]
        )
    }

    private fun initTitle() {
        // A missing title_text yields null, which leaves the title empty.
        setTitleText(typedArray.getString(R.styleable.action_bar_title_text))

        // title_color is read as a resource id because setTitleColor resolves it with
        // ContextCompat.getColor; a literal colour value gives 0 and is skipped.
        val color = typedArray.getResourceId(R.styleable.action_bar_title_color, 0)
        if (color != 0) {
            setTitleColor(color)
        }
        val img = typedArray.getResourceId(R.styleable.action_bar_title_img, 0)
        // Logs the title image id at error level on every construction.
        Mloger.e("-------------------img==" + img)
        setTitleDrawable(img)

    }

    fun setMoreText(text: String?) {
        val textView = findViewById<TextView>(R.id.tv_more)
        textView.text = text
    }

    fun setMoreText(@StringRes res: Int) {
        val textView = findViewById<TextView>(R.id.tv_more)
        textView.setText(res)
    }


    public fun getMore(): TextView {
        val findViewById = findViewById<TextView>(R.id.tv_more)

        return findViewById
    }

    public fun getMore2(): TextView {
        val findViewById = findViewById<TextView>(R.id.tv_more2)

        return findViewById
    }

    /**
     * The JvmName annotations stop these property getters from clashing on the JVM with the
     * explicit getMore, getBack and getTitle functions.
     */
    @get:JvmName("moreView")
    val more: TextView
        get() = getMore()

    @get:JvmName("more2View")
    val more2: TextView
        get() = getMore2()

    @get:JvmName("backView")
    val back: TextView
        get() = getBack()

    @get:JvmName("titleView")
    val title: TextView
        get() = getTitle()

    /**
     * Setting this routes to the String? overload of setTitleText.
     */
    @get:JvmName("titleTextValue")
    @set:JvmName("titleTextValue")
    var titleText: String
        get() = getTitleText()
        set(value) = setTitleText(value)

    @get:JvmName("moreTextValue")
    @set:JvmName("moreTextValue")
    var moreText: String?
        get() = getMore().text?.toString()
        set(value) = setMoreText(value)

    @get:JvmName("backTextValue")
    @set:JvmName("backTextValue")
    var backText: String
        get() = getBack().text.toString()
        set(value) = setBackText(value)

    /** The back button's left drawable set last through setBackDrawable; 0 is none. */
    @get:JvmName("backDrawableValue")
    @set:JvmName("backDrawableValue")
    var backDrawable: Int
        get() = backDrawableRes
        set(value) {
            setBackDrawable(value)
        }

    /**
     * Stays 0 until setBackDrawable runs; initBack always calls it, so after construction it holds
     * back_img or the default icon.
     */
    private var backDrawableRes: Int = 0

    @get:JvmName("moreVisibilityValue")
    @set:JvmName("moreVisibilityValue")
    var moreVisibility: Boolean
        get() = getMore().visibility == View.VISIBLE
        set(value) = setMoreVisibility(value)

    /**
     * Styles the more button as a themed button.
     */
    public fun setMoreThemeBtn() {
        // The layout params are edited in place: 32 dp constrained height, 16 dp right margin, and
        // 12 dp horizontal padding set separately.
        val more = getMore()
        val lp = more.layoutParams as ConstraintLayout.LayoutParams
        lp.height = DensityUtil.dp2px(context,32)

        val padingSize = DensityUtil.dp2px(context,12)
        val margRight = DensityUtil.dp2px(context,16)
        lp.constrainedHeight = true
        lp.rightMargin = margRight
        more.setPadding(padingSize,0,padingSize,0)

        more.marqueeRepeatLimit
        // TextView.setTextSize(float) interprets the value in sp.
        more.textSize =14f// sp
        more.setTextColor(ContextCompat.getColor(context, R.color.white))
        more.setBackgroundResource(R.drawable.app_btn_bg)
    }
    public fun setMoreVisibility(visibility: Boolean) {
        val textView = findViewById<TextView>(R.id.tv_more)
        textView.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Toggles tv_official between VISIBLE and GONE, so hiding it frees its space in the constraint
     * layout.
     */
    fun setOfficialVisible(visible:Boolean){
        val textView = findViewById<TextView>(R.id.tv_official)
        textView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * @param titleName title
     */
    public fun setTitleText(titleName: String?) {
        findViewById<TextView>(R.id.tv_title).text = titleName
    }

    fun getTitleText():String{
        return findViewById<TextView>(R.id.tv_title).text.toString()
    }

    /**
     * res is a string resource id resolved through the context.
     */
    public fun setTitleText(res: Int) {
        findViewById<TextView>(R.id.tv_title).text = context.getString(res)
    }

    public fun setTitleColor(@ColorRes color: Int) {
        val textView = findViewById<TextView>(R.id.tv_title)!!
        textView.setTextColor(ContextCompat.getColor(context, color))
    }

}
