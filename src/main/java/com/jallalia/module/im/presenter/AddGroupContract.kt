/*
 * View callbacks for the join-group flow: success with the group id, failure with a message plus
 * an optional handler code and callback, and limit or permission results. Most callbacks have
 * empty default bodies.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface AddGroupContract {
    interface View :BaseView{
        fun renderAddLimit(groupId:Long, msg:String, opSuccess:Boolean)
        fun renderAddAuth(msg:String){}
        fun renderAddHav(msg:String){}
        fun renderAddSuss(groupId:Long)
        fun renderAddFail(msg: String, handler: Int? = null, callback: (() -> Unit)?=null)
        fun renderAddFailWithDialog(msg:String){}
        fun renderMemberLimit(msg:String){}
        fun renderInviteAuth(msg: String){}
        fun renderCreateFailWithDialog(userIds:Long,msg:String){}
    }
}
