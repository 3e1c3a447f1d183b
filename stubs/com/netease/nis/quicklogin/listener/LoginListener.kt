// Stand-in for the NetEase Yidun one-click login SDK (com.netease.nis.quicklogin, not served): asked when login is tapped
// without the privacy box ticked; true means the app handled it.
package com.netease.nis.quicklogin.listener

import android.widget.Button
import android.widget.TextView

interface LoginListener {
    fun onDisagreePrivacy(privacyTv: TextView?, btnLogin: Button?): Boolean
}
