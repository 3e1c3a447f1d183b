/*
 * Declares the search screen's callbacks: combined contact, group and message results with an
 * optional security tip, secret-conversation results tied to a keyword, and an empty state that
 * can still carry a tip.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.im.dapter.search.SearchSecurityTip

class SearchContract  {
    interface View : BaseView {
        fun showSearchResult(
            contacts: List<ContactEntity>,
            croups: List<IMBeanGroup>,
            conversations: List<IMBeanMessage>,
            securityTip: SearchSecurityTip?
        )

        fun showSecretConversation(keyword: String, conversations: List<IMBeanConversation>)

        /**
         * Has an empty default body, so implementers that never refresh secret results need not
         * override it.
         */
        fun refreshSecretConversation(conversations: List<IMBeanConversation>) {

        }

        fun showEmpty(securityTip: SearchSecurityTip?)
    }
}
