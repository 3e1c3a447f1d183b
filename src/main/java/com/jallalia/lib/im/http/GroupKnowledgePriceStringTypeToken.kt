/*
 * Supplies BeanGroupKnowledgeParam as the Gson target type for JSON decoded from text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupKnowledgeParam

class GroupKnowledgePriceStringTypeToken : TypeToken<BeanGroupKnowledgeParam>()
