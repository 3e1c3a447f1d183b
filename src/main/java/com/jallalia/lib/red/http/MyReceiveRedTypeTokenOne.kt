/*
 * Captures BeanMyReceiveRed as a Gson Type for the 252 branch.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMyReceiveRed

class MyReceiveRedTypeTokenOne : TypeToken<BeanMyReceiveRed>()
