/*
 * Copies the actionType intent extra into TeenagerActivity.mTeenagerRouteArg when ARouter
 * injection runs on that activity.
 */
package com.jallalia.module.im.ui.teenager

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter loads this class by name
public class `TeenagerActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  public override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws if the target is not a TeenagerActivity.
    val substitute = target as TeenagerActivity
    // The field's current value is the fallback, so the Setting default stays when no extra was
    // passed.
    substitute.mTeenagerRouteArg = substitute.intent.getIntExtra("actionType",
        substitute.mTeenagerRouteArg)
  }
}
