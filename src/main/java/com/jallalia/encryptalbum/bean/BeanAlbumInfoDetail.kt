/*
 * Album quota and password state parsed by Gson from snake_case keys, with helpers that turn
 * pwd_state into checks and byte counts into space text and a used percentage.
 */
package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils

data class  BeanAlbumInfoDetail (

	// 用户已使用相册个数
	 @SerializedName("album_num") val albumNum: Int =0,
	// 账户创建时间
	 @SerializedName("create_at") val createAt: String = "",
	// 相册密码的状态：1为已设置密码，20、30时需短信验证
	 @SerializedName("pwd_state") val status: Int =0,
	// 用户开通的空间，单位:字节(Byte)
	 @SerializedName("total_space") val totalSpace: Long =0,
	// 用户已使用空间, 单位:字节(Byte)
	 @SerializedName("used_space") val usedSpace: Long =0L,
	// 用户ID
	 @SerializedName("user_id") val userId: Long =0,
	// 密码输错次数
	 @SerializedName("pwd_mistake") val pwdMistakeCount: Int =0
) {


	fun hasPwd():Boolean{
		return status==1
	}

	fun shouldVerifySMSCode():Boolean{
		return status==20||status==30
	}

	/*
	*
	* 把空间大小转换为 GB
	 */
	fun getTotalSpaceText():String{
		 try {
			 val spaceByByte = EncryptAlbumUtils.getSpaceByByte(totalSpace)
			 // Keeps the number before "GB" and truncates it, so "2.5GB" gives "2GB"; without
			 // "GB", indexOf is -1, substring throws and the catch returns the raw text.
			 val substring = spaceByByte.substring(0, spaceByByte.indexOf("GB"))
			 val intValue = substring.toFloat().toInt()
			return "${intValue}GB"

		}catch (e:Exception){
			 e.printStackTrace()
			 return EncryptAlbumUtils.getSpaceByByte(totalSpace)
		 }



	}
	fun getUsedSpaceText():String{
		return EncryptAlbumUtils.getSpaceByByte(usedSpace)


	}

	fun percent():Int{
		// Float division keeps fractions, e.g. 512 of 2048 bytes gives 25; a zero total gives NaN
		// or Infinity before toInt.
		val percent=usedSpace*100F/totalSpace
		return percent.toInt()
	}

}
