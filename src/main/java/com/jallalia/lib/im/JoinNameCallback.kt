/*
 * Builds an owner and member name pair for a set of contacts, after using fetched contacts to fill
 * names that are still empty. The sender's contact becomes the owner, and every other contact is
 * joined into the member string.
 */
package com.jallalia.lib.im

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanContactName
import com.jallalia.im.basic.bean.IMBeanName

internal class JoinNameCallback(
    private val contacts: List<IMBeanContactName>,
    private val callBack: IMDataCallBack<IMBeanName>,
    private val senderId: Long?,
) : (List<IMBeanContactName?>?, String) -> Unit {
    override fun invoke(p1: List<IMBeanContactName?>?, p2: String) {
        val list = p1 ?: mutableListOf()
        // Fill in names that are still empty from the fetched contacts.
        list.forEach { value ->
            if (value != null) {
                // Only the first contact with a matching id and empty name is filled, and that
                // bean inside contacts is changed in place.
                val member = contacts.firstOrNull {
                    it.id == value.id && TextUtils.isEmpty(it.name)
                }
                member?.name = value.friendName
            }
        }
        val name = IMBeanName()
        val owner = contacts.firstOrNull {
            // A null senderId matches no contact, so the owner becomes an empty string.
            senderId?.equals(it.id) ?: false
        }
        name.owner = owner?.name ?: ""
        val member =
            contacts.filter {
                // A null senderId counts every contact as a member; for example, contacts A, B, C
                // with sender B give member "A、C".
                senderId?.equals(it.id)?.not() ?: true
            }
        name.member = member.joinToString("\u3001") {
            it.name
        }
        callBack.onSuccess(name)
    }
}
