/*
 * Tracks an embedded web game center: which addresses belong to the union domain, the server game
 * domain or a listed game, a cached game list, and pending payment links. initGames fills mGames
 * first from a gzip-compressed JSON copy in stored preferences, then from the server at most every
 * five hours; getGameTitle and checkDomain read that list. checkDomain and disWebUrlLoading decide
 * whether a web view address stays in-app and flag the game as running. pay creates an order and
 * stores its pay link in mapPay under the prepay id, which getPayUrl later looks up, so getPayUrl
 * only succeeds after pay and before destroy clears the map.
 */
package com.jallalia.module.open.utils

import android.app.Activity
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.open.R
import com.jallalia.module.open.bean.BeanUnionGame
import com.jallalia.module.open.http.OpenSocketApi
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.SPUtils
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Deferred

class MUnionUtil : LifecycleObserver {

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still build one shared
         * instance.
         */
        val instance by lazy { MUnionUtil() }
        /**
         * The instance property already compiles to a getInstance() getter on the companion, so
         * this function needs a different JVM name to avoid a signature clash.
         */
        @JvmName("obtainInstance") fun getInstance() = instance

        /**
         * Compared by boundary-aware prefix in checkDomain, but by exact equality in shareUnion.
         */
        const val M_UNION_GAME_DOMAIN = "http://center.unionplay.example"

    }

    /*
    * 游戏子域
    * */
    private var webUnionChildDomain: String? = null
    /**
     * Set to true by checkDomain on a match and reset only by destroy; a later non-matching
     * address does not clear it.
     */
    private var isUnionGameRuning = false
    var isPayResult = false
    /**
     * Replaced in place (clear then addAll) by initGames, both from the cache and from the server
     * response.
     */
    var mGames = arrayListOf<BeanUnionGame>()
    var mOrderId = ""

    /**
     * Uses a plain startsWith, unlike checkDomain's boundary check, and the first matching game
     * wins; a game with an empty url would match every address.
     */
    fun getGameTitle(mOriUrl: String): String {
        val game = mGames.firstOrNull {
            mOriUrl.startsWith(it.url)
        }
        return game?.appName ?: StringUtils.getString(R.string.dev_plat_game_center)
    }

    /**
     * Clearing mapPay means getPayUrl afterwards returns the re-order result for every earlier
     * order.
     */
    fun destroy() {
        LogUtil.d("---------------------ON_DESTROY")
        webUnionChildDomain = null
        isUnionGameRuning = false
        mapPay.clear()
    }


    fun initGames() {
        // Runs in a coroutine on mDefault, so the cached list reaches mGames asynchronously after
        // this call returns.
        mLaunch(mDefault) {
            //json解析游戏
            val logStr = SPUtils.get("muniongame", "data", "")
            if (logStr != null) {
                val list = GzipUtil.uncompress(logStr).let {
                    if (!TextUtils.isEmpty(it)) {
                        try {
                            Gson().fromJson<List<BeanUnionGame>>(
                                it, object : TypeToken<List<BeanUnionGame>>() {}.type
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else {
                        null
                    }
                }
                // Empty decompressed text or a JSON parse failure leaves mGames unchanged.
                if (list != null) {
                    mGames.clear()
                    mGames.addAll(list)
                }
            }
            // The default of 0 makes the first run always query the server.
            val time = SPUtils.get("muniongame", "time", 0L)
            //间隔五个小时查询一次
            if (TimeUtils.getServerMillis() - time < 60 * 60 * 1000 * 5L) {
                return@mLaunch
            }
            // Failures are ignored and the saved time is not updated, so the next initGames call
            // retries; a null list on success is treated the same way.
            OpenSocketApi.getUnionGames().setOnFail_2 { code, errMsg, data ->
            }.setOnSuss_2 { list, data ->
                if (list != null) {
                    // The time is stored with the data so the next run skips the server within
                    // five hours.
                    SPUtils.put("muniongame", "time", TimeUtils.getServerMillis())
                    SPUtils.put("muniongame", "data", JsonUtils.toJsonData(list).let {
                        GzipUtil.compress(it)
                    })
                    mGames.clear()
                    mGames.addAll(list)
                }
            }
        }

    }

    fun unionUrl(data: String) {
        val urlInfo = if (!TextUtils.isEmpty(data)) {
            try {
                Gson().fromJson<UrlInfo>(
                    data, UrlInfo::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // Logs "null" when the JSON is empty or unparsable.
        LogUtil.d(urlInfo.toString())
        val info = urlInfo?.url ?: ""
        if (!TextUtils.isEmpty(info)) {
            try {
                webUnionChildDomain = URL(info)?.host
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun recordShareContent(icon: String, title: String, content: String, url: String) {

    }

    /*
      * 过滤以 联合域名或者 游戏子域名开头的url
      * */
    fun checkDomain(url: String): Boolean {
        // The union and server game domains match without setting a child domain; only a listed
        // game records its url there.
        return if (matchesPrefix(url, M_UNION_GAME_DOMAIN) || checkIsSerGame(url)) {
            isUnionGameRuning = true
            true
        } else {
            val game = mGames.firstOrNull {
                matchesPrefix(url, it.url)
            }
            if (game != null) {
                isUnionGameRuning = true
                webUnionChildDomain = game.url
                return true
            }
            return false
        }
    }

    /**
     * A null or empty server game address never matches, so only the union domain and listed games
     * remain.
     */
    fun checkIsSerGame(url: String): Boolean {
        return if (!HttpCons.httpUnionGame.isNullOrEmpty() && matchesPrefix(
                url,
                HttpCons.httpUnionGame
            )
        ) {
            true
        } else false
    }

    private fun matchesPrefix(url: String, prefix: String): Boolean {
        if (prefix.isEmpty() || !url.startsWith(prefix)) return false
        if (url.length == prefix.length || prefix.endsWith("/")) return true
        return url[prefix.length] in "/?#"
    }

    /*
     * true 拦截 外置浏览器
     * false 不拦截
     * */
    fun disWebUrlLoading(url: String): Boolean {
        // True for addresses outside every recognised game domain; the call still has
        // checkDomain's side effects on the running flag and child domain.
        return !checkDomain(url)
    }

    /**
     * @param appId --- 游戏的 appId
     * @param openId --- 用户的 openId
     * @param timestamp --- 时间戳
     * @param signature --- 签名
     * @param totalFee --- 支付金额
     * @param orderId --- 订单号
     * @param title --- 描述
     */
    data class PayContent(
        @SerializedName("app_id")
        var appId: String = "",
        @SerializedName("open_id")
        var openId: String = "",
        @SerializedName("timestamp")
        var timestamp: Long = 0L,
        @SerializedName("nonce")
        var nonce: String = "",
        @SerializedName("signature")
        var signature: String = "",
        @SerializedName("total_fee")
        var totalFee: Int = 0,
        @SerializedName("title")
        var title: String = "",
        @SerializedName("redirect_url")
        var redirectUrl: String = "",
        @SerializedName("order_id")
        var orderId: String = "",
        @SerializedName("re_pay")
        var isRePay: Boolean = false
    )

    /**
     * code is 200 for success, 400 for locally detected errors, or the server's code on a failed
     * request; msg is a localized string.
     */
    data class PayResult(
        var code: Int,
        var msg: String,
        var orderId: String = "",
        var orderUrl: String = "",
        var payWay: String = "",
        var status: String = "",
        var isRePay: Boolean = false
    )

    /**
     * Maps a prepay id to its payment URL (with optional redirect); written by pay, read by
     * getPayUrl, emptied by destroy.
     */
    val mapPay: HashMap<String, String> = hashMapOf()

    /**
     * Bad or empty JSON answers 400 synchronously on the caller's thread; otherwise a progress
     * dialog shows on main and is dismissed on each of the three outcomes.
     */
    fun pay(activity: Activity, data: String, back: (PayResult) -> Unit) {
        val paramsBean = if (!TextUtils.isEmpty(data)) {
            try {
                Gson().fromJson<PayContent>(
                    data,
                    PayContent::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        if (paramsBean == null) {
            back.invoke(PayResult(400, StringUtils.getString(R.string.dev_plat_params_error)))
            return
        }
        LogUtil.d("接收到的参数:   $paramsBean")
        mLaunch(mMain) {
            ///支付
            ProgressDialog.getInstance().showPro(activity)
            OpenSocketApi.getUnionPayP(
                paramsBean.appId,
                paramsBean.timestamp,
                paramsBean.nonce,
                paramsBean.signature,
                paramsBean.openId,
                paramsBean.totalFee,
                paramsBean.title
            ).setOnFail_2 { code, errMsg, data ->
                ProgressDialog.getInstance().dismiss()
                back.invoke(PayResult(code, errMsg))
            }
                .setOnSuss_2 { bt, data ->
                    if (bt != null) {
                        mapPay[bt.prepayId] =
                            bt.payUrl + if (TextUtils.isEmpty(paramsBean.redirectUrl)) "" else "&redirect_url=" + URLEncoder.encode(
                                paramsBean.redirectUrl,
                                "utf-8"
                            )
                        ProgressDialog.getInstance().dismiss()
                        // The prepay id is returned as orderId so the page can send it back as
                        // order_id to getPayUrl.
                        back.invoke(
                            PayResult(
                                200,
                                StringUtils.getString(R.string.dev_plat_create_order),
                                bt.prepayId,
                                payWay = "WEIXIN",
                                status = "ING"
                            )
                        )
                    } else {
                        ProgressDialog.getInstance().dismiss()
                        back.invoke(PayResult(400, StringUtils.getString(R.string.dev_plat_pay_failed_no_order_number_hint)))
                    }
                }
        }
    }

    /**
     * Returns the Deferred produced by mLaunch; the lookup runs on mDefault and never throws for
     * bad input, only yields a 400 result.
     */
    fun getPayUrl(data: String): Deferred<PayResult> {
        return mLaunch(mDefault) {
            LogUtil.d("接收到的参数:   $data")
            val param = if (!TextUtils.isEmpty(data)) {
                try {
                    Gson().fromJson<PayContent>(
                        data,
                        PayContent::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            // TextUtils.isEmpty(null) is true, so unparsable JSON lands here too and param is
            // non-null past this point, which the !! relies on.
            if (TextUtils.isEmpty(param?.orderId)) {
                return@mLaunch PayResult(400, StringUtils.getString(R.string.dev_plat_pay_failed_no_order_number_hint))
            }
            val url = mapPay[param!!.orderId]
            // No entry means pay was not run for this id in this session, or destroy cleared it.
            if (TextUtils.isEmpty(url)) {
                //重新支付
                return@mLaunch PayResult(400, StringUtils.getString(R.string.dev_plat_pay_failed_re_order_hint))
            }
            // A successful result carries the stored pay link and echoes re_pay from the request.
            PayResult(
                200,
                StringUtils.getString(R.string.dev_plat_init_payment),
                param.orderId,
                url ?: "",
                isRePay = param.isRePay
            )
        }
    }

    /*
    *分享
    * */
    data class UnionInfo(
        var appKey: String,
        var icon: String,
        var title: String,
        var content: String,
        var url: String
    )

    /*
   *标题 连接
   * */
    data class UrlInfo(
        var icon: String = "",
        var name: String = "",
        var subheading: String = "",
        var url: String = ""
    )

    /**
     * backFloat receives the float TextView before any click, letting the caller set its label;
     * each option reports its localized label to back and closes the sheet, while cancel only
     * closes it.
     */
    fun showDialog(mActivity: Activity, backFloat: (TextView) -> Unit, back: (String) -> Unit) {
        NiceDialog.init().setLayoutId(R.layout.dialog_munion_more).setExtConvertListener { holder, dialog ->
            backFloat(holder.getView<TextView>(R.id.tv_float))
            holder.setOnClickListener(R.id.tv_cancel) {
                dialog.dismiss()
            }
            holder.setOnClickListener(R.id.tv_share_qy) {
                //到朋友
                back.invoke(StringUtils.getString(R.string.dev_plat_send_to_friends))
                dialog.dismiss()
            }
            holder.setOnClickListener(R.id.tv_float) {
                //悬浮
                back.invoke(StringUtils.getString(R.string.dev_plat_floating_window))
                dialog.dismiss()
            }
            holder.setOnClickListener(R.id.tv_refresh) {
                //刷新
                back.invoke(StringUtils.getString(R.string.dev_plat_refresh))
                dialog.dismiss()
            }
        }.setShowBottom(true).show(mActivity)
    }

    fun shareUnion(mActivity: Activity, data: String) {
        LogUtil.d("----------------($data)-------------" + mActivity.isFinishing)
        // A finishing activity cannot host the forward screen, so the share is dropped.
        if (mActivity.isFinishing) {
            return
        }
        val unionInfo = if (!TextUtils.isEmpty(data)) {
            try {
                Gson().fromJson<UnionInfo>(
                    data,
                    UnionInfo::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null
        if (unionInfo != null) {
            val url =
                if (unionInfo.url == M_UNION_GAME_DOMAIN || checkIsSerGame(unionInfo.url)) unionInfo.url + "/" else unionInfo.url
            // Nothing is forwarded when imCache is null.
            AroProviderUtils.getInstance().imCache
                ?.forwardUnion(
                    mActivity,
                    unionInfo.appKey ?: "",
                    unionInfo.icon,
                    unionInfo.title,
                    unionInfo.content,
                    url
                )
        }
    }

}
