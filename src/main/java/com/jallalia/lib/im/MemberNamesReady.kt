/*
 * Fills blank contact names from a looked-up name list, then reports the owner's name and the
 * other members' names, joined with 、, through the callback.
 */
package com.jallalia.lib.im

import android.text.TextUtils

import com.jallalia.im.basic.bean.IMBeanContactName
import com.jallalia.im.basic.bean.IMBeanName

class MemberNamesReady(private val contacts: List<IMBeanContactName>,
											 private val callBack: IMDataCallBack<IMBeanName>,
											 private val ownerId: Long?) : Function2<List<IMBeanContactName>?,
	String, Unit> {
	override fun invoke(namelist: List<IMBeanContactName>?, s: String) {
		val nameListResult = namelist ?: mutableListOf()
		val local = contacts
		val back = callBack
		val ownerId = ownerId
		// For each looked-up entry, the first contact with the same id and an empty name takes its
		// friendName; the contacts in the list are changed in place.
		nameListResult.forEach { next ->
			next?.also { value ->
				local.find { it.id == value.id && TextUtils.isEmpty(it.name) }?.apply { name =
					value.friendName }
			}
		}
		val beanName = IMBeanName()
		// Empty when ownerId is null or matches no contact.
		beanName.owner = local.firstOrNull { ownerId != null && it.id == ownerId }?.name ?: ""
		// With a null ownerId every contact is included; for contacts A, B (owner), C this gives
		// A、C.
		beanName.member =
			local.filter { ownerId == null || it.id != ownerId }.joinToString(separator = "、", transform =
			MemberNameSelector)
		back.onSuccess(beanName)
	}
}
