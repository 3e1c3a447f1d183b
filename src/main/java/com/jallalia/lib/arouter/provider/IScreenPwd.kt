/*
 * ARouter provider that clears fingerprint data with auto-logout, sets hide-online status as an
 * Int, and uploads bug reports.
 */
package com.jallalia.lib.arouter.provider

import com.alibaba.android.arouter.facade.template.IProvider
import com.jallalia.lib.bean.BeanLogAutoReport

interface IScreenPwd : IProvider {
    fun clearFingerprintAndAutoLogout()

    fun updateUserHideOnline(status: Int)

    fun uploadBugReport(logAutoReport : BeanLogAutoReport)
}
