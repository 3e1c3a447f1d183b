/*
 * Shows the price and tips for joining a paid group, and calls an add-group listener when a follow
 * event arrives. Views and the listener must be set before loadKnowledgePrice, because the
 * response writes only into views already held, and null views are skipped. The follow observer is
 * registered at construction and removed only in onDestroy, which runs only if this helper is
 * added to a Lifecycle.
 */
package com.jallalia.module.im.utils

import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

import com.blankj.utilcode.util.SpanUtils
import com.jallalia.im.basic.bean.BeanGroupKnowledgeParam
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.R
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.utlis.EventHelper
import com.jallalia.utlis.extend.color

import kotlinx.coroutines.delay

class GroupKnowledgeHelper : LifecycleObserver, Observer<Any> {

    private var tvPrice: TextView? = null
    private var tvTips: TextView? = null
    private var param: BeanGroupKnowledgeParam? = null
    private var listener: (() -> Unit)? = null
    private var groupId: Long = 0
    private var invitor: Long? = null
    private var isNeedPayPrice = false

    init {
        EventHelper.followEvent.observeStickyForever(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        EventHelper.followEvent.removeObserver(this)
    }

    fun setOnAddGroupListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun setPriceView(tvPrice: TextView) {
        this.tvPrice = tvPrice
    }

    fun setTipsView(tvTips: TextView) {
        this.tvTips = tvTips
    }

    fun loadKnowledgePrice(groupId: Long, invitor: Long? = null) {
        this.groupId = groupId
        this.invitor = invitor

        // Failures are ignored, so the views keep their current state. On success, a paid group
        // hides the price; otherwise it shows the price in two colours, for example price 9.9
        // gives "确认加入该群聊需支付 ¥9.9元". The tips view is only ever made visible here, never hidden.
        GroupSocketApi.getGroupKnowledgePrice(groupId)
            .setOnFail_2 { _, _, _ -> }
            .setOnSuss_2 { param, _ ->
                param?.run {
                    this@GroupKnowledgeHelper.param = param
                    if (paid) {
                        tvPrice?.gone()
                    } else {
                        isNeedPayPrice = true
                        tvPrice?.visible()

                        SpanUtils.with(tvPrice)
                            .append("确认加入该群聊需支付")
                            .setForegroundColor(color(R.color.black))
                            .append(" ¥$price" + "元")
                            .setForegroundColor(color(R.color.green_15d8ac))
                            .create()
                    }

                    if (tips.isNotEmpty()) {
                        tvTips?.visible()
                        tvTips?.text = tips
                    }
                }
            }
    }

    // Follow event received: notify the add-group listener after a short delay
    override fun onChanged(t: Any) {
        // Each event starts its own main-thread job that waits 500 ms, so several events in quick
        // succession call the listener several times.
        mLaunchJob(mMain) {
            delay(500)
            listener?.invoke()
        }
    }
}
