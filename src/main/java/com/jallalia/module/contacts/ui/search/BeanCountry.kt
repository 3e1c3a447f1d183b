/*
 * Holds one country entry that Gson builds from JSON keys such as region_id; tag has no
 * annotation, so Gson matches it by its own name.
 */
package com.jallalia.module.contacts.ui.search

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property has a default, so missing JSON keys leave empty strings or zeros.
 */
data class BeanCountry(
    @SerializedName("region_id")
    var regionId: String = "",
    @SerializedName("country")
    var country: String = "",
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("spell")
    var spell: String = "",
    @SerializedName("limit")
    var limit: Int = 0,
    @SerializedName("digit")
    var digit: Int = 0,
    var tag: String = ""
) : Serializable
