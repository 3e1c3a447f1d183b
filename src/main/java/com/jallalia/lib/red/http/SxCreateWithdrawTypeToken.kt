/*
 * A TypeToken subclass that keeps the BeanSX type at runtime for Gson.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSX

class SxCreateWithdrawTypeToken : TypeToken<BeanSX>()
