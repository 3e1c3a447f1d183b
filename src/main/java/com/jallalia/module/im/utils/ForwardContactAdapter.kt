package com.jallalia.module.im.utils

import android.app.Activity
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter

/**
 * 转发联系人适配器
 */
class ForwardContactAdapter(context: Activity, datas:List<ForwardingUtils.ForwardContact>): MultiItemTypeAdapter<ForwardingUtils.ForwardContact>(context, datas)
