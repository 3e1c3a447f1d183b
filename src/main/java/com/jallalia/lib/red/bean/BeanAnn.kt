/*
 * Gson-mapped lists of mails ("ann") and ids ("ids"); both are nullable, so a JSON null replaces
 * the empty-list defaults.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.lib.api.bean.BeanDBMail

data class BeanAnn(
  @SerializedName("ann")
  var ann: MutableList<BeanDBMail>? = mutableListOf(),
  @SerializedName("ids")
  val ids: MutableList<Long>? = mutableListOf()
)
