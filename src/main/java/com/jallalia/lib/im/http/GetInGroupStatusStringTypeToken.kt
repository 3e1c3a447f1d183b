/*
 * Captures Int as a Gson Type for parsing the decoded string.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class GetInGroupStatusStringTypeToken : TypeToken<Int>()
