package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken


/**
 * Target type of the muted member ids when the reply arrives as an encoded string.
 */
class ShutUpMemberStringToken : TypeToken<List<Long>>()
