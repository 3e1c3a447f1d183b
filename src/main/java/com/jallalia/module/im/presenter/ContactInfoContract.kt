/*
 * Declares the callbacks a contact-details screen receives for contact data, friend requests,
 * deletion, blacklisting, greeting messages, starring, friend groups and albums. The last five
 * methods have empty default bodies, so an implementer overrides only those it uses, while the
 * others must be implemented.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.lib.im.bean.BeanAlbumItem

interface ContactInfoContract {

    interface View : BaseView {

        fun renderContactInfo(user: IMBeanFriend)

        fun renderApplyFriendSuss()

        //同意添加好友
        fun renderAgreeFriendSuss()

        /**
         * Unlike the delete and blacklist failures, this one also passes the error code.
         */
        fun renderAgreeFriendFail(code: Int, msg: String)

        fun renderDelFriendSuss()

        fun renderDelFriendFail(msg: String)

        fun renderAddBlackSuss()

        fun renderAddBlackFail(msg: String)

        fun renderRemoveBlackSuss()

        fun renderGreetMsgs(datas: MutableList<IMBeanGreetMsg>)

        fun renderStarSuccess(star: Boolean, time: Long) {}

        fun renderStarFail() {}

        fun renderFriendGroups(list: List<BeanFriendGroup>) {}

        fun renderContactFail(code: Int, msg: String) {}

        fun renderTaAlbum(allAlbumList: List<BeanAlbumItem>) { }
    }

}
