/*
 * Supplies BeanGroupKnowledgeParam as the Gson target type for direct JsonElement parsing.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupKnowledgeParam

class GroupKnowledgePriceElementTypeToken : TypeToken<BeanGroupKnowledgeParam>()
