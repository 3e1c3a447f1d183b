/*
 * Creates red packet orders over the socket API and reports each outcome to the view, which may be
 * null. The group "sub" path creates an order, hands its token to WalletClient for payment
 * authorization, then queries the order status by requestId. The single and group "create" paths
 * send the password with the request and report the returned orderNo directly. Failures from
 * either path go to view methods that echo back the inputs or message.
 */
package com.jallalia.lib.red.presenter

import android.app.Activity
import com.fenretix.sdk.wepay.interfaces.AuthType
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.extend.string

class CoinsPresenter : SocketLiveData<CoinsContract.View>() {

    //创建群聊普通红包
    fun subCreateGroupNormalRedOrder(activity: Activity, groupId: Long, amount: Int, title: String, receiverId: String? = null, count: Int) =
        subCreateRedOrder(activity, "GROUP_NORMAL", amount, title, groupId, receiverId,count)

    //创建群聊拼手气红包
    fun subCreateGroupLuckRedOrder(activity: Activity, groupId: Long, amount: Int, title: String, receiverId: String? = null, count: Int) =
        subCreateRedOrder(activity, "GROUP_LUCK", amount, title, groupId, receiverId,count)

    //创建红包
    private fun subCreateRedOrder(activity: Activity, type: String, amount: Int, title: String, groupId: Long? = null, receiverId: String? = null, count: Int) =
        this.addSubscribe(RedSocketApi.sxCreateCoinsRed(type, amount, title, groupId, receiverId,count)
            .setOnFail { code, errMsg, _ ->
                view?.renderCreateRedOrderFail(errMsg)
            }
            .setOnSuss { sx, msg ->
                sx?.let {
                    // The token from the created order starts the wallet authorization. The
                    // callback's boolean tells whether payment went through, and the second value
                    // is an optional message.
                    WalletClient.instance.sendEvoke(activity, AuthType.REDPACKET, sx.token) { b, a ->
                        if (b) {
                            // Only after the wallet reports success is the status queried, using
                            // the requestId from the create response together with the original
                            // groupId and type.
                            queryRedStatus(sx.requestId, groupId,type)
                        } else {
                            // When the wallet gives no message, the localized red_pay_fail string
                            // is shown instead.
                            view?.renderCreateRedOrderFail(a ?: string(R.string.red_pay_fail))
                        }
                    }
                } ?: view?.renderCreateRedOrderFail(msg)
            })

    //查询红包订单状态
    fun queryRedStatus(requestId: String, groupId: Long?,type:String) {
        // requestId must be a decimal number string, because toLong throws otherwise. On success
        // the view gets the passed requestId, not data from the response.
        RedSocketApi.sxCoinsRedStatusQuery(requestId.toLong(),groupId,type)
            .setOnSuss { info, msg ->
                view?.renderPayRedOrderSuss(requestId)
            }
            .setOnFail { code, errMsg, _ ->
                view?.renderQueryRedOrderFail(requestId,groupId,errMsg)
            }
    }

    //创建单聊普通红包
    fun createSingleRed(receiverId:Long,amount: Int, title: String,password:String) {
        // If the response has no orderNo, the view receives no callback at all.
        RedSocketApi.createSingleRed(amount, title,receiverId,password)
            .setOnSuss { redOrderInfo, _ ->
                redOrderInfo?.orderNo?.let {
                    // This passes true as the second argument, while queryRedStatus uses the
                    // one-argument form.
                    view?.renderPayRedOrderSuss(it, true)
                }
            }
            .setOnFail { code, errMsg, _ ->
                view?.renderMoRedOrderFail(receiverId ,amount, title,code, errMsg)
            }
    }

    //创建群红包
    fun createGroupRed(
        groupId: Long,
        amount: Int,
        title: String,
        password: String,
        count: Int,
        packetType:Int,
        receiverId: Long?=null
    ) {
        // receiverId stays null unless a specific receiver is given. On failure every input is
        // returned to the view along with the code and message.
        RedSocketApi.createMoGroupRed(amount, title,receiverId,password, groupId,count,packetType)
            .setOnSuss { redOrderInfo, _ ->
                redOrderInfo?.orderNo?.let {
                    view?.renderPayRedOrderSuss(it, true)
                }

            }
            .setOnFail { code, errMsg, _ ->
                view?.renderGroupRedOrderFail(groupId,amount, title,count,packetType,receiverId,code, errMsg)
            }
    }

}
