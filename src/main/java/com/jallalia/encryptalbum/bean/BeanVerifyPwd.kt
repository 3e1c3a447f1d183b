/*
 * Gson-parsed password check result: whether it was valid and the mistake count.
 */
package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName

data class BeanVerifyPwd (
	@SerializedName("valid"    ) val valid    : Boolean = false,
	@SerializedName("mistake"  ) val mistake  : Int     = 0

)
