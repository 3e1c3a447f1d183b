/*
 * Supplies BeanGroupKnowledgeParam as a Gson target type for parsing a JsonElement.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupKnowledgeParam

class GroupKnowledgeProductElementTypeToken : TypeToken<BeanGroupKnowledgeParam>()
