/*
 * Binds one found friend into a contact row, showing the official badge and blue name colour for
 * official accounts and grey otherwise. The icon comes from the IM cache's contact record when a
 * cache and record exist, or else from the friend's own usericon.
 */
package com.jallalia.module.contacts.ui.friend

import android.app.Activity
import androidx.core.content.ContextCompat
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.provider.IIMCache
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.module.contacts.R

class SearchFriendsAdapter(activity: Activity, layoutId: Int, datas: MutableList<IMBeanFriend>) :
    CommonAdapter<IMBeanFriend>(activity, layoutId, datas) {

    override fun convert(holder: ViewHolder, t: IMBeanFriend, position: Int) {
        val cusContactItem = holder.getView<CusContactItem>(R.id.cusItem)
        val iOfficialAccount = OfficialManager.isIOfficialAccount(t.friendId)
        cusContactItem.setOfficialVisible(iOfficialAccount)
        cusContactItem.setFieldColor(if (iOfficialAccount) ContextCompat.getColor(cusContactItem.context, R.color.blue_0447bc) else ContextCompat.getColor(cusContactItem.context,R.color.gray_23242B))
        cusContactItem.setField(t.getFriendName())
        val iimCache: IIMCache? = AroProviderUtils.getInstance().getIMCache()
        // Falls back to t.usericon when the cache provider is absent, the contact is not cached,
        // or its cached icon is null.
        val iconUrl: String? = if (iimCache == null) t.usericon else {
            val contactInfo = iimCache.getContactInfo(t.friendId)
            contactInfo?.icon ?: t.usericon
        }
        cusContactItem.setIconUrl(iconUrl)
    }
}
