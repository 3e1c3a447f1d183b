/*
 * Captures ArrayList<Long> as a full generic type, so Gson yields Long elements rather than
 * Double.
 */
package com.jallalia.lib.db.parser

import com.google.gson.reflect.TypeToken

internal class MemberIdsTypeToken : TypeToken<ArrayList<Long>>() {}
