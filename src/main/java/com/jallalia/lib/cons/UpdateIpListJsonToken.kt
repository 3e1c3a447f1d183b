/*
 * Gson type token for parsing JSON into a string-keyed map.
 */
package com.jallalia.lib.cons

import com.google.gson.reflect.TypeToken

class UpdateIpListJsonToken : TypeToken<Map<String, Any>>()
