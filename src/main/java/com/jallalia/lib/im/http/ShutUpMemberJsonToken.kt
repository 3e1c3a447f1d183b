package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken


/**
 * Target type of the muted member ids when the reply is already a JSON tree.
 */
class ShutUpMemberJsonToken : TypeToken<List<Long>>()
