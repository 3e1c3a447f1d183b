/*
 * Supplies the BeanDestroyInvite type when api.gson parses decoded reply text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanDestroyInvite

class SingleSocketApiDestroyInviteParsedType : TypeToken<BeanDestroyInvite>()
