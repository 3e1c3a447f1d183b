/*
 * Builds and sends red-packet, transfer, wallet, bill and payment-setting requests over a socket
 * connection, and hands each caller a SocketDataBack that the request's handlers report into.
 * Every method follows the same path: it creates a SocketDataBack inside apply, fills a HashMap of
 * request keys, wraps the map in a BaseTaskWrapper with a command string, the shared timeout, an
 * op code and true, attaches a success handler and a failure handler, sends the task and returns
 * the SocketDataBack. Each success and failure handler receives that SocketDataBack. Two routes
 * exist. The short m_ and p_ commands and every request using the literal op 252 go straight to
 * SocketClient.sendTask. The slash-path SX commands use cmdOP and go through
 * AroProviderUtils.instance.iMCache?.sendIMSocketTask. The object keeps no per-request state, so
 * calls do not depend on one another here, although some flows feed an order number from one reply
 * into a later call.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils

import com.blankj.utilcode.util.EncryptUtils
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanUnopenRedMember
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanBillV2
import com.jallalia.lib.red.bean.BeanCreateRedPacket
import com.jallalia.lib.red.bean.BeanGroupCoinsRedInfo
import com.jallalia.lib.red.bean.BeanGroupRedDetail
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.bean.BeanMoBindCard
import com.jallalia.lib.red.bean.BeanMoRecord
import com.jallalia.lib.red.bean.BeanMoRedDetail
import com.jallalia.lib.red.bean.BeanMoRedRecode
import com.jallalia.lib.red.bean.BeanMoTransferDetail
import com.jallalia.lib.red.bean.BeanMoTransferUser
import com.jallalia.lib.red.bean.BeanMoWalletOrder
import com.jallalia.lib.red.bean.BeanMyReceiveRed
import com.jallalia.lib.red.bean.BeanNewSXStatistics
import com.jallalia.lib.red.bean.BeanOpenMoRed
import com.jallalia.lib.red.bean.BeanOpenWallter
import com.jallalia.lib.red.bean.BeanOrderStatus
import com.jallalia.lib.red.bean.BeanRedPacketRecordList
import com.jallalia.lib.red.bean.BeanSX
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.lib.red.bean.BeanSingleRedDetail
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.bean.BeanSxRedInfo
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.bean.BeanTransferInfo
import com.jallalia.lib.red.bean.BeanUnreceivedCoinsRed
import com.jallalia.lib.red.bean.BeanUserPaymentMethodData
import com.jallalia.lib.red.bean.BeanUserTransferInfo
import com.jallalia.lib.red.bean.BeanWalletConfig
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.bean.BeanWalletPhone
import com.jallalia.lib.red.bean.BeanWithDrawRecord
import com.jallalia.lib.red.bean.GroupReceiveInfo
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.utlis.AppUtils

import java.util.Locale

/**
 * A single shared object extending BaseSocketApi, so every method reads the same inherited timeout
 * and the same cmdOP override. Callers keep the returned SocketDataBack to observe the outcome,
 * because the methods themselves return before any reply is handled here.
 */
object RedSocketApi : BaseSocketApi() {
    /**
     * Each method that uses cmdOP reads it at call time, both for the wrapper and for the success
     * handler that takes an op. Reassigning it therefore changes the op of every later request on
     * those paths. Methods that pass the literal 252 are not affected.
     */
    override var cmdOP: Int = 120
    // The calls below read the inherited timeout outTimer under the name OutTimer.
    private val OutTimer: Long @JvmName("readOutTimer") get() = outTimer

    fun getGroupDisallowRedMember(groupId: Long) = SocketDataBack<List<BeanUnopenRedMember>>().apply {
        val map = hashMapOf<String, Any>()
        map["group_id"] = groupId
        // The command string is written twice, once for the wrapper and once for the success
        // handler, so renaming a command means editing both places. The same holds for the op
        // argument on this path.
        val sm = BaseTaskWrapper("m_deny_list", map, OutTimer, cmdOP, true)
            .setOnSuss(GroupDisallowRedMemberResultHandler(this, cmdOP, "m_deny_list", this@RedSocketApi))
            .setOnFail(GroupDisallowRedMemberFailHandler(this))
        // This direct route is the one used by the m_ and p_ commands and by the 252-op wallet
        // commands. The slash-path SX commands with cmdOP go through iMCache instead.
        SocketClient.sendTask(sm)
    }

    /**
     * 禁止群成员开红包
     * @param groupId 群id
     * @param ids 群成员id 列表
     */
    fun disallowMemberOpenRed(groupId: Long, ids: Array<Long>, isAll: Boolean) = SocketDataBack<Any>().apply {
        // The ids array is stored under ids exactly as passed. Even when isAll is true, ids is
        // still sent, possibly empty, next to the all flag.
        val map = hashMapOf<String, Any>()
        map["group_id"] = groupId
        map["ids"] = ids
        // all is produced by the project's toInt extension on Boolean. In contrast, delRedRecord
        // and delBillRecord put a raw Boolean under their all key, so the two styles must not be
        // mixed when adding calls.
        map["all"] = isAll.toInt()
        val sm = BaseTaskWrapper("m_deny_add", map, OutTimer, cmdOP, true)
            .setOnSuss(DisallowMemberOpenRedSuccessCallback(this, cmdOP, "m_deny_add", this@RedSocketApi))
            .setOnFail(DisallowMemberOpenRedFailCallback(this))
        SocketClient.sendTask(sm)
    }


    /**
     * 允许群成员开红包
     * @param groupId 群id
     * @param ids 群成员id 列表 []
     */
    fun allowMemberOpenRed(groupId: Long, ids: Array<Long>) = SocketDataBack<Any>().apply {
        val map = hashMapOf<String, Any>()
        map["group_id"] = groupId
        map["ids"] = ids
        // Always 0 here: unlike disallowMemberOpenRed, callers of the removal command have no
        // parameter for this flag.
        map["all"] = 0
        val sm = BaseTaskWrapper("m_deny_rm", map, OutTimer, cmdOP, true)
            .setOnSuss(AllowMemberOpenRedOnSuccess(this, cmdOP, "m_deny_rm", this@RedSocketApi))
            .setOnFail(AllowMemberOpenRedOnFailure(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 查看INM红包 状态
     */
    fun lookRedStatus(pid: Long, rt: Int, groupId: Long? = null) = SocketDataBack<Int>().apply {
        // Starts from the map returned by getMap() rather than an empty map, so any entries it
        // supplies travel along with packet_id and rt. The reply is typed as a plain Int status.
        val map = getMap()
        map["packet_id"] = pid
        map["rt"] = rt
        // group_id is added only for a non-null groupId. Passing null omits the key entirely
        // instead of sending 0, so group and non-group lookups differ in shape.
        groupId?.let { map["group_id"] = it }
        val sm = BaseTaskWrapper("p_status", map, OutTimer, cmdOP, true)
            .setOnSuss(LookRedStatusSuccessHandler(this, cmdOP, "p_status", this@RedSocketApi))
            .setOnFail(LookRedStatusFailHandler(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 获取PackeID INM红包详情
     */
    fun getPackeRedDetail(packetId: Long, rt: Int) = SocketDataBack<BeanGroupCoinsRedInfo>().apply {
        // Sends the same packet_id and rt pair as lookRedStatus but never a group id, and asks
        // p_detail for a BeanGroupCoinsRedInfo instead of a status number.
        val map = getMap()
        map["packet_id"] = packetId
        map["rt"] = rt
        val sm = BaseTaskWrapper("p_detail", map, OutTimer, cmdOP, true)
            .setOnSuss(PackeRedDetailSuccessCallback(this, cmdOP, "p_detail", this@RedSocketApi))
            .setOnFail(GetPackeRedDetailFail(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 删除INM红包记录
     * @param type 0 我发的  1 我收的
     * @param redId 红包id
     * @param allDel 是否全部删除
     */
    fun delRedRecord(type: Int? = null, redId: Long? = null, allDel: Boolean = false) =
        SocketDataBack<Any>().apply {
            val map = getMap()
            // Each optional key is added only when its argument is non-null. For example,
            // delRedRecord(allDel = true) sends just all=true on top of the getMap() entries,
            // while delRedRecord(0, 42) sends t=0, id=42 and all=false.
            type?.let { map["t"] = it }
            redId?.let { map["id"] = it }
            // all is always present and is sent as a Boolean, not converted to a number.
            map["all"] = allDel
            val sm = BaseTaskWrapper("p_del", map, OutTimer, cmdOP, true)
                .setOnSuss(DelRedRecordSuccess(this, cmdOP, "p_del", this@RedSocketApi))
                .setOnFail(DelRedRecordFailure(this))
            SocketClient.sendTask(sm)
        }

    /**
     * 获取INM红包记录(用户收到)
     */
    fun getMyReceiveRed(page: Int) = SocketDataBack<BeanMyReceiveRed>().apply {
        val map = getMap()
        map["page"] = page
        // Page size is fixed at 30, and only page varies. page is passed through unchanged, so
        // whether numbering starts at 0 or 1 is settled between the caller and the server, not
        // here.
        map["size"] = 30
        val sm = BaseTaskWrapper("p_recvs", map, OutTimer, cmdOP, true)
            .setOnSuss(MyReceiveRedSuccessCallback(this, cmdOP, "p_recvs", this@RedSocketApi))
            .setOnFail(MyReceiveRedFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 获取INM红包记录(用户发出)
     */
    fun getMySendRed(page: Int) = SocketDataBack<BeanMyReceiveRed>().apply {
        val map = getMap()
        map["page"] = page
        map["size"] = 30
        // Mirrors getMyReceiveRed except for the p_sends command and its own handlers. Both
        // replies are parsed into BeanMyReceiveRed.
        val sm = BaseTaskWrapper("p_sends", map, OutTimer, cmdOP, true)
            .setOnSuss(MySendRedSuccessCallback(this, cmdOP, "p_sends", this@RedSocketApi))
            .setOnFail(MySendRedFailCallback(this))
        SocketClient.sendTask(sm)
    }


    /*=================================================新SX钱包及红包 START=================================*/
    /**
     * 创建SX钱包
     */
    fun sxWalletCreate(
        name: String?,
        id: String?
    ) = SocketDataBack<BeanOpenWallter>().apply {
        // From here the slash-path commands use cmdOP and the iMCache route. Their handlers take
        // the command, this object and the SocketDataBack, in that order, unlike the direct-route
        // handlers, which take the SocketDataBack first.
        val cmd = "/wallet/create"
        val map = hashMapOf<String, Any>()
        // mac is always included. name and id are added only when non-null, so a call with both
        // null sends mac alone.
        map["mac"] = ""
        name?.let { map["name"] = it }
        id?.let { map["id"] = it }
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxWalletCreateSuccess(cmd, this@RedSocketApi, this))
            .setOnFail(SxWalletCreateFailure(this))
        // iMCache is nullable and called with ?., so when it is null the send is skipped entirely.
        // In that case neither handler is ever invoked by this code and the returned
        // SocketDataBack receives nothing.
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * SX 钱包信息
     */
    fun sxWalletInfo() = SocketDataBack<BeanSXWalletInfo>().apply {
        val cmd = "/wallet/query"
        // No arguments: the request carries only whatever getMap() provides.
        val map = getMap()
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxWalletInfoSuccess(cmd, this@RedSocketApi, this))
            .setOnFail(SxWalletInfoFailure(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 提交充值订单
     * @param amount 充值金额 分
     */
    fun sxCreateReChange(amount: Int) = SocketDataBack<BeanSX>().apply {
        val cmd = "/recharge/create"
        val map = hashMapOf<String, Any>()
        // amount is an Int in fen, e.g. 1.00 is sent as 100. An Int caps a single order at
        // 2,147,483,647 fen.
        map["amount"] = amount
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxCreateReChangeSuccessHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxCreateReChangeFailHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 充值订单状态查询
     */
    fun sxReChangeQuery(requestId: String) = SocketDataBack<BeanSxBill>().apply {
        val cmd = "/recharge/query"
        val map = hashMapOf<String, Any>()
        // The String id is parsed before the task exists, e.g. "123" becomes 123L. A blank or
        // non-numeric string throws NumberFormatException to the caller, and nothing is sent.
        map["request_id"] = requestId.toLong()
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxReChangeQueryDataHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxReChangeQueryErrorHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 发起转账请求
     * @param target_user_id 用户id
     * @param amount 转账金额
     */
    fun sxCreateCoinsTransfer(target_user_id: Long, amount: Long) = SocketDataBack<BeanSX>().apply {
        val cmd = "/transfer/create"
        val map = hashMapOf<String, Any>()
        // Both target_user_id and amount are Longs here, whereas the recharge and coin red-packet
        // creators send an Int amount.
        map["target_user_id"] = target_user_id
        map["amount"] = amount
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxCreateCoinsTransferSuccessHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxCreateCoinsTransferFailHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 查询转账状态
     * @param requestId 请求id(转账订单号（SX 新订单号）)
     */
    fun sxTransferQuery(requestId: String) = SocketDataBack<BeanSxTransferInfo>().apply {
        val cmd = "/transfer/query"
        val map = hashMapOf<String, Any>()
        // Same String-to-Long parsing as sxReChangeQuery: a non-numeric id throws before sending.
        map["request_id"] = requestId.toLong()
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxTransferQuerySuccess(cmd, this@RedSocketApi, this))
            .setOnFail(SxTransferQueryFailure(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 确认收款
     * @param data 请求id(转账订单号（SX 新订单号）)
     */
    fun sxConfirmTransfer(data: Long) = SocketDataBack<BeanSX>().apply {
        val cmd = "/transfer/recv"
        val map = hashMapOf<String, Any>()
        // Takes the request id already as a Long, so there is no parsing step. sxReturnTransfer
        // builds exactly this map for the refuse command, so the two requests differ only in
        // command and handlers.
        map["request_id"] = data
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxConfirmTransferSuccessHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxConfirmTransferFailHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 退回转账
     * @param data 请求id(转账订单号（SX 新订单号）)
     */
    fun sxReturnTransfer(data: Long) = SocketDataBack<BeanSX>().apply {
        val cmd = "/transfer/refuse"
        val map = hashMapOf<String, Any>()
        // Same single request_id key as sxConfirmTransfer. Only the command and the handler pair
        // distinguish accepting a transfer from returning it.
        map["request_id"] = data
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(ReturnTransferCallback(cmd, this@RedSocketApi, this))
            .setOnFail(ReturnTransferFailCallback(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 创建提现订单
     * @param amount 单位“分”，例如1.00应填写“100”
     */
    fun sxCreateWithdraw(amount: Long) = SocketDataBack<BeanSX>().apply {
        val cmd = "/withdraw/create"
        val map = hashMapOf<String, Any>()
        // amount is a Long in fen, e.g. a 12.50 withdrawal is sent as 1250.
        map["amount"] = amount
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxCreateWithdrawDataHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxCreateWithdrawErrorHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 提现订单状态查询
     * @param requestId 提现订单号
     */
    fun sxWithdrawQuery(requestId: Long) = SocketDataBack<BeanSxBill>().apply {
        val cmd = "/withdraw/query"
        val map = hashMapOf<String, Any>()
        // The id arrives as a Long, unlike sxReChangeQuery, which parses a String.
        map["request_id"] = requestId
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxWithdrawQueryDataHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxWithdrawQueryErrorHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }
    //===================零钱红包=============

    /**
     * 创建零钱红包订单
     * @param packetType 个人红包是SINGLE(群红包有PARTLY和EQUAL两种)
     * @param amount 单位“分”
     * @param title 红包标题
     * @param groupId 群ID，长整型（个人红包不用填写）
     * @param receiverId 用户ID，长整型（群红包不用填写）
     * @param count 红包总数
     */
    fun sxCreateCoinsRed(
        packetType: String,
        amount: Int,
        title: String,
        groupId: Long? = null,
        receiverId: String? = null,
        count: Int = 1
    ) = SocketDataBack<BeanSX>().apply {
        val cmd = "/packet/create"
        val map = hashMapOf<String, Any>()
        // packet_type, amount and title are always sent. amount is an Int in fen, e.g. 8.88
        // becomes 888.
        map["packet_type"] = packetType
        map["amount"] = amount
        map["title"] = title
        // group_id is added only when groupId is non-null, so single-user packets that leave it
        // null carry no group key.
        groupId?.let { map["group_id"] = it }
        // TextUtils.isEmpty treats null and "" alike, so receiver_id is sent only for a non-empty
        // string. The !! that follows cannot throw because the null case was excluded one line
        // earlier. Example: sxCreateCoinsRed("SINGLE", 500, "t", receiverId = "7") sends
        // packet_type, amount 500, title, receiver_id "7" and count 1, with no group_id.
        if (!TextUtils.isEmpty(receiverId))
            map["receiver_id"] = receiverId!!
        // count is always sent and defaults to 1 when the caller omits it.
        map["count"] = count
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxCreateCoinsRedSuccessHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxCreateCoinsRedFailHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 查询零钱红包订单状态*
     */
    fun sxCoinsRedStatusQuery(
        requestId: Long,//红包请求id，长整型
        groupId: Long? = null,//群id，长整型（群红包时必填）
        subType: String,//GROUP群红包，SINGLE 个人红包
    ) = sxCoinsRedQuery(requestId, groupId, 1, subType)

    /**
     * 查询零钱红包详情*
     * @param requestId 红包请求id，长整型
     * @param groupId 群id，长整型（群红包时必填）
     * @param qt 回传查询类型（1查询详情 2仅查询状态）
     * @param subType 红包类型：GROUP群红包，SINGLE 个人红包
     */
    fun sxCoinsRedQuery(
        requestId: Long?,//红包请求id，长整型
        groupId: Long? = null,//群id，长整型（群红包时必填）
        qt: Int = 2,//回传查询类型（1查询详情 2仅查询状态）
        subType: String,//GROUP群红包，SINGLE 个人红包
        tradeRecordId: String? = null,//新订单中的交易流水号
    ) = SocketDataBack<BeanSxRedInfo>().apply {
        // sxCoinsRedStatusQuery delegates here with qt fixed at 1 and tradeRecordId left null.
        // Because its requestId is non-null, its requests always carry request_id.
        val cmd = "/packet/query"
        val map = hashMapOf<String, Any>()
        // request_id wins whenever it is present. trade_record_id is consulted only when requestId
        // is null, and if both are null the request carries no identifier at all.
        requestId?.let { map["request_id"] = it }
        if (requestId == null) {
            tradeRecordId?.let { map["trade_record_id"] = it }
        }
        // A groupId of 0 is rewritten to 1 before sending. For example, 0L is sent as 1, 55L as
        // 55, and null omits the key.
        groupId?.let { map["group_id"] = if (it == 0L) 1L else it }
        // query_type is always the constant SIMPLE. trade_sub_type and qt come straight from the
        // arguments, and qt defaults to 2.
        map["query_type"] = "SIMPLE"
        map["trade_sub_type"] = subType
        map["qt"] = qt
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxCoinsRedQuerySuccessHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxCoinsRedQueryFailHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 查询SX升级后的INM红包  详情
     * @param requestId 单号
     */
    fun moCoinsRedQuery(
        requestId: Long,
    ) = SocketDataBack<BeanSxRedInfo>().apply {
        val cmd = "/mo_wallet/singleRedPacket/detail"
        val map = hashMapOf<String, Any>()
        // Unlike the SX queries, this one runs on the mo_wallet detail command with op 252 over
        // the direct route. The Long id is sent as its decimal string, e.g. 9001 becomes "9001".
        // moRedDetail and moSingleRedDetailV2 send the same command and key but parse into other
        // bean types.
        map["order_no"] = requestId.toString()
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(MoCoinsRedQuerySuccessHandler(this, 252, cmd, this@RedSocketApi))
            .setOnFail(MoCoinsRedQueryFailHandler(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 领取群零钱红包*
     * @param requestId 红包请求id，长整型
     */
    fun sxOpenCoinsRed(
        requestId: Long//红包请求id，长整型
    ) = SocketDataBack<BeanSxRedInfo>().apply {
        val cmd = "/packet/get"
        val map = hashMapOf<String, Any>()
        // The Long id is sent unchanged. The reply is parsed into BeanSxRedInfo, the same type as
        // the query methods above.
        map["request_id"] = requestId
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxOpenCoinsRedDataHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxOpenCoinsRedErrorHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 查询新账单分类统计（包含交易流水和红包流水收入支出的统计）
     * @param tradeType 支付类别（ALL全部，TRANSFER 零钱，PACKET 零钱红包，RECHARGE 充值，WITHDRAW提现）
     * @param tradeSubType 交易子类别（SINGLE 个人红包，GROUP 群红包），为空表示查询所有
     * @param startTime 开始时间（yyyy-MM）
     * @param endTime 结束时间 （yyyy-MM）
     */
    fun sxStatistics(
        tradeType: String,//支付类别（ALL全部，RECHARGE 充值，WITHDRAW提现） 红包收支只能单个查询
        tradeSubType: String? = null,//交易子类别（SINGLE 个人红包，GROUP 群红包），为空表示查询所有
        startTime: String,//开始时间（yyyy-MM）
        endTime: String//结束时间 （yyyy-MM）
    ) = SocketDataBack<List<BeanNewSXStatistics>>().apply {
        val cmd = "/record/new_statistics"
        val map = hashMapOf<String, Any>()
        map["trade_type"] = tradeType
        // trade_sub_type is omitted when null. start_month and end_month are passed as given, with
        // no format check here.
        tradeSubType?.let { map["trade_sub_type"] = it }
        map["start_month"] = startTime
        map["end_month"] = endTime
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(StatisticsCallback(cmd, this@RedSocketApi, this))
            .setOnFail(StatisticsFailCallback(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 查询账单列表
     * @param tradeType 支付类别（ALL全部，TRANSFER 零钱，PACKET 零钱红包，RECHARGE 充值，WITHDRAW提现）
     * @param direction 交易方向（IN收入，OUT支出）
     * @param startTime 开始时间（yyyy-MM-dd HH:mm:ss）
     * @param endTime 结束时间 （yyyy-MM-dd HH:mm:ss）
     * @param page 分页查询：页码
     * @param size 每页条数
     */
    fun sxRecordList(
        tradeType: String? = null,//支付类别（ALL全部，TRANSFER 零钱，PACKET 零钱红包，RECHARGE 充值，WITHDRAW提现）
        tradeSubType: String? = null,//子类别（ALL全部，SINGLE 个人红包，GROUP 群红包），为空则表示查询所有
        direction: String? = null,//交易方向（IN收入，OUT支出）
        startTime: String,//开始时间（yyyy-MM）
        endTime: String,//结束时间 （yyyy-MM）
        page: Int,//分页查询：页码
        size: Int//每页条数
    ) = SocketDataBack<List<BeanSxBill>>().apply {
        val cmd = "/record/list"
        val map = hashMapOf<String, Any>()
        // Each filter key is added only when non-null, so calling with only the required arguments
        // sends start_time, end_time, page and size.
        tradeType?.let { map["trade_type"] = it }
        tradeSubType?.let { map["trade_sub_type"] = it }
        direction?.let { map["direction"] = it }
        map["start_time"] = startTime
        map["end_time"] = endTime
        // page and size are sent as Strings through templates, e.g. page 2 and size 20 become "2"
        // and "20". The p_recvs and p_sends calls send Ints instead, so each method keeps exactly
        // the type it uses now.
        map["page"] = "$page"
        map["size"] = "$size"
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxRecordListDataHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxRecordListErrorHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 查询账单列表通过月份
     * @param tradeType 支付类别（ALL全部，TRANSFER 零钱，PACKET 零钱红包，RECHARGE 充值，WITHDRAW提现）
     * @param direction 交易方向（IN收入，OUT支出）
     * @param month 月份（yyyy-MM）
     * @param page 分页查询：页码
     * @param size 每页条数
     */
    fun sxRecordListByMonth(
        month: String,// （yyyy-MM）
        tradeType: String? = null,//支付类别（ALL全部，TRANSFER 零钱，PACKET 零钱红包，RECHARGE 充值，WITHDRAW提现）
        direction: String? = null,//交易方向（IN收入，OUT支出）
        page: Int,//分页查询：页码
        size: Int//每页条数
    ) = SocketDataBack<List<BeanSxBill>>().apply {
        // Has no trade_sub_type key, unlike sxRecordList. month replaces the start and end pair,
        // and page and size are again Strings.
        val cmd = "/record/list/month"
        val map = hashMapOf<String, Any>()
        tradeType?.let { map["trade_type"] = it }
        direction?.let { map["direction"] = it }
        map["month"] = month
        map["page"] = "$page"
        map["size"] = "$size"
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(RecordListByMonthCallback(cmd, this@RedSocketApi, this))
            .setOnFail(RecordListByMonthFailCallback(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 查询收入或支出账单列表
     * @param recordType 账单类型，1-收入，2-支出
     * @param year 年份
     * @param month 月份
     * @param page 当前页 1-N
     */
    fun moRecordListByMonth(
        month: Int,// （M）
        year: Int,// （yyyy）
        recordType: Int,//1收入 2支出
        page: Int,//分页查询：页码
    ) = SocketDataBack<List<BeanMoRecord>>().apply {
        val cmd = "/mo_wallet/incomeOrExpenditureRecord"
        val map = hashMapOf<String, Any>()
        // year and month are Ints, e.g. month 3 with a four-digit year. Paging uses page_index,
        // and no size key is sent.
        map["year"] = year
        map["month"] = month
        map["record_type"] = recordType
        map["page_index"] = page
        // 252 is passed both to the wrapper and to the success handler. Methods with this literal
        // op are unaffected by any change to cmdOP.
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(RecordListByMonthSuccessCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(RecordListByMonthFailureCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 分页查询提现账单详情
     */
    fun moWithdrawRecordListByMonth(
        month: Int,// （M）
        year: Int,// （yyyy）
        page: Int,//分页查询：页码
    ) = SocketDataBack<List<BeanMoRecord>>().apply {
        val cmd = "/mo_wallet/withdraw/record"
        val map = hashMapOf<String, Any>()
        // Same year, month and page_index keys as moRecordListByMonth but without record_type, on
        // the withdraw record command.
        map["year"] = year
        map["month"] = month
        map["page_index"] = page
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(WithdrawRecordListByMonthSocketSuccess(this, 252, cmd, this@RedSocketApi))
            .setOnFail(WithdrawRecordListByMonthSocketFail(this))
        SocketClient.sendTask(sm)
    }

    /**
     * INM红包 新记录
     */
    fun moRecordPacketByMonth(
        month: Int,// （M）
        year: Int,// （yyyy）
        recordType: Int,//1收入 2支出
        page: Int,//分页查询：页码
    ) = SocketDataBack<BeanMoRedRecode>().apply {
        // Sends the same command and keys as queryMoRedRecord. Only the handler and the result
        // type differ: BeanMoRedRecode here, BeanBase there.
        val cmd = "/mo_wallet/singleRedPacket/record"
        val map = hashMapOf<String, Any>()
        map["year"] = year
        map["month"] = month
        map["record_type"] = recordType
        map["page_index"] = page
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(RecordPacketByMonthSuccessCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(RecordPacketByMonthFailureCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 查询红包列表通过月份
     * @param direction 交易方向（IN收入，OUT支出）
     * @param month 月份（yyyy-MM）
     * @param page 分页查询：页码
     * @param size 每页条数
     */
    fun sxRecordPacketByMonth(
        month: String,// （yyyy-MM）
        direction: String? = null,//交易方向（IN收入，OUT支出）
        page: Int,//分页查询：页码
        size: Int//每页条数
    ) = SocketDataBack<List<BeanSxBill>>().apply {
        val cmd = "/record/packet/month"
        val map = hashMapOf<String, Any>()
        // direction is optional. There is no trade type key, and page and size are sent as
        // Strings.
        direction?.let { map["direction"] = it }
        map["month"] = month
        map["page"] = "$page"
        map["size"] = "$size"
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(RecordPacketByMonthCallback(cmd, this@RedSocketApi, this))
            .setOnFail(RecordPacketByMonthFailCallback(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 查询零钱账单
     * @param startTime 开始时间（yyyy-MM-dd HH:mm:ss）
     * @param endTime  结束时间 （yyyy-MM-dd HH:mm:ss）
     * @param page  分页查询：页码（默认传1）
     * @param size  每页条数（默认传20）
     */
    fun sxWalletHistory(
        startTime: String,//开始时间（yyyy-MM-dd HH:mm:ss）
        endTime: String,//结束时间 （yyyy-MM-dd HH:mm:ss）
        page: Int,//分页查询：页码（默认传1）
        size: Int//每页条数（默认传20）
    ) = SocketDataBack<List<BeanSxBill>>().apply {
        val cmd = "/wallet/history"
        val map = hashMapOf<String, Any>()
        // All four keys are always present. page and size are Strings, as in the other SX record
        // lists.
        map["start_time"] = startTime
        map["end_time"] = endTime
        map["page"] = "$page"
        map["size"] = "$size"
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxWalletHistorySuccess(cmd, this@RedSocketApi, this))
            .setOnFail(SxWalletHistoryFailure(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 零钱账单查询
     * @param tradeRecordId 账单id
     */
    fun sxRecordDetail(tradeRecordId: String) = SocketDataBack<BeanSxBill>().apply {
        val cmd = "/record/detail"
        val map = hashMapOf<String, Any>()
        // The id is kept as a String here, whereas other slash-path id lookups parse to Long.
        map["trade_record_id"] = tradeRecordId
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxRecordDetailDataHandler(cmd, this@RedSocketApi, this))
            .setOnFail(SxRecordDetailErrorHandler(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * SX钱包升级
     */
    fun sxUpdateWallet() = SocketDataBack<BeanSXWalletInfo>().apply {
        val cmd = "/wallet/upgrade"
        // An empty map is sent, without the getMap() entries that sxWalletInfo uses.
        val map = hashMapOf<String, Any>()
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(SxUpdateWalletSuccess(cmd, this@RedSocketApi, this))
            .setOnFail(SxUpdateWalletFailure(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 删除单笔流水
     * @param id 账单id
     */
    fun sxRecordWithDel(id: String) = SocketDataBack<BeanBase>().apply {
        val cmd = "/record/del"
        val map = hashMapOf<String, Any>()
        // A single id is wrapped in a one-element array under the plural key, e.g. "abc" is sent
        // as ["abc"]. This method never deletes more than one record per call.
        map["trade_record_ids"] = arrayOf(id)
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(RecordWithDelCallback(cmd, this@RedSocketApi, this))
            .setOnFail(RecordWithDelFailCallback(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 删除SX收入或支出记录
     * @param id 账单id
     */
    fun deleteIncomeOrExpendRecord(id: String, recordType: Int) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/deleteIncomeOrExpendRecord"
        val map = hashMapOf<String, Any>()
        // The String id must parse as a Long, otherwise NumberFormatException is thrown before
        // anything is sent. record_type goes out as the given Int.
        map["record_id"] = id.toLong()
        map["record_type"] = recordType
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(DeleteIncomeOrExpendRecordSuccess(this, 252, cmd, this@RedSocketApi))
            .setOnFail(DeleteIncomeOrExpendRecordFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     *  删除提现账单详情
     * @param id 账单id
     */
    fun deleteWithdrawRecord(id: String) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/withdraw/deleteRecord"
        val map = hashMapOf<String, Any>()
        // Same Long parsing as deleteIncomeOrExpendRecord, but with no record_type key.
        map["record_id"] = id.toLong()
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(DeleteWithdrawRecordSuccessCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(DeleteWithdrawRecordFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * SX 删除mo红包记录
     * @param id
     */
    fun moRedRecordWithDel(id: String) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/singleRedPacket/delete_record"
        val map = hashMapOf<String, Any>()
        // order_no stays a String. deleteMoRedRecord builds an identical request with its own
        // handlers.
        map["order_no"] = id
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(RedRecordWithDelSuccessCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(RedRecordWithDelFailureCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 查询未领取的群零钱红包列表
     * @param groupId
     * @param lastTime 依据此field查询在此之前的record
     * @param size 列表大小（默认30）
     */
    fun unreceivedGroupCoinsRed(groupId: Long, lastTime: Long, size: Int = 30) =
        SocketDataBack<List<BeanUnreceivedCoinsRed>>().apply {
            val cmd = "/packet/unreceive"
            // Starts from getMap() and pages backwards with last_time as the cursor. size defaults
            // to 30 and is sent as an Int.
            val map = getMap()
            map["group_id"] = groupId
            map["last_time"] = lastTime
            map["size"] = size
            val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
                .setOnSuss(UnreceivedGroupCoinsRedDataHandler(cmd, this@RedSocketApi, this))
                .setOnFail(UnreceivedGroupCoinsRedErrorHandler(this))
            AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
        }

    /**
     * 查询零钱转账限额
     */
    fun getUserTransferInfo(userId: Long) = SocketDataBack<BeanUserTransferInfo>().apply {
        val cmd = "/history/transferI"
        val map = hashMapOf<String, Any>()
        // Sends only the other user's id as target_user_id. The reply comes back as
        // BeanUserTransferInfo.
        map["target_user_id"] = userId
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(GetUserTransferInfoSussCallback(cmd, this@RedSocketApi, this))
            .setOnFail(GetUserTransferInfoFail(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }
    /**
     * 查询新账单
     * @param t -1-红包 1-充值 2-提现 3-转账 4-充值未到账
     * @param page
     */
    fun getBillListV2(t: Int, page: Int) = SocketDataBack<List<BeanBillV2>>().apply {
        val cmd = "/mo_wallet/incomeOrExpenditureRecord"
        val map = hashMapOf<String, Any>()
        // Uses the same command as moRecordListByMonth but sends no year or month, only
        // record_type from t and page_index. The reply is parsed into BeanBillV2.
        map["record_type"] = t
        map["page_index"] = page
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(GetBillListV2SuccessCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(BillListV2FailHandler(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 删除所有流水或红包记录
     * @param bill true 删除流水记录，false 删除红包记录
     */
    fun delAllBillOrRedRecord(bill: Boolean) = SocketDataBack<BeanBase>().apply {
        val cmd = "/history/clearRecord"
        val map = hashMapOf<String, Any>()
        // Exactly one key is sent. For example, bill=true sends record_ts=[1,2,3] and bill=false
        // sends packet_ts=[1,2]; never both.
        if (bill) {
            map["record_ts"] = intArrayOf(1, 2, 3)
        } else {
            map["packet_ts"] = intArrayOf(1, 2)//1 我发的红包 2 我收的红包
        }
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(DelAllBillOrRedRecordSuccess(cmd, this@RedSocketApi, this))
            .setOnFail(DelAllBillOrRedRecordFailure(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }

    /**
     * 删除账单
     * @param type 账单类型
     * @param billId 账单id
     * @param allDel 字段为true时，执行删除所有账单操作，此时billid参数不需要传，此字段默认值为false。
     */
    fun delBillRecord(type: Int? = null, billId: Long? = null, allDel: Boolean = false) =
        SocketDataBack<BeanBase>().apply {
            val cmd = "/history/delRecord"
            val map = hashMapOf<String, Any>()
            // record_type and id are added only when non-null. For example, delBillRecord(allDel =
            // true) sends only all=true.
            type?.let { map["record_type"] = it }
            billId?.let { map["id"] = it }
            // all is always present and is sent as a raw Boolean.
            map["all"] = allDel
            val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
                .setOnSuss(DelBillRecordSuccess(cmd, this@RedSocketApi, this))
                .setOnFail(DelBillRecordFailure(this))
            AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
        }

    /**
     * 查询零钱提现详情
     * @param on 单号
     */
    fun getWithdrawDetail(on: String) = SocketDataBack<BeanWithDrawRecord>().apply {
        val cmd = "/history/withdrawRecord"
        val map = hashMapOf<String, Any>()
        // The order number is sent as a String under order_no.
        map["order_no"] = on
        val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
            .setOnSuss(GetWithdrawDetailSussCallback(cmd, this@RedSocketApi, this))
            .setOnFail(GetWithdrawDetailFail(this))
        AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
    }



    /**
     * 查询零钱转账以及二维码转账详情
     * @param transferId 转账订单Id
     * @param qr 是否是二维码转账 默认不是
     */
    fun getTransferDetail(transferId: String, qr: Boolean? = null) =
        SocketDataBack<BeanTransferInfo>().apply {
            val cmd = "/history/transferInfo"
            val map = hashMapOf<String, Any>()
            // transferId must parse as a Long or the call throws before sending.
            map["transfer_id"] = transferId.toLong()
            // qr is added only when non-null, so null and false produce different requests.
            qr?.let { map["qr"] = it }
            val sm = BaseTaskWrapper(cmd, map, OutTimer, cmdOP, true)
                .setOnSuss(GetTransferDetailSussCallback(cmd, this@RedSocketApi, this))
                .setOnFail(GetTransferDetailFail(this))
            AroProviderUtils.instance.iMCache?.sendIMSocketTask(sm)
        }

    /**
     * SX 查询微信支付状态
     * @param requestId 微信订单号
     */
    fun queryWxPayStatus(
        requestId: String
    ) = SocketDataBack<BeanOrderStatus>().apply {
        val cmd = "/wx/query_status"
        val map = hashMapOf<String, Any>()
        // The id stays a String, unlike the SX query methods that parse to Long. It is sent over
        // the direct route with op 252.
        map["request_id"] = requestId
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(QueryWxPayStatusCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(QueryWxPayStatusFailCallback(this))
        SocketClient.sendTask(sm)
    }
    //==========================================mo 钱包&&mo 现金红包==============================================

    /**
     * 查询mo钱包信息
     */
    fun moWalletInfo() = SocketDataBack<BeanWalletInfo>().apply {
        val cmd = "/mo_wallet/index"
        // Carries only the getMap() entries. The reply is parsed into BeanWalletInfo.
        val map = getMap()
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(WalletInfoSocketSuccess(this, 252, cmd, this@RedSocketApi))
            .setOnFail(WalletInfoSocketFail(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 创建Mo钱包
     */
    fun moWalletCreate() = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/authOpen"
        // Also sends just the getMap() entries. The reply is a plain BeanBase.
        val map = getMap()
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(WalletCreateSocketSuccess(this, 252, cmd, this@RedSocketApi))
            .setOnFail(WalletCreateSocketFail(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 设置或重置钱包密码
     * @param passWord 支付密码  系统md5
     */
    fun setOrResetPayPwd(passWord: String) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/setOrResetPayPwd"
        val map = hashMapOf<String, Any>()
        // The plain password is never placed in the map. Its MD5 hex string is lowercased before
        // sending. The hex letters A to F lowercase the same way in every locale, so the default
        // locale does not change the result.
        map["pass_word"] = EncryptUtils.encryptMD5ToString(passWord).lowercase(Locale.getDefault())
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(SetOrResetPayPwdDataCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(SetOrResetPayPwdErrorCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 设置或重置钱包密码
     * @param phone 手机号
     * @param code 验证码
     */
    fun setOrResetPayPwdCheck(phone: String, code: String) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/setOrResetPayPwdCheck"
        val map = hashMapOf<String, Any>()
        // Phone and code are sent as given, with no trimming or checks here.
        map["phone"] = phone
        map["code"] = code
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(SetOrResetPayPwdCheckDataCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(SetOrResetPayPwdCheckErrorCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 支付密码验证
     * @param checkType 1-验证密码 2-创建支付密码（前端根据接口索引判断是否创建成功）
     * @param passWord 支付密码  系统md5
     */
    fun payPwdCheck(passWord: String, checkType: Int) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/payPwdCheck"
        val map = hashMapOf<String, Any>()
        // check_type is always sent.
        map["check_type"] = checkType
        // pass_word is added only for a non-empty password. For example, payPwdCheck("", 2) sends
        // check_type=2 alone, while a non-empty password adds its lowercased MD5 hex.
        if (passWord.isNotEmpty())
            map["pass_word"] = EncryptUtils.encryptMD5ToString(passWord).lowercase(Locale.getDefault())
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(PayPwdCheckSocketCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(PayPwdCheckFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 银行卡列表
     */
    fun bankList() = SocketDataBack<List<BeanMoBankCard>>().apply {
        val cmd = "/mo_wallet/bankList"
        val map = getMap()
        // No parameters beyond getMap(). The reply is a list of BeanMoBankCard.
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(BankListOnSuccess(this, 252, cmd, this@RedSocketApi))
            .setOnFail(BankListOnFailure(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 绑定银行卡
     * @param bankName 账号姓名 小写拼音
     * @param bankNo 银行卡号
     * @param phone 预留手机号
     * @param code  短信验证码 只要输入发送成功，这个就是空
     */
    fun bindBank(bankName: String, bankNo: String, phone: String, code: String) =
        SocketDataBack<BeanMoBindCard>().apply {
            val cmd = "/mo_wallet/bindBank"
            val map = hashMapOf<String, Any>()
            // These keys are camelCase (bankName, bankNo), unlike the snake_case keys elsewhere,
            // so they must stay spelled exactly as written. code is sent even when empty.
            map["bankName"] = bankName
            map["bankNo"] = bankNo
            map["phone"] = phone
            map["code"] = code
            val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
                .setOnSuss(BindBankOnSuccess(this, 252, cmd, this@RedSocketApi))
                .setOnFail(BindBankOnFailure(this))
            SocketClient.sendTask(sm)
        }

    /**
     * 解绑银行卡
     * @param bankId  bankId
     * @param password 支付密码
     */
    fun unbindBank(bankId: Long, password: String) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/unbindBank"
        val map = hashMapOf<String, Any>()
        // The card's bankId is sent under record_id.
        map["record_id"] = bankId
        // This password goes through RedUtils.encryptPassword, not the MD5 used by
        // setOrResetPayPwd and createSingleRed. Each endpoint keeps the scheme its method applies
        // now.
        map["password"] = RedUtils.encryptPassword(password)
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(UnbindBankDataHandler(this, 252, cmd, this@RedSocketApi))
            .setOnFail(UnbindBankErrorHandler(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 获取mo钱包配置
     * @param config 1-充值单笔最大值（单笔限额） 2- 充值每日限额 3-提现单笔最小值 4-提现单笔最大值(单笔限额) 5提现日限额
     * 6-单笔红包金额最小值（1.00为100，0为关闭）7 -群红包单笔金额最小值 8-红包24小时未领取返回天数 当前金额 12-固定金额 13-最大余额限制  14-最大收款金额限制 15-广播充值订单
     */
    fun queryMoWalletConfig(config: Int) = SocketDataBack<BeanWalletConfig>().apply {
        val cmd = "/mo_wallet/config"
        val map = hashMapOf<String, Any>()
        // The config selector is sent as config_type. For example, queryMoWalletConfig(3) asks for
        // the item listed as 3 in the doc above.
        map["config_type"] = config
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(QueryMoWalletConfigCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(QueryMoWalletConfigFailCallback(this))
        SocketClient.sendTask(sm)
    }
    /**
     * Reuses the config command but sends a different key set: inner_code from
     * AppUtils.getAppVersionCode(), os fixed at 1, and switch_type from the argument. It sends no
     * config_type, and the reply is parsed into BeanWalletConfigV2.
     */
    fun queryMoWalletConfigV2(switchType: Int) = SocketDataBack<BeanWalletConfigV2>().apply {
        val cmd = "/mo_wallet/config"
        val map = hashMapOf<String, Any>()
        map["inner_code"] = AppUtils.getAppVersionCode()
        map["os"] = 1
        map["switch_type"] = switchType //1-零钱红包开关 2- 零钱红包雾化图链接
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(QueryMoWalletConfigV2Callback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(QueryMoWalletConfigV2FailCallback(this))
        SocketClient.sendTask(sm)
    }



    /**
     * 发送短信
     *@param bank 银行卡绑定id
     *@param amount 充值金额
     *@param isResend 是否重新发送 如果重新获取就是true 不是就是false 一般为false
     *@param orderNo 如果重新发送短信这个参数需要填,可以拿/mo_wallet/recharge/create这个返回数据的结果
     */
    fun sendMoBankSMS(bank: Long, amount: Int, isResend: Boolean, orderNo: String) =
        SocketDataBack<BeanWalletPhone>().apply {
            val cmd = "/mo_wallet/recharge/smsSend"
            val map = hashMapOf<String, Any>()
            map["bank_rid"] = bank
            map["amount"] = amount
            // All four keys are always sent. order_no is included even when isResend is false, and
            // is_re_send goes out as a Boolean.
            map["is_re_send"] = isResend
            map["order_no"] = orderNo
            val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
                .setOnSuss(SendMoBankSmsDataCallback(this, 252, cmd, this@RedSocketApi))
                .setOnFail(SendMoBankSmsFailCallback(this))
            SocketClient.sendTask(sm)
        }

    /**
     * 创建充值订单
     * @param bank bankid
     * @param amount 充值金额
     * @param code 验证码
     * @param orderNo 订单号
     */

    fun createMoRecharge(bank: Long, amount: Int, code: String, orderNo: String) =
        SocketDataBack<BeanMoWalletOrder>().apply {
            val cmd = "/mo_wallet/recharge/create"
            val map = hashMapOf<String, Any>()
            // Shares bank_rid, amount and order_no with sendMoBankSMS and adds the SMS code. The
            // KDoc of sendMoBankSMS points to this command's reply as the source of the order
            // number for resending.
            map["bank_rid"] = bank
            map["amount"] = amount
            map["code"] = code
            map["order_no"] = orderNo
            val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
                .setOnSuss(RechargeSocketCallback(this, 252, cmd, this@RedSocketApi))
                .setOnFail(RechargeFailCallback(this))
            SocketClient.sendTask(sm)
        }

    /**
     * 如果充值未到账点击这个按钮需要调用这个接口充值结果校验
     * @param orderNo 订单号
     */
    fun verifyMoRecharge(orderNo: String) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/recharge/rechargeVerify"
        val map = hashMapOf<String, Any>()
        // Sends only order_no. The reply is a plain BeanBase.
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(VerifyMoRechargeDataHandler(this, 252, cmd, this@RedSocketApi))
            .setOnFail(VerifyMoRechargeErrorHandler(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 提现权限判定
     * @param bankRid 银行卡bankrid
     * @param amount 金额
     */
    fun checkMoWithdrawPermission(bankRid: Long, amount: Int) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/withdraw/check"
        val map = hashMapOf<String, Any>()
        // Builds the same bank_rid and amount keys as createMoWithdraw, but without a password.
        // Nothing here forces the check to run before the create call.
        map["bank_rid"] = bankRid
        map["amount"] = amount
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(CheckMoWithdrawPermissionSocketCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(CheckMoWithdrawPermissionFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 提现创建
     * @param bankRid 银行卡bankrid
     * @param amount 金额
     * @param password 支付密码
     */
    fun createMoWithdraw(bankRid: Long, amount: Int, password: String) =
        SocketDataBack<BeanMoWalletOrder>().apply {
            val cmd = "/mo_wallet/withdraw/create"
            val map = hashMapOf<String, Any>()
            map["bank_rid"] = bankRid
            map["amount"] = amount
            // Unlike createSingleRed, which uses MD5, the withdraw password uses
            // RedUtils.encryptPassword.
            map["password"] = RedUtils.encryptPassword(password) //单向加密密码
            val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
                .setOnSuss(WithdrawSocketCallback(this, 252, cmd, this@RedSocketApi))
                .setOnFail(WithdrawFailCallback(this))
            SocketClient.sendTask(sm)
        }

    /**
     * 钱包提现付款结果核查
     * @param orderNo 订单
     */
    fun verifyMoWithdraw(orderNo: String) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/withdraw/verify"
        val map = hashMapOf<String, Any>()
        // Sends only the order number. Any verification result reaches the caller through the
        // handlers.
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(VerifyMoWithdrawSocketCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(VerifyMoWithdrawFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 发红包前检测
     * @param amount 红包单价
     */
    fun checkSendSingleRed(amount: Int) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/singleRedPacket/check"
        val map = hashMapOf<String, Any>()
        // The only key is amount, an Int.
        map["amount"] = amount
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(CheckSendSingleRedSocketCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(CheckSendSingleRedFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 创建单聊现金红包
     * @param amount 红包总金额
     * @param remark 红包标题
     * @param receiver 接受红包用户ID
     * @param password 支付密码
     */
    fun createSingleRed(amount: Int, remark: String, receiver: Long, password: String) =
        SocketDataBack<BeanCreateRedPacket>().apply {
            val cmd = "/mo_wallet/singleRedPacket/create"
            val map = hashMapOf<String, Any>()
            map["amount"] = amount
            map["remark"] = remark
            map["receiver"] = receiver
            // MD5 then lowercase, like setOrResetPayPwd and createMoGroupRed. The transfer and
            // withdraw creators use RedUtils.encryptPassword instead.
            map["password"] = EncryptUtils.encryptMD5ToString(password).lowercase(Locale.getDefault())
            val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
                .setOnSuss(CreateSingleRedSocketSuccess(this, 252, cmd, this@RedSocketApi))
                .setOnFail(CreateSingleRedSocketFailure(this))
            SocketClient.sendTask(sm)
        }

    /**
     * 领取单聊和群聊现金红包
     * @param orderNo 订单
     * @param passAuth 默认false
     */
    fun openMoRed(orderNo: String, passAuth: Boolean = false) = SocketDataBack<BeanOpenMoRed>().apply {
        val cmd = "/mo_wallet/singleRedPacket/receive"
        val map = hashMapOf<String, Any>()
        map["order_no"] = orderNo
        // pass_auth is always sent and defaults to false.
        map["pass_auth"] = passAuth
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(OpenMoRedSocketCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(OpenMoRedFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * Picks the command from conversationType: 13 routes to the group receive command, and any
     * other value, e.g. 1, routes to the single one. Both branches return
     * SocketDataBack<BeanOpenMoRed>, and neither sends pass_auth.
     */
    fun openMoRedV2(orderNo: String, conversationType: Int) =
        if (conversationType == 13) openGroupRedCoin(orderNo) else openSingleRedCoin(orderNo)

    /**
     * Sends the same command as openMoRed with only order_no, leaving pass_auth out rather than
     * sending false.
     */
    fun openSingleRedCoin(orderNo: String) = SocketDataBack<BeanOpenMoRed>().apply {
        val cmd = "/mo_wallet/singleRedPacket/receive"
        val map = hashMapOf<String, Any>()
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(OpenSingleRedCoinSocketCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(OpenSingleRedCoinFailCallback(this))
        SocketClient.sendTask(sm)
    }

    fun openGroupRedCoin(orderNo: String) = SocketDataBack<BeanOpenMoRed>().apply {
        // The group counterpart of openSingleRedCoin. It likewise sends only order_no.
        val cmd = "/mo_wallet/groupRedPacket/receive"
        val map = hashMapOf<String, Any>()
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(OpenGroupRedCoinSocketCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(OpenGroupRedCoinFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 查看单聊和群聊现金红包
     * @param orderNo 订单
     */
    fun moRedDetail(orderNo: String) = SocketDataBack<BeanMoRedDetail>().apply {
        val cmd = "/mo_wallet/singleRedPacket/detail"
        val map = hashMapOf<String, Any>()
        // Shares command and key with moSingleRedDetailV2 and moCoinsRedQuery. Only the handler
        // and the result type distinguish them.
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(RedDetailSuccessCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(RedDetailFailureCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * Sends a request identical to moRedDetail's. The reply is parsed through its own handler into
     * BeanSingleRedDetail.
     */
    fun moSingleRedDetailV2(orderNo: String) = SocketDataBack<BeanSingleRedDetail>().apply {
        val cmd = "/mo_wallet/singleRedPacket/detail"
        val map = hashMapOf<String, Any>()
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(SingleRedDetailV2SocketSuccess(this, 252, cmd, this@RedSocketApi))
            .setOnFail(SingleRedDetailV2SocketFail(this))
        SocketClient.sendTask(sm)
    }

    /**
     * The group detail command with only order_no. The reply is parsed into BeanGroupRedDetail.
     */
    fun moGroupRedDetailV2(orderNo: String) = SocketDataBack<BeanGroupRedDetail>().apply {
        val cmd = "/mo_wallet/groupRedPacket/detail"
        val map = hashMapOf<String, Any>()
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(MoGroupRedDetailV2SuccessHandler(this, 252, cmd, this@RedSocketApi))
            .setOnFail(MoGroupRedDetailV2FailHandler(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 群现金红包领取明细
     * @param orderNo 订单
     */
    fun groupReceiveRecord(orderNo: String, nextId: Long) = SocketDataBack<GroupReceiveInfo>().apply {
        val cmd = "/mo_wallet/groupRedPacket/receiveRecord"
        val map = hashMapOf<String, Any>()
        map["order_no"] = orderNo
        // next_id is the paging cursor and is always sent, even on the first page.
        map["next_id"] = nextId
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(GroupReceiveRecordSuccessHandler(this, 252, cmd, this@RedSocketApi))
            .setOnFail(GroupReceiveRecordFailHandler(this))
        SocketClient.sendTask(sm)
    }

    /**
     * INM红包——查询单聊和群聊红包领取记录
     * @param year 年
     * @param month 月
     * @param pageIndex 分页
     */
    fun queryMoRedRecord(year: Int, month: Int, pageIndex: Int, type: Int) =
        SocketDataBack<BeanBase>().apply {
            val cmd = "/mo_wallet/singleRedPacket/record"
            val map = hashMapOf<String, Any>()
            map["year"] = year
            map["month"] = month
            map["page_index"] = pageIndex
            // Sends the same keys to the same command as moRecordPacketByMonth, but the result is
            // typed only as BeanBase.
            map["record_type"] = type
            val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
                .setOnSuss(QueryMoRedRecordCallback(this, 252, cmd, this@RedSocketApi))
                .setOnFail(QueryMoRedRecordFailCallback(this))
            SocketClient.sendTask(sm)
        }

    /**
     * INM红包——删除红包记录
     * @param orderNo 订单号
     */
    fun deleteMoRedRecord(orderNo: String) =
        SocketDataBack<BeanBase>().apply {
            val cmd = "/mo_wallet/singleRedPacket/delete_record"
            val map = hashMapOf<String, Any>()
            // Identical to the request built by moRedRecordWithDel.
            map["order_no"] = orderNo
            val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
                .setOnSuss(DeleteMoRedRecordSuccessCallback(this, 252, cmd, this@RedSocketApi))
                .setOnFail(DeleteMoRedRecordFailCallback(this))
            SocketClient.sendTask(sm)
        }

    /**
     * 转账前检测
     * @param amount 转账总金额
     */
    fun checkSendMoTransfer(amount: Int) = SocketDataBack<BeanMoWalletOrder>().apply {
        val cmd = "/mo_wallet/transfer/check"
        val map = hashMapOf<String, Any>()
        // Only the amount is sent, yet the reply is parsed into BeanMoWalletOrder rather than
        // BeanBase.
        map["amount"] = amount
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(CheckSendMoTransferSocketCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(CheckSendMoTransferFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 创建转账
     * @param amount 转账总金额
     * @param receiver 接收方用户ID
     * @param password 支付密码 单向加密
     */
    fun createMoTransfer(amount: Int, receiver: Long, password: String) =
        SocketDataBack<BeanMoWalletOrder>().apply {
            val cmd = "/mo_wallet/transfer/create"
            val map = hashMapOf<String, Any>()
            map["amount"] = amount
            map["receiver"] = receiver
            // The password is passed through RedUtils.encryptPassword, as in createMoWithdraw.
            map["password"] = RedUtils.encryptPassword(password) //单向加密密码
            val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
                .setOnSuss(TransferSocketCallback(this, 252, cmd, this@RedSocketApi))
                .setOnFail(TransferFailCallback(this))
            SocketClient.sendTask(sm)
        }

    /**
     * 领取转账
     * @param orderNo 订单号
     */
    fun receiveMoTransfer(orderNo: String, passAuth: Boolean = false) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/transfer/receive"
        val map = hashMapOf<String, Any>()
        map["order_no"] = orderNo
        // pass_auth is always present and defaults to false, as in openMoRed.
        map["pass_auth"] = passAuth
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(ReceiveMoTransferDataCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(ReceiveMoTransferFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 退回用户
     * @param orderNo 订单
     */
    fun refundMoTransfer(orderNo: String) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/transfer/refund"
        val map = hashMapOf<String, Any>()
        // Only order_no is sent. Refunding and receiving a transfer use separate commands.
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(RefundMoTransferDataCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(RefundMoTransferFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 查询转账明细
     * @param orderNo 订单
     */
    fun getMoTransferDetail(orderNo: String) = SocketDataBack<BeanMoTransferDetail>().apply {
        val cmd = "/mo_wallet/transfer/detail"
        val map = hashMapOf<String, Any>()
        // order_no goes to the transfer detail command. The reply is parsed into
        // BeanMoTransferDetail.
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(MoTransferDetailResultHandler(this, 252, cmd, this@RedSocketApi))
            .setOnFail(MoTransferDetailFailHandler(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 查询充值账单详情
     * @param orderNo 订单
     */
    fun getMoRechargeDetail(orderNo: String) = SocketDataBack<BeanMoRecord>().apply {
        val cmd = "/mo_wallet/recharge/detail"
        val map = hashMapOf<String, Any>()
        // The recharge and withdraw detail calls both return BeanMoRecord. They differ only in
        // command and handlers.
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(MoRechargeDetailResultHandler(this, 252, cmd, this@RedSocketApi))
            .setOnFail(MoRechargeDetailFailHandler(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 查询提现账单详情
     * @param orderNo 订单
     */
    fun getMoWithdrawDetail(orderNo: String) = SocketDataBack<BeanMoRecord>().apply {
        val cmd = "/mo_wallet/withdraw/detail"
        val map = hashMapOf<String, Any>()
        // Like getMoRechargeDetail, this sends only order_no to its own detail command.
        map["order_no"] = orderNo
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(MoWithdrawDetailSuccessCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(MoWithdrawDetailFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 查询转账接收方转账余额,每日转账次数,接收方和自己的支付方式信息
     * @param userId
     */
    fun getMoTransferUserInfo(userId: Long) = SocketDataBack<BeanMoTransferUser>().apply {
        val cmd = "/mo_wallet/transfer/rule"
        val map = hashMapOf<String, Any>()
        // This endpoint names the key user_id, whereas the SX limit query uses target_user_id.
        map["user_id"] = userId
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(MoTransferUserInfoResultHandler(this, 252, cmd, this@RedSocketApi))
            .setOnFail(MoTransferUserInfoFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 绑卡卡片信息上传
     * @param cardFront base64 正面
     * @param cardBack  base64 背面
     */
    fun cardImageUpload(cardFront: String, cardBack: String) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/cardImageUpload"
        val map = hashMapOf<String, Any>()
        // Both encoded images travel in a single request. Their strings are sent as passed, with
        // no size or format checks here.
        map["card_front"] = cardFront
        map["card_back"] = cardBack
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(CardImageUploadOnSuccess(this, 252, cmd, this@RedSocketApi))
            .setOnFail(CardImageUploadOnFailure(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 发群聊红把校验
     *@param amount 红包金额
     *@param groupId 群id
     *@param  count 份数
     * @param packetType 红包类型 0=partly 拼手气 1=equal 普通
     */
    fun checkSendGroupRed(
        amount: Int,
        groupId: Long,
        count: Int,
        packetType: Int
    ) = SocketDataBack<BeanBase>().apply {
        val cmd = "/mo_wallet/groupRedPacket/check"
        val map = hashMapOf<String, Any>()
        map["amount"] = amount
        map["group_id"] = groupId
        map["count"] = count
        // packet_type is an Int here, unlike the String packet_type of sxCreateCoinsRed.
        map["packet_type"] = packetType
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(CheckSendGroupRedSocketCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(CheckSendGroupRedFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 创建群聊现金红包
     * @param amount 红包总金额
     * @param remark 红包标题
     * @param receiver 接受红包用户ID
     * @param password 支付密码
     * @param groupId  群id
     * @param  count 份数
     * @param packetType 红包类型 0=partly 拼手气 1=equal 普通
     */
    fun createMoGroupRed(
        amount: Int,
        remark: String,
        receiver: Long? = null,
        password: String,
        groupId: Long,
        count: Int,
        packetType: Int
    ) =
        SocketDataBack<BeanCreateRedPacket>().apply {
            val cmd = "/mo_wallet/groupRedPacket/create"
            val map = hashMapOf<String, Any>()
            map["amount"] = amount
            map["remark"] = remark
            // receiver is added only when non-null. group_id, count and packet_type are always
            // sent.
            receiver?.let { map["receiver"] = it }
            // Same lowercased MD5 scheme as createSingleRed.
            map["password"] = EncryptUtils.encryptMD5ToString(password).lowercase(Locale.getDefault())
            map["group_id"] = groupId
            map["count"] = count
            map["packet_type"] = packetType
            val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
                .setOnSuss(MoGroupRedSocketCallback(this, 252, cmd, this@RedSocketApi))
                .setOnFail(MoGroupRedFailCallback(this))
            SocketClient.sendTask(sm)
        }

    /**
     * SX零钱红包帐单列表
     * @param recordType 红包类型，1-红包收入，2-红包支出
     * @param page 当前页 1-N
     */
    fun redPacketRecord(recordType: Int, page: Int) = SocketDataBack<BeanRedPacketRecordList>().apply {
        val cmd = "/mo_wallet/redPacketRecord"
        val map = hashMapOf<String, Any>()
        // record_type and page_index are sent as Ints.
        map["record_type"] = recordType
        map["page_index"] = page
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(RedPacketRecordDataCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(RedPacketRecordFailCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * SX钱包获取配置
     * @param paymentName 支付方式（alipay = 支付宝，creditcard = 信用卡）
     */
    fun getPayConfig(paymentName: String) = SocketDataBack<BeanUserPaymentMethodData>().apply {
        val cmd = "/mo_wallet/get-user-payment"
        val map = hashMapOf<String, Any>()
        // The payment name is sent as given. The KDoc lists alipay and creditcard.
        map["payment_name"] = paymentName
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(GetPayConfigSussCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(GetPayConfigFail(this))
        SocketClient.sendTask(sm)
    }

    /**
     * SX设置配置-支付宝
     * @param userName 真实姓名
     * @param account 支付宝账号
     */
    fun setPayConfigAlipay(userName: String, account: String) = SocketDataBack<String>().apply {
        val cmd = "/mo_wallet/set-user-payment"
        val map = hashMapOf<String, Any>()
        map["payment_name"] = "alipay"
        // payment_name is fixed to alipay, and the details go in a nested map under config. The
        // reply is typed as String.
        map["config"] = mapOf("name" to userName, "account" to account)
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(SetPayConfigAlipayDataCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(SetPayConfigAlipayErrorCallback(this))
        SocketClient.sendTask(sm)
    }

    /**
     * 设置配置-信用卡
     * @param bank 归属银行
     * @param branch 支行名称
     * @param cardNumber 银行卡号
     */
    fun setPayConfigCredit(branch: String, bank: String, cardNumber: String) = SocketDataBack<String>().apply {
        val cmd = "/mo_wallet/set-user-payment"
        val map = hashMapOf<String, Any>()
        map["payment_name"] = "creditcard"
        // The signature lists branch before bank, and both are Strings, so positional calls can
        // swap them without any compile error. Named arguments avoid that. The nested keys are
        // branch, bank and card_number.
        map["config"] = mapOf(
            "branch" to branch,
            "bank" to bank,
            "card_number" to cardNumber
        )
        val sm = BaseTaskWrapper(cmd, map, OutTimer, 252, true)
            .setOnSuss(SetPayConfigCreditDataCallback(this, 252, cmd, this@RedSocketApi))
            .setOnFail(SetPayConfigCreditErrorCallback(this))
        SocketClient.sendTask(sm)
    }

}
