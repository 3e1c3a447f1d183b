/*
 * Builds and sends the wallet, VIP, pretty-number, decoration and invite-activity requests through
 * the socket layer inherited from BaseSocketApi. Each method fills a String-to-Any map with its
 * parameters and passes it, with a route path, to sendSocketTask. The result is a SocketDataBack
 * typed to what that call expects. No method keeps state of its own; the only shared value is
 * cmdOP, inherited by every request from this single object. Paged calls take their page number or
 * time cursor from the caller each time.
 */
package com.jallalia.module.wallet.pay.http

import android.text.TextUtils
import com.jallalia.lib.bean.BeanAd
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.push.PushApp
import com.jallalia.module.wallet.pay.bean.BeanCoupon
import com.jallalia.module.wallet.pay.bean.BeanHistory
import com.jallalia.module.wallet.pay.bean.BeanHorn
import com.jallalia.module.wallet.pay.bean.BeanInviteHome
import com.jallalia.module.wallet.pay.bean.BeanLiangGroup
import com.jallalia.module.wallet.pay.bean.BeanMyLiang
import com.jallalia.module.wallet.pay.bean.BeanPendant
import com.jallalia.module.wallet.pay.bean.BeanSGMeal
import com.jallalia.module.wallet.pay.bean.BeanVipAward
import com.jallalia.module.wallet.pay.bean.BeanVipInviter
import com.jallalia.module.wallet.pay.bean.BeanVipLevelRanking
import com.jallalia.module.wallet.pay.bean.BeanVipReceiveNum
import com.jallalia.utlis.AppUtils

object WPSocketApi: BaseSocketApi() {
    /**
     * Shared by every request. Because this is an object, a value set here
     * stays in effect for all later calls from any caller.
     */
    override var cmdOP = 0xFC

    /**
     * 超级群列表
     */
    fun getSuperGroupList(): SocketDataBack<List<BeanSGMeal>> {
        // The only parameter is the fixed os value android, also sent by getVipList and indexAd;
        // there is no paging key.
        val map = HashMap<String, Any>()
        map["os"] = "android"
        return sendSocketTask<List<BeanSGMeal>>("/super_group/list", map)
    }

    /**
     * VIP套餐列表
     */
    fun getVipList(): SocketDataBack<List<BeanSGMeal>> {
        val map = HashMap<String, Any>()
        map["os"] = "android"
        return sendSocketTask<List<BeanSGMeal>>("/vip/list", map)
    }

    /**
     * 查询VIP优惠券
     */
    fun getVipCoupons(status: Int, page: Int, size: Int = 10): SocketDataBack<List<BeanCoupon>>  {
        // The size parameter defaults to 10, so getVipCoupons(0, 1) sends status 0, page 1 and
        // size 10.
        val map = HashMap<String, Any>()
        map["status"] = status
        map["page"] = page
        map["size"] = size
        return sendSocketTask<List<BeanCoupon>>("/vip/discount_coupon", map)
    }

    /**
     * VIP历史订单
     */
    fun getVipHistory(time: Long, size: Int = 10): SocketDataBack<List<BeanHistory>>  {
        // Pages by a start_time cursor rather than a page number, and page_size defaults to 10;
        // the keys differ from getVipCoupons, which uses page and size.
        val map = HashMap<String, Any>()
        map["start_time"] = time
        map["page_size"] = size
        return sendSocketTask<List<BeanHistory>>("/vip/order_history", map)
    }

    /**
     * 设置用户VIP颜色
     */
    fun setVipColor(color: Int): SocketDataBack<Any?>  {
        val map = HashMap<String, Any>()
        map["color"] = color
        return sendSocketTask<Any?>("/user/change_vip_color", map)
    }

    /**
     * 设置VIP是否可读
     */
    fun setVipRead(status: Int): SocketDataBack<Any?>  {
        val map = HashMap<String, Any>()
        map["status"] = status
        return sendSocketTask<Any?>("/user/set_vip_read", map)
    }

    /**
     * 设置排行榜开关
     */
    fun setVipRank(status: Int): SocketDataBack<Any?>  {
        val map = HashMap<String, Any>()
        map["status"] = status
        return sendSocketTask<Any?>("/user/ranking_list_switch", map)
    }

    /**
     * 设置在线和IP开关
     */
    fun setOnlineAndIp(status: Int, switch_type:Int): SocketDataBack<Any?>  {
        // setVipAccount posts to this same route with only status, so the two calls differ only by
        // the presence of switch_type.
        val map = HashMap<String, Any>()
        map["status"] = status
        map["switch_type"] = switch_type
        return sendSocketTask<Any?>("/user/update_func_control", map)
    }
    /**
     * 设置VIP账号开关
     */
    fun setVipAccount(status:Int): SocketDataBack<Any?>  {
        val map = HashMap<String, Any>()
        map["status"] = status
        return sendSocketTask<Any?>("/user/update_func_control", map)
    }

    /**
     * 获取幻灯
     */
    fun indexAd(): SocketDataBack<List<BeanAd>>  {
        // The version is sent as a String built from the app version code, so a code of 120 goes
        // out as "120".
        val map = HashMap<String, Any>()
        map["os"] = "android"
        map["version"] = AppUtils.getAppVersionCode().toString()
        // model is added only for a non-empty brand, so an empty or null brand leaves the key out;
        // the brand is lowercased with toLowerCase, which uses the default locale.
        if (!TextUtils.isEmpty(PushApp.getInstance().getBrand())) {
            map["model"] = PushApp.getInstance().getBrand().toLowerCase()
        }
        // source carries the value that AppUtils.getMateDataKey returns for the UMENG_CHANNEL
        // meta-data key.
        map["source"] = AppUtils.getMateDataKey("UMENG_CHANNEL")
        return sendSocketTask<List<BeanAd>>("/index/advertising", map)
    }

    /**
     * 点击幻灯
     */
    fun indexAdClick(adId: Long): SocketDataBack<Any?>  {
        val map = HashMap<String, Any>()
        // Only the ad id is sent, as a Long, and the result is typed Any?, so callers get no typed
        // payload back.
        map["id"] = adId
        return sendSocketTask<Any?>("/index/ad_click", map)
    }

    //region 靓号
    /**
     * 首页靓号概览
     */
    fun getLiangList(): SocketDataBack<List<BeanLiangGroup>>  {
        // Every method hands sendSocketTask a map, so routes that take no parameters pass an empty
        // one.
        val map = HashMap<String, Any>()
        return sendSocketTask<List<BeanLiangGroup>>("/pretty_number/overview", map)
    }

    /**
     * 靓号标签列表
     */
    fun getLiangLabelList(classId: Int, startTime: String?): SocketDataBack<List<BeanHorn>>  {
        val map = HashMap<String, Any>()
        map["class_id"] = classId
        // start_time is added only when non-null, because the map holds non-null values;
        // getLiangLabelList(3, null) sends only class_id 3, while getLiangLabelList(3, "t") also
        // sends start_time "t".
        startTime?.let {
            map["start_time"] = it
        }
        return sendSocketTask<List<BeanHorn>>("/pretty_number/list", map)
    }

    /**
     * 按靓号筛选列表
     */
    fun getLiangSearchList(number:String, startTime:String?): SocketDataBack<List<BeanHorn>>  {
        val map = HashMap<String, Any>()
        map["number"] = number
        // Uses the same optional start_time rule as getLiangLabelList, but the search is keyed by
        // the number string instead of a class id.
        startTime?.let {
            map["start_time"] = it
        }
        return sendSocketTask<List<BeanHorn>>("/pretty_number/search", map)
    }

    /**
     * 获取靓号信息
     */
    fun getPrettyNumberInfo(number:Int): SocketDataBack<BeanHorn>  {
        val map = HashMap<String, Any>()
        // The Int parameter goes out under number_id, not under number as in getLiangSearchList.
        map["number_id"] = number
        return sendSocketTask<BeanHorn>("/pretty_number/info", map)
    }

    /**
     * 我的靓号
     */
    fun getMyPrettyNumber(): SocketDataBack<List<BeanMyLiang>>  {
        val map = HashMap<String, Any>()
        return sendSocketTask<List<BeanMyLiang>>("/pretty_number/mine", map)
    }
    //endregion

    /**
     * 获取今日经验
     */
    fun getUserTodayExperience(): SocketDataBack<String?>  {
        // Typed String?, like addVipExperience and getSinglePendant, so the response comes back as
        // nullable text rather than a bean.
        val map = HashMap<String, Any>()
        return sendSocketTask<String?>("/user/today_experience", map)
    }

    /**
     * 添加VIP经验
     */
    fun addVipExperience(actionId:Int): SocketDataBack<String?>  {
        // Starts from the inherited getMap() rather than a new HashMap, so any entries that map
        // already holds are sent along with action_id; setDecorate and the invite-activity calls
        // do the same.
        val map = getMap()
        map["action_id"] = actionId
        return sendSocketTask<String?>("/user/add_vip_experience", map)
    }

    /**
     * 世界排名
     */
    fun getWorldRanking(page: Int, pageSize:Int = 20): SocketDataBack<BeanVipLevelRanking>  {
        val map = HashMap<String, Any>()
        // pageSize defaults to 20 here, twice the default of the other paged calls in this object.
        map["page"] = page //int	页数
        map["page_size"] = pageSize //int	每页数量
        return sendSocketTask<BeanVipLevelRanking>("/index/world_ranking", map)
    }

    /**
     * 好友排名
     */
    fun getFriendRanking(): SocketDataBack<BeanVipLevelRanking>  {
        val map = HashMap<String, Any>()
        return sendSocketTask<BeanVipLevelRanking>("/user/friend_ranking", map)
    }

    /**
     * 头像挂件列表
     */
    fun getPendantList(page:Int, size:Int = 10): SocketDataBack<List<BeanPendant>>  {
        val map = HashMap<String, Any>()
        map["page"] = page //int	页数
        map["size"] = size //int	每页数量
        return sendSocketTask<List<BeanPendant>>("/user/pendant_list", map)
    }

    /**
     * 设置头像挂件和聊天气泡
     */
    fun setDecorate(pendantId:Int, bubbleId:Int): SocketDataBack<Any?>  {
        val map = getMap()
        // Both ids go in one request, so a caller changing only the pendant or only the bubble
        // still has to pass the other id.
        map["pendant_id"] = pendantId //int	 头像挂件id
        map["bubble_id"] = bubbleId //int	 聊天气泡id
        return sendSocketTask<Any?>("/user/set_decorate", map)
    }

    /**
     * 查询挂件信息
     */
    fun getSinglePendant(pendantId:Int): SocketDataBack<String?>  {
        val map = HashMap<String, Any>()
        map["pendant_id"] = pendantId //int	挂件Id
        return sendSocketTask<String?>("/user/single_pendant", map)
    }

    //region 邀请活动
    /**
     * 获取活动首页数据
     */
    fun getInviteHome(): SocketDataBack<BeanInviteHome>  {
        val map = getMap()
        return sendSocketTask<BeanInviteHome>("/activity/home", map)
    }

    /**
     * 查询邀请人
     */
    fun findInviter(account:String): SocketDataBack<BeanVipInviter>  {
        val map = getMap()
        map["account"] = account //string	账号
        return sendSocketTask<BeanVipInviter>("/activity/find_inviter", map)
    }

    /**
     * 绑定邀请人
     */
    fun bindInviter(inviterId:Long): SocketDataBack<Int>  {
        // inviterId is sent as a Long, and the reply is typed Int, the same result type as
        // vipAward.
        val map = getMap()
        map["inviter_id"] = inviterId //int64	邀请人ID
        return sendSocketTask<Int>("/activity/bind_inviter", map)
    }

    /**
     * 获取VIP活动页面
     */
    fun getVipPage(): SocketDataBack<BeanVipReceiveNum>  {
        val map = getMap()
        return sendSocketTask<BeanVipReceiveNum>("/activity/get_vip_page", map)
    }

    /**
     * 领取奖励
     */
    fun vipAward(id:Long): SocketDataBack<Int>  {
        val map = getMap()
        map["id"] = id //int64	奖励id
        return sendSocketTask<Int>("/activity/award", map)
    }

    /**
     * 获取领取记录
     */
    fun vipAwardRecord(createTime:Long): SocketDataBack<List<BeanVipAward>>  {
        val map = getMap()
        // Award records page by create_time, the same cursor key vipInviteRecord uses; neither
        // call has a page-size parameter.
        map["create_time"] = createTime
        return sendSocketTask<List<BeanVipAward>>("/activity/get_award_record", map)
    }

    /**
     * 获取邀请记录
     */
    fun vipInviteRecord(createTime:Long): SocketDataBack<List<BeanVipInviter>>  {
        val map = getMap()
        map["create_time"] = createTime
        return sendSocketTask<List<BeanVipInviter>>("/activity/invite_record", map)
    }

    /**
     * 获取邀请人
     */
    fun getInviter(): SocketDataBack<BeanVipInviter>  {
        // Sends nothing beyond what getMap() supplies, unlike findInviter, which looks an inviter
        // up by account string.
        val map = getMap()
        return sendSocketTask<BeanVipInviter>("/activity/get_inviter", map)
    }
    //endregion
}
