// Stand-in for the NetEase Yidun one-click login SDK (com.netease.nis.quicklogin.helper.UnifyUiConfig, not served): the
// look of the authorisation page, kept as set (the page itself is never shown here, see QuickLogin).
package com.netease.nis.quicklogin.helper

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.netease.nis.quicklogin.listener.LoginListener

class UnifyUiConfig private constructor(val values: Map<String, Any?>, val customViews: List<CustomView>) {

    fun interface MaskNumberListener {
        fun onGetMaskNumber(numberTextView: TextView, maskNumber: String?)
    }

    fun interface CustomViewListener {
        fun onClick(context: Context, view: View)
    }

    class CustomView(val view: View, val viewId: String, val positionType: Int, val listener: CustomViewListener?)

    class Builder {
        private val values = LinkedHashMap<String, Any?>()
        private val customViews = ArrayList<CustomView>()

        private fun put(key: String, value: Any?): Builder {
            values[key] = value
            return this
        }

        fun setStatusBarColor(color: Int) = put("statusBarColor", color)
        fun setStatusBarDarkColor(dark: Boolean) = put("statusBarDarkColor", dark)
        fun setNavigationTitle(title: String) = put("navigationTitle", title)
        fun setNavigationTitleColor(color: Int) = put("navigationTitleColor", color)
        fun setNavigationBackgroundColor(color: Int) = put("navigationBackgroundColor", color)
        fun setNavigationIconDrawable(drawable: Drawable?) = put("navigationIconDrawable", drawable)
        fun setNavigationBackIconWidth(dp: Int) = put("navigationBackIconWidth", dp)
        fun setNavigationBackIconHeight(dp: Int) = put("navigationBackIconHeight", dp)
        fun setNavigationHeight(dp: Int) = put("navigationHeight", dp)
        fun setHideLogo(hide: Boolean) = put("hideLogo", hide)
        fun setLogoIconDrawable(drawable: Drawable?) = put("logoIconDrawable", drawable)
        fun setLogoWidth(dp: Int) = put("logoWidth", dp)
        fun setLogoHeight(dp: Int) = put("logoHeight", dp)
        fun setLogoXOffset(dp: Int) = put("logoXOffset", dp)
        fun setLogoTopYOffset(dp: Int) = put("logoTopYOffset", dp)
        fun setSloganSize(sp: Int) = put("sloganSize", sp)
        fun setSloganColor(color: Int) = put("sloganColor", color)
        fun setSloganXOffset(dp: Int) = put("sloganXOffset", dp)
        fun setSloganTopYOffset(dp: Int) = put("sloganTopYOffset", dp)
        fun setMaskNumberColor(color: Int) = put("maskNumberColor", color)
        fun setMaskNumberDpSize(dp: Int) = put("maskNumberDpSize", dp)
        fun setMaskNumberXOffset(dp: Int) = put("maskNumberXOffset", dp)
        fun setMaskNumberListener(listener: MaskNumberListener) = put("maskNumberListener", listener)
        fun setMaskNumberTopYOffset(dp: Int) = put("maskNumberTopYOffset", dp)
        fun setLoginBtnText(text: String) = put("loginBtnText", text)
        fun setLoginBtnTextColor(color: Int) = put("loginBtnTextColor", color)
        fun setLoginBtnBackgroundDrawable(drawable: Drawable?) = put("loginBtnBackgroundDrawable", drawable)
        fun setLoginBtnWidth(dp: Int) = put("loginBtnWidth", dp)
        fun setLoginBtnHeight(dp: Int) = put("loginBtnHeight", dp)
        fun setLoginBtnTextDpSize(dp: Int) = put("loginBtnTextDpSize", dp)
        fun setLoginBtnTopYOffset(dp: Int) = put("loginBtnTopYOffset", dp)
        fun setProtocolConnect(text: String) = put("protocolConnect", text)
        fun setUserProtocolConnect(text: String) = put("userProtocolConnect", text)
        fun setPrivacyTextStart(text: String) = put("privacyTextStart", text)
        fun setPrivacyTextColor(color: Int) = put("privacyTextColor", color)
        fun setPrivacyProtocolColor(color: Int) = put("privacyProtocolColor", color)
        fun setPrivacyMarginLeft(dp: Int) = put("privacyMarginLeft", dp)
        fun setPrivacyMarginRight(dp: Int) = put("privacyMarginRight", dp)
        fun setPrivacyTextGravityCenter(center: Boolean) = put("privacyTextGravityCenter", center)
        fun setPrivacyState(checked: Boolean) = put("privacyState", checked)
        fun setPrivacyDpSize(dp: Int) = put("privacyDpSize", dp)
        fun setPrivacyBottomYOffset(dp: Int) = put("privacyBottomYOffset", dp)
        fun setLoginListener(listener: LoginListener) = put("loginListener", listener)
        fun setCheckBoxGravity(gravity: Int) = put("checkBoxGravity", gravity)
        fun setCheckedImageDrawable(drawable: Drawable?) = put("checkedImageDrawable", drawable)
        fun setUnCheckedImageDrawable(drawable: Drawable?) = put("unCheckedImageDrawable", drawable)
        fun setProtocolPageNavBackIconDrawable(drawable: Drawable?) = put("protocolPageNavBackIconDrawable", drawable)
        fun setProtocolPageNavColor(color: Int) = put("protocolPageNavColor", color)

        fun addCustomView(view: View, viewId: String, positionType: Int, listener: CustomViewListener?): Builder {
            customViews.add(CustomView(view, viewId, positionType, listener))
            return this
        }

        fun build(context: Context): UnifyUiConfig = UnifyUiConfig(LinkedHashMap(values), ArrayList(customViews))
    }
}
