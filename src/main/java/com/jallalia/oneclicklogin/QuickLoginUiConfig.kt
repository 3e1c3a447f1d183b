/*
 * Builds the UnifyUiConfig that styles the QuickLogin one-click screen. getUiConfig creates a bold
 * title pinned near the top and inflates a bottom bar with two alternative-login links. It passes
 * both views, together with colours, drawables, offsets and the privacy-checkbox setup, to the SDK
 * builder. Each link posts a LoginWxEvent with its own number and then runs the caller's quit
 * lambda. OneClickLoginUtil uses that lambda to close the SDK activity and installs the result
 * before prefetching the number.
 */
package com.jallalia.oneclicklogin

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.oneclicklogin.bean.LoginWxEvent
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ToastUtil
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.netease.nis.quicklogin.listener.LoginListener
import java.math.BigDecimal
import me.jessyan.autosize.AutoSizeConfig

/**
 * 一键登录自定义样式
 */
object QuickLoginUiConfig {

    /**
     * Each call creates new title and bottom-bar views bound to the given context, so views are
     * never reused between configs.
     */
    fun getUiConfig(
        login: QuickLogin?, context: Context,
        quit: () -> Unit
    ): UnifyUiConfig {
        val designWidthInDp = AutoSizeConfig.getInstance().designWidthInDp
        val statusBarHeight = BarUtils.getStatusBarHeight()
        val appScreenWidth = ScreenUtils.getAppScreenWidth()
        val appScreenHeight = ScreenUtils.getAppScreenHeight() - statusBarHeight
        // 确定缩放比例
        val scalePercentWidth = BigDecimal(appScreenHeight).multiply(BigDecimal(designWidthInDp))
            .divide(BigDecimal(appScreenWidth), 0, BigDecimal.ROUND_HALF_UP)
            .toInt()

        val logoDrawable = ResourceUtils.getDrawable(R.drawable.ic_one_login_app_logo)
        val loginBtnDrawable = ContextCompat.getDrawable(context, R.drawable.app_btn_bg)
        // 顶部标题
        val mTitle = TextView(context)
        mTitle.text = context.getString(R.string.phone_one_click_login)
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        mTitle.setTextColor(ContextCompat.getColor(context, R.color.theme_text_color))
        mTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // 设置文本的布局参数
        val paramsTv = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The title sits 30 dp from the left and 82 dp from the top; SizeUtils converts these dp
        // values to pixels for the margins.
        paramsTv.setMargins(SizeUtils.dp2px(30f), SizeUtils.dp2px(82f), 0, 0)
        paramsTv.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        mTitle.layoutParams = paramsTv
        // Inflating with a null root drops the layout_ attributes of the XML root, which is why
        // the params below are set in code.
        val view = LayoutInflater.from(context).inflate(R.layout.custom_other_login, null)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // A 120 dp bottom margin, converted by DensityUtil, lifts the bar above the privacy text
        // anchored near the bottom.
        params.setMargins(0, 0, 0, DensityUtil.dp2px(context, 120))
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        view.layoutParams = params
        // Both links use the debounced click listener, so quick repeated taps do not post
        // duplicate events.
        val mCodeLogin = view.findViewById<TextView>(R.id.tv_verification_code_login)
        // 手机验证码登录
        mCodeLogin.setOnDebouncedClickListener {
            // The code-login link posts 1 and the password link posts 2; subscribers tell the two
            // entries apart only by this number.
            EventBusUtils.post(LoginWxEvent( 1))
            // The event is posted before quit runs, so it goes out before the SDK screen is
            // closed.
            quit.invoke()
        }

        val mPwdLogin = view.findViewById<TextView>(R.id.tv_password_login)
        // 账号密码登录
        mPwdLogin.setOnDebouncedClickListener {
            // The same pattern as the code-login link, differing only in the event number.
            EventBusUtils.post(LoginWxEvent( 2))
            quit.invoke()
        }
        // ARGB literals such as 0xffffffff exceed Int range as Long literals, hence .toInt(). The
        // login button width is the app screen width in dp minus 32; for example, 1080 px at
        // density 3 gives 360 dp, so the button is 328 dp wide. setPrivacyState(false) starts the
        // checkbox unticked. addCustomView adds the bottom bar before the title.
        return UnifyUiConfig.Builder()
            .setStatusBarColor(0xffffffff.toInt()) // 设置状态栏颜色
            .setStatusBarDarkColor(true) // 状态栏暗色字体
            .setNavigationTitle("   ") // 设置导航栏标题
            .setNavigationTitleColor(0xff000000.toInt()) //导航标题字体颜色
            .setNavigationBackgroundColor(ContextCompat.getColor(context, R.color.white)) // 设置导航栏底色
            .setNavigationIconDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.icon_dialog_close
                )
            ) // 设置导航返回图标
            .setNavigationBackIconWidth(22) //返回图标宽
            .setNavigationBackIconHeight(22) //返回图标高
            .setNavigationHeight(50) //标题导航栏高度
            .setHideLogo(false) // 是否隐藏logo
            .setLogoIconDrawable(logoDrawable) // 设置logo图标
            .setLogoWidth(32) //logo宽
            .setLogoHeight(32) //logo高
            .setLogoXOffset(36) // logo左边距
            .setLogoTopYOffset(31) // logo顶部距离
            .setSloganSize(14) // 设置slogan组件显示字体大小
            .setSloganColor(ContextCompat.getColor(context, R.color.theme_sub_text_color)) // 设置slogan组件显示字体颜色
            .setSloganXOffset(33) // slogan组件界面左边距
            .setSloganTopYOffset(117) // slogan组件界面顶部距离
            .setMaskNumberColor(
                ContextCompat.getColor(
                    context,
                    R.color.theme_text_color
                )
            ) // 设置手机号字体颜色
            .setMaskNumberDpSize(36) // 设置手机号字体大小
            .setMaskNumberXOffset(33) // 设置掩码的x偏移量
            .setMaskNumberListener { mNumberTextView, _ -> //控制手机号样式
                mNumberTextView.typeface = Typeface.defaultFromStyle(
                    Typeface.BOLD
                )
            }
            .setMaskNumberTopYOffset(168)
            .setLoginBtnText(context.getString(R.string.comfire_login)) // 登录按钮文字
            .setLoginBtnTextColor(0xffffffff.toInt()) // 登录按钮文字颜色
            .setLoginBtnBackgroundDrawable(loginBtnDrawable) // 登录按钮样式
            .setLoginBtnWidth(
                (SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat()) - 32f).toInt()
            ) // 设置登录按钮宽
            .setLoginBtnHeight(50) // 登录按钮高度
            .setLoginBtnTextDpSize(16) // 登录按钮上文字大小
            .setLoginBtnTopYOffset(263) // 登录按钮顶部距离
            .setProtocolConnect("") // 协议连词
            .setUserProtocolConnect("")
            .setPrivacyTextStart(context.getString(R.string.login_is_agree)) // 设置第三方协议的前缀
            .setPrivacyTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.theme_sub_text_color
                )
            ) // 设置隐私权颜色
            .setPrivacyProtocolColor(
                ContextCompat.getColor(
                    context,
                    R.color.theme_text_color2
                )
            ) // 设置协议文本颜色
            .setPrivacyMarginLeft(64) // 设置协议到左边距
            .setPrivacyMarginRight(64) // 设置协议到右边距
            .setPrivacyTextGravityCenter(true) // 设置协议是否居中
            .setPrivacyState(false) // 默认复选框勾选状态
            .setPrivacyDpSize(12) // 设置隐私权尺寸
            .setPrivacyBottomYOffset(31) // 设置协议距离底部位置
            .setLoginListener(object : LoginListener {
                // Runs with the privacy text view and login button; it shows the agreement tip
                // toast and returns true to the SDK without touching either view.
                override fun onDisagreePrivacy(privacyTv: TextView?, btnLogin: Button?): Boolean {
                    ToastUtil.showShort(R.string.one_login_privacy_agree_tip)
                    return true
                }
            }) // 登录监听器
            .setCheckBoxGravity(Gravity.TOP or Gravity.CENTER_VERTICAL) //复选框的gravity
            .setCheckedImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.btn_select
                )
            ) // 选中样式
            .setUnCheckedImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.btn_unchecked
                )
            ) // 未选中样式
            .setProtocolPageNavBackIconDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.icon_close
                )
            ) //设置协议页面导航图标
            .setProtocolPageNavColor(0xffffffff.toInt()) // 设置第三方协议页面导航栏颜色

            .addCustomView(view, "relative", 0, null)
            .addCustomView(mTitle, "", 0, null)
            .build(context)
    }
}
