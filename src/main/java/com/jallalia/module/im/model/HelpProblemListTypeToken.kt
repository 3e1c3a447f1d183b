/*
 * Gson type token carrying the generic ArrayList<HelpProblem> type for parsing.
 */
package com.jallalia.module.im.model

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.HelpProblem

class HelpProblemListTypeToken : TypeToken<ArrayList<HelpProblem>>() {
}
