/*
 * Serializable bank card record; Gson maps snake_case keys such as card_no to camel-case fields.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BeanBankCard(
  var type: Int = 3,
  @SerializedName("icon")
  var icon: String = "",
  @SerializedName("phone")
  var phone: String = "",
  @SerializedName("name")
  var name: String = "",
  @SerializedName("card_no")
  var cardNo: String = "",
  @SerializedName("unique_id")
  var uniqueId: Int = 0
): Serializable
