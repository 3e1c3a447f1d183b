/*
 * Binds each IMBeanGroup to an item_group row. The group name is drawn with the current keyWord
 * highlighted, while the avatar and the official badge are loaded through the IM provider API.
 * When getIMApi() returns null, those loads are skipped. keyWord is a var, so changing it only
 * affects rows bound after the change.
 */
package com.jallalia.im.widgets.adapter

import android.content.Context
import android.widget.TextView

import com.jallalia.im.R
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.utlis.DensityUtil

class GroupListAdapter(var context: Context, mDatas: MutableList<IMBeanGroup>, var keyWord: String = "") :
    CommonAdapter<IMBeanGroup>(context, R.layout.item_group, mDatas) {

    override fun convert(holder: ViewHolder, t: IMBeanGroup, position: Int) {
        val ivHead = holder.getView<CusAvatarView>(R.id.iv_head)
        val tvName = holder.getView<QDQQFaceView>(R.id.ktv_name)
        val tvOfficial = holder.getView<TextView>(R.id.tv_official)
        // The name's width limit is the screen width minus 67dp. For example, a 360dp-wide screen
        // leaves 293dp for the name.
        tvName.showTextWithKeyWord(t.getGroupName(), keyWord, DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context,67))
        AroProviderApi.getIMApi()?.loadGroupHeadView(t.id, ivHead.getAvatarView())
        // The pendant is reset to 0 on every bind, so a recycled avatar view does not keep the
        // value from its previous row.
        ivHead.loadPendant(0)
        // The badge is visible only for super or knowledge groups. The icon call below still runs
        // for every row and receives both flags.
        holder.setVisible(R.id.tv_official, (t.isSuper() || t.isKnowledge()))
        AroProviderApi.getIMApi()?.loadGroupSuperIcon(tvOfficial,t.isSuper(),t.isKnowledge())

    }


}
