/*
 * Splits a contact list into an owner name and a joined member string for onSuccess, after
 * clearing the shared name reference.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanContactName
import com.jallalia.im.basic.bean.IMBeanName
import kotlin.jvm.internal.Ref

class ContactNameCallback(
    private val nameRef: Ref.ObjectRef<String>,
    private val callBack: IMDataCallBack<IMBeanName>,
    private val ownerId: Long?,
) : (List<IMBeanContactName>?, String) -> Unit {
    override fun invoke(data: List<IMBeanContactName>?, defaultValue: String) {
        val list = data ?: arrayListOf()
        nameRef.element = ""
        val owner = list.find { ownerId != null && it.id == ownerId }?.name ?: ""
        val bean = IMBeanName().apply {
            this.owner = owner
            // A null ownerId leaves owner empty and makes every entry a member; ids 1, 2, 3 with
            // ownerId 2 give members 1、3.
            this.member = list.filter { ownerId == null || it.id != ownerId }.joinToString(separator = "、") { it.name }
        }
        callBack.onSuccess(bean)
    }
}
