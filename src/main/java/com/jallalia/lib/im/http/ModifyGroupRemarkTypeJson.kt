/*
 * Gson type token capturing Any, read back through its type property.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

internal class ModifyGroupRemarkTypeJson : TypeToken<Any>()
