/*
 * Gson type token for Any?, used for unpacked cmdOP 252 replies.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class ModifyGroupRemarkCmdType : TypeToken<Any?>() {

}
